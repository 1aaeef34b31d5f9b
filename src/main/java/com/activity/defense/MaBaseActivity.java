/*
 * Base for the app's plain activities. It locks portrait, makes the status bar translucent, points
 * setTitle at the layout's tv_title, wires a tv_back view to finish, and adds slide animations to
 * every start and finish. onResume and onStop share an app-wide foreground flag with the fragment
 * base class, so the network session is set up when the app returns to the foreground and torn
 * down when it leaves.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.ViewUtil;
import com.util.PushUtil;

public abstract class MaBaseActivity extends Activity{
	protected final int LOADING_ANIM_DISMISS = 0;
	protected final int LOADING_ANIM_SHOW = 1;
	protected int URL_FLAG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//透明状态栏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
	
	@Override
	public void setTitle(CharSequence cstitle) {
		// Writes into the layout's title view, so subclasses must call it after setContentView, or
		// findViewById has nothing to return.
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(cstitle);
	}

	@Override
	public void setTitle(int s32TitleId) {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(s32TitleId);
	}

	protected void setBackButton() {
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Only the first screen resumed after the app returns finds the flag false, so
		// NetProcess.setup runs once per return, not once per screen.
		if(!MaApplication.isAppForeground() && PushUtil.isAppMainThreanOnForeground()){
			MaApplication.setIsAppForeground(true);
			NetProcess.setup(this);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Teardown needs both the flag set and PushUtil reporting the app out of the foreground,
		// so moving between this app's screens keeps the session.
		if(MaApplication.isAppForeground() && !PushUtil.isAppMainThreanOnForeground()){
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
	
	/**
     * 点击到非输入框区域，隐藏输入法
     */
    public boolean onTouchEvent(MotionEvent event) {  
        // Reached only for touches that no view consumed; while a view has focus it hides the
        // keyboard and returns the hide result instead of calling super.
        if (getCurrentFocus() != null){  
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)); 
            return manager.hideSoftInputFromWindow(this.getCurrentFocus() 
                    .getWindowToken(), 0);  
        }  
        return super.onTouchEvent(event);  
    }

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void startActivity(Intent paramIntent) {
		super.startActivity(paramIntent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}

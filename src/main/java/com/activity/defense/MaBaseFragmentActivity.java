/*
 * Gives FragmentActivity screens the same shared behavior: a portrait lock, a translucent status
 * bar, title and back-button helpers, keyboard hiding on untouched areas, and slide transitions.
 * It uses the same app-wide foreground flag as MaBaseActivity, so whichever screen resumes first
 * after the app returns sets up the network session, and the screen stopping while the app leaves
 * the foreground destroys it. Here onResume calls super first and marks the flag only after
 * NetProcess.setup.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public class MaBaseFragmentActivity extends FragmentActivity {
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
		// Relies on the layout's tv_title view, so call it only after setContentView.
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(cstitle);
	}

	@Override
	public void setTitle(int s32TitleId) {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(s32TitleId);
	}

	public void setBackButton() {
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 如果App没有位于会话状态下， 与服务器进行建立连接
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag check makes setup run once per return to the foreground, however many screens
		// resume.
		if(!MaApplication.isAppForeground() && PushUtil.isAppMainThreanOnForeground()){
			NetProcess.setup(this);
			MaApplication.setIsAppForeground(true);
		}
	}
	
	/**
	 * 用于判断App是否处于后台状态，如果处于后台状态。断开与网络的连接。
	 */
	@Override
	protected void onStop() {
		// The flag is cleared before NetProcess.destroy, so a later resume sees false and sets up
		// the session again.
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
        // Only touches that no child view consumed reach here; the keyboard closes whenever some
        // view holds focus.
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
		// Applied right after finish so the closing transition uses these two animations instead
		// of the default one.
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

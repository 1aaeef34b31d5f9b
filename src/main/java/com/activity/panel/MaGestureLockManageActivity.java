/*
 * Screen for the gesture lock setting: a switch that mirrors the stored enable flag, and a row for
 * changing the gesture password. Both open SettingGestureLockActivity with an input type extra.
 * The flag is read from SharedPreferencesUtil in onResume, so the switch and the row reflect any
 * change made in that screen once the user returns.
 */
package com.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.activity.defense.MaBaseActivity;
import com.priteto.R;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

public class MaGestureLockManageActivity extends MaBaseActivity 
{
	private SlipButton m_sbtnGestureLock;
	private RelativeLayout m_rlChangePwd;
	
	private Context m_context;
	/**
	 * Values sent as IT_INPUT_TYPE that tell SettingGestureLockActivity whether to toggle the lock
	 * or change the password.
	 */
	private final String TYPE_EN = "LOCK_EN";
	private final String TYPE_CHANGE = "CHANGE_PWD";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_gesturelock);
		setTitle(R.string.setting_title_gesture_pwd);
		setBackButton();
		
		m_context = this;
		
		m_rlChangePwd = (RelativeLayout)findViewById(R.id.layout_change_pwd);
		m_rlChangePwd.setOnClickListener(m_onClickListener);
		
		m_sbtnGestureLock = (SlipButton)findViewById(R.id.sbtn_gestruelock);
		m_sbtnGestureLock.setOnChangedListener(m_onChangedListener);
	}
	
	SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener()
	{		
		@Override
		public void OnChanged(View view, boolean bIsChecked) 
		{
			// Any flip of the switch, on or off, opens the same LOCK_EN screen. The switch's shown
			// state is reset from storage in onResume.
			Intent intent;
			
			intent = new Intent(m_context, SettingGestureLockActivity.class);
			intent.putExtra("IT_INPUT_TYPE", TYPE_EN);
			startActivity(intent);
		}
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent;
			
			switch (view.getId())
			{
				case R.id.layout_change_pwd:
					intent = new Intent(m_context, SettingGestureLockActivity.class);
					intent.putExtra("IT_INPUT_TYPE", TYPE_CHANGE);
					startActivity(intent);
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		boolean bIsEnableFlag = SharedPreferencesUtil.isGestureLockEn();
		m_sbtnGestureLock.setCheck(bIsEnableFlag);
		
		// The change-password row shows only while the lock is enabled; INVISIBLE keeps its space
		// in the layout.
		if (bIsEnableFlag)
		{
			m_rlChangePwd.setVisibility(View.VISIBLE);
		}
		else
		{
			m_rlChangePwd.setVisibility(View.INVISIBLE);
		}
	};
}

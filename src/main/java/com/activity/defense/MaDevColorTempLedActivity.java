/*
 * Drives a colour-temperature LED in the same way as the colour LED screen. It asks for the
 * device's action list at creation and maps on, off, moveToLevel and moveToColorTemp to command
 * codes. The buttons, the brightness seek bar and the warm-colour view then send CtrlDev requests
 * through the shared m_handler. That handler closes the wait dialog on each XML reply, logs a
 * failed action-list reply and shows the result tip for control replies.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.view.ColorWarmView;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaDevColorTempLedActivity extends MaBaseActivity
{
	
	private String m_strDevId;
	private int m_s32DevNo;

	private LoadingDialog m_dialogWait;
	private ColorWarmView m_colorPickerView;

	/**
	 * All four codes stay at 0 until a successful action-list reply sets them.
	 */
	private int m_s32CmdOpen, m_s32CmdClose, m_s32CmdBright, m_s32CmdTempColor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_color_temp_led);
		setBackButton();
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevNo = intent.getIntExtra("IT_DEV_NUM", -1);
		// -1 is the default when the device-number extra is missing.
		if (m_s32DevNo == -1)
			finish();
		setTitle(intent.getStringExtra("IT_TITLE"));

		SeekBar sbLight = (SeekBar) findViewById(R.id.sb_light);
		// Set before the listener is attached, so the reset sends no request.
		sbLight.setProgress(0);
		sbLight.setOnSeekBarChangeListener(m_onSeekBarChangeListener);
		
		m_colorPickerView = (ColorWarmView)findViewById(R.id.colorWarmView);
		m_colorPickerView.setColor(0xff4488CC);
		m_colorPickerView.setListener(new ColorWarmView.OnColorSelectedListener() {
			
			@Override
			public void colorSelected(Integer percent) {
				// The percent reported by the view is passed straight to ctrlLedTemp.
				ctrlLedTemp(percent);
			}
		});
		
		ButtonUtil.setButtonListener(this, R.id.btn_open, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		
		reqActions();
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_open:
				reqCtrlDev(m_s32CmdOpen);
				break;
				
			case R.id.btn_close:
				reqCtrlDev(m_s32CmdClose);
				break;
			}
		}
	};
	
	/**
	 * fromUser is ignored, so any progress change sends a brightness request.
	 */
	private SeekBar.OnSeekBarChangeListener m_onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			ctrlLedBright(progress);
		}
	};
	
	private void reqActions()
	{
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevActList", hmLabel, R.array.GetDevActionLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private void ctrlLedTemp(int colorWarmPercent)
	{
		m_dialogWait.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdTempColor));
		// The percent is sent unscaled as ColorTemp, with the code mapped from moveToColorTemp.
		hmLabel.put("ColorTemp", XmlDevice.setS32Value(colorWarmPercent));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	
	private void ctrlLedBright(int brightPercent)
	{
		m_dialogWait.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdBright));
		// The seek-bar progress is sent directly as the Level value.
		hmLabel.put("Level", XmlDevice.setS32Value(brightPercent));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private void reqCtrlDev(int ctrl)
	{
		m_dialogWait.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(ctrl));
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private Handler m_handler = new Handler()
	{

		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			if (msg.what == MsgDefined.CMD_XML)
			{
				// Dismissed for every XML reply, whichever request it answers.
				if (m_dialogWait.isShowing())
					m_dialogWait.dismiss();
				
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length-1];
				if ("GetDevActList".equals(lastLabel))
				{
					if( XmlDevice.parseReqIsSuccess(document) )
					{
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(document, "GetDevActList");
						List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();

						for( int i=0;i<actionList.size(); i++)
						{
							StructDeviceAction.DeviceAction devAction = actionList.get(i);
							String strActionName = devAction.getActionName();
							// Skips both null and empty action names before matching.
							if( !TextUtils.isEmpty(strActionName) )
							{
								// Matching is exact, and later duplicates overwrite earlier codes.
								if( strActionName.equals("on") )
								{
									m_s32CmdOpen = devAction.getActionCmd();
								}
								else if( strActionName.equals("off") )
								{
									m_s32CmdClose = devAction.getActionCmd();
								}
								else if( strActionName.equals("moveToLevel") )
								{
									m_s32CmdBright = devAction.getActionCmd();
								}
								else if( strActionName.equals("moveToColorTemp") )
								{
									m_s32CmdTempColor = devAction.getActionCmd();
								}
							}
							
						}
					}
					else
					{
						// After a failed reply the codes stay 0, and the controls still send
						// requests with Cmd 0.
						LogUtil.d("refresh data fail");
					}
				}
				else if ("CtrlDev".equals(lastLabel))
				{
					// Shows the success or failure tip for each control reply.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
		}

	};
}

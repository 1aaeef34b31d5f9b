/*
 * Drives a colour LED whose id and number come from the starting intent. On creation reqActions
 * asks the device for its action list. The handler maps the action names on, off, moveToLevel and
 * moveToHueAndSaturation to the command codes kept in four fields. The open and close buttons, the
 * brightness seek bar and the colour wheel then send CtrlDev requests with those codes. All
 * requests share m_handler, which closes the wait dialog on any XML reply and shows the result tip
 * for CtrlDev replies.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.view.HSVColorWheel;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaDevColorLedActivity extends MaBaseActivity
{	
	private String m_strDevId;
	private int m_s32DevNo;

	private LoadingDialog m_dialogWait;
	
	/**
	 * Command codes taken from the action list; they stay at the int default 0 until a successful
	 * reply sets them.
	 */
	private int m_s32CmdOpen, m_s32CmdClose, m_s32CmdBright, m_s32CmdHAS;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_led);
		setBackButton();
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// -1 marks a missing device-number extra.
		m_s32DevNo = intent.getIntExtra("IT_DEV_NUM", -1);
		if (m_s32DevNo == -1)
			finish();
		setTitle(intent.getStringExtra("IT_TITLE"));

		SeekBar sbLight = (SeekBar) findViewById(R.id.sb_light);
		// Progress is set before the listener is attached, so this reset sends no brightness
		// request.
		sbLight.setProgress(0);
		sbLight.setOnSeekBarChangeListener(m_onSeekBarChangeListener);
		
		HSVColorWheel colorPickerView = (HSVColorWheel)findViewById(R.id.hsv_color_view);
		colorPickerView.setColor(0xff4488CC);
		colorPickerView.setListener(new HSVColorWheel.OnColorSelectedListener() {	
			@Override
			public void colorSelectedHSV(float[] hsv)
			{
				// Both the ongoing and the final selection callbacks send the same hue and
				// saturation request; plain colour callbacks are ignored.
				ctrlLedHAS(hsv);
			}
			@Override
			public void colorSelectedEndHSV(float[] hsv)
			{
				ctrlLedHAS(hsv);
			}
			@Override
			public void colorSelected(Integer color)
			{
				
			}
		});
		
		ButtonUtil.setButtonListener(this, R.id.btn_open, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, m_listener);
		
		m_dialogWait = new LoadingDialog(this);
		
		reqActions();
	}

	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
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
	
	private SeekBar.OnSeekBarChangeListener m_onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Fires on every progress change, whether from the user or not, and each change sends
			// its own Level request.
			ctrlLedBright(progress);
		}
	};
	
	private void reqActions()
	{
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		// The reply is recognised by its GetDevActList label and fills the command fields.
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevActList", hmLabel, R.array.GetDevActionLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private void ctrlLedHAS(float[] colors)
	{
		m_dialogWait.show();
		
		// Hue h becomes h*255/360 and saturation s becomes s*255, both truncated by the cast; for
		// example 180 becomes 127 and 0.5 becomes 127.
		int hh = (int)(colors[0]*255/360.f);
		int ss = (int)(colors[1]*255000/1000.f);
		
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		// Uses the code mapped from moveToHueAndSaturation, or 0 if the action list hasn't
		// arrived.
		hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdHAS));
		hmLabel.put("Hue", XmlDevice.setS32Value(hh));
		hmLabel.put("Sat", XmlDevice.setS32Value(ss));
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
		// The seek-bar progress is sent unscaled as Level.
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
		// ctrl is one of the open or close codes from the action list.
		hmLabel.put("Cmd", XmlDevice.setS32Value(ctrl));
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	Handler m_handler = new Handler()
	{

		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			if (msg.what == MsgDefined.CMD_XML)
			{
				// Closed on any XML reply, including the action list, which was requested without
				// showing it.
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
							// Names are matched exactly; null or unknown names are skipped, and if
							// a name repeats the later entry's code wins.
							if( devAction.getActionName() != null && devAction.getActionName().equals("on") )
							{
								m_s32CmdOpen = devAction.getActionCmd();
							}
							else if( devAction.getActionName() != null && devAction.getActionName().equals("off") )
							{
								m_s32CmdClose = devAction.getActionCmd();
							}
							else if( devAction.getActionName() != null && devAction.getActionName().equals("moveToLevel") )
							{
								m_s32CmdBright = devAction.getActionCmd();
							}
							else if( devAction.getActionName() != null && devAction.getActionName().equals("moveToHueAndSaturation") )
							{
								m_s32CmdHAS = devAction.getActionCmd();
							}
						}
					}
				}
				else if ("CtrlDev".equals(lastLabel))
				{
					// Each CtrlDev reply, from button, slider or wheel, shows its own result tip.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
		}

	};
}

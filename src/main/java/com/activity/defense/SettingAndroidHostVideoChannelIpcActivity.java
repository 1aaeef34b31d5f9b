/*
 * Edits or unbinds one video channel of a device. onCreate takes the channel from the IT_DATA_KEY
 * extra and the device id from IT_DEV_ID, then fills four text views. Tapping a row opens
 * MaEditParaActivity, and onActivityResult writes the returned value back into the matching view;
 * the search button can replace the IP and path with a value from
 * MaAndroidHostSearchVideoActivity. Confirm sends Cmd 84, built from the text views and the
 * channel's stored fields, and unbind sends Cmd 83. Both show the LoadingDialog, and the handler
 * closes it, shows a toast, and on a zero Ack returns RESULT_OK so the list page reloads.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AndroidHostVideoInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import org.json.JSONObject;

// 视频通道编辑页
public class SettingAndroidHostVideoChannelIpcActivity extends MaBaseActivity
{
	private LoadingDialog				m_dialogWait;
	private Context						m_context;
	/**
	 * The channel being edited. On save, Ch, Path and Url are taken from this object, while name,
	 * IP, account and password are taken from the text views.
	 */
	private AndroidHostVideoInfo		m_androidHostVideoInfo;

	private TextView					m_tvName;										// 名称
	private TextView					m_tvIp;											// IP
	private TextView					m_tvAccount;									// 账号
	private TextView					m_tvPsw;										// 密码

	private String						m_strDevId;										// 设备的唯一标识符

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_android_host_video_channel_ipc);

		setTitle(R.string.setting_video_channel);
		setBackButton();

		// Used only as the context for the search intent.
		m_context = this;

		Intent intent = getIntent();
		// The page must be started with this extra, because onCreate reads the object's fields
		// without a null check.
		m_androidHostVideoInfo = (AndroidHostVideoInfo) intent.getSerializableExtra("IT_DATA_KEY");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_tvName = (TextView) findViewById(R.id.tv_name);
		m_tvIp = (TextView) findViewById(R.id.tv_ip);
		m_tvAccount = (TextView) findViewById(R.id.tv_account);
		m_tvPsw = (TextView) findViewById(R.id.tv_psw);

		ViewUtil.setViewListener(this, R.id.ll_name, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_ip, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_account, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_psw, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_sure, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_unbind, m_onClickListener);
		// setViewListener returns the view it wired, which is then shown and given the search
		// icon.
		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);

		ivMore.setVisibility(View.VISIBLE);
		ivMore.setImageResource(R.drawable.select_time);

		m_dialogWait = new LoadingDialog(this);

		// Edits change only these views until Confirm sends them to the device.
		m_tvName.setText(m_androidHostVideoInfo.getName());
		m_tvIp.setText(m_androidHostVideoInfo.getIp());
		m_tvAccount.setText(m_androidHostVideoInfo.getUser());
		m_tvPsw.setText(m_androidHostVideoInfo.getPwd());
	}

	// ----------------------------------------------------------------------
	// 功能描述: 生命周期-销毁
	// ----------------------------------------------------------------------

	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed before super.onDestroy so that no dialog window stays attached
		// to a finished activity.
		if (m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}

	// ----------------------------------------------------------------------
	// 功能描述: 控件监听事件
	// ----------------------------------------------------------------------

	public final View.OnClickListener	m_onClickListener	= new View.OnClickListener()
														{
															public void onClick(View v)
															{
																switch (v.getId())
																{
																	// Each editor is started with the row's view id as
																	// its request code, and onActivityResult uses that
																	// id to put the result back into the same field.
																	case R.id.ll_name: // 修改名称
																		Intent intent = new Intent(SettingAndroidHostVideoChannelIpcActivity.this, MaEditParaActivity.class);
																		intent.putExtra("TITLE", getString(R.string.all_edit));
																		// The current trimmed text goes after the bar; the
																		// part before the bar is passed to the editor
																		// unchanged.
																		intent.putExtra("PARA", "STR,32|" + m_tvName.getText().toString().trim());
																		startActivityForResult(intent, R.id.ll_name);
																		break;

																	case R.id.ll_ip: // 修改IP
																		Intent intent1 = new Intent(SettingAndroidHostVideoChannelIpcActivity.this, MaEditParaActivity.class);
																		intent1.putExtra("TITLE", getString(R.string.all_edit));
																		intent1.putExtra("PARA", "STR,32|" + m_tvIp.getText().toString().trim());
																		startActivityForResult(intent1, R.id.ll_ip);
																		break;

																	case R.id.ll_account: // 修改账号
																		Intent intent2 = new Intent(SettingAndroidHostVideoChannelIpcActivity.this, MaEditParaActivity.class);
																		intent2.putExtra("TITLE", getString(R.string.all_edit));
																		intent2.putExtra("PARA", "STR,32|" + m_tvAccount.getText().toString().trim());
																		startActivityForResult(intent2, R.id.ll_account);
																		break;

																	case R.id.ll_psw: // 修改密码
																		Intent intent3 = new Intent(SettingAndroidHostVideoChannelIpcActivity.this, MaEditParaActivity.class);
																		intent3.putExtra("TITLE", getString(R.string.all_edit));
																		intent3.putExtra("PARA", "STR,32|" + m_tvPsw.getText().toString().trim());
																		startActivityForResult(intent3, R.id.ll_psw);
																		break;

																	case R.id.tv_sure: // 确认修改
																		editVideoCh();
																		break;

																	case R.id.tv_unbind: // 解绑
																		unbindVideoCh();
																		break;

																	// The search page gets the device id and returns an
																	// IP and a path, which are handled under the same
																	// request code in onActivityResult.
																	case R.id.iv_more: // 搜索视频设备
																		Intent intent4 = new Intent(m_context, MaAndroidHostSearchVideoActivity.class);
																		intent4.putExtra("IT_DEV_ID", m_strDevId);
																		startActivityForResult(intent4, R.id.iv_more);
																		break;
																}
															}
														};

	// 请求编辑视频通道

	private void editVideoCh()
	{
		changeState(1);
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("Cmd", 84);
			// Ch cannot be edited on this page, so the request always targets the channel that was
			// passed in.
			obj.put("Ch", m_androidHostVideoInfo.getCh());
			obj.put("Ip", m_tvIp.getText().toString().trim());
			obj.put("Name", m_tvName.getText().toString().trim());
			// Path may already have been replaced by a search result; Url is always the value that
			// was received.
			obj.put("Path", m_androidHostVideoInfo.getPath());
			obj.put("Url", m_androidHostVideoInfo.getUrl());
			obj.put("User", m_tvAccount.getText().toString().trim());
			obj.put("Pwd", m_tvPsw.getText().toString().trim());
			// Encoded with the platform default charset, as on the list page.
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 解绑视频通道

	private void unbindVideoCh()
	{
		changeState(1);
		try
		{
			JSONObject obj = new JSONObject();
			// Unbinding sends only the command and the channel number.
			obj.put("Cmd", 83);
			obj.put("Ch", m_androidHostVideoInfo.getCh());
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------
	// 改变等待状态
	// ----------------------------------------------------------------------

	private void changeState(int s32state)
	{
		switch (s32state)
		{
			case 0: // 等待取消
				m_dialogWait.cancel();
				break;

			case 1: // 等待启动
				// The device is bound in NetManage before the dialog is shown and the request is
				// sent, so the command goes to this page's device.
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				m_dialogWait.show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled editors leave every field unchanged. On RESULT_OK, data is read without a null
		// check.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case R.id.ll_name:
					// XmlDevice.getStrValue extracts the value from the PARA string that the
					// editor returns.
					m_tvName.setText(XmlDevice.getStrValue(data.getStringExtra("PARA")));
					break;

				case R.id.ll_ip:
					m_tvIp.setText(XmlDevice.getStrValue(data.getStringExtra("PARA")));
					break;

				case R.id.ll_account:
					m_tvAccount.setText(XmlDevice.getStrValue(data.getStringExtra("PARA")));
					break;

				case R.id.ll_psw:
					m_tvPsw.setText(XmlDevice.getStrValue(data.getStringExtra("PARA")));
					break;

				case R.id.iv_more:
					// Both the IP and the path are stored on the channel object, but only the IP
					// is shown. The path is used only when editVideoCh builds the request.
					String strIp = data.getStringExtra("IT_RESULT_DATA_KEY");
					String strPath = data.getStringExtra("IT_RESULT_DATA_KEY_2");
					m_androidHostVideoInfo.setIp(strIp);
					m_androidHostVideoInfo.setPath(strPath);
					m_tvIp.setText(strIp);
					break;
			}
		}
	}

	// ----------------------------------------------------------------------
	// 定义处理消息类
	// ----------------------------------------------------------------------

	private Handler	m_handler	= new Handler()
								{
									public void handleMessage(Message msg)
									{
										switch (msg.what)
										{
											// The same message code as the list page, and msg.obj
											// holds the JSON reply as a String.
											case 41226:
												LogUtil.d("CMD_JSON=" + (String) msg.obj);
												changeState(0);
												try
												{
													JSONObject obj = new JSONObject((String) msg.obj);
													switch (obj.getInt("Cmd"))
													{
														// Edit and unbind replies are handled the same way.
														case 84: // 编辑视频通道
														case 83: // 解绑视频通道
															if (obj.getInt("Ack") == 0)
															{
																ToastUtil.showTips(R.string.all_ctrl_success);
																// Returning RESULT_OK makes the list page request
																// the channels again before it shows them.
																setResult(RESULT_OK, new Intent());
																finish();
															}
															else
															{
																// On failure the page stays open, so the user can
																// retry with the same values.
																ToastUtil.showTips(R.string.all_ctrl_fail);
															}
															break;
													}
												}
												catch (Exception e)
												{
													e.printStackTrace();
												}
												break;
										}
									};
								};
}

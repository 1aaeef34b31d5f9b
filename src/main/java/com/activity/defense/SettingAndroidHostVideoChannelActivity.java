/*
 * Lists the video channels of one device and opens an editor for the row the user taps. onCreate
 * reads the device id from the launching intent, binds the list to an adapter that reads
 * m_listVideo, and sends a JSON request with Cmd 81 through NetManage. The reply arrives in
 * m_handler, which rebuilds m_listVideo and refreshes the adapter. A tapped row is handed to
 * SettingAndroidHostVideoChannelIpcActivity as a Serializable extra, and any RESULT_OK coming back
 * triggers a fresh request so the list matches the device again.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostVideoInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 云盒视频通道列表页
public class SettingAndroidHostVideoChannelActivity extends MaBaseActivity
{
	/**
	 * Every row reads this list. The handler refills it with clear and addAll instead of assigning
	 * a new list, so the adapter keeps reading the same object.
	 */
	private List<AndroidHostVideoInfo>	m_listVideo;									// 视频通道参数值列表
	private AdapterChParam				m_adapterChParam;								// 视频通道列表适配器对象

	private String						m_strDevId;										// 设备的唯一标识符

	private ImageView					m_ivLoading;
	private AnimationDrawable			m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		setTitle(R.string.setting_video_channel);
		setBackButton();

		// The header image is emptied and its background set to the loading animation so that
		// getBackground can be cast to AnimationDrawable; changeState starts and stops it.
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// This id is bound in NetManage before every request and is passed on to the editor page.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		ListView lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_listVideo = new ArrayList<>();
		m_adapterChParam = new AdapterChParam();
		lvSettingSystem.setAdapter(m_adapterChParam);
		lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// item点击事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id)
			{
				Intent intent = new Intent(
						SettingAndroidHostVideoChannelActivity.this,
						SettingAndroidHostVideoChannelIpcActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The row position is also used as the request code, but onActivityResult checks
				// only the result code.
				intent.putExtra("IT_DATA_KEY", (Serializable) m_listVideo.get(s32Position));
				startActivityForResult(intent, s32Position);
			}
		});
		reqVideoList();
	}

	// 请求视频通道列表

	private void reqVideoList()
	{
		// changeState(1) calls NetManage.setDeviceInfo with this page's device id, so it must run
		// before reqDeviceJson sends the command.
		changeState(1);
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("Cmd", 81);
			// getBytes() with no charset uses the platform default, which is UTF-8 on Android.
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			// If building or sending fails, only the stack trace is printed, and the loading
			// animation keeps running because only the handler calls changeState(0).
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data)
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		// Any request code is accepted here; only RESULT_OK from the editor causes a reload.
		if (s32ResultCode == RESULT_OK)
		{
			reqVideoList();
		}
	}

	// ----------------------------------------------------------------------
	// 改变等待状态
	// ----------------------------------------------------------------------

	private void changeState(int s32state)
	{
		// Values other than 0 and 1 change nothing.
		switch (s32state)
		{
			case 0: // 等待取消
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				break;

			case 1: // 等待启动
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
		}
	}

	// ---------------------------------------------------
	// 视频通道列表适配器类定义
	// ---------------------------------------------------

	public class AdapterChParam extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The count follows m_listVideo, so the list is empty until the first reply with a
			// zero Ack.
			return m_listVideo.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row view is inflated on every call and convertView is never reused.
			View view = LayoutInflater.from(SettingAndroidHostVideoChannelActivity.this)
					.inflate(R.layout.item_video_ch, null);

			TextView tvCh = (TextView) view.findViewById(R.id.tv_ch);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			AndroidHostVideoInfo androidHostVideoInfo = m_listVideo.get(position);
			// Channels are shown counting from one, so an entry with Ch 0 is displayed as "1".
			int s32ChShow = androidHostVideoInfo.getCh() + 1;
			tvCh.setText(s32ChShow + "");
			tvName.setText(androidHostVideoInfo.getName());
			tvIp.setText(androidHostVideoInfo.getIp());
			return view;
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
											// For code 41226, msg.obj carries the device's JSON
											// reply as a String.
											case 41226:
												// 返回内容含通道密码, 不输出原文
												LogUtil.d("CMD_JSON received");
												// The indicator is stopped before parsing, so it
												// also stops when the reply is malformed.
												changeState(0);
												try
												{
													JSONObject obj = new JSONObject((String) msg.obj);
													switch (obj.getInt("Cmd"))
													{
														case 81: // 请求视频通道列表
															// When Ack is nonzero, the current rows stay as they
															// are and nothing is shown to the user.
															if (obj.getInt("Ack") == 0)
															{
																JSONArray jsonArray = obj.getJSONArray("Array");
																// Rebuilt into a new list after a zero Ack. If any entry
																// lacks a key, getInt or getString throws into the catch
																// below, and the current rows stay as they are.
																List<AndroidHostVideoInfo> listVideo = new ArrayList<>();
																for (int i = 0; i < jsonArray.length(); i++)
																{
																	AndroidHostVideoInfo videoInfo = new AndroidHostVideoInfo();
																	JSONObject jsonObject = jsonArray.getJSONObject(i);
																	videoInfo.setCh(jsonObject.getInt("Ch"));
																	videoInfo.setIp(jsonObject.getString("Ip"));
																	videoInfo.setName(jsonObject.getString("Name"));
																	videoInfo.setPath(jsonObject.getString("Path"));
																	videoInfo.setPwd(jsonObject.getString("Pwd"));
																	videoInfo.setUrl(jsonObject.getString("Url"));
																	videoInfo.setUser(jsonObject.getString("User"));
																	listVideo.add(videoInfo);
																}
																m_listVideo.clear();
																m_listVideo.addAll(listVideo);
																m_adapterChParam.notifyDataSetChanged();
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

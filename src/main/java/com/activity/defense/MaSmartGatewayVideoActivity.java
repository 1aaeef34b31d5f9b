/*
 * Plays live video from a gateway's camera on channel 0. onCreate reads the gateway map from
 * IT_HMDATA and finishes if it is absent. It fills a StructNetInfo from the stored server address,
 * port, account and the connection mode saved for this device. When P2P applies, it also registers
 * the gateway's P2P id with NetManageAll. A VideoView gets that info and the network managers, is
 * placed into fl_video and starts playing at once; onDestroy stops and releases it.
 */
package com.activity.defense;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.util.SharedPreferencesUtil;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.util.HashMap;

/**
 * 智能网关摄像头实时视频
 * Live view of the gateway's camera (channel 0), opened from the camera tile of
 * MaSmartGatewayActivity with the gateway's IT_HMDATA. A tap on the video starts or stops it.
 */
public class MaSmartGatewayVideoActivity extends MaBaseActivity {
	private VideoBaseView m_videoView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_gateway_video);
		setBackButton();
		HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (hmData == null) {
			finish();
			return;
		}
		String strDevId = (String) hmData.get("DevId");
		setTitle((String) hmData.get("DevAlias"));

		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		String strP2pId = (String) hmData.get("P2pId");
		// P2P is used only when the stored setting allows it and the map has a non-empty P2pId.
		// Otherwise setDid and the P2P manager are never set.
		boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
		if (bIsP2p) {
			NetManageAll.getSingleton().addDevice(strP2pId, (String) hmData.get("P2pUserPwd"));
			stNetInfo.setDid(strP2pId);
		}
		stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(strDevId));
		stNetInfo.setId(strDevId);
		stNetInfo.setCh(0);

		m_videoView = new VideoView(this);
		m_videoView.setNetInfo(stNetInfo);
		m_videoView.setNetManage(NetManage.getSingleton().getManage());
		if (bIsP2p) {
			m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		}
		m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
			@Override
			public void setOnClick(int s32Cmd, int s32Index) {
				// Command 1 toggles between playing and stopped. Other commands are ignored.
				if (s32Cmd == 1) {
					if (m_videoView.isPlay()) {
						m_videoView.stopPlayReal();
					} else {
						m_videoView.startRealPlay();
					}
				}
			}
		}, 0);
		FrameLayout flVideo = (FrameLayout) findViewById(R.id.fl_video);
		flVideo.addView(m_videoView);
		// Playback starts without waiting for a tap.
		m_videoView.startRealPlay();
	}

	@Override
	protected void onDestroy() {
		if (m_videoView != null) {
			// Playback is stopped before destroy. The field is then cleared so the released view
			// is not touched again.
			if (m_videoView.isPlay()) {
				m_videoView.stopPlayReal();
			}
			m_videoView.destroy();
			m_videoView = null;
		}
		super.onDestroy();
	}
}

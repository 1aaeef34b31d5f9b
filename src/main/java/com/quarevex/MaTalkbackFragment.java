package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.activity.defense.MaBaseVideoActivity;
import com.priteto.R;
import com.tech.util.ViewUtil;
import com.view.TalkBack;

/**
 * 对讲面板：打开宿主的对讲栏（fl_talkback，按住说话，iv_close 关闭）并开始对讲；切换视频声音。
 * The host hands in its TalkBack and reports its audio state through videoCtrlAudio. Under a host
 * that is not a MaBaseVideoActivity the sound switch is hidden and the host's own button is used.
 */
public class MaTalkbackFragment extends MaBaseFragment {
	private MaBaseVideoActivity m_videoActivity;
	private TalkBack m_talkBack;
	private boolean m_bIsOpenAudio;
	private ImageView m_ivAudio;

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_talkback, container, false);
		ViewUtil.setViewListener(view, R.id.ll_talk, m_onClickListener);
		View layoutAudio = ViewUtil.setViewListener(view, R.id.ll_audio, m_onClickListener);
		m_ivAudio = (ImageView) view.findViewById(R.id.iv_audio);
		if (m_videoActivity == null) {
			layoutAudio.setVisibility(View.GONE);
		}
		showAudio();
		return view;
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_talk:
				View flTalkback = getActivity().findViewById(R.id.fl_talkback);
				if (flTalkback != null) {
					flTalkback.setVisibility(View.VISIBLE);
				}
				if (m_talkBack != null) {
					m_talkBack.play();
				}
				break;
			case R.id.ll_audio:
				// The host toggles from its current state, then reports the new one back.
				m_videoActivity.videoCtrlAudio(m_videoActivity.isOpenAudio());
				videoCtrlAudio(m_videoActivity.isOpenAudio());
				break;
			default:
				break;
			}
		}
	};

	public void setTalkBack(TalkBack talkBack) {
		m_talkBack = talkBack;
	}

	/**
	 * The host's TalkBack was destroyed; a new one comes with setTalkBack.
	 */
	public void destroyTalkBack() {
		m_talkBack = null;
	}

	/**
	 * The video sound is now open (true) or closed (false).
	 */
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		m_bIsOpenAudio = bIsOpenAudio;
		showAudio();
	}

	private void showAudio() {
		if (m_ivAudio != null) {
			m_ivAudio.setImageResource(m_bIsOpenAudio ? R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
		}
	}
}

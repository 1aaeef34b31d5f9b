package com.view;

import android.content.Context;

import com.priteto.R;
import com.tech.util.ToastUtil;

/**
 * 鱼眼视频（非 45 连接模式）：经 RealSurface（VP）播放整幅鱼眼画面。
 * The VP player has no de-warp screens like the VF family of FishViewVf, so the view modes of
 * MaScreenModeFragment keep the base default and the whole picture stays shown.
 */
public class FishViewEx extends VideoView {

	public FishViewEx(Context context) {
		super(context);
	}

	/**
	 * Returns 0 when the recording started, as FishViewVf does.
	 */
	@Override
	public int startRecordVideo() {
		startRecord();
		if (isRecord()) {
			ToastUtil.showTips(R.string.video_take_video_success);
			return 0;
		}
		return -1;
	}

	@Override
	public void stopRecordVideo() {
		stopRecord();
		ToastUtil.showTips(R.string.video_take_video_finish);
	}
}

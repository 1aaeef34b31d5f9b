package com.view;

import android.content.Context;

/**
 * 鱼眼视频（MaFishEyeActivity）：点击画面报告命令 3，由界面开始播放
 */
public class FishView extends FishViewEx {

	public FishView(Context context) {
		super(context);
	}

	@Override
	public void setOnVideoClickListener(final OnVideoClickListener onVideoClickListener, int s32Index) {
		super.setOnVideoClickListener(new OnVideoClickListener() {
			@Override
			public void setOnClick(int s32Cmd, int s32Index) {
				// a tap on the picture or its play button
				onVideoClickListener.setOnClick(s32Cmd == 1 ? 3 : s32Cmd, s32Index);
			}
		}, s32Index);
	}
}

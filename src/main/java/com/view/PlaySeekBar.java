/*
 * A SeekBar subclass that only adds the two standard constructors, so code and XML layouts can
 * create it.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 回放进度条：只显示播放器报告的进度
 */
public class PlaySeekBar extends SeekBar {

	public PlaySeekBar(Context context) {
		super(context);
	}

	public PlaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

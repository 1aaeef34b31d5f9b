/*
 * Draws a filled circle centred in the view that grows one pixel per frame and fades as it grows,
 * wrapping back to the minimum radius once it passes the maximum. startRadiate sets the started
 * flag and posts a message, and the Handler then invalidates the view and re-posts itself every
 * m_s32Speed ms while the flag stays set. onDraw advances the radius and recomputes the alpha on
 * each frame. onLayout must run before drawing, because it sets the centre and caps the maximum
 * radius at half the smaller side.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class RadiationView extends View {
	private static final int MESSAGE_DRAW = 0;// 绘图的标记
	private Paint m_paint = new Paint();
	private int m_s32Color = 0xCC0000;
	private int m_s32Alpha = 60;// 透明度
	private Handler m_handler = null;// 处理接收到的消息
	private int m_s32Speed = 60;// 每次重绘之间的延时
	private int m_s32MaxRadius = 150;// 最大半径
	private int m_s32MinRadius = 10;// 原始半径
	private int m_s32Radius = m_s32MinRadius;// 当前半径
	private boolean m_bIsStarted = false;// 是否开始标记
	private int m_s32Width, m_s32Height, m_s32CenterX, m_s32CenterY;// 宽、高、中心X、Y

	public RadiationView(Context context) {
		super(context);
		init();
	}

	public RadiationView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	// 开始放射
	public void startRadiate() {
		m_bIsStarted = true;
		// The animation keeps going only while m_bIsStarted is true. stopRadiate clears the flag,
		// so the Handler stops re-posting after its next message.
		m_handler.sendEmptyMessage(MESSAGE_DRAW);
	}

	// 结束放射
	public void stopRadiate() {
		m_bIsStarted = false;
		// An alpha of 0 makes the next draw invisible, and the radius restarts at the minimum for
		// the next start.
		m_s32Alpha = 0;
		m_s32Radius = m_s32MinRadius;
		invalidate();
	}

	// 初始化
	private void init() {
		m_paint = new Paint();
		m_paint.setStrokeWidth(1);// 设置线宽
		m_paint.setColor(m_s32Color);// 设置颜色
		m_s32Alpha = 0;
		m_paint.setAlpha(m_s32Alpha);// 透明度
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == MESSAGE_DRAW) {
					invalidate();
					if (m_bIsStarted) {
						sendEmptyMessageDelayed(MESSAGE_DRAW, m_s32Speed);
					}
				}
			}
		};
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		m_s32Width = this.getWidth();
		m_s32Height = this.getHeight();
		// A non-positive width or height throws, so the view must be given a real size in layout.
		if (m_s32Width <= 0 || m_s32Height <= 0) {
			throw new RuntimeException("size illegal");
		}
		m_s32CenterX = m_s32Width / 2;
		m_s32CenterY = m_s32Height / 2;
		m_s32MaxRadius = m_s32Width > m_s32Height ? m_s32Height / 2 : m_s32Width / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_paint.setColor(m_s32Color);// 设置颜色
		m_paint.setAlpha(m_s32Alpha);// 设置透明度
		if (m_s32Radius > 0) {
			if (m_s32Radius > m_s32MaxRadius) {
				m_s32Radius = m_s32MinRadius;// 重新开始，这样会有线圈向外扩散的感觉
			}
			canvas.save();// 保存canvas的状态
			canvas.drawCircle(m_s32CenterX, m_s32CenterY, m_s32Radius, m_paint);// 画实心圆
			canvas.restore();// 恢复
			m_s32Radius++;// 递增1，会越来越大
			// 透明度随半径增大而减小
			if (m_bIsStarted) {
				// Alpha falls off linearly with the radius. With a maximum of 150 and a radius of
				// 75, (100 - 50) * 200 / 100 = 100. At radius 150 it reaches 0, and a radius of 11
				// gives 186.
				m_s32Alpha = (100 - m_s32Radius * 100 / m_s32MaxRadius) * 200 / 100;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Software rendering is forced for this view whenever it is attached.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setColor(int c) {
		m_s32Color = c;
	}

	public void setSpeed(int s) {
		m_s32Speed = s;
	}

	public void setMinRadius(int r) {
		// The new minimum takes effect only the next time the radius is reset, either by the wrap
		// in onDraw or by stopRadiate.
		m_s32MinRadius = r;
	}
}

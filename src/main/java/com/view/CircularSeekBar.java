/*
 * Draws a circular progress ring: a base circle, plus a gradient arc that starts at the top and
 * sweeps clockwise through an angle taken from the progress. onMeasure computes the ring geometry
 * once and onDraw reuses it. setAngle and setProgress convert between angle, percent and progress
 * so the values stay in step, and each setProgress call asks for a redraw.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircularSeekBar extends View{
	
	// 扫描渐变的各段颜色
    private final static int[] SECTION_COLORS = new int[] { 0xffffd300,  
            0xff00ff00, 0xff319ed4, 0xffffd300 };
	private Paint baseRing;
	private Paint colorfulRing;
	private OnSeekChangeListener mListener;
	private RectF rect;
	
	// 圆心坐标
	private float cx;
	private float cy;
	
	
	// 外圆半径
	private float outerRadius;
	// 里圆半径
	private float innerRadius;
	// 中圆半径(圆圈半径)
	private float ringRadius;
	// 圆环宽度(外半径与内半径之差)
	private float ringWidth = 170F;
	private int m_s32Angle = 0;
	
	private int m_s32MaxProgress = 100;
	private int m_s32Progress = 0;
	private int m_s32ProgressPercent;
	
	
	private boolean m_bIsFromAngle = false;
	
	public CircularSeekBar(Context context) {
		super(context);
		init();
	}
	public CircularSeekBar(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}
	public CircularSeekBar(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	
	private void init() {
		baseRing = new Paint();
		rect = new RectF();
		colorfulRing = new Paint();
		
		// The base ring is fully transparent by default, so only the colored arc shows until
		// setRingBackgroundColor is called.
		baseRing.setColor(0x00000000);
		colorfulRing.setColor(Color.parseColor("#ff33b5e5"));
		
		baseRing.setAntiAlias(true);
		colorfulRing.setAntiAlias(true);
		baseRing.setStrokeWidth(ringWidth);
		colorfulRing.setStrokeWidth(ringWidth);
		baseRing.setStyle(Paint.Style.STROKE);
		colorfulRing.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        int width = getMeasuredWidth();  
        int height = getMeasuredHeight();  
        int minSize = width > height ? height: width;  
        cx = width / 2;  
        cy = height / 2;  
        outerRadius = minSize / 2;  
        // Strokes are centered on their path, so the circle and the arc are drawn at the middle
        // radius and the band runs from innerRadius to outerRadius. Example: a 600x800 view gives
        // outerRadius 300, ringRadius 215 and innerRadius 130.
        ringRadius = outerRadius - ringWidth / 2;  
        innerRadius = outerRadius - ringWidth;  
        float left = cx - ringRadius;  
        float right = cx + ringRadius;  
        float top = cy - ringRadius;  
        float bottom = cy + ringRadius;  
          
        // rect bounds the centerline circle, and drawArc uses it in onDraw.
        rect.set(left, top, right, bottom);  
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		SweepGradient shader = new SweepGradient(cx,cy,SECTION_COLORS,null);
		Matrix matrix = new Matrix();
		//把渐变场旋转-90度,配合drawArc()从270度开始绘制
		matrix.setRotate(-90,cx,cy);
		shader.setLocalMatrix(matrix);
		colorfulRing.setShader(shader);
		//绘制圆环
		canvas.drawCircle(cx, cy, ringRadius, baseRing);
		
		//绘制彩色圆弧
        canvas.drawArc(rect, 270, m_s32Angle, false, colorfulRing);  
		
	}

	 
	public int getAngle() {
		return m_s32Angle;
	}
	
	public void setAngle(int angle) {
		m_s32Angle = angle;
		
		// setProgress then recomputes the angle from the rounded progress, so the stored angle can
		// move away from the one passed in. Example: with max 100, angle 90 gives percent 25,
		// progress 25 and angle 90 again, but angle 1 rounds to progress 0 and ends up as angle 0.
		float donePercent = (((float)m_s32Angle) / 360) * 100;
        float progress = (donePercent / (float) 100) * getMaxProgress(); 
        setProgressPercent(Math.round(donePercent));
        m_bIsFromAngle = true;
        setProgress(Math.round(progress));
	}
	
	public void setSeekBarChangeListener(OnSeekChangeListener _listener) {
		mListener = _listener;
	}
	
	public OnSeekChangeListener getSeekBarChangeListener(){
		return mListener;
	}
	
	public interface OnSeekChangeListener{
		/**
		 * 刻度改变时的回调
		 * @param seekBar
		 * @param progress
		 */
		void onProgressChange(CircularSeekBar seekBar,int progress);
	}

	public float getRingWidth() {
		return ringWidth;
	}
	public void setRingWidth(float ringWidth) {
		this.ringWidth = ringWidth;
	}
	/**
	 * 获取最大值（刻度）
	 * @return
	 */
	public int getMaxProgress() {
		return m_s32MaxProgress;
	}
	
	/**
	 * 设置最大值（刻度）
	 * @param _maxProgress
	 */
	public void setMaxProgress(int _maxProgress) {
		m_s32MaxProgress = _maxProgress;
	}
	
	/**
	 * 获取当前进度值（刻度）
	 */
	public int getProgress(){
		return m_s32Progress;
	}
	
	/**
	 * 设置当前进度值（刻度）
	 * @param progress
	 */
	public void setProgress(int progress){
		m_s32Progress = progress;
		
		// The integer math truncates twice and needs a nonzero max. Example: max 7 and progress 3
		// give percent 42 and angle 151.
		int percent = (progress * 100 / m_s32MaxProgress);
        int trueAngle = ((percent * 360) / 100);

        m_s32Angle = trueAngle;
        
		// invalidate schedules onDraw so the arc is drawn with the new angle.
		invalidate();
	}
	
	public int getProgressPercent()
    {
		return m_s32ProgressPercent;
    }
	
	public void setProgressPercent(int s32ProgressPercent)
    {
		m_s32ProgressPercent = s32ProgressPercent;
    }
	
	/**
	 * 设置圆环背景色（未滑过的颜色）
	 * @param color
	 */
	public void setRingBackgroundColor(int color) {
		baseRing.setColor(color);
	}
	
	/**
	 * 设置圆环滑过部分的背景色
	 * @param color
	 */
	public void setProgressColor(int color){
		colorfulRing.setColor(color);
	}
	
}

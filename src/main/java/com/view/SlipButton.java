/*
 * A two-state slide switch drawn from three bitmaps: an "on" background, an "off" background and a
 * thumb. onTouch records the finger's x position and slide mode, decides the selected state when
 * the finger lifts or the gesture is cancelled, and calls invalidate. onDraw then uses that shared
 * state to pick a background and place the thumb, clamped inside the background. setCheck sets the
 * state from code, and onMeasure sizes the view to the "on" background unless the parent gives an
 * exact size.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priteto.R;

public class SlipButton extends View implements View.OnTouchListener
{
	/**
	 * Only a true value has an effect, and onDraw clears it after one frame.
	 */
	private boolean m_bIsChecked; // 由setCheck设置，下次绘制时按选中状态绘制    
	private boolean m_bIsSlip; // 是否正在滑动    
	/**
	 * Both are view-local x values taken from MotionEvent.getX.
	 */
	private float m_localDownX, m_localNowX;  // m_localDownX： 按下时的坐标   ，  m_localNowX ： 当前的坐标  
	/**
	 * The state returned by isSelect and passed to the listener; it changes only on finger-up,
	 * cancel or setCheck.
	 */
	private boolean m_bIsSelect; // 现在的状态    
	private Bitmap m_bmpOnBg, m_bmpOffBg, m_bmpSlipBg; // 背景图   打开  关闭   按钮    
	/**
	 * onDraw reads only their left edges: the thumb sits at 0 when unselected and at the right end
	 * when selected.
	 */
	private Rect m_rectThumbOff,m_rectThumbOn; // 矩形

	private boolean m_bIsListener; // 是否有自定义事件监听    
	private OnChangedListener m_onChangedListener;  // 自定义监听事件     

	public SlipButton(Context context)
	{
		super(context);  
		// In the layout editor no bitmaps are loaded, so m_bmpOnBg stays null; onDraw and
		// onMeasure check for that.
		if(isInEditMode())
		{
			return;
		}
		init();    
	}  
	public SlipButton(Context context, AttributeSet attrs)  
	{    
		super(context, attrs);    
		if(isInEditMode())
		{
			return;
		}
		init();    
	}      

	public SlipButton(Context context, AttributeSet attrs, int defStyle)   
	{    
		super(context, attrs, defStyle);    
		if(isInEditMode())
		{
			return;
		}
		init();   
	}    

	private void init()
	{    
		// 设置background    
		m_bmpOnBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slip_on_bg);    
		m_bmpOffBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slip_off_bg);     
		// 设置slip    
		m_bmpSlipBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slib_thumb_on);   
		m_rectThumbOn = new Rect(0, 0, m_bmpSlipBg.getWidth(), m_bmpSlipBg.getHeight());     
		// For example, with a 100 px off background and a 40 px thumb, this rect spans x 60 to
		// 100.
		m_rectThumbOff = new Rect((m_bmpOffBg.getWidth()-m_bmpSlipBg.getWidth()), 0, m_bmpOffBg.getWidth(), m_bmpSlipBg.getHeight());       

		// The view listens to its own touches, so every gesture goes through onTouch.
		setOnTouchListener(this);  
	}

	@Override    
	protected void onDraw(Canvas canvas)   
	{    
		super.onDraw(canvas);   

		if (m_bmpOnBg == null)
		{
			return;
		}

		float localX;

		float x; 

		// 画背景    
		if (m_localNowX < (m_bmpOnBg.getWidth() / 2))   
		{    
			x = (m_localNowX - m_bmpSlipBg.getWidth() / 2);    
			canvas.drawBitmap(m_bmpOffBg, 0, 0, null); //画出关闭时的背景     
		}    
		else   
		{    
			x = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth() / 2;    
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null); //画出打开时的背景     
		}    

		// While sliding, the thumb is centred on the finger, with separate values for a finger
		// past either edge.
		if (m_bIsSlip)
		{      
			// 是否是在滑动状态,    
			if (m_localNowX >= m_bmpOnBg.getWidth())  // 是否划出指定范围,不能让滑块跑到外头,必须做这个判断    
			{    
				localX = m_bmpOnBg.getWidth()- m_bmpSlipBg.getWidth() / 2;    
			}    
			else if(m_localNowX < 0)   
			{    
				localX = 0;    
			}    
			else    
			{    
				localX = m_localNowX - m_bmpSlipBg.getWidth() / 2; 
			}    
		}    
		else   
		{    
			// 根据当前的状态设置滑块的x值   
			if (m_bIsSelect)
			{    
				localX = m_rectThumbOff.left;  
				canvas.drawBitmap(m_bmpOnBg, 0, 0, null); //画出打开时的背景     
			}    
			else   
			{    
				localX = m_rectThumbOn.left;
				canvas.drawBitmap(m_bmpOffBg, 0, 0, null); //画出关闭时的背景     
			}    
		}    

		// A forced check from setCheck(true) overrides the state for this one draw, then the flag
		// is reset.
		if(m_bIsChecked)  
		{     
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null); //画出打开时的背景     
			localX = m_rectThumbOff.left;  
			m_bIsChecked = !m_bIsChecked;  
		}    

		// 对滑块滑出边界进行纠正   
		if (localX < 0)   
		{     
			localX = 0;    
		}  
		else if (localX > m_bmpOnBg.getWidth()-m_bmpSlipBg.getWidth()) 
		{     
			localX = m_bmpOnBg.getWidth()-m_bmpSlipBg.getWidth();    
		}     

		// 画出滑块    
		canvas.drawBitmap(m_bmpSlipBg, localX, 0, null);    
	}    

	@Override    
	public boolean onTouch(View v, MotionEvent event)   
	{    
		// 处理滑动事件   
		switch (event.getAction())    
		{    
		case MotionEvent.ACTION_MOVE:    // 滑动    
			m_localNowX = event.getX();    
			break;      

		case MotionEvent.ACTION_DOWN:    // 按下     
			// A press outside the background bitmap is left unconsumed, and no redraw is
			// requested.
			if (event.getX() > m_bmpOnBg.getWidth() || event.getY() > m_bmpOnBg.getHeight())
			{   
				return false;    
			}   

			m_bIsSlip = true;  
			m_localDownX = event.getX();  
			m_localNowX = m_localDownX;        
			break;      

			//当未滑动和滑动时都会启动抬起的事件
		case MotionEvent.ACTION_UP:   // 抬起   
			// The state is decided by where the finger lifts. With a 100 px background and a 40 px
			// thumb, lifting at 50 or more sets m_localNowX to 80 and selects; lifting at 30
			// leaves it at the last move position minus 20.
			m_bIsSlip = false; 
			boolean LastChoose = m_bIsSelect; //记录上次的状态     
			if (event.getX() >= (m_bmpOnBg.getWidth() / 2))
			{     
				m_localNowX = m_bmpOnBg.getWidth()- m_bmpSlipBg.getWidth() / 2;     
				m_bIsSelect = true;
			}     
			else
			{     
				m_localNowX = m_localNowX - m_bmpSlipBg.getWidth() / 2;  
				m_bIsSelect = false;   
			}     

			// 状态改变时通知监听    
			if (m_bIsListener && LastChoose != m_bIsSelect) 
			{
				m_onChangedListener.OnChanged(SlipButton.this, m_bIsSelect);      
			}     
			break;      

		// Unlike finger-up, cancel has no reliable lift position, so it decides from the last
		// recorded m_localNowX.
		case MotionEvent.ACTION_CANCEL:  
			m_bIsSlip = false;   
			boolean choose = m_bIsSelect;//上次的状态     
			if (m_localNowX >= (m_bmpOnBg.getWidth() / 2))
			{     
				m_localNowX = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth() / 2;
				m_bIsSelect = true;  
			}       
			else       
			{     
				m_localNowX = m_localNowX - m_bmpSlipBg.getWidth() / 2;
				m_bIsSelect = false;  
			}    

			if (m_bIsListener && choose != m_bIsSelect)
			{      
				m_onChangedListener.OnChanged(SlipButton.this, m_bIsSelect);  
			}     
			break;      

		default:    
			break;    
		}    
		// A redraw is requested for every accepted event, including each move.
		invalidate();      

		// Consuming the press keeps MOVE and UP events for this gesture coming to this listener.
		return true;    
	}    

	/**
	 * onTouch tests the flag, not the reference, before calling the listener.
	 */
	public void setOnChangedListener(OnChangedListener l)
	{    
		m_bIsListener = true;    
		m_onChangedListener = l;    
	}    
	public interface OnChangedListener   
	{    
		abstract void OnChanged(View v, boolean checkState);    
	}    

	/**
	 * Both fields are set: m_bIsSelect keeps the state, and m_bIsChecked forces the next draw when
	 * true. The listener is not called.
	 */
	public void setCheck(boolean bIsChecked) //设置状态    
	{   
		m_bIsChecked = bIsChecked;  
		m_bIsSelect = bIsChecked;   
		invalidate();    
	}
	
	public boolean isSelect()
	{
		return m_bIsSelect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// When the bitmaps were not loaded (edit mode), the default View measurement applies.
		if (m_bmpOnBg == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		// EXACTLY uses the parent's size. Otherwise the bitmap width is used, capped by the spec
		// under AT_MOST; for example, a 100 px bitmap with AT_MOST 80 gives 80, and UNSPECIFIED
		// gives the full 100.
		if (specMode == MeasureSpec.EXACTLY)
		{//相当于我们设置为match_parent或者为一个具体的值
			result = specSize;
		} 
		else 
		{
			result = m_bmpOnBg.getWidth();
			if (specMode == MeasureSpec.AT_MOST)
			{//相当于我们设置为wrap_content
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (specMode == MeasureSpec.EXACTLY)
		{//相当于我们设置为match_parent或者为一个具体的值
			result = specSize;
		} 
		else 
		{
			// Same rule as measureWidth, using the "on" background's height.
			result = m_bmpOnBg.getHeight();
			if (specMode == MeasureSpec.AT_MOST)
			{//相当于我们设置为wrap_content
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}

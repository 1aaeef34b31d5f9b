/*
 * Draws a horizontally scrollable 24-hour ruler for replaying recordings, with a fixed centre
 * marker whose position gives the current hour, minute and second. The shared state is the pixel
 * offset m_fMove divided by the per-hour width m_fScaleUnit. Drags and Scroller flings change that
 * offset, and the playback callback sets it from the video's current second. onDraw clamps it and
 * derives the hour, minute and second from it. Segments passed to setVideoTime are painted as
 * bars, and while playing, a release or play() snaps to a segment and asks the VideoBaseView set
 * by setVideoView to replay from that second.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.priteto.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeBarScaleView extends View {
    
	private Paint m_linePaint;
	/**
	 * Whole hour at the centre; clamped to 0..24 in drawScaleLine, then copied into m_s32Hour.
	 */
	private int m_s32Value=12;
    /**
     * The four y coordinates below are recomputed on every onDraw from the view height and
     * padding.
     */
    private float m_fLineTop;
    private float m_fLineBottom;
    private float m_fLineTopAbove;
    private float m_fLineAbove;
	private float m_fWidth;
	private float m_fHeight;
	private Calendar m_calendar;
	private int m_s32Hour;
    private int m_s32Minute;
    private int m_s32Second;
	public static final int ITEM_HALF_DIVIDER = 60;
	public static final int TEXT_SIZE = 16;
	public static final int ITEM_MAX_HEIGHT = 20;
	public static final int MOD_TYPE_HALF = 2;
	public static final int MOD_TYPE_ONE = 10;
	private OnValueChangeListener m_listener;
	private OnChangeVideoView m_onChangeVideoView;
	private int m_s32LineDivider = ITEM_HALF_DIVIDER;
	private int m_s32ScaleVal=1;
	/**
	 * Width in pixels of one hour on the ruler: 60dp at zoom 1, doubled at zoom 2.
	 */
	private float m_fScaleUnit;
	private float m_fScaleDefaultUnit;
	private int m_s32IndexWidth=4;
	private VelocityTracker m_velocityTracker;
	private int m_s32TimeNow=0;
	/**
	 * Fraction of the current hour past m_s32Hour at the centre marker, turned into minutes and
	 * seconds by countMinAndSecond.
	 */
	private float m_fOffsetPercent;
	private float m_fDensity;
	private float m_fTextWidth=0;
	private float m_fMove;//已经滑动的距离
	private float m_fPosOld=0;
	private Paint m_bgColorPaint;
	private TextPaint m_dateAndTimePaint;
	/**
	 * True from touch-down until notifyChangeOver, so setCalendar calls from outside do not
	 * overwrite a drag or fling in progress.
	 */
	private boolean m_bIsChangeFromInSide=false;
	/**
	 * The two flags below record whether ticks on each side still fit in the view; the tick loop
	 * ends when both are false.
	 */
	private boolean m_bIsNeedDrawableLeft;
	private boolean m_bIsNeedDrawableRight;
	private List<StructReplayTimeLine.StructTime> m_listTime;
	private short m_s16Year;
	private byte m_s8Mon;
	private byte m_s8Day;
	private Scroller m_scroller;
	private int m_s32MinVelocity;
	private TextPaint m_textPaint;
	private float m_fLastX;
	/**
	 * Play mode: disables flings, and a release snaps to a recorded segment.
	 */
	private boolean m_bIsPlay=false;
	private VideoBaseView m_videoView;
	/**
	 * Set while a finger is down; playback progress callbacks are dropped then so the ruler does
	 * not jump under the finger.
	 */
	private boolean m_bIsMoving=false;
	private String m_strColor="#FA690C";
	/**
	 * Base offset added by getPositionOffset and subtracted by getOffsetSeconds.
	 */
	private float m_fMoveMin;
	/**
	 * Upper clamp for m_fMove: 24 hours in pixels at the current zoom.
	 */
	private float m_fMoveMaxRange;
	private Paint m_middlePaint;
	/**
	 * Left and right edges of the visible window in seconds of the day, set by
	 * calulateDrawPosition.
	 */
	private int m_s32LeftTimeSecond;
	private int m_s32RightTimeSecond;
	private String m_strTime;
	private String m_strDate;
	private String m_strDevId;
	private int m_s32Ch;
	private int m_s32Type;
	
	/**
	 * Starts on today's date at midnight, so initOffSet gives offset 0 and hour 0; text sizes and
	 * the hour width scale with display density.
	 */
	public TimeBarScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_fDensity=getContext().getResources().getDisplayMetrics().density;
		m_scroller = new Scroller(getContext());
		m_s32MinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
		m_linePaint = new Paint();
		m_linePaint.setStrokeWidth(2);
		m_linePaint.setColor(Color.parseColor("#464646"));
		m_bgColorPaint=new Paint();
		m_bgColorPaint.setStrokeWidth(2);
		m_bgColorPaint.setColor(Color.parseColor("#00a3dd"));
		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.setTextSize(TEXT_SIZE*m_fDensity);
		m_dateAndTimePaint= new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_dateAndTimePaint.setTextSize(18*m_fDensity);
		m_dateAndTimePaint.setColor(context.getResources().getColor(R.color.all_blue));
		
		m_middlePaint=new Paint();
		m_fScaleUnit=m_s32LineDivider*m_fDensity;
		m_fScaleDefaultUnit=m_fScaleUnit;
		
		m_calendar=Calendar.getInstance();
		m_calendar.set(Calendar.HOUR_OF_DAY,0);
		m_calendar.set(Calendar.MINUTE,0);
		m_calendar.set(Calendar.SECOND,0);
		initDateAndTime(m_calendar);
	}
	
	/**
	 * Converts only the minute and second into pixels: at 60 px per hour, 15 min 30 s gives
	 * (15*60+30)*60/3600 = 15.5 px. The hour is held in m_s32Value instead.
	 */
	private void initOffSet(){
		m_fMove=(float) ((m_s32Minute*60+m_s32Second)*(m_fScaleUnit)/3600.0f);
		m_fMoveMin=m_fMove;
		m_fMoveMaxRange=24*m_fScaleUnit;
	}
	
	private void initDateAndTime(Calendar calendar){
		m_calendar=calendar;
		m_s32Hour=m_calendar.get(Calendar.HOUR_OF_DAY);
		m_s32Minute=m_calendar.get(Calendar.MINUTE);
		m_s32Second=m_calendar.get(Calendar.SECOND);
		m_s32Value=m_s32Hour;
		initOffSet();
	}
	
	public void setInfo(String devId,int ch,int type){
		m_strDevId=devId;
		m_s32Ch=ch;
		m_s32Type=type;
	}
	
	/**
	 * Toggles zoom between 1 and 2 (any other value falls back to 1). It rescales m_fMove by the
	 * same factor so m_fMove/m_fScaleUnit is unchanged, and shows the other zoom's icon on the
	 * given view. Returns the new zoom.
	 */
	public int setScaleUnit(View view){
		if(m_s32ScaleVal==1){
			m_s32ScaleVal=2;
		}else if(m_s32ScaleVal==2){
			m_s32ScaleVal=1;
		}else{
			m_s32ScaleVal=1;
		}
		m_fScaleUnit=m_fScaleDefaultUnit*m_s32ScaleVal;
		m_fMoveMaxRange=24*m_fScaleUnit;
		if(m_s32ScaleVal==2){
			m_fMove=m_fMove*2;
			view.setBackgroundResource(R.drawable.replay_x1);
		}else if(m_s32ScaleVal==1){
			m_fMove=m_fMove/2;
			view.setBackgroundResource(R.drawable.replay_x2);
		}
		postInvalidate();
		return m_s32ScaleVal;
	}
	
	/**
	 * Skipped while the user is dragging or flinging, so external time updates do not fight the
	 * gesture.
	 */
	public void setCalendar(Calendar calendar){
		if(!m_bIsChangeFromInSide){
			initDateAndTime(calendar);
			initOffSet();
			invalidate();
		}
	}
	
	public void setValueChangeListener(OnValueChangeListener listener){
		this.m_listener=listener;
	}
	
	public float getValue(){
		return m_s32Value;
	}

	/**
	 * Size is cached here because drawing and the position conversions read m_fWidth and
	 * m_fHeight.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		m_fWidth=getWidth();
		m_fHeight=getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
        m_fLineBottom=m_fHeight/2+ITEM_MAX_HEIGHT*m_fDensity+140 - getPaddingBottom();
        m_fLineAbove=m_fHeight/2+ITEM_MAX_HEIGHT*m_fDensity-140 - getPaddingTop();
        m_fLineTop=m_fLineBottom-ITEM_MAX_HEIGHT*m_fDensity;
        m_fLineTopAbove=m_fLineAbove+ITEM_MAX_HEIGHT*m_fDensity;
		// Ruler first, marker last, so the marker is painted on top.
		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}
	
    private void drawScaleLine(Canvas canvas) {
    	//保存画布
		canvas.save();
		m_bIsNeedDrawableLeft=true;
		m_bIsNeedDrawableRight=true;
		if(m_s32Value>24){
			m_s32Value=24;
		}else if(m_s32Value<0){
			m_s32Value=0;
		}
		if(m_fMove<0){
			m_fMove=0;
		}else if(m_fMove>m_fMoveMaxRange){
			m_fMove=m_fMoveMaxRange;
		}
		// Pixels of the whole hours subtracted from m_fMove give how far into the hour the centre
		// is: at 120 px per hour, m_fMove 330 and hour 2 give (330-240)/120 = 0.75, i.e. 45 min 0
		// s.
		m_s32Hour=m_s32Value;
		
		m_fOffsetPercent=(m_fMove-m_s32Hour*m_fScaleUnit)/m_fScaleUnit;
		countMinAndSecond(m_fOffsetPercent);
		// Segment bars are drawn before ticks and text so they sit beneath them.
		if((m_listTime!=null) && (m_listTime.size()>0)){
			calulateDrawPosition(canvas);
		}
		
		drawTimeText(canvas);
		
		// Each pass draws the tick counter hours right of the centre hour and, from counter 1, the
		// one counter hours left of it. x is the centre minus the in-hour offset plus or minus
		// counter hour widths.
		for(int counter=0;;counter++){
			//右边大于0的时间
			final float startXRight=m_fWidth / 2-(m_fMove-m_s32Hour*m_fScaleUnit)+ counter * m_fScaleUnit;
			if(m_bIsNeedDrawableRight&&((startXRight+getPaddingRight())<m_fWidth)){
				// Hours above 24 get no tick.
				if(((m_s32Value + counter) < 0) || ((m_s32Value + counter) >= 25)){
					//利用此段代码跳过涉及0点以内的刻度
				}else {
					// Baseline piece spanning one hour each side of the tick; left out for hour 0
					// so no line runs before midnight.
					if ((m_s32Value + counter) > 0){
						canvas.drawLine(startXRight-m_fScaleUnit, m_fLineBottom,
								startXRight+m_fScaleUnit, m_fLineBottom, m_linePaint);
						canvas.drawLine(startXRight-m_fScaleUnit, m_fLineAbove,
								startXRight+m_fScaleUnit, m_fLineAbove, m_linePaint);
					}
					canvas.drawLine(startXRight, m_fLineTop,
							startXRight, m_fLineBottom, m_linePaint);
					canvas.drawLine(startXRight, m_fLineTopAbove, 
							startXRight, m_fLineAbove, m_linePaint);
					
					m_fTextWidth=Layout.getDesiredWidth(int2Str(m_s32Value+ counter), m_textPaint);
					canvas.drawText(int2Str(m_s32Value+ counter),
							startXRight-m_fTextWidth/2, m_fLineTop-128.0f, m_textPaint);
				}
			}else {
				// First tick past the right edge: only the baseline piece up to it is drawn, so
				// the line reaches the edge; then that side stops.
				if((m_s32Value + counter) < 0 || (m_s32Value + counter) >= 25){
					//刚好切到换天的位置
				}else if(m_s32Value+counter >0){
					canvas.drawLine(startXRight-m_fScaleUnit, m_fLineBottom,
							startXRight, m_fLineBottom, m_linePaint);
				}
				m_bIsNeedDrawableRight=false;
			}
			
			//左边大于0的时间
			if(counter>0){
				final float startXLeft=m_fWidth/2-(m_fMove-m_s32Hour*m_fScaleUnit) - counter * m_fScaleUnit;
				if(m_bIsNeedDrawableLeft&&(startXLeft>getPaddingLeft())){
					// Hours below 0 get no tick.
					if((m_s32Value - counter) < 0){
						//利用此段代码跳过涉及0点以内的刻度
					}else {
						if ((m_s32Value - counter) > 0){
							canvas.drawLine(startXLeft-m_fScaleUnit, m_fLineBottom,
									startXLeft, m_fLineBottom, m_linePaint);
							canvas.drawLine(startXLeft-m_fScaleUnit, m_fLineAbove, 
									startXLeft, m_fLineAbove, m_linePaint);
						}
						canvas.drawLine(startXLeft, m_fLineTop,
								startXLeft, m_fLineBottom, m_linePaint);
						canvas.drawLine(startXLeft, m_fLineTopAbove, 
								startXLeft, m_fLineAbove, m_linePaint);
						
						m_fTextWidth=Layout.getDesiredWidth(int2Str(m_s32Value-counter), m_textPaint);
						canvas.drawText(int2Str(m_s32Value - counter),
								startXLeft-m_fTextWidth/2.0f, m_fLineTop-128.0f, m_textPaint);
					}
				}else{
					m_bIsNeedDrawableLeft=false;
				}
			}
			
			if((!m_bIsNeedDrawableLeft&&!m_bIsNeedDrawableRight)){
				break;
			}
		}
		//恢复画布
		canvas.restore();
	}

	/**
	 * Maps a second of the day to an x coordinate relative to the centre marker's time: 1800 s
	 * earlier at 120 px per hour lands 60 px left of centre.
	 */
	public float getPositionByTime(int s32Seconds){
		final long currentTimeSeconds = m_s32Hour*3600+m_s32Minute*60+m_s32Second;
		final long offsetTimeSeconds = currentTimeSeconds-s32Seconds;
		if(offsetTimeSeconds>=0){
			return (float) (m_fWidth/2.0f-offsetTimeSeconds*1.0*m_fScaleUnit/3600.0f);
		}else{
			return (float) (m_fWidth/2.0f-offsetTimeSeconds*1.0*m_fScaleUnit/3600.0f);
		}
	}

	/**根据当天的秒数求得position的偏移量*/
	public float getPositionOffset(int s32Seconds){
		// Example at 120 px per hour (range 2880 px): 43200 s gives m_fMoveMin + 1440.
		return m_fMoveMin+m_fMoveMaxRange*s32Seconds/(24*3600.0f);
	}
	
	/**根据求得的偏移量求当天时间的秒数*/
	private int getOffsetSeconds(float fOffset){
		// Inverse of getPositionOffset; the cast truncates toward zero.
		final int s32Seconds = (int) (24*3600.0f*((fOffset-m_fMoveMin)/m_fMoveMaxRange));
		return s32Seconds;
	}
	
	/**
	 * Writes the derived time into m_calendar, the object notifyChangeOver hands to the listener,
	 * so the listener sees the time last drawn.
	 */
	private void drawTimeText(Canvas canvas){
		m_calendar.set(Calendar.HOUR_OF_DAY, m_s32Hour);
		m_calendar.set(Calendar.MINUTE, m_s32Minute);
		m_calendar.set(Calendar.SECOND, m_s32Second);
		m_strTime=dateTotimeStr(m_calendar.getTime());
		m_fTextWidth=Layout.getDesiredWidth(m_strTime, m_textPaint);
		canvas.drawText(m_strTime, m_fWidth/2.0f-35.0f*m_fDensity, m_fHeight-130.0f, m_dateAndTimePaint);
		drawDateText(canvas);
	}
	
	private void drawDateText(Canvas canvas){
		// Fields come from setVideoTime and stay zero until it is called.
		m_strDate=String.format("%04d-%02d-%02d",m_s16Year,m_s8Mon,m_s8Day);
		m_fTextWidth=Layout.getDesiredWidth(m_strDate, m_textPaint);
		canvas.drawText(m_strDate, m_fWidth/2.0f-m_fTextWidth+35.0f*m_fDensity, 100.0f, m_dateAndTimePaint);
	}
	
	/**
	 * Converts an hour fraction: 0.375 gives 1350 s, so minute 22 and second 30.
	 */
	public int[] countMinAndSecond(float fOffset){
		m_s32Minute=(int) (fOffset*3600/60);
		m_s32Second=(int) (3600*fOffset%60);
		return new int[]{m_s32Minute,m_s32Second};
	}
	
	private void drawMiddleLine(Canvas canvas){
		canvas.save();
		m_middlePaint.setStrokeWidth(m_s32IndexWidth);
		m_middlePaint.setColor(Color.parseColor(m_strColor));
		// Marker runs from 11*ITEM_MAX_HEIGHT px above the lower tick tops down to the lower
		// baseline.
		canvas.drawLine(m_fWidth/2, m_fLineTop-ITEM_MAX_HEIGHT*11,
				m_fWidth/2, m_fLineBottom, m_middlePaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action =event.getAction();
		int x = (int) event.getX();
		
		// Tracker is obtained once and reused for every later gesture.
		if (m_velocityTracker == null) {
			m_velocityTracker=VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);	
		
		switch (action) {
		// Stops any running fling so it cannot keep moving m_fMove, pauses playback and marks the
		// change as coming from inside.
		case MotionEvent.ACTION_DOWN:
			if (m_onChangeVideoView!=null) {
				m_onChangeVideoView.changeVideoView();
			}
			m_scroller.forceFinished(true);
			m_fLastX=x;
			m_bIsChangeFromInSide=true;
			m_bIsMoving=true;
			if(m_videoView!=null){
				m_videoView.pausePlayback();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			m_bIsMoving=true;
			// Moving the finger left increases the offset, bringing later hours to the centre.
			m_fMove += m_fLastX - x;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// countMoveEnd zeroes m_fLastX before a fling starts, because the Scroller begins at x
			// 0 and computeScroll measures each step against m_fLastX.
			countMoveEnd();
			countVelocityTracker(event);
			// Segments are walked in list order with m_fTempStart holding the previous segment's
			// end. A position in the gap before a segment jumps to its start, and one inside a
			// segment keeps its own second. A position matching no segment shows a no-replay tip.
			if(m_bIsPlay){
				float m_fTemp = m_fMove;
				float m_fTempStart = 0;
				int s32TimeSec=0;
				if(m_listTime!=null){
					boolean bVideo = false;
					for (StructReplayTimeLine.StructTime stTime:m_listTime) {
						float fXPointS = getPositionOffset(stTime.getTimeS());
						float fXPointE = getPositionOffset(stTime.getTimeE()); 
						if(m_fTemp >= m_fTempStart && m_fTemp < fXPointS){
							//mMove在无视频区域
							bVideo = true;
							m_fTemp = fXPointS;
							m_fMove = m_fTemp;
							m_fPosOld = m_fTemp;
							s32TimeSec=stTime.getTimeS();
							m_s32TimeNow=s32TimeSec;
							invalidate();
							break;
						} else if(m_fTemp >= fXPointS && m_fTemp < fXPointE){
							//在有视频区域
							bVideo = true;
							m_fPosOld = m_fTemp;
							s32TimeSec=getOffsetSeconds(m_fTemp);
							m_s32TimeNow=s32TimeSec;
							break;
						}
						//标记一下临时的确保最后一段视频的能起作用
						m_fTempStart = fXPointE;
					}
					if(!bVideo){ //在无视频区域
						m_fPosOld = m_fMove;
						ToastUtil.showTips(R.string.all_no_replay);
					}else{
						m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, m_s16Year, m_s8Mon, m_s8Day, s32TimeSec);
					}
				}else{
					// With no segment list the released second is only recorded.
					s32TimeSec=getOffsetSeconds(m_fTemp);
					m_s32TimeNow=s32TimeSec;
					m_fPosOld = m_fMove;
				}
			}else{
				m_fPosOld = m_fMove;
			}
			m_bIsMoving=false;
			return false;
		}
		// Reached for down and move only, so the next move measures from here.
		m_fLastX = x;
		return true;
	}
	
	/**
	 * Whole hours are the truncated quotient: 330/120 = 2.75 gives 2. An exact quotient of 0
	 * leaves the value unchanged and skips the listener.
	 */
	private void changeMoveAndValue(){
		float fValue=m_fMove/m_fScaleUnit;
		int tValue=(int)fValue;
		if(Math.abs(fValue)>0){
			m_s32Value=tValue;
			notifyValueChange();
			postInvalidate();
		}
	}
	
	private void countVelocityTracker(MotionEvent event) {
		//速度范围开始处理
		m_velocityTracker.computeCurrentVelocity(1000, 1500);
		float xVelocity = m_velocityTracker.getXVelocity();
		// In play mode or below the platform fling speed, the gesture ends at once instead of
		// flinging.
		if (!m_bIsPlay && Math.abs(xVelocity) > m_s32MinVelocity) {
			// Unbounded fling from x 0; computeScroll turns its steps into offset changes.
			m_scroller.fling(0, 0, (int)xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}else{
			notifyChangeOver();
		}
	}
	
	private void countMoveEnd() {
		m_fLastX=0;
		notifyValueChange();
		postInvalidate();
	}
	
	private void notifyValueChange() {
		if (m_listener != null) {
			m_listener.onValueChange(m_s32Value);
		}
	}
	
	/**
	 * Clearing the flag lets setCalendar take effect again.
	 */
	private void notifyChangeOver(){
		if (m_listener != null) {
			m_listener.onValueChangeEnd(m_calendar);
		}
		m_bIsChangeFromInSide=false;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (m_scroller.computeScrollOffset()) {
			if (m_scroller.getCurrX() == m_scroller.getFinalX()) { // over
				countMoveEnd();
				notifyChangeOver();
			} else {
				int xPosition = m_scroller.getCurrX();
				m_fMove += (m_fLastX - xPosition);
				changeMoveAndValue();
				m_fLastX = xPosition;
			}
	    }
	}
	
	public interface OnValueChangeListener{
		public void onValueChange(float value);
		public void onValueChangeEnd(Calendar calendar);
	}
	
	public interface OnChangeVideoView{
		public void changeVideoView();
	}
	
	
	/**
	 * Clamps to 0..24 and pads one digit: 7 gives "07:00", 30 gives "24:00".
	 */
	public String int2Str(int num){
		if(num>24){
			num=24;
		}else if(num<0){
			num=0;
		}
		String strUnit="";
		String strNum=String.valueOf(num);
		int s32Lenth=strNum.length();
		if(s32Lenth==1){
			strUnit="0";
		}else if(s32Lenth==2){
			
		}
		return strUnit+strNum+":00";
	}
	
	public String dateToDateStr(Date date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(date);
	}
	
	public String dateTotimeStr(Date date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		return simpleDateFormat.format(date);
	}
	
	/**
	 * Stores the segments and their date; the next draw paints bars and the date text from them.
	 */
	public void setVideoTime(StructReplayTimeLine stReplayTimeLine){
		m_listTime=stReplayTimeLine.getListTime();
		m_s16Year=stReplayTimeLine.getYear();
		m_s8Mon=stReplayTimeLine.getMon();
		m_s8Day=stReplayTimeLine.getDay();
		invalidate();
	}
	
	/**
	 * Half the view width in seconds: 1080 px / 2 / 120 px * 3600 = 16200 s each side of the
	 * centre time. The first segment that starts inside that window, or covers its left edge, is
	 * handed to drawBgColor with its index.
	 */
	private void calulateDrawPosition(Canvas canvas){
		final long lIniteTimeSeconds = (long) (m_fWidth /2/m_fScaleUnit*3600.0f);
		final long lCurrentTimeSeconds = m_s32Hour*3600+m_s32Minute*60+m_s32Second;
		m_s32LeftTimeSecond = (int) (lCurrentTimeSeconds - lIniteTimeSeconds);
		m_s32RightTimeSecond = (int) (lCurrentTimeSeconds + lIniteTimeSeconds);
		
		for (int j = 0; j < m_listTime.size (); j ++ ) {
			StructReplayTimeLine.StructTime stReplayTimeLine = m_listTime.get(j);
			int startCalendar = stReplayTimeLine.getTimeS();
			int endCalendar = stReplayTimeLine.getTimeE();
			
			// A segment starting exactly on the left edge matches neither branch.
			if ((m_s32LeftTimeSecond < startCalendar)
					&& m_s32RightTimeSecond > startCalendar) {
				drawBgColor(canvas, startCalendar, endCalendar, j);
				break;
			}else if((m_s32LeftTimeSecond > startCalendar)
					&& m_s32LeftTimeSecond < endCalendar){
				drawBgColor(canvas, m_s32LeftTimeSecond, endCalendar, j);
				break;
			}
		}
		
		
	}

	/**
	 * Draws the given segment, then each later one until a segment starts past the right edge.
	 */
	public void drawBgColor(Canvas canvas, int startTime, int endTime, int position){
		float start = getPositionByTime(startTime);
		float end = getPositionByTime(endTime);
		// Bars start ITEM_MAX_HEIGHT*0.8 px below the lower tick tops and end on the lower
		// baseline.
		drawBgColorRect(start,m_fLineTop+ITEM_MAX_HEIGHT*0.8f,
				end,m_fLineBottom, canvas);
		for(int i=position+1;i<m_listTime.size();i++){
			StructReplayTimeLine.StructTime stTime = m_listTime.get(i);
			startTime=stTime.getTimeS();
			endTime = stTime.getTimeE();
			start=getPositionByTime(startTime);
			end = getPositionByTime(endTime);
			if(start<=m_fWidth){
				drawBgColorRect(start,m_fLineTop+ITEM_MAX_HEIGHT*0.8f,
						end,m_fLineBottom, canvas);
			}else{
				break;
			}
		}
		
	}

	private void drawBgColorRect(float nStart, float nTop, float nEnd,
			float nBottom, Canvas canvas) {
		canvas.drawRect(nStart,nTop,nEnd,nBottom, m_bgColorPaint);
	}

	/**
	 * Progress reports with code 1 arriving while no finger is down are forwarded through
	 * m_handler, so the offset change and redraw run on the handler's thread.
	 */
	public void setVideoView(VideoBaseView videoView) {
		m_videoView=videoView;
		m_videoView.setICallBack(new VideoBaseView.ICallBack() {
			
			@Override
			public void onVideoCallBack(int s32What, int s32Num) {
				//接收回调信息
				if(s32What==1 && !m_bIsMoving){
					Message msg = m_handler.obtainMessage();
					msg.what=s32What;
					msg.arg1=s32Num;
					msg.sendToTarget();
				}
			}
		});
		
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the view; it moves
	 * the ruler to the reported second.
	 */
	Handler m_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			m_s32TimeNow=msg.arg1;
			m_fMove=getPositionOffset(m_s32TimeNow);
			invalidate();
		};
	};
	
	/**
	 * Snaps the current position to a segment the same way as a touch release in play mode. Play
	 * mode is cleared again if no segment matches.
	 */
	public void play(){
		m_bIsPlay=true;
		float m_fTemp = m_fMove;
		float m_fTempStart = 0;
		int s32TimeSec =0;
		if(m_listTime!=null){
			boolean bVideo = false;
			for (StructReplayTimeLine.StructTime stTime:m_listTime) {
				float fXPointS = getPositionOffset(stTime.getTimeS());
				float fXPointE = getPositionOffset(stTime.getTimeE()); 
				if(m_fTemp >= m_fTempStart && m_fTemp < fXPointS){
					//mMove在无视频区域
					bVideo = true;
					m_fTemp = fXPointS;
					m_fMove = m_fTemp;
					m_fPosOld = m_fTemp;
					s32TimeSec=stTime.getTimeS();
					m_s32TimeNow=s32TimeSec;
					invalidate();
					break;
				} else if(m_fTemp >= fXPointS && m_fTemp < fXPointE){
					//在有视频区域
					bVideo = true;
					m_fPosOld = m_fTemp;
					s32TimeSec=getOffsetSeconds(m_fTemp);
					m_s32TimeNow=s32TimeSec;
					break;
				}
				//标记一下临时的确保最后一段视频的能起作用
				m_fTempStart = fXPointE;
			}
			if(!bVideo){ //在无视频区域
				m_bIsPlay=false;
				m_fPosOld = m_fMove;
				ToastUtil.showTips(R.string.all_no_replay);
			}else{
				m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, m_s16Year, m_s8Mon, m_s8Day, s32TimeSec);
			}
		}else{
			ToastUtil.showTips(R.string.all_no_replay);
		}
	}
	
	/**
	 * Leaving play mode re-enables flings and plain releases.
	 */
	public void stop(){
		m_bIsPlay=false;
		if(m_videoView!=null){
			m_videoView.stopReplay();
		}
	}
	
	/**
	 * Clearing the segments removes the bars, and later play() calls show the no-replay tip.
	 */
	public void reset(){
		m_listTime=null;
		invalidate();
	}
	
	public void setChangeVideoViewListener(OnChangeVideoView onChangeVideoView){
		m_onChangeVideoView=onChangeVideoView;
	}

}

package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * A line chart: x labels along the bottom, y labels up the left side, one line per int[] of the given list
 * (one value per x label) in the colour of the same index. The list is kept, so a caller that refills it and
 * calls invalidate() gets the new lines. yStep is the value between two y labels; a value beyond the last
 * label is drawn at it. With bShowPoints each value also gets a dot.
 */
public class CustomCurveChart extends View {
	private final String[] m_arrayXLabels;
	private final String[] m_arrayYLabels;
	private final List<int[]> m_listLines;
	private final List<Integer> m_listColorIds;
	private final int m_s32YStep;
	private final boolean m_bShowPoints;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float m_fDp;

	public CustomCurveChart(Context context, String[] arrayXLabels, String[] arrayYLabels, List<int[]> listLines,
			List<Integer> listColorIds, int s32YStep, boolean bShowPoints) {
		super(context);
		m_arrayXLabels = arrayXLabels;
		m_arrayYLabels = arrayYLabels;
		m_listLines = listLines;
		m_listColorIds = listColorIds;
		m_s32YStep = s32YStep;
		m_bShowPoints = bShowPoints;
		m_fDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (260 * m_fDp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 48 * m_fDp, right = getWidth() - 16 * m_fDp;
		float top = 16 * m_fDp, bottom = getHeight() - 28 * m_fDp;
		int s32Rows = m_arrayYLabels.length - 1;
		float rowHeight = (bottom - top) / Math.max(1, s32Rows);
		float colWidth = (right - left) / Math.max(1, m_arrayXLabels.length - 1);

		m_paint.setTextSize(11 * m_fDp);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(0xff757575);
		m_paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= s32Rows; i++) {
			canvas.drawText(m_arrayYLabels[i], left - 6 * m_fDp, bottom - i * rowHeight + 4 * m_fDp, m_paint);
		}
		m_paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < m_arrayXLabels.length; i++) {
			canvas.drawText(m_arrayXLabels[i], left + i * colWidth, bottom + 18 * m_fDp, m_paint);
		}
		m_paint.setColor(0xffbdbdbd);
		m_paint.setStrokeWidth(m_fDp);
		canvas.drawLine(left, top, left, bottom, m_paint);
		canvas.drawLine(left, bottom, right, bottom, m_paint);

		for (int l = 0; l < m_listLines.size(); l++) {
			int[] arrayValues = m_listLines.get(l);
			int s32Color = getResources().getColor(m_listColorIds.get(Math.min(l, m_listColorIds.size() - 1)));
			Path path = new Path();
			for (int i = 0; i < arrayValues.length && i < m_arrayXLabels.length; i++) {
				float rows = Math.min(s32Rows, Math.max(0, arrayValues[i] / (float) m_s32YStep));
				float x = left + i * colWidth, y = bottom - rows * rowHeight;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (m_bShowPoints) {
					m_paint.setStyle(Paint.Style.FILL);
					m_paint.setColor(s32Color);
					canvas.drawCircle(x, y, 3 * m_fDp, m_paint);
				}
			}
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setColor(s32Color);
			m_paint.setStrokeWidth(2 * m_fDp);
			canvas.drawPath(path, m_paint);
		}
	}
}

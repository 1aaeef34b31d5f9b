/*
 * Draws a translucent filled circle over a TextView when its flag is set and, in that state, wraps
 * the text in a selected-item phrase for accessibility. Resources are read once in the
 * constructor; drawIndicator only stores the flag, which onDraw and getContentDescription read on
 * their next call.
 */
package com.tech.custom.DateTimePicker.date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.priteto.R;

/**
 * A text view which, when its indicator is enabled, draws a blue circle behind the text, indicating that the item is selected.
 */
public class TextViewWithCircularIndicator extends TextView {

    private final int m_s32CircleColor;
    private final String m_strItemIsSelectedText;

    private Paint m_paintCircle = new Paint();
    private final int m_s32Radius;
    private boolean m_bIsDrawCircle;

    public TextViewWithCircularIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        Resources res = context.getResources();
        m_s32CircleColor = res.getColor(R.color.blue);
        m_s32Radius = res.getDimensionPixelOffset(R.dimen.month_select_circle_radius);

        m_strItemIsSelectedText = context.getResources().getString(R.string.item_is_selected);

        init();
    }

    private void init() {
        m_paintCircle.setFakeBoldText(true);
        m_paintCircle.setAntiAlias(true);
        m_paintCircle.setColor(m_s32CircleColor);
        m_paintCircle.setTextAlign(Paint.Align.CENTER);
        m_paintCircle.setStyle(Paint.Style.FILL);
        // Must come after setColor, which replaces the paint's alpha with the colour's own alpha;
        // 60 of 255 keeps the circle faint.
        m_paintCircle.setAlpha(60);
    }

    /**
     * 是否绘制圆圈
     *
     * @param drawIndicator
     */
    public void drawIndicator(boolean drawIndicator) {
        m_bIsDrawCircle = drawIndicator;
    }

    @Override
    public CharSequence getContentDescription() {
        CharSequence itemText = getText();
        if (m_bIsDrawCircle) {
            // The resource string is the format pattern, and the view's current text is its one
            // argument.
            itemText = String.format(m_strItemIsSelectedText, itemText);
        }
        return itemText;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The circle is drawn after the text, so it lies on top of it; the low alpha set in init
        // is what keeps the text readable.
        super.onDraw(canvas);
        if (m_bIsDrawCircle) {
            final int w = getWidth();
            final int h = getHeight();
            // Integer division: a 120x80 view gets radius 40 centred at (60, 40), so the circle
            // touches the two shorter edges.
            int radius = Math.min(w, h) / 2;

            canvas.drawCircle(w / 2, h / 2, radius, m_paintCircle);
        }
    }
}

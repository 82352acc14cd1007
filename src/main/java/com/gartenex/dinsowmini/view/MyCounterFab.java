/*
 * Paints a circle with the count over the button's own drawing; each setter stores the new colour
 * or count and calls invalidate so that onDraw repaints with it.
 */
package com.gartenex.dinsowmini.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button with a count badge in its top right corner. The badge shows only while
 * the count is above zero.
 */
public class MyCounterFab extends FloatingActionButton {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0;

    public MyCounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Multiplying 12 by scaledDensity makes the text 12 sp, so it follows both the screen
        // density and the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCircleBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            // The badge's diameter is a third of the view width, and it sits against the top and
            // right edges; a 60 px wide button gets radius 10, centred at (50, 10).
            float radius = getWidth() / 6f;
            float centerX = getWidth() - radius;
            float centerY = radius;
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            // Centre the digits vertically on the circle.
            float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(count), centerX, baseline, textPaint);
        }
    }
}

/*
 * A full-size black view with one white vertical line, whose x position is the public offset field
 * read on every draw.
 */
package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The marker of the notch calibration screen: a vertical line at offset pixels from the left edge over
 * a black background. It takes no touches, so they reach the calibration dialog, which moves the
 * marker.
 */
public class FeralNotchCalibrationView extends View
{
    public int offset;

    public final Paint markerPaint = new Paint();

    public FeralNotchCalibrationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        markerPaint.setColor(Color.WHITE);
        // The stroke is 4 density-independent pixels, so on a screen with density 2.0 the line is
        // 8 pixels wide.
        markerPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);
        // offset is a plain field with no setter, so changing it does not redraw the view by
        // itself.
        canvas.drawLine(offset, 0, offset, getHeight(), markerPaint);
    }
}

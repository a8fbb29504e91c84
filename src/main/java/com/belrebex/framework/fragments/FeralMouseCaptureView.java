/*
 * A view that paints the cursor image its owning fragment holds, at the position kept in cursorX
 * and cursorY, by moving a rectangle that already has the cursor's size.
 */
package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the owner's cursor bitmap at (cursorX, cursorY). cursorRect has the cursor's size;
 * MouseOverlayRunnable keeps it inside the visible area when clampToBounds is set.
 */
public class FeralMouseCaptureView extends View
{
    public MouseCaptureDialogFragment owner;
    public boolean clampToBounds;
    public final Rect cursorRect = new Rect();
    public float cursorX;
    public float cursorY;

    public FeralMouseCaptureView(Context context)
    {
        super(context);
    }

    public void setCursorClamp(boolean clamp)
    {
        clampToBounds = clamp;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // With no owner or no bitmap yet, nothing is drawn and the view stays transparent.
        if (owner == null || owner.cursorBitmap == null)
        {
            return;
        }
        // offsetTo keeps the width and height that setCursorImage gave the rectangle and only
        // moves it; the float position is truncated, so 12.9 draws at pixel 12.
        cursorRect.offsetTo((int) cursorX, (int) cursorY);
        canvas.drawBitmap(owner.cursorBitmap, owner.cursorBounds, cursorRect, null);
    }
}

/*
 * Moves the on-screen mouse cursor overlay to (x, y). It does nothing unless a mouse is connected
 * and either a cursor bitmap or an overlay already exists. The overlay fragment is created on
 * first use and kept in activity.webViewHolder. When the capture view asks for clamping, the
 * position is pulled back so the cursor rectangle stays within the view's visible bounds. Then the
 * view redraws and the pointer icon is refreshed.
 */
package com.belrebex.framework;

import android.graphics.Rect;

import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;
import com.belrebex.medieval2_android.R;

public final class MouseOverlayRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final float x;
    public final float y;

    public MouseOverlayRunnable(FeralGameActivity activity, float x, float y)
    {
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run()
    {
        float x = this.x;
        float y = this.y;
        final FeralInputDeviceDetector input = activity.inputDetector;

        if (input == null || !input.isMouseConnected())
        {
            return;
        }

        if (activity.cursorBitmap == null && activity.webViewHolder == null)
        {
            return;
        }

        // The fragment is created once and cached, so later moves reuse it instead of stacking new
        // overlays.
        if (activity.webViewHolder == null)
        {
            final MouseCaptureDialogFragment captUI;
            captUI = new MouseCaptureDialogFragment();
            captUI.dialogTheme = R.style.feralCaptureOverlay;
            captUI.show(activity.getFragmentManager(), "MouseOverlay");
            activity.webViewHolder = captUI;
        }

        final MouseCaptureDialogFragment captUI = activity.webViewHolder;
        final FeralMouseCaptureView captView = captUI.captureView;

        // A fragment that was just shown may not have its view or bitmap yet, and in that case
        // this move is skipped.
        if (captView != null && captUI.cursorBitmap != null)
        {
            if (captView.clampToBounds)
            {
                // Keep the cursor rectangle inside the visible area of the view
                final Rect visibleBounds;

                // The rectangle is moved to the requested point first so its edges can be compared
                // with the bounds. Example: with bounds right at 1920, cursor width 32 and x 1900,
                // the right edge is 1932, so x becomes 1920 - 32 = 1888.
                captView.cursorRect.offsetTo((int) x, (int) y);
                visibleBounds = new Rect();
                captView.getGlobalVisibleRect(visibleBounds);

                final int moveLeft = captView.cursorRect.left;
                if (moveLeft < visibleBounds.left)
                {
                    x = visibleBounds.left;
                }

                final int moveTop = captView.cursorRect.top;
                if (moveTop < visibleBounds.top)
                {
                    y = visibleBounds.top;
                }

                final int moveRight = captView.cursorRect.right;
                if (moveRight > visibleBounds.right)
                {
                    x = visibleBounds.right - captView.cursorRect.width();
                }

                final int moveBottom = captView.cursorRect.bottom;
                if (moveBottom > visibleBounds.bottom)
                {
                    y = visibleBounds.bottom - captView.cursorRect.height();
                }
            }

            captView.cursorX = x;
            captView.cursorY = y;
            captView.invalidate();
            captUI.updatePointerIcon();
        }
    }
}

/*
 * Keeps the cursor bitmap and its source rectangle, and creates the view that draws them.
 * setCursorImage may run before or after the view exists. Before, it only stores the values;
 * onCreateView calls it again so the view gets the cursor size and the activity's clamp setting.
 * After, it resizes the view's rectangle and redraws it. The window is configured to let focus and
 * touches pass through to the game.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;

/**
 * Transparent full-screen overlay that draws the game's mouse cursor. It takes neither focus nor
 * touches, so all input still reaches the game, and it hides the system pointer over the game.
 */
public class MouseCaptureDialogFragment extends BaseDialogFragment
{
    public int dialogTheme;
    public FeralMouseCaptureView captureView;
    public Bitmap cursorBitmap;
    /** The part of the bitmap that is the cursor. */
    public Rect cursorBounds;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, dialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null)
        {
            // NOT_FOCUSABLE leaves key input with the game, NOT_TOUCHABLE sends touches to the
            // windows below, and LAYOUT_NO_LIMITS lets the window reach past the screen
            // decorations so the cursor can go to the edges.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        captureView = new FeralMouseCaptureView(inflater.getContext());
        captureView.owner = this;
        // This runs again with the stored values so the new view's rectangle takes the cursor
        // size.
        setCursorImage(cursorBitmap, cursorBounds);
        // The clamp set before the view existed is applied now.
        captureView.setCursorClamp(((FeralGameActivity) getActivity()).cursorClamped);
        return captureView;
    }

    /**
     * Keeps the cursor bitmap and the part of it that is the cursor (the whole bitmap when the
     * bounds are empty); the cursor rectangle takes that size.
     */
    public void setCursorImage(Bitmap bitmap, Rect bounds)
    {
        cursorBitmap = bitmap;
        // With no bounds, or empty ones, a 32x48 bitmap gives Rect(0, 0, 32, 48). Non-empty bounds
        // are kept as the same object that was passed in. When both the bitmap and the bounds are
        // null, the bounds become null and the view's rectangle keeps its old size.
        cursorBounds = bounds != null && !bounds.isEmpty() ? bounds : bitmap != null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : null;
        if (captureView != null)
        {
            if (cursorBounds != null)
            {
                captureView.cursorRect.set(0, 0, cursorBounds.width(), cursorBounds.height());
                // Resizing resets the rectangle to the origin, so it is moved back to the current
                // cursor position.
                captureView.cursorRect.offsetTo((int) captureView.cursorX, (int) captureView.cursorY);
            }
            // The redraw happens even when the bounds are null, so a cleared bitmap disappears
            // from the screen.
            captureView.invalidate();
        }
    }

    /** The overlay draws the cursor, so the system pointer is hidden over the game. */
    public void updatePointerIcon()
    {
        if (getActivity() != null)
        {
            // TYPE_NULL is the invisible pointer. It is set on the activity's decor view, so it
            // does nothing while the fragment is detached.
            getActivity().getWindow().getDecorView().setPointerIcon(PointerIcon.getSystemIcon(getActivity(), PointerIcon.TYPE_NULL));
        }
    }
}

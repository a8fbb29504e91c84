/*
 * Sends display cutout shapes to native code. The constructor makes this object the decor view's
 * insets listener and asks for a fresh dispatch. Each dispatch posts a CutoutUpdater, which turns
 * the cutout rectangles into fractions of the view's size and passes them through sendCutouts to
 * the native side. Any insetsListener is then called with the same insets.
 */
package com.belrebex.framework;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public class FeralDisplayCutoutWatcher implements View.OnApplyWindowInsetsListener
{
    // Gets every insets dispatch too, because the decor view holds only this one listener.
    public OnApplyWindowInsetsListener insetsListener;

    public static final class CutoutUpdater implements Runnable
    {
        public final View view;
        public final DisplayCutout cutout;

        /**
         * The cutout may be null; run() then sends an empty set.
         */
        public CutoutUpdater(View _view, DisplayCutout _cutout)
        {
            this.view = _view;
            this.cutout = _cutout;
        }

        @Override
        public final void run()
        {
            // With no cutout an empty set is sent, so the native side drops any earlier cutouts.
            if (this.cutout != null)
            {
                // The size is read when the posted task runs, not when the insets arrive.
                float vw = (float) this.view.getWidth();
                float vh = (float) this.view.getHeight();

                List<Rect> cutouts = this.cutout.getBoundingRects();

                int count = cutouts.size();

                float[] left = new float[count];
                float[] right = new float[count];
                float[] top = new float[count];
                float[] bottom = new float[count];

                for (int ii = 0; ii < count; ii++)
                {
                    Rect r = cutouts.get(ii);

                    int ri = r.right;
                    int bi = r.bottom;
                    int li = r.left;
                    int ti = r.top;

                    float lf = (float) li;
                    float tf = (float) ti;
                    float rf = (float) ri;
                    float bf = (float) bi;

                    // Each edge is divided by the view's width or height. A rect from left 0 to
                    // right 540 on a 1080-pixel-wide view gives left 0.0 and right 0.5.
                    left[ii] = lf / vw;
                    right[ii] = rf / vw;
                    top[ii] = tf / vh;
                    bottom[ii] = bf / vh;
                }
                FeralDisplayCutoutWatcher.sendCutouts(count, left, top, right, bottom);
            }
            else
            {
                FeralDisplayCutoutWatcher.sendCutouts(0, new float[0], new float[0], new float[0], new float[0]);
            }
        }
    }

    public static void sendCutouts(int count, float[] left, float[] top, float[] right, float[] bottom)
    {
        nativeSetCutouts(count, left, top, right, bottom);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
    {
        if (insets != null)
        {
            DisplayCutout cutout = insets.getDisplayCutout();
            // The work is posted to the view's queue, not done inside the insets callback.
            view.post(new CutoutUpdater(view, cutout));
            if (this.insetsListener != null)
            {
                this.insetsListener.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(insets));
            }
        }

        // The insets are returned unchanged, so this listener consumes none of them.
        return insets;
    }

    public FeralDisplayCutoutWatcher(FeralGameActivity activity)
    {
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
        // A new dispatch is requested so the first cutout report arrives even if insets were
        // applied before this listener was installed.
        activity.getWindow().getDecorView().requestApplyInsets();
    }

    /**
     * Index i of every array describes the same rectangle, and count is the number of entries
     * used.
     */
    private static native void nativeSetCutouts(int count, float[] left, float[] top, float[] right, float[] bottom);
}

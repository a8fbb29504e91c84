/*
 * Resizes the activity's offscreen web view to the given width and height. The null check happens
 * when the runnable runs, so a view that is gone by then is simply skipped.
 */
package com.belrebex.framework;

public final class WebViewResizeRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final int width;
    public final int height;

    public WebViewResizeRunnable(final FeralGameActivity activity, final int width, final int height)
    {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run()
    {
        if (activity.offscreenWebView != null)
        {
            activity.offscreenWebView.setSize(width, height);
        }
    }
}

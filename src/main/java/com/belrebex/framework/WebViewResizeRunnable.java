package com.belrebex.framework;

/**
 * Resizes the offscreen web view to the given size. Nothing happens when no web view exists.
 */
public final class WebViewResizeRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final int width;
    public final int height;

    public WebViewResizeRunnable(final FeralGameActivity activity0, final int width1, final int height2)
    {
        this.activity = activity0;
        this.width = width1;
        this.height = height2;
    }

    @Override
    public final void run()
    {
        final FeralGameActivity activity = this.activity;
        final int width = this.width;
        final int height = this.height;

        if (activity.offscreenWebView != null)
        {
            activity.offscreenWebView.setSize(width, height);
        }
    }
}

/*
 * Each insets change reports system-bar visibility to the activity, stores the insets and
 * schedules a check two seconds later on the main thread; that check keeps reapplying the window
 * setup while the navigation bar remains visible.
 */
package com.belrebex.framework;

import android.os.Handler;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {

    public final FeralGameActivity activity;

    public final Handler handler;
    public WindowInsetsCompat windowInsets;
    public final Runnable runnable;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The activity gets 1 while any system bar is visible, otherwise 0.
        activity.onSystemUiVisibilityChanged(insets.isVisible(WindowInsetsCompat.Type.systemBars()) ? 1 : 0);
        // Stored so the delayed runnable can read the latest insets.
        this.windowInsets = insets;
        // Each insets change posts one more delayed check.
        handler.postDelayed(this.runnable, 2000L);
        return insets;
    }

    public WindowInsetsListener(FeralGameActivity activity) {
        this.activity = activity;
        // Bound to the main looper, so the runnable runs on the UI thread.
        this.handler = new Handler(activity.getMainLooper());

        // Re-applies the window setup every two seconds while the navigation bar stays visible
        this.runnable = new Runnable() {

            @Override
            public final void run() {
                // Reads the stored insets, not fresh ones; once they show no navigation bar, the
                // loop stops.
                if (WindowInsetsListener.this.windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars())) {
                    FeralGameActivity activity = WindowInsetsListener.this.activity;
                    activity.setupWindowInsets(activity.getWindow());
                    WindowInsetsListener.this.handler.postDelayed(this, 2000L);
                }
            }
        };
    }
}

/*
 * Shows a FeralCommonDialog whose result goes back to the activity itself, first closing the
 * overlay if it is open. When delaySeconds is positive, an ActivityDialogRunnable for the same
 * request code is scheduled that many seconds later.
 */
package com.belrebex.framework;

import android.os.Handler;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralOverlay;

public final class ShowCommonDialogRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final int requestCode;
    public final String title;
    public final String message;
    public final String body;
    public final String[] buttons;
    public final int[] buttonIds;
    public final FeralCommonDialog.Component[] components;
    public final float delaySeconds;

    public ShowCommonDialogRunnable(FeralGameActivity activityIn,
                                    int requestCodeIn,
                                    String titleIn,
                                    String messageIn,
                                    String bodyIn,
                                    String[] buttonsIn,
                                    int[] buttonIdsIn,
                                    FeralCommonDialog.Component[] componentsIn,
                                    float delaySecondsIn)
    {
        activity = activityIn;
        requestCode = requestCodeIn;
        title = titleIn;
        message = messageIn;
        body = bodyIn;
        buttons = buttonsIn;
        buttonIds = buttonIdsIn;
        components = componentsIn;
        delaySeconds = delaySecondsIn;
    }

    @Override
    public final void run()
    {
        // Close the overlay before showing the dialog
        final FeralOverlay overlay = activity.overlay;
        // The overlay is only started closing; the dialog is shown straight after, without waiting
        // for the animation.
        if (overlay != null && overlay.isOverlayOpened())
        {
            activity.overlay.animateOpen(false);
        }
        // Shares FeralGameActivity.dialogLock with ClearSaveDataRunnable, so dialog creation from
        // either class is serialised.
        synchronized (FeralGameActivity.dialogLock)
        {
            FeralCommonDialog.show(requestCode,
                                   activity,
                                   activity,
                                   title,
                                   message,
                                   body,
                                   buttons,
                                   buttonIds,
                                   components);
            if (delaySeconds > 0.0f)
            {
                // new Handler() binds to the looper of the thread running this, so run needs a
                // thread with a looper, or the constructor throws. Math.round turns the delay into
                // whole milliseconds, for example 0.25 s into 250.
                new Handler().postDelayed(new ActivityDialogRunnable(activity, requestCode, 1),
                                          Math.round(delaySeconds * 1000.0f));
            }
        }
    }
}

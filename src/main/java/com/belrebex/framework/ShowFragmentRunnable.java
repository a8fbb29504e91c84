/*
 * Looks up a CommonDialogFragment by id and, if one exists, has a ButtonEnableRunnable carrying
 * mode and cancelable run on the UI thread; an unknown id does nothing.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;

public final class ShowFragmentRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final boolean cancelable;
    public final int fragmentId;
    public final int mode;

    public ShowFragmentRunnable(FeralGameActivity activityIn,
                                int fragmentIdIn,
                                int modeIn,
                                boolean cancelableIn)
    {
        activity = activityIn;
        fragmentId = fragmentIdIn;
        mode = modeIn;
        cancelable = cancelableIn;
    }

    @Override
    public final void run()
    {
        final CommonDialogFragment fragment = CommonDialogFragment.getInstance(fragmentId);
        if (fragment != null)
        {
            // runOnUiThread runs the task at once when already on the UI thread and queues it
            // otherwise, so this runnable can itself run on any thread.
            activity.runOnUiThread(new ButtonEnableRunnable(fragment, mode, cancelable));
        }
    }
}

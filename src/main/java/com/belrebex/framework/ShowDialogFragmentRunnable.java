/*
 * Builds a LayoutDialogFragment from stored settings and shows it through the activity's fragment
 * manager under the given tag, with the activity as its listener.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.LayoutDialogFragment;

public final class ShowDialogFragmentRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final int requestCode;
    public final int style;
    public final boolean cancelable;
    public final boolean dismissOnTouch;
    public final String tag;

    public ShowDialogFragmentRunnable(FeralGameActivity activityIn,
                                      int requestCodeIn,
                                      int styleIn,
                                      boolean cancelableIn,
                                      boolean dismissOnTouchIn,
                                      String tagIn)
    {
        activity = activityIn;
        requestCode = requestCodeIn;
        style = styleIn;
        cancelable = cancelableIn;
        dismissOnTouch = dismissOnTouchIn;
        tag = tagIn;
    }

    @Override
    public final void run()
    {
        final LayoutDialogFragment fragment = new LayoutDialogFragment();
        // Values land on fields with different names: requestCode becomes layoutResId, style
        // becomes dialogId and dismissOnTouch becomes fullscreen.
        fragment.layoutResId = requestCode;
        fragment.listener = activity;
        fragment.dialogId = style;
        fragment.cancelable = cancelable;
        fragment.fullscreen = dismissOnTouch;
        // show commits a fragment transaction, so it fails if it runs after the activity has saved
        // its state.
        fragment.show(activity.getFragmentManager(), tag);
    }
}

/*
 * Maps the three flags onto queueing and cancel behaviour for every dialog that extends it.
 */
package com.belrebex.framework.fragments;

import android.os.Bundle;

/**
 * Base of the game's dialogs. forceDirect shows the dialog at once instead of queueing it until the
 * loading screen is up; overlayMode marks the slide-in overlay, which is not a modal dialog and is
 * never queued; dismissable lets back cancel the dialog.
 */
public class BaseDialogFragment extends QueuedDialogFragment
{
    public boolean overlayMode;
    public boolean forceDirect;
    public boolean dismissable;

    @Override
    protected boolean showsDirectly()
    {
        // The overlay always shows at once, whatever forceDirect says.
        return forceDirect || overlayMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The overlay handles back itself (FeralOverlay.onKey), so only modal dialogs take the flag.
        if (!overlayMode)
        {
            // dismissable starts false here, so a modal dialog ignores back unless a subclass sets
            // it, as FeralCommonDialog does.
            setCancelable(dismissable);
        }
    }
}

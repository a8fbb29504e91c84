/*
 * Dialog button listener that calls finish() on the activity held by the StartupStepListener given
 * at construction. It does this for whichever button was pressed, and it ignores both the dialog
 * argument and the button argument.
 */
package com.belrebex.framework;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Finishes the activity when the dialog button is clicked
 */
public final class FinishOnClickListener implements android.content.DialogInterface.OnClickListener
{
    public final FeralGameActivity.StartupStepListener owner;
    @Override
    public final void onClick(@SuppressWarnings({ "unused" }) final DialogInterface dialog, @SuppressWarnings({ "unused" }) final int which)
    {
        this.owner.activity.finish();
    }
    public FinishOnClickListener(@NonNull final FeralGameActivity.StartupStepListener typeThis)
    {
        this.owner = typeThis;
    }
}

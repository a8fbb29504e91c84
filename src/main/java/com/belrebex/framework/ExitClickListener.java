/*
 * Dialog button handler that closes the activity held by the owning startup step listener,
 * whichever button was pressed.
 */
package com.belrebex.framework;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final FeralGameActivity.StartupStepListener owner;

    public ExitClickListener(FeralGameActivity.StartupStepListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int n) {
        this.owner.activity.finish();
    }
}

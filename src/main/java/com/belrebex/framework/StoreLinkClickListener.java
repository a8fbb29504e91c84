/*
 * Dialog button handler that opens this app's store page through a market details URI built from
 * the package name, then finishes the owner's activity, so the app closes whichever button path is
 * taken.
 */
package com.belrebex.framework;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class StoreLinkClickListener implements DialogInterface.OnClickListener {
    public final FeralGameActivity.StartupStepListener owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = "market://details?id=" + owner.activity.getPackageName();
        Intent appStoreStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app handles market URIs, the activity is still closed.
        try {
            owner.activity.startActivity(appStoreStoreIntent);
        } catch (ActivityNotFoundException ignored) {
        }
        owner.activity.finish();
    }

    public StoreLinkClickListener(FeralGameActivity.StartupStepListener startupStepListener) {
        owner = startupStepListener;
    }
}

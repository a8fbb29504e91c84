/*
 * Shared through INSTANCE and holds no state; the button index is ignored, so every button this
 * listener is attached to behaves the same way.
 */
package com.belrebex.framework;

import android.content.DialogInterface;

/**
 * Click listener that dismisses the clicked dialog
 */
public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        final byte[] bytes;

        bytes = FeralGameActivity.encodedBytes;
        dialog.dismiss();
    }
}

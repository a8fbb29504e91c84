/*
 * Finds a dialog by id and, if one exists, forwards the title, message, progress and flags to its
 * updateProgress. Unlike the text updater, it passes null strings straight through instead of
 * filtering them.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogUpdateRunnable implements Runnable
{
    public final int dialogId;
    public final String title;
    public final String message;
    public final float progress;
    public final int flags;

    public DialogUpdateRunnable(int dialogId, final String title, final String message, final float progress, final int flags)
    {
        this.dialogId = dialogId;
        this.title = title;
        this.message = message;
        this.progress = progress;
        this.flags = flags;
    }

    @Override
    public final void run()
    {
        final FeralCommonDialog dialog;
        final byte[] bytes;

        bytes = FeralGameActivity.encodedBytes;
        dialog = (FeralCommonDialog) CommonDialogFragment.getInstance(dialogId);

        if (dialog != null)
        {
            dialog.updateProgress(title, message, progress, flags);
        }
    }
}

package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Pushes new title, message, progress and flags to a common dialog found by id. Nothing happens
 * when no dialog has that id.
 */
public final class DialogUpdateRunnable implements Runnable
{
    public final int dialogId;
    public final String title;
    public final String message;
    public final float progress;
    public final int flags;

    public DialogUpdateRunnable(int dialogId0, final String title1, final String message2, final float progress3, final int flags4)
    {
        this.dialogId = dialogId0;
        this.title = title1;
        this.message = message2;
        this.progress = progress3;
        this.flags = flags4;
    }

    @Override
    public final void run()
    {
        final FeralCommonDialog dialog;
        final int dialogId = this.dialogId;
        final String title = this.title;
        final String message = this.message;
        final float progress = this.progress;
        final int flags = this.flags;
        final byte[] bytes;

        bytes = FeralGameActivity.encodedBytes;
        // The cast fails if the id belongs to a fragment that is not a FeralCommonDialog.
        dialog = (FeralCommonDialog) CommonDialogFragment.getInstance(dialogId);

        if (dialog != null)
        {
            dialog.updateProgress(title, message, progress, flags);
        }
    }
}

package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Replaces the texts of a common dialog found by id. A null argument leaves that part of the
 * dialog as it is.
 */
public final class DialogTextRunnable implements Runnable
{
    public final int dialogId;
    public final String title;
    public final String body;
    public final String footer;

    public DialogTextRunnable(int dialogId0, String title1, String body2, String footer3)
    {
        dialogId = dialogId0;
        title = title1;
        body = body2;
        footer = footer3;
    }

    @Override
    public final void run()
    {
        final CommonDialogFragment dialog;
        final int dialogId;
        final String title;
        final String body;
        final String footer;
        final byte[] bytes;

        dialogId = this.dialogId;
        title = this.title;
        body = this.body;
        footer = this.footer;

        bytes = FeralGameActivity.encodedBytes;
        // The cast fails for other fragment types. A missing dialog is skipped.
        dialog = (FeralCommonDialog) CommonDialogFragment.getInstance(dialogId);

        if (dialog != null)
        {
            if (title != null)
            {
                dialog.setTitle(title);
            }

            if (body != null)
            {
                dialog.setMessage(body);
            }

            if (footer != null)
            {
                dialog.setExplanation(footer);
            }
        }
    }
}

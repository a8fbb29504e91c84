/*
 * Finds a live dialog by id and overwrites its title, message and explanation, each only when the
 * matching argument is non-null, so a caller can change one field and keep the others. If no
 * dialog is registered under the id, nothing happens.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogTextRunnable implements Runnable
{
    public final int dialogId;
    public final String title;
    public final String body;
    public final String footer;

    public DialogTextRunnable(int dialogId, String title, String body, String footer)
    {
        this.dialogId = dialogId;
        this.title = title;
        this.body = body;
        this.footer = footer;
    }

    @Override
    public final void run()
    {
        final CommonDialogFragment dialog;
        final byte[] bytes;

        bytes = FeralGameActivity.encodedBytes;
        // The cast throws ClassCastException if the id maps to a CommonDialogFragment that is not
        // a FeralCommonDialog.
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

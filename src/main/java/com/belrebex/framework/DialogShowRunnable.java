package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

/**
 * Shows the progress dialog on the first call and updates the existing one on later calls. The
 * kind only matters when the dialog is first created.
 */
public final class DialogShowRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final int kind;
    public final float progress;
    public final String title;
    public final String body;
    public final String footer;
    public final String button;
    public final int flags;

    public DialogShowRunnable(final FeralGameActivity activity0, final int kind1, final float progress2, final String title3, final String body4, final String footer5, final String button6, final int flags7)
    {
        this.activity = activity0;
        this.kind = kind1;
        this.progress = progress2;
        this.title = title3;
        this.body = body4;
        this.footer = footer5;
        this.button = button6;
        this.flags = flags7;
    }

    @Override
    public final void run()
    {
        final FeralGameActivity activity0 = this.activity;
        final int dialogType = this.kind;
        final float progress = this.progress;
        final String title = this.title;
        final String body = this.body;
        final String footer = this.footer;
        final String button = this.button;
        final int flags = this.flags;
        final CommonDialogFragment dialog;

        dialog = activity0.progressDialog;

        if (dialog == null)
        {
            // The new dialog is stored on the activity, so the next run takes the update path.
            activity0.progressDialog = FeralCommonDialog.showProgressDialog(dialogType, activity0, activity0, progress, title, body, footer, button, flags);
        }
        else
        {
            // A null title or body leaves the current text.
            if (title != null)
            {
                dialog.setTitle(title);
            }

            if (body != null)
            {
                activity0.progressDialog.setMessage(body);
            }

            // Nonzero flags become the result code of the second button, if there is one. Zero
            // leaves that button unchanged.
            if (flags != 0)
            {
                Objects.requireNonNull(dialog);
                final CommonDialogFragment.ButtonInfo[] buttons = dialog.buttonInfos;

                if (1 < buttons.length && buttons[1] != null)
                {
                    buttons[1].resultCode = flags;
                }
            }

            final float base_progress;
            float progressValue;

            final int numberOfTriesSoFar;

            base_progress = progress;
            progressValue = base_progress;
            // A nonzero pendingVisibility spreads the progress over several steps as (downloadId +
            // progress) / pendingVisibility. Example: 1, 0.5 and 4 give 0.375. With zero, the raw
            // progress is used and no division happens.
            numberOfTriesSoFar = activity0.pendingVisibility;

            if (numberOfTriesSoFar != 0)
            {
                final int downloadId;

                downloadId = activity0.downloadId;
                final float activeDownloadTask = downloadId;
                final float totalNumberOfTries = numberOfTriesSoFar;
                final float activeDownloadTasksRemainingProgressBeforeThisTaskBegins = (activeDownloadTask + base_progress) / totalNumberOfTries;
                progressValue = activeDownloadTasksRemainingProgressBeforeThisTaskBegins;
            }

            activity0.progressDialog.updateProgress(footer, null, progressValue, 0);
        }
    }
}

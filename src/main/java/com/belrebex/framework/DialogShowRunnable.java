/*
 * Shows or refreshes the activity's progress dialog. With no dialog yet, it creates one and stores
 * it in activity.progressDialog. Later runs only patch the title, the body and the second button's
 * result code, then push the progress. When activity.pendingVisibility is non-zero, the given
 * progress is rescaled into an overall value before it is shown.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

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

    public DialogShowRunnable(final FeralGameActivity activity, final int kind, final float progress, final String title, final String body, final String footer, final String button, final int flags)
    {
        this.activity = activity;
        this.kind = kind;
        this.progress = progress;
        this.title = title;
        this.body = body;
        this.footer = footer;
        this.button = button;
        this.flags = flags;
    }

    @Override
    public final void run()
    {
        final CommonDialogFragment dialog;

        dialog = activity.progressDialog;

        if (dialog == null)
        {
            // Only this creating path uses kind and button; later runs never change the button
            // label.
            activity.progressDialog = FeralCommonDialog.showProgressDialog(kind, activity, activity, progress, title, body, footer, button, flags);
        }
        else
        {
            if (title != null)
            {
                dialog.setTitle(title);
            }

            if (body != null)
            {
                activity.progressDialog.setMessage(body);
            }

            // A flags value of 0 leaves the result code alone; otherwise it overwrites the second
            // button's code, but only if the dialog has such a button.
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
            numberOfTriesSoFar = activity.pendingVisibility;

            // The overall value is (downloadId + progress) / pendingVisibility. Example:
            // downloadId 1, progress 0.5 and pendingVisibility 4 give 1.5 / 4 = 0.375. With
            // pendingVisibility 0 the raw progress is used, which also avoids dividing by zero.
            if (numberOfTriesSoFar != 0)
            {
                final int downloadId;

                downloadId = activity.downloadId;
                final float activeDownloadTask = downloadId;
                final float totalNumberOfTries = numberOfTriesSoFar;
                final float activeDownloadTasksRemainingProgressBeforeThisTaskBegins = (activeDownloadTask + base_progress) / totalNumberOfTries;
                progressValue = activeDownloadTasksRemainingProgressBeforeThisTaskBegins;
            }

            activity.progressDialog.updateProgress(footer, null, progressValue, 0);
        }
    }
}

/*
 * Runnable that hands a stored request code, result code and arguments to the dialog's listener
 * and dismisses the dialog unless the listener returns true.
 */
package com.belrebex.framework.fragments;

public final class DialogDismissTask implements Runnable
{

    public final FeralCommonDialog dialog;
    public final int requestCode;
    public final int resultCode;
    public final Object[] args;

    public DialogDismissTask(FeralCommonDialog dialog, int requestCode, int resultCode, Object[] args)
    {
        this.dialog = dialog;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.args = args;
    }

    @Override
    public final void run()
    {
        if (!dialog.listener.onDialogResult(dialog, requestCode, resultCode, args)) {
            dialog.dismiss();
        }
        // Cleared after the listener call, whether or not the dialog was dismissed.
        dialog.resultPending = false;
    }

}

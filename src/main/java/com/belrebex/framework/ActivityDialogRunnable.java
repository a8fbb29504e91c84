/*
 * Hides a dialog by id on the thread that runs it. Type 0 dismisses the CommonDialogFragment for
 * dialogId, if one exists, while holding FeralGameActivity.dialogLock, and then hands it to a
 * TaskRunnable. Any other type calls activity.hideAlertDialog.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class ActivityDialogRunnable implements Runnable {
	public final int type;
	public final FeralGameActivity activity;
	public final int dialogId;

	public ActivityDialogRunnable(FeralGameActivity activity, int dialogId, int type) {
		this.type = type;
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public final void run() {
		switch (type) {
			case 0:
				synchronized (FeralGameActivity.dialogLock) {
					final CommonDialogFragment fragment = (FeralCommonDialog) CommonDialogFragment.getInstance(dialogId);
					if (fragment != null) {
						fragment.dismiss();

						// A null service selects TaskExecutor's shared single-thread executor, so
						// the TaskRunnable runs after anything already queued there.
						final TaskExecutor executor = new TaskExecutor(null);
						executor.runAsync(new TaskRunnable(activity, fragment, 2));
					}
				}
				break;
			default:
				activity.hideAlertDialog(dialogId);
				break;
		}
	}
}

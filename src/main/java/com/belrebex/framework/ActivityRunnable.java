/*
 * Runs one of several FeralGameActivity actions, chosen by action code. Code 0 starts a sync
 * through the activity's sync manager when one exists, and otherwise moves startup on. Code 2
 * reposts code 3 to the UI thread, where the notch preference is applied to the window. Code 4
 * shows or updates the mouse overlay, and code 1 drops the offscreen web view. Any other code
 * gives the progress dialog a PermissionDialogListener.
 */
package com.belrebex.framework;

import android.view.WindowManager;

import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;
import com.belrebex.medieval2_android.R;

public final class ActivityRunnable implements Runnable {
	public final int action;
	public final FeralGameActivity activity;

	public ActivityRunnable(FeralGameActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				activity.backupRequested = false;
				if (activity.syncManager != null) {
					activity.backupRequested = true;

					activity.showProgressDialog(-1.0F, null, activity.getResources().getString(R.string.GenericUI_GoogleDriveSynchronising_Body),
							null, activity.getResources().getString(R.string.GenericUI_Cancel), 1);
					// This runs once the activity is resumed. Code 6 falls to the default case,
					// which attaches a PermissionDialogListener to the progress dialog just shown.
					activity.runWhenResumed(false, new ActivityRunnable(activity, 6));
					// Conflict check and sync run on the sync worker, after the work queued there
					// before them, and end in onBackupDone.
					activity.syncManager.client.runAsync(new GameActivityTask(activity, 5));
				}
				// backupRequested is true only if a sync was started, so startup continues here
				// only when there is nothing to sync.
				if (!activity.backupRequested) {
					activity.runNextStartupStep();
				}
				break;
			case 1:
				activity.offscreenWebView = null;
				break;
			case 2:
				activity.runOnUiThread(new ActivityRunnable(activity, 3));
				break;
			case 3: {
				WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
				// The preference defaults to true, which gives 1
				// (LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) and lets the window draw into the
				// cutout area. False gives 0, the default mode.
				attributes.layoutInDisplayCutoutMode = activity.getPreferences().getBoolean("RenderUnderNotch", true) ? 1 : 0;
				activity.getWindow().setAttributes(attributes);
				break;
			}
			case 4:
				// Overlay work needs a connected mouse and either a cursor image or an overlay
				// already shown. The overlay is created once and reused, then given the current
				// cursor image, bounds and clamp state.
				if (activity.inputDetector != null && activity.inputDetector.isMouseConnected() && (activity.cursorBitmap != null || activity.webViewHolder != null)) {
					if (activity.webViewHolder == null) {
						MouseCaptureDialogFragment dialog = new MouseCaptureDialogFragment();
						dialog.dialogTheme = R.style.feralCaptureOverlay;
						dialog.show(activity.getFragmentManager(), "MouseOverlay");
						activity.webViewHolder = dialog;
					}
					activity.webViewHolder.setCursorImage(activity.cursorBitmap, activity.cursorBounds);
					FeralMouseCaptureView captureView = activity.webViewHolder.captureView;
					if (captureView != null) {
						captureView.setCursorClamp(activity.cursorClamped);
					}
				}
				break;
			default:
				activity.progressDialog.listener = new PermissionDialogListener(activity, 1);
				break;
		}
	}
}

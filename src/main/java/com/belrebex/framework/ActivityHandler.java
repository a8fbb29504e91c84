/*
 * Runs one of several startup and UI steps for FeralGameActivity, chosen by type. Type 0 starts a
 * license check when the native build type asks for one. It creates the activity's LicenseChecker
 * and StartupStepListener once, queues a validation request, and tells the listener early when the
 * cached policy response still allows it. Type 2 closes the overlay held in webViewHolder when no
 * mouse is connected. Type 1 does nothing. Any other type shows a blocking alert.
 */
package com.belrebex.framework;

import android.app.AlertDialog;
import android.provider.Settings.Secure;
import android.view.ContextThemeWrapper;

import com.belrebex.medieval2_android.R;

public final class ActivityHandler implements Runnable {
	public final int type;
	public final FeralGameActivity activity;

	public ActivityHandler(FeralGameActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (type) {
			case 0:
				// start up license check if we need it
				if (FeralGameActivity.nativeGetBuildType()) {
					activity.onStartupReady();

					// The checker and listener are created only on the first run. Later runs reuse
					// them and only queue a new request.
					if (activity.serviceBinding == null) {
						final LicenseResponseStore googlePlayPolicy =
								new LicenseResponseStore(activity, new p3.a_2(
										FeralGameActivity.encodedBytes,
										activity.getPackageName(),
										Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID)));
						activity.onStartupReady();
						activity.serviceBinding = new LicenseChecker(activity,
								googlePlayPolicy,
								"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAleMInr0ZgPgAhrc0YdB1tcFmk2PYwaxcz1YOeZum34s4NE/UWL3pWijUQ9sk2UefQ96og7PX48JoCLAWN47zYa7lXuwl7ptbiFrSjjcFfyIr43AcW8wGFhLHwWiyQQyXWZkqxYSpCNd3b8KAn5R2CCprj553BXaywy84cdS+PLYXT2q8uNRHbHocXJ5sydGBQz6TxP9OUhugjGC7x8fDKc380OAoNalJyNGWcnTaREIT6c88xti0pJUvk9hu04dF0TSROtc2V+6JaRr7koKLxiH4laI5VDUIEiCoBvOyvFqK26wn9FtnJgEpdPysbbzojkef65S3G58uoO6NUVCt+wIDAQAB");
						activity.startupListener = activity.new StartupStepListener();
					}

					final LicenseChecker checker = activity.serviceBinding;
					final FeralGameActivity.StartupStepListener listener = activity.startupListener;
					synchronized (checker) {
						final LicenseResponseStore policy = checker.policy;
						// Each request carries a fresh random int from LicenseChecker.random,
						// along with the package name and version code kept by the checker.
						final LicenseChecker.LicenseValidationRequest check = new LicenseChecker.LicenseValidationRequest(policy, new j4.a_2(), listener,
								LicenseChecker.random.nextInt(), checker.packageName, checker.versionCode);
						final long currentTimeMillis = System.currentTimeMillis();
						final int lastResponse = policy.lastResponseCode;
						// Cached policy response still allows access: errorCount is the count of
						// consecutive retries and retryCount the most allowed.
						if ((lastResponse == 2584 || lastResponse == 21047)
								&& (currentTimeMillis <= policy.validUntil || policy.errorCount < policy.retryCount)) {
							// Calling the listener here does not replace the check, because the
							// request is still queued below.
							listener.c();
						}
						checker.queue.offer(check);
						FeralGameActivity.nativePerformNotchCalibration(checker);
					}
				}
				// When no checker has been created, this handler moves startup on itself.
				// Otherwise it does not advance startup here.
				if (activity.serviceBinding == null) {
					activity.runNextStartupStep();
				}
				break;
			case 1:
				break;
			case 2:
				// The overlay is dismissed only when there is no input detector or it reports no
				// mouse. The field is cleared so that ActivityRunnable action 4 builds a new one.
				if (activity.webViewHolder != null && (activity.inputDetector == null || !activity.inputDetector.isMouseConnected())){
					activity.webViewHolder.dismiss();
					activity.webViewHolder = null;
				}
				break;
			default:
				// The alert cannot be cancelled. Its Abort button finishes the activity through
				// DialogClickListener type 0.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.feralDialogTheme));
				builder.setMessage("Automatic verification of code stripping and obfuscation failed (verifyCodeStripping)\n\n" +
						"If you are seeing this message, then something has failed in ProGuard/R8 configurations.\n\n" +
						"Notify the lead Android developer to handle this issue.")
						.setTitle("Code stripping and verification failed")
						.setCancelable(false)
						.setPositiveButton(R.string.GenericUI_Continue, DismissClickListener.INSTANCE)
						.setNegativeButton(R.string.GenericUI_Abort, new DialogClickListener(activity, 0));
				builder.show();
				break;
		}
	}
}

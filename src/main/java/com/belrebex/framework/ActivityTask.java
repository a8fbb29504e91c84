/*
 * Runs one deferred task on either a FeralGameActivity or a FeralInputDeviceDetector, with the
 * task picked in run() by the integer type given at construction. Types 0 to 3 cast target to the
 * activity and work on its sign-in flags, its progress dialog or its loading screen. Every other
 * type casts target to the input device detector and starts or stops listening for devices. The
 * caller must pair each type with the matching target class, because run() casts without checking
 * and a mismatch throws ClassCastException.
 */
package com.belrebex.framework;

import android.app.FragmentManager;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.LoadingScreenDialogFragment;
import com.belrebex.framework.fragments.QueuedDialogFragment;
import com.belrebex.medieval2_android.R;

/**
 * Runnable that performs one of several deferred activity or input device tasks, selected by type.
 */
public final class ActivityTask implements java.lang.Runnable
{
    public final int type;
    public final Object target;
    private void startServicesAndContinue(){
        final FeralGameActivity self = (FeralGameActivity) target;

        // signInAttempted ensures sign-in is started at most once.
        if (!self.signInAttempted && self.isGoogleSignInEnabled())
        {
            self.googlePlay.signIn();
            self.signInAttempted = true;
        }
        // Startup goes on now when sign-in is done or off, otherwise once the sign-in finishes.
        self.tryFinishSignIn(true);
    }
    private void dismissNoticeDialog(){
        final FeralGameActivity self = (FeralGameActivity) target;

        final FeralCommonDialog dialog = self.progressDialog;
        if (dialog != null)
        {
            dialog.dismiss();
            // Cleared after dismissing, so a second run of this task finds null and does nothing.
            self.progressDialog = null;
        }
    }
    private void showLoadingScreen(){
        final FeralGameActivity self = (FeralGameActivity) target;

        final LoadingScreenDialogFragment loading = new LoadingScreenDialogFragment();
        loading.themeResId = R.style.feralSplashTheme;
        loading.fullscreen = true;
        loading.show(self.getFragmentManager(), "Loading");
        // Keeps the fragment on the activity so later code can reach the shown loading screen.
        self.loadingScreen = loading;
        // From now on dialogs can be shown directly; show the ones queued so far
        QueuedDialogFragment.showAllowed = true;
        final FragmentManager fragmentManager = self.getFragmentManager();
        // Drains the shared static stack with pop, so dialogs come out last-queued first, and each
        // one is shown with a null tag.
        while (!QueuedDialogFragment.pendingDialogs.isEmpty())
        {
            QueuedDialogFragment.pendingDialogs.pop().show(fragmentManager, null);
        }
    }
    private void signInDone(){
        final FeralGameActivity self = (FeralGameActivity) target;

        self.signInDone = true;
    }
    private void updateInputDeviceListener(){
        final FeralInputDeviceDetector detector = (FeralInputDeviceDetector) target;

        // Listens only while both flags are true; if either one is false, the removal branch runs
        // instead.
        if (detector.trackingEnabled && detector.activityResumed)
        {
            // A null handler makes the device callbacks arrive on the calling thread's looper.
            detector.inputManager.registerInputDeviceListener(detector, null);
            detector.refreshDevices();
        }
        else
        {
            // Report every known device as removed before stopping to listen
            int size = detector.deviceIds.size();
            // Walks indices from last to first, e.g. size 3 reports 2, 1 and 0, so indices stay
            // valid even if onInputDeviceRemoved drops entries from deviceIds.
            while (--size >= 0)
            {
                detector.onInputDeviceRemoved(detector.deviceIds.get(size));
            }
            detector.inputManager.unregisterInputDeviceListener(detector);
        }
    }
    @Override
    public final void run()
    {
        switch (type) {
        case 0:
            startServicesAndContinue();
            break;
        case 1:
            dismissNoticeDialog();
            break;
        case 2:
            showLoadingScreen();
            break;
        case 3:
            signInDone();
            break;
        // Catches every type other than 0 to 3, e.g. 4 or -1, and all of them mean the detector
        // task.
        default:
            updateInputDeviceListener();
            break;
        }
    }
    public ActivityTask(final Object activity, final int newtype)
    {
        this.type = newtype;
        this.target = activity;
    }
}

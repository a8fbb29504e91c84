package com.belrebex.framework;

import android.app.FragmentManager;

import com.belrebex.framework.fragments.LoadingDialogFragment;
import com.belrebex.framework.fragments.NoticeDialogFragment;
import com.belrebex.framework.fragments.QueuedDialogFragment;
import com.belrebex.medieval2_android.R;

/**
 * Runnable that performs one of several deferred activity or input device tasks, selected by type.
 */
public final class ActivityTask implements java.lang.Runnable
{
    /**
     * Types 0 to 3 need a FeralGameActivity as target. Any other type runs the input device task
     * and needs a FeralInputDeviceDetector, otherwise the cast throws ClassCastException.
     */
    public final int type;
    public final Object target;
    private void startServicesAndContinue(){
        final FeralGameActivity self = (FeralGameActivity) target;

        // servicesStarted ensures the services are started at most once.
        if (!self.servicesStarted && self.canStartServices())
        {
            self.gameServices.start();
            self.servicesStarted = true;
        }
        self.setBusy(false);
        // While startup is suspended, the busy flag is cleared but the next step is not run.
        if (!self.startupSuspended)
        {
            self.runNextStartupStep();
        }
    }
    private void dismissNoticeDialog(){
        final FeralGameActivity self = (FeralGameActivity) target;

        final NoticeDialogFragment dialog = self.noticeDialog;
        if (dialog != null)
        {
            dialog.dismiss();
            self.noticeDialog = null;
        }
    }
    private void showLoadingScreen(){
        final FeralGameActivity self = (FeralGameActivity) target;

        final LoadingDialogFragment loading = new LoadingDialogFragment();
        loading.themeResId = R.style.feralSplashTheme;
        loading.fullscreen = true;
        loading.show(self.getFragmentManager(), "Loading");
        self.loadingDialog = loading;
        // From now on dialogs can be shown directly; show the ones queued so far
        QueuedDialogFragment.showAllowed = true;
        final FragmentManager fragmentManager = self.getFragmentManager();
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

        if (detector.enabled && detector.active)
        {
            // A null handler delivers callbacks on the calling thread's looper.
            detector.inputManager.registerInputDeviceListener(detector, null);
            detector.refreshDevices();
        }
        else
        {
            // Report every known device as removed before stopping to listen
            int size = detector.deviceIds.size();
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

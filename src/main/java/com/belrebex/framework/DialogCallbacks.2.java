package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Serves two roles through one target. It is cast to the activity for dialog buttons and to a
 * cloud folder for task results, so a mismatched target throws ClassCastException.
 */
public final class DialogCallbacks implements h3.a_2, FeralCommonDialog.DialogResultListener
{
    public final Object target;

    public DialogCallbacks(Object targetIn)
    {
        target = targetIn;
    }

    @Override
    public final boolean onDialogButton(FeralCommonDialog dialog,
                                        int buttonId,
                                        int requestCode,
                                        Object[] payload)
    {
        final FeralGameActivity activity = (FeralGameActivity)target;
        // Button 1 starts the download only when requestPermission returns true, but records the
        // request flag either way. Button 2 ends the process.
        if (buttonId == 1)
        {
            if (activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                                           2,
                                           "RequestedWrite"))
            {
                activity.googlePlay.startNorsaTra();
            }
            activity.getDefaultPrefs().edit()
                                      .putBoolean("RequestedWrite", true)
                                      .apply();
        }
        else if (buttonId == 2)
        {
            System.exit(0);
        }
        return false;
    }

    @Override
    public final Object d(h3.i_2 task)
    {
        final FeralCloudDrive.CloudFolder cloudFolder = (FeralCloudDrive.CloudFolder)target;
        // On failure the folder's remote folder keeps its previous value.
        if (task.p())
        {
            cloudFolder.remoteFolder = (e1.i_2.b_2)task.l();
        }
        return null;
    }
}

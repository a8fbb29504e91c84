/*
 * Shows the clear-save-data confirmation dialog for an activity and sends the answer to the
 * supplied listener. The request code comes from the activity's clearUserDataRequest field, so the
 * listener can tell this dialog's answer apart from others.
 */
package com.belrebex.framework;

import android.content.res.Resources;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;

public final class ClearSaveDataRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final FeralCommonDialog.DialogResultListener callback;

    public ClearSaveDataRunnable(FeralGameActivity activityIn,
                                 FeralCommonDialog.DialogResultListener callbackIn)
    {
        activity = activityIn;
        callback = callbackIn;
    }

    @Override
    public final void run()
    {
        final Resources resources = activity.getResources();
        // Holds the activity-wide dialog lock while showing, so this dialog cannot be built at the
        // same moment as one from ShowCommonDialogRunnable, which takes the same lock.
        synchronized (FeralGameActivity.dialogLock)
        {
            // Buttons and ids pair by position: Continue reports id 1 and Cancel id 0.
            FeralCommonDialog.show(activity.clearUserDataRequest,
                                activity,
                                callback,
                                null,
                                resources.getString(R.string.StockSpecificationAlerts_ClearSaveData_Title),
                                resources.getString(R.string.StockSpecificationAlerts_ClearSaveData_Body),
                                new String[] {resources.getString(R.string.GenericUI_Continue),
                                              resources.getString(R.string.GenericUI_Cancel)},
                                new int[] {1, 0},
                                null);
        }
    }
}

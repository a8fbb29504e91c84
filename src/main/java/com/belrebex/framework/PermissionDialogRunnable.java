/*
 * Shows one of the startup storage-permission dialogs. Mode 1 asks for read access with grant and
 * quit buttons, and PermissionDialogListener handles the answer. Any other mode shows a message
 * that correct data is required when there is no googlePlay helper or nativeGetBuildType returns
 * false. Otherwise it calls onStartupReady and then asks for user-data access, and DialogCallbacks
 * handles the answer.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;

import java.util.Objects;

public final class PermissionDialogRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final int mode;

    public PermissionDialogRunnable(FeralGameActivity activity, int mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        final byte[] bytes;

        bytes = FeralGameActivity.encodedBytes;
        Objects.requireNonNull(activity);

        switch (mode)
        {
            case 1:
            {
                final FeralCommonDialog.DialogResultListener readListener = new PermissionDialogListener(activity, 0);
                final int titleResIdRead = R.string.GenericUI_RequestAndroidDataPermission_Header;
                final int messageResIdRead = R.string.GenericUI_RequestAndroidDataReadPermission_Body;
                final int okResIdRead = R.string.GenericUI_GrantAccess;
                final int cancelResIdRead = R.string.Startup_Quit;

                // The body text comes through getGameString, while the title and button labels are
                // read straight from the app resources.
                FeralCommonDialog.showMessageDialog(activity, readListener, activity.getResources().getString(titleResIdRead), activity.getGameString(messageResIdRead),
                        activity.getResources().getString(okResIdRead), activity.getResources().getString(cancelResIdRead));
            }
            break;
            default:
            {
                // Both conditions must hold to reach the access request; if googlePlay is null,
                // the check stops before the native call is made.
                if (activity.googlePlay == null || !FeralGameActivity.nativeGetBuildType())
                {
                    final FeralCommonDialog.DialogResultListener exitListener = StringUtils.INSTANCE;
                    final int messageResIdExit = R.string.GenericUI_RequireCorrectData;
                    final int okResIdExit = R.string.GenericUI_Continue;

                    FeralCommonDialog.showMessageDialog(activity, exitListener, null, activity.getGameString(messageResIdExit), activity.getResources().getString(okResIdExit), null);
                }
                else
                {
                    // onStartupReady runs before this dialog is shown, not after the user answers
                    // it.
                    activity.onStartupReady();

                    final FeralCommonDialog.DialogResultListener writeListener = new DialogCallbacks(activity);
                    final int titleResIdWrite = R.string.GenericUI_RequestAndroidDataPermission_Header;
                    final int messageResIdWrite = R.string.GenericUI_GameRequiresUserDataAccess;
                    final int okResIdWrite = R.string.GenericUI_GrantAccess;
                    final int cancelResIdWrite = R.string.Startup_Quit;

                    FeralCommonDialog.showMessageDialog(activity, writeListener, activity.getResources().getString(titleResIdWrite),
                            activity.getGameString(messageResIdWrite),
                            activity.getResources().getString(okResIdWrite), activity.getResources().getString(cancelResIdWrite));
                }
            }
            break;
        }
    }
}

/*
 * Builds and shows a licence alert in the dialog theme. Kind 0 is a validation problem that offers
 * retry or quit, and kind 1 is an invalid licence that offers the store or quit. Both of these
 * kinds are non-cancelable. Every kind also gets an email-support button, so an unknown kind shows
 * a dialog with only that button and no title or message.
 */
package com.belrebex.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.belrebex.medieval2_android.R;

import java.util.Objects;

public final class LicenseDialogRunnable implements Runnable
{
    public final FeralGameActivity.StartupStepListener owner;
    public final int kind;

    public LicenseDialogRunnable(FeralGameActivity.StartupStepListener owner0, int kind2)
    {
        owner = owner0;
        kind = kind2;
    }

    @Override
    public final void run()
    {
        final AlertDialog.Builder builder;
        Objects.requireNonNull(owner);
        builder = new AlertDialog.Builder(new ContextThemeWrapper(owner.activity, R.style.feralDialogTheme));

        switch (kind)
        {
            case 0:
            {
                // Because setCancelable(false) is set, the back key and outside taps cannot close
                // this dialog; the user must pick a button.
                builder.setMessage(owner.activity.getResources().getString(R.string.Activation_GoogleLicenceRetry))
                        .setTitle(owner.activity.getResources().getString(R.string.Activation_GoogleLicenceValidationProblem))
                        .setCancelable(false)
                        .setPositiveButton(owner.activity.getResources().getString(R.string.GenericUI_Retry), new RestartOnClickListener(owner))
                        .setNegativeButton(owner.activity.getResources().getString(R.string.GenericUI_QuitGameGeneric), new ExitClickListener(owner));
            }
            break;

            case 1:
            {
                builder.setMessage(owner.activity.getResources().getString(R.string.Activation_GooglePurchaseMessage))
                        .setTitle(owner.activity.getResources().getString(R.string.Activation_GoogleLicenceInvalid))
                        .setCancelable(false)
                        .setPositiveButton(owner.activity.getResources().getString(R.string.Activation_GooglePlayStore), new StoreLinkClickListener(owner))
                        .setNegativeButton(owner.activity.getResources().getString(R.string.GenericUI_QuitGameGeneric), new FinishOnClickListener(owner));
            }
            break;

            default:
            {

            }
        }

        // This button is added after the switch, so it is added for every kind, with
        // DialogClickListener built in mode 1.
        builder.setNeutralButton(owner.activity.getResources().getString(R.string.StockSpecificationAlerts_EmailSupport), new DialogClickListener(owner, 1));
        builder.show();
    }
}

/*
 * Runs one of three deferred startup actions on a FeralGameActivity, chosen in run() by the type
 * given at construction. Type 0 refreshes in-app purchases and then advances startup, type 1
 * creates the offscreen web view once, and type 2 shows the sign-in failure dialog.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;

/**
 * Runnable that performs one of several deferred startup tasks, selected by type.
 */
public final class StartupTask implements java.lang.Runnable
{
    /**
     * Types 0 to 2 need a FeralGameActivity as target. Any other type does nothing.
     */
    public final int type;
    public final Object target;
    private void retrieveOwnedPurchases(){
        final FeralGameActivity self = (FeralGameActivity) target;
        final FeralGoogleBillingServices googleBilling = self.billing;
        if (googleBilling != null)
        {
            googleBilling.refreshInAppPurchases();
        }
        // Runs even when billing is null, so startup moves on without a billing service.
        self.runNextStartupStep();
    }
    private void initializeWebView(){
        final FeralGameActivity self = (FeralGameActivity) target;

        // The null check means repeated runs reuse the first web view, built on the application
        // context rather than the activity.
        if (self.offscreenWebView == null){
            self.offscreenWebView = new FeralOffscreenWebView(self.getApplicationContext());
        }
    }
    private void showSigninFailure(){
        final FeralGameActivity self = (FeralGameActivity) target;

        FeralCommonDialog.show(self, new GenericTaskHandler(self, 1), null, self.getResources().getString(R.string.GenericUI_GooglePlayAccountSignInFailure_Body), self.getResources().getString(R.string.GenericUI_Continue), null);
    }
    @Override
    public final void run()
    {
        // Any type other than 0, 1 or 2 matches no case, so run() returns without doing anything.
        switch (type) {
        case 0:
            retrieveOwnedPurchases();
            break;
        case 1:
            initializeWebView();
            break;
        case 2:
            showSigninFailure();
            break;
        }
    }
    public StartupTask(final Object activity, final int newtype)
    {
        this.type = newtype;
        this.target = activity;
    }
}

// Stand-in for the Play Billing Library's ProxyBillingActivity, which hosts the Play store's purchase screen. The
// stand-in store decides a launch's outcome itself (see b_2), so this activity only closes again.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

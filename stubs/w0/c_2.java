// Stand-in for the Play Billing Library's BillingClientStateListener (shrunk to w0.c_2); the library is not on Maven Central.
package w0;

public interface c_2 {
    void onBillingSetupFinished(d_2 billingResult);

    void onBillingServiceDisconnected();
}

// Stand-in for the Play Billing Library's table of ready-made BillingResults (shrunk to w0.l_2).
package w0;

public final class l_2 {
    /** Acknowledging is not supported by the billing service. */
    public static final d_2 b = new d_2(-2, "Client does not support acknowledging purchases.");
    /** The SKU type is empty. */
    public static final d_2 e = new d_2(5, "SKU type can't be empty.");
    /** The billing service does not take extra launch parameters. */
    public static final d_2 f = new d_2(-2, "Client does not support extra params.");
    /** The purchase token is empty. */
    public static final d_2 g = new d_2(5, "Invalid purchase token.");
    /** The launch went through. */
    public static final d_2 i = new d_2(0, "");
    /** The billing service is not connected. */
    public static final d_2 j = new d_2(-1, "Service connection is disconnected.");
    /** The billing service did not answer in time. */
    public static final d_2 k = new d_2(-3, "Timeout communicating with service.");
    /** Subscriptions are not supported. */
    public static final d_2 l = new d_2(-2, "Client does not support subscriptions.");
    /** Buying several SKUs at once is not supported. */
    public static final d_2 m = new d_2(-2, "Client does not support multi-item purchases.");
    /** Offer ID tokens are not supported. */
    public static final d_2 n = new d_2(-2, "Client does not support offer_id_token.");
    /** Product details are not supported. */
    public static final d_2 o = new d_2(-2, "Client does not support ProductDetails.");
    /** Alternative billing is set up wrongly. */
    public static final d_2 p = new d_2(5, "Play Store version installed does not support alternative billing.");

    private l_2() {
    }
}

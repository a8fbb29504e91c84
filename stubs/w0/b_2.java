// Stand-in for the Play Billing Library's AcknowledgePurchaseParams (shrunk to w0.b_2): the token to acknowledge.
package w0;

public final class b_2 {
    /** The purchase token. */
    public String a;
}

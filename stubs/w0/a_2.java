// Stand-in for the Play Billing Library's AccountIdentifiers (shrunk to w0.a_2): the obfuscated account ID of a purchase.
package w0;

public final class a_2 {
    /** The obfuscated account ID given when the purchase was launched. */
    public final String a;

    public a_2(String obfuscatedAccountId) {
        a = obfuscatedAccountId;
    }
}

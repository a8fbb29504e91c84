// Stand-in for the Play Billing Library's BillingResult (shrunk to w0.d_2): a response code and a debug message.
package w0;

public final class d_2 {
    /** The response code: 0 OK, 1 USER_CANCELED, 6 ERROR, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED, -1 disconnected, ... */
    public int a;
    /** The debug message. */
    public String b;

    public d_2() {
        b = "";
    }

    public d_2(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}

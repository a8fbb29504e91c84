// Stand-in for the Play Billing Library's ConsumeParams (shrunk to w0.e): the token to consume.
package w0;

public final class e {
    /** The purchase token. */
    public String a;
}

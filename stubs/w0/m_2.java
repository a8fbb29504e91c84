// Stand-in for the Play Billing Library's per-SKU item of a details query (shrunk to w0.m_2).
package w0;

public final class m_2 {
    /** The product ID to query. */
    public final String a;

    public m_2(String sku) {
        a = sku;
    }
}

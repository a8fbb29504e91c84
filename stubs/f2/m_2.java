// Stand-in for Play services' Objects helper (f2.m_2), which Maven Central does not serve.
package f2;

public final class m_2
{
    private m_2()
    {
    }

    /** equal: true when both are null or the first equals the second. */
    public static boolean a(Object first, Object second)
    {
        return first == second || (first != null && first.equals(second));
    }
}

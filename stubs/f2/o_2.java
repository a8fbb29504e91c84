// Stand-in for Play services' Preconditions (f2.o_2), which Maven Central does not serve.
package f2;

public final class o_2
{
    private o_2()
    {
    }

    /** checkNotNull: the reference itself, or NullPointerException with the message. */
    public static <T> T h(T reference, Object message)
    {
        if (reference == null)
        {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    /** checkNotEmpty: the string itself, or IllegalArgumentException when null or empty. */
    public static String d(String string)
    {
        if (string == null || string.isEmpty())
        {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    /** checkState: fails when the state the caller expects does not hold. */
    public static void i(boolean expression)
    {
        if (!expression)
        {
            throw new IllegalStateException();
        }
    }
}

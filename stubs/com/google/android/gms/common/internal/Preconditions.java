// Stand-in for Play services' Preconditions (com.google.android.gms.common.internal), which Maven Central does not serve.
package com.google.android.gms.common.internal;

public final class Preconditions
{
    private Preconditions()
    {
    }

    /** The reference itself, or NullPointerException with the message. */
    public static <T> T checkNotNull(T reference, Object message)
    {
        if (reference == null)
        {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    /** The string itself, or IllegalArgumentException when null or empty. */
    public static String checkNotEmpty(String string)
    {
        if (string == null || string.isEmpty())
        {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    /** Fails when the state the caller expects does not hold. */
    public static void checkState(boolean expression)
    {
        if (!expression)
        {
            throw new IllegalStateException();
        }
    }
}

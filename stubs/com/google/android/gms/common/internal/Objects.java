// Stand-in for Play services' Objects helper (com.google.android.gms.common.internal), which Maven Central does not serve.
package com.google.android.gms.common.internal;

public final class Objects
{
    private Objects()
    {
    }

    /** True when both are null or the first equals the second. */
    public static boolean equal(Object first, Object second)
    {
        return first == second || (first != null && first.equals(second));
    }
}

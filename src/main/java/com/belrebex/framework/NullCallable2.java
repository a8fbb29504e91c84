/*
 * Callable whose call always returns null. The three shared instances differ only in their
 * constructor argument, so they behave identically.
 */
package com.belrebex.framework;

import java.util.concurrent.Callable;

public final class NullCallable2 implements Callable
{
    public static final NullCallable2 ZERO = new NullCallable2(0);
    public static final NullCallable2 ONE = new NullCallable2(1);
    public static final NullCallable2 TWO = new NullCallable2(2);

    public NullCallable2(final int discriminator0)
    {
        // The argument is not stored
    }

    @Override
    public final Object call()
    {
        return null;
    }
}

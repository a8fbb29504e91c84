package com.belrebex.framework;

import java.util.concurrent.Callable;

/**
 * Completes a task with null. The callers use the shared app.drive.NullCallable.INSTANCE, which does
 * the same.
 */
public final class NullCallable implements Callable {
    @Override
    public Object call() {
        return null;
    }
}

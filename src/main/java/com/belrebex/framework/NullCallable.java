package com.belrebex.framework;

import java.util.concurrent.Callable;

/**
 * Completes a task with null; getSession uses it to signal that no session opened.
 */
public final class NullCallable implements Callable {
    @Override
    public Object call() {
        return null;
    }
}

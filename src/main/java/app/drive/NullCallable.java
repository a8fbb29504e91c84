package app.drive;

import java.util.concurrent.Callable;

/**
 * Callable that returns null; find methods use INSTANCE for folders without an id.
 */
public final class NullCallable implements Callable {
    @Override
    public final Object call() { return null; }

    public static final NullCallable INSTANCE = new NullCallable();
}

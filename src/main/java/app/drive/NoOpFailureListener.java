package app.drive;

/**
 * Shared listener that drops every failure it receives.
 */
public final class NoOpFailureListener implements h3.e {
    public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();

    @Override
    public final void b(Exception e) { /* ignored */ }
}

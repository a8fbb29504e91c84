package app.drive;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener that drops the exception; it holds no state, so one shared INSTANCE is enough.
 */
public final class NoOpFailureListener implements OnFailureListener {
    public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();

    @Override
    public final void onFailure(Exception e) { /* ignored */ }
}

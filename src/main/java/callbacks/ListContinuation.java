/*
 * A task continuation that, when the combined move work succeeds, calls discard on every folder of
 * the list except the first; its result is always null.
 */
package callbacks;

import app.drive.TaskRunner;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Finishes the merge of same-named Drive folders: once the files of every duplicate have been
 * moved into the first folder, the emptied duplicates (every folder after the first) are
 * discarded. kind is the only merge step there is (2) and is kept as the callers pass it.
 */
public final class ListContinuation implements Continuation {
    public final ArrayList folders;
    public final int kind;

    public ListContinuation(ArrayList folders, int kind) {
        this.folders = folders;
        this.kind = kind;
    }

    @Override
    public Object then(Task task) {
        // The duplicates are deleted once all move tasks have finished. The moves report their
        // errors in each file's status rather than failing their tasks, so only a task that
        // failed outright keeps the duplicates.
        if (task.isSuccessful()) {
            // Index 0 is the folder the files were merged into, so the loop starts at 1; a list of
            // one folder discards nothing.
            for (int index = 1; index < folders.size(); index++) {
                ((TaskRunner.Folder) folders.get(index)).discard();
            }
        }
        return null;
    }
}

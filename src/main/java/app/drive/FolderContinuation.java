/*
 * Continues a root lookup for a TaskRunner.Folder. A non-null result becomes the folder's parent
 * and ensureExists runs again. A null result yields a NullCallable task on the owning runner's
 * executor.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class FolderContinuation implements Continuation {
    public final Object target;
    public FolderContinuation(Object target) {
        this.target = target;
    }

    @Override
    public final Object then(Task task) {
        TaskRunner.Folder folder = (TaskRunner.Folder) this.target;
        Task result;
        if (task.getResult() != null) {
            folder.parent = (TaskRunner.Folder) task.getResult();
            // The parent is now set, so ensureExists takes the subfolder branch instead of
            // fetching the root again.
            result = folder.ensureExists();
        } else {
            result = folder.getRunner().callAsync(NullCallable.INSTANCE);
        }
        return result;
    }
}

package app.drive;

import com.belrebex.framework.NullCallable2;

import h3.Continuation;
import h3.Task;

public final class FolderContinuation implements Continuation {
    public final Object target;
    public FolderContinuation(Object target) {
        this.target = target;
    }

    @Override
    public final Object d(Task task) {
        TaskRunner.Folder folder = (TaskRunner.Folder) this.target;
        Task result;
        // A non-null result is the root. It becomes the parent, and ensureExists runs again.
        if (task.l() != null) {
            folder.parent = (TaskRunner.Folder) task.l();
            result = folder.ensureExists();
        } else {
            // No root found: the chain ends with a null-valued task.
            result = folder.getRunner().callAsync(NullCallable2.INSTANCE);
        }
        return result;
    }
}

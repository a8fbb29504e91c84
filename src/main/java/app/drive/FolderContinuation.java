package app.drive;

import h3.a_2;
import h3.i_2;

public final class FolderContinuation implements a_2 {
    public final Object target;
    public FolderContinuation(Object target) {
        this.target = target;
    }

    @Override
    public final Object d(i_2 task) {
        TaskRunner.Folder folder = (TaskRunner.Folder) this.target;
        i_2 result;
        // A non-null result is the root. It becomes the parent, and ensureExists runs again.
        if (task.l() != null) {
            folder.parent = (TaskRunner.Folder) task.l();
            result = folder.ensureExists();
        } else {
            // No root found: the chain ends with a null-valued task.
            result = folder.getRunner().callAsync(NullCallable.INSTANCE);
        }
        return result;
    }
}

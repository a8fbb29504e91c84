/*
 * Continuation that runs after a task listing drive files, starts a move of each listed file into
 * the target folder, and returns runner.whenAll over those move tasks.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Moves every file of a folder listing into the target folder.
 */
public final class DriveOperation implements Continuation {
    public final TaskRunner runner;
    public final TaskRunner.Folder target;

    public DriveOperation(TaskRunner runner, TaskRunner.Folder target) {
        this.runner = runner;
        this.target = target;
    }

    @Override // Continuation
    public final Object then(Task task) {
        ArrayList moves = new ArrayList();
        // A failed task or a null result leaves the move list empty, and that empty list still
        // goes to whenAll.
        if (task.isSuccessful() && task.getResult() != null) {
            Iterator it = ((ArrayList) task.getResult()).iterator();
            while (it.hasNext()) {
                moves.add(((TaskRunner.DriveFile) it.next()).moveTo(target));
            }
        }
        return runner.whenAll(moves);
    }
}

package app.drive;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Moves every file of a folder listing into the target folder.
 */
public final class DriveOperation implements h3.a_2 {
    public final TaskRunner runner;
    public final ArrayList folders;
    public final TaskRunner.Folder target;

    public DriveOperation(TaskRunner runner, ArrayList folders, TaskRunner.Folder target) {
        this.runner = runner;
        this.folders = folders;
        this.target = target;
    }

    @Override // h3.a_2
    public final Object d(h3.i_2 task) {
        ArrayList moves = new ArrayList();
        // Files are moved only if the task succeeded with a list. Otherwise whenAll is given an
        // empty list.
        if (task.p() && task.l() != null) {
            Iterator it = ((ArrayList) task.l()).iterator();
            while (it.hasNext()) {
                moves.add(((TaskRunner.DriveFile) it.next()).moveTo(target));
            }
        }
        return runner.whenAll(moves);
    }
}

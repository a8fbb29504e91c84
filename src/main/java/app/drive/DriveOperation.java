package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Moves every file of a folder listing into the target folder: d holds the runner, e the folder
 * list and f the target folder.
 */
public final class DriveOperation implements Continuation {
    public final Object d;
    public final Object e;
    public final Object f;

    public DriveOperation(Object o1, Object o2, Object o3) {
        this.d = o1;
        this.e = o2;
        this.f = o3;
    }

    @Override // Continuation
    public final Object then(Task task) {
        TaskRunner taskRunner = (TaskRunner) this.d;
        ArrayList arrayList = (ArrayList) this.e;
        TaskRunner.Folder folder = (TaskRunner.Folder) this.f;
        ArrayList arrayList2 = new ArrayList();
        // Files are moved only if the task succeeded with a list. Otherwise whenAll is given an
        // empty list.
        if (task.isSuccessful() && task.getResult() != null) {
            String apppath = ((TaskRunner.Folder) arrayList.get(0)).name;
            Iterator it = ((ArrayList) task.getResult()).iterator();
            while (it.hasNext()) {
                arrayList2.add(((TaskRunner.DriveFile) it.next()).moveTo(folder));
            }
        }
        return taskRunner.whenAll(arrayList2);
    }
}

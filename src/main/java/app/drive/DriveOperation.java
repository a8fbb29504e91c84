package app.drive;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Moves every file of a folder listing into the target folder: d holds the runner, e the folder
 * list and f the target folder.
 */
public final class DriveOperation implements h3.a_2 {
    public final Object d;
    public final Object e;
    public final Object f;

    public DriveOperation(Object o1, Object o2, Object o3) {
        this.d = o1;
        this.e = o2;
        this.f = o3;
    }

    @Override // h3.a_2
    public final Object d(h3.i_2 task) {
        TaskRunner taskRunner = (TaskRunner) this.d;
        ArrayList arrayList = (ArrayList) this.e;
        TaskRunner.Folder folder = (TaskRunner.Folder) this.f;
        ArrayList arrayList2 = new ArrayList();
        // Files are moved only if the task succeeded with a list. Otherwise whenAll is given an
        // empty list.
        if (task.p() && task.l() != null) {
            String apppath = ((TaskRunner.Folder) arrayList.get(0)).name;
            Iterator it = ((ArrayList) task.l()).iterator();
            while (it.hasNext()) {
                arrayList2.add(((TaskRunner.DriveFile) it.next()).moveTo(folder));
            }
        }
        return taskRunner.whenAll(arrayList2);
    }
}

/*
 * Wraps one already-known drive file so callAsync can hand it back as a one-element list without a
 * Drive request; the type and name arguments are dropped.
 */
package app.drive;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CachedFileCallable implements Callable {
    public CachedFileCallable(String type, String name, TaskRunner.DriveFile driveFile) { this.file = driveFile; }

    public final TaskRunner.DriveFile file;

    @Override // java.util.concurrent.Callable
    public final Object call() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.file);
        return arrayList;
    }
}

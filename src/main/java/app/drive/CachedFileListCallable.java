/*
 * Each call returns a new one-element list holding the cached file; findFolders uses it for cache
 * hits, and the type and name arguments are dropped.
 */
package app.drive;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CachedFileListCallable implements Callable {
    public CachedFileListCallable(String type, String name, TaskRunner.DriveFile driveFile) { this.file = driveFile; }

    public final TaskRunner.DriveFile file;

    @Override // java.util.concurrent.Callable
    public final Object call() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.file);
        return arrayList;
    }
}

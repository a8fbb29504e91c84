/*
 * ListCallback that wraps each folder entry from queryChildren in a new DriveFolder under the
 * owner, keeping its Drive id and name, and adds it to results without touching childCache.
 */
package app.drive;

import java.util.ArrayList;

public final class FolderCollector implements DriveStorage.ListCallback {
    private final ArrayList<TaskRunner.Folder> results;
    private final DriveStorage.DriveFolder owner;

    public FolderCollector(final DriveStorage.DriveFolder owner, final ArrayList<TaskRunner.Folder> results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onItem(final com.google.api.services.drive.model.File folder) {
        final DriveStorage.DriveFolder match =
                owner.storage().new DriveFolder(
                        folder.getId(),
                        owner, folder.getName());

        results.add(match);
    }
}

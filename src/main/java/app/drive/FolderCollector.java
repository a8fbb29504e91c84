package app.drive;

import java.util.ArrayList;

/**
 * Wraps each listed folder with its id and name and parents it to owner. Nothing is cached.
 */
public final class FolderCollector implements DriveStorage.ListCallback {
    private final ArrayList<TaskRunner.Folder> results;
    private final DriveStorage.DriveFolder owner;

    public FolderCollector(final DriveStorage.DriveFolder owner, final ArrayList<TaskRunner.Folder> results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onItem(final f4.b_2 folder) {
        folder.g();
        final DriveStorage.DriveFolder match =
                owner.storage().new DriveFolder(
                        folder.j(),
                        owner, folder.k());

        results.add(match);
    }
}

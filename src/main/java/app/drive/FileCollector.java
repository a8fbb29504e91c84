/*
 * ListCallback for findFiles that turns each Drive entry from queryChildren into a storage
 * DriveFile under the owner folder, reading etag, save type and last sync from its app properties.
 */
package app.drive;

import java.util.ArrayList;

public final class FileCollector implements DriveStorage.ListCallback {
    private final ArrayList<TaskRunner.DriveFile> results;
    private final DriveStorage.DriveFolder owner;
    private final String type;
    private final String name;

    public FileCollector(final DriveStorage.DriveFolder owner,
                         final String type,
                         final String name,
                         final ArrayList<TaskRunner.DriveFile> results) {
        this.owner = owner;
        this.type = type;
        this.name = name;
        this.results = results;
    }

    @Override
    public void onItem(final com.google.api.services.drive.model.File file) {
        final DriveStorage.DriveFile match =
                owner.storage().new DriveFile(file.getId(),
                        owner, file.getName(),
                        (String) file.getAppProperties().get(DriveStorage.PROP_ETAG),
                        (String) file.getAppProperties().get(DriveStorage.PROP_SAVE_TYPE),
                        (String) file.getAppProperties().get(DriveStorage.PROP_LAST_SYNC));

        // Every match is stored under the same type + name key, so when several files match, the
        // cache keeps the last one while results keep them all.
        owner.childCache.put(
                type + name,
                match);
        results.add(match);
    }
}

/*
 * ListCallback used by findFolders that builds a DriveFile from each Drive entry and its app
 * properties, caches it under the owner folder and appends it to results.
 */
package app.drive;

import java.util.ArrayList;

public final class NamedFileCollector implements DriveStorage.ListCallback {
    private final ArrayList<TaskRunner.DriveFile> results;
    private final DriveStorage.DriveFolder owner;
    private final String type;
    private final String fileName;

    public NamedFileCollector(final DriveStorage.DriveFolder owner,
                              final String type,
                              final String fileName,
                              final ArrayList<TaskRunner.DriveFile> results) {
        this.owner = owner;
        this.type = type;
        this.fileName = fileName;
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
        // The key is type followed by fileName, or by the entry's own Drive name when fileName is
        // null or empty. For example, type "s" with no fileName and entry "x" gives "sx", so each
        // entry gets its own key.
        String name = fileName;
        if (name == null || name.isEmpty()) {
            name = file.getName();
        }
        owner.childCache.put(
                type + name,
                match);
        results.add(match);
    }
}

/*
 * Uploads content to Drive as a new file with the given metadata, then stores the new id on the
 * file and registers the file in its parent's cache. Unlike readFrom, it deletes no earlier copy,
 * and it needs driveService to be built.
 */
package app.drive;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class UploadCallable implements Callable {
    public final DriveStorage.DriveFile file;
    public final com.google.api.services.drive.model.File metadata;
    public final com.google.api.client.http.FileContent content;

    @Override // java.util.concurrent.Callable
    public final Object call() {
        DriveStorage.DriveFile driveFile = this.file;
        // status stays 1 through the upload and is replaced with mapErrorCode's result if the
        // create request throws IOException.
        driveFile.status = 1;
        try {
            com.google.api.services.drive.model.File createResult = driveFile.storage().driveService.files()
                    .create(this.metadata, this.content).execute();
            this.file.fileId = createResult.getId();
            this.file.parent.createFile(this.file.saveType, this.file.name, this.file);
        } catch (IOException e) {
            this.file.status = this.file.storage().mapErrorCode(e);
        }
        return null;
    }

    public UploadCallable(DriveStorage.DriveFile driveFile, com.google.api.services.drive.model.File metadata, com.google.api.client.http.FileContent content) {
        this.file = driveFile;
        this.metadata = metadata;
        this.content = content;
    }
}

package app.drive;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Creates the file from metadata and content. On success it stores the returned id and registers
 * the file in its parent's cache; on failure only status changes.
 */
public final class UploadCallable implements Callable {
    public final DriveStorage.DriveFile file;
    public final f4.b_2 metadata;
    public final x3.e content;

    @Override // java.util.concurrent.Callable
    public final Object call() {
        DriveStorage.DriveFile driveFile = this.file;
        driveFile.status = 1;
        try {
            f4.b_2 createResult = driveFile.storage().driveService.new c_2()
                    .new a_3(this.metadata, this.content).f();

            metadata.g();
            this.file.fileId = createResult.j();
            this.file.parent.createFile(this.file.saveType, this.file.name, this.file);
        } catch (IOException e) {
            DriveStorage.DriveFile driveFile2 = this.file;
            driveFile2.status = driveFile2.storage().mapErrorCode(e);
        }
        return null;
    }

    public UploadCallable(DriveStorage.DriveFile driveFile, f4.b_2 metadata, x3.e content) {
        this.file = driveFile;
        this.metadata = metadata;
        this.content = content;
    }
}

/*
 * Opens a write stream to a temporary file for one synced item, placed under the app's external
 * files directory at the item's relative path with ".tmp" appended. Any earlier temporary file is
 * removed and missing parent folders are created first. If any of this fails, the activity is
 * finished and null is returned in place of a stream.
 */
package com.belrebex.framework;

import app.drive.TaskRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DriveOutputStreamProvider implements TaskRunner.OutputStreamProvider {

    public final FeralCloudDrive drive;
    public final FeralCloudDrive.SyncItem file;

    public DriveOutputStreamProvider(FeralCloudDrive drive, FeralCloudDrive.SyncItem file) {
        this.drive = drive;
        this.file = file;
    }

    @Override
    public OutputStream openStream() {
        FileOutputStream outputstream = null;
        // For example, a relative path of "saves/slot1" gives "saves/slot1.tmp".
        String relativePath = this.drive.getRelativePath(this.file) + ".tmp";
        File localFile = new File(drive.activity.getExternalFilesDir(null), relativePath);
        try {
            // A failed delete or mkdirs is thrown as a FileNotFoundException, which is an
            // IOException, so the catch below handles it.
            if (localFile.exists() && !localFile.delete())
                throw new FileNotFoundException(localFile.getPath());
            if (!localFile.getParentFile().exists()) {
                if (!localFile.getParentFile().mkdirs()) {
                    throw new FileNotFoundException();
                }
            }
            // Passing false truncates the file, so each call starts an empty file.
            outputstream = new FileOutputStream(localFile, false);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            // On failure the caller gets null and the activity is asked to finish.
            drive.activity.finish();
        }
        return outputstream;
    }
}

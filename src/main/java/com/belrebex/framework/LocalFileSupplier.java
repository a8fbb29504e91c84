/*
 * Wraps one fixed file as the TaskRunner file provider that restoreEntry hands to readFrom when
 * uploading a backup zip.
 */
package com.belrebex.framework;

import app.drive.TaskRunner;

import java.io.File;

public final class LocalFileSupplier implements TaskRunner.FileProvider {
    public final File file;
    
    @Override
    public File getFile() {
        return file;
    }
    
    public LocalFileSupplier(File pFile) {
        file = pFile;
    }
}

/*
 * Returns the same File it was constructed with, every time it is asked.
 */
package com.belrebex.framework;

import app.drive.TaskRunner;

import java.io.File;

public final class FileSupplier implements TaskRunner.FileProvider {
    public final File file;

    public FileSupplier(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return this.file;
    }
}

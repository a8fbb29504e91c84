package com.belrebex.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Opens a fresh output stream for one sync entry's file, placed under the app's files directory.
 * Any file already at that path is replaced.
 */
public final class FileStreamOpener implements app.drive.TaskRunner.OutputStreamProvider
{
    public final CloudSaveSync owner;
    public final CloudSaveSync.SyncEntry entry;

    public FileStreamOpener(final CloudSaveSync owner0, final CloudSaveSync.SyncEntry entry2)
    {
        this.owner = owner0;
        this.entry = entry2;
    }

    @Override
    public final OutputStream openStream()
    {
        final CloudSaveSync owner0 = this.owner;
        final CloudSaveSync.SyncEntry entry2 = this.entry;
        FileOutputStream fileOutputStream;

        final File file;
        Objects.requireNonNull(owner0);

        file = new File(owner0.activity.getFilesDir(), entry2.localPath);

        try
        {
            // An existing file is deleted first. If the delete fails, the open counts as failed.
            if (file.exists() && !file.delete())
            {
                throw new FileNotFoundException(file.getPath());
            }

            final File parent = file.getParentFile();
            Objects.requireNonNull(parent);
            // Missing parent directories are created, and failing to create them also counts as a
            // failed open.
            if (!parent.exists() && !file.getParentFile().mkdirs())
            {
                throw new FileNotFoundException();
            }

            fileOutputStream = new FileOutputStream(file, false);
        }
        catch (final IOException e)
        {
            // On any I/O failure the activity is finished and null is returned, so callers must
            // handle a null stream.
            e.printStackTrace();
            owner0.activity.finish();

            fileOutputStream = null;
        }

        return fileOutputStream;
    }
}

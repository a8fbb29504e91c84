/*
 * Supplies the output stream for a downloaded sync entry. The target is the entry's localPath
 * under the app's private files directory. Any existing file is removed first, missing parent
 * folders are created, and a new stream is opened. On an I/O failure it prints the stack trace,
 * finishes the activity and returns null, so callers must handle a null stream.
 */
package com.belrebex.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public final class FileStreamOpener implements app.drive.TaskRunner.OutputStreamProvider
{
    public final CloudSaveSync owner;
    public final CloudSaveSync.SyncEntry entry;

    public FileStreamOpener(final CloudSaveSync owner, final CloudSaveSync.SyncEntry entry)
    {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final OutputStream openStream()
    {
        FileOutputStream fileOutputStream;

        final File file;
        Objects.requireNonNull(owner);

        file = new File(owner.activity.getFilesDir(), entry.localPath);

        try
        {
            if (file.exists() && !file.delete())
            {
                throw new FileNotFoundException(file.getPath());
            }

            final File parent = file.getParentFile();
            Objects.requireNonNull(parent);
            // mkdirs creates every missing ancestor; if it fails, the FileNotFoundException is
            // handled by the catch below, which finishes the activity.
            if (!parent.exists() && !file.getParentFile().mkdirs())
            {
                throw new FileNotFoundException();
            }

            fileOutputStream = new FileOutputStream(file, false);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            owner.activity.finish();

            fileOutputStream = null;
        }

        return fileOutputStream;
    }
}

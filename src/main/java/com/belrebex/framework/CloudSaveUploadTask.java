package com.belrebex.framework;

import java.io.File;
import java.util.ArrayList;

/**
 * Continuation that uploads a save file. It updates the first remote file found by the previous
 * task, or creates a new one.
 */
public final class CloudSaveUploadTask implements h3.a_2
{
    public final FeralCloudDrive drive;
    public final File file;
    public final FeralCloudDrive.SyncItem saveEntry;
    public final e1.i_2.b_2 metadata;
    public final String description;

    public CloudSaveUploadTask(FeralCloudDrive driveIn,
                               File fileIn,
                               FeralCloudDrive.SyncItem saveIn,
                               e1.i_2.b_2 metadataIn,
                               String descriptionIn)
    {
        drive = driveIn;
        file = fileIn;
        saveEntry = saveIn;
        metadata = metadataIn;
        description = descriptionIn;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object d(h3.i_2 task)
    {
        final ArrayList<e1.i_2.a_2> previous = (ArrayList<e1.i_2.a_2>)task.l();
        final String manifestId = Utilities.Files.readZipComment(file);
        final long modified = file.lastModified();
        final h3.i_2 upload;
        // A failed lookup, a null result and an empty list all fall through to creating a file.
        // Only the first entry is updated; any others are left alone.
        if (task.p() && previous != null && previous.size() > 0)
        {
            // Update the existing remote file
            previous.get(0).a = manifestId;
            previous.get(0).e = Long.toString(modified);
            upload = previous.get(0).d(new FileSupplier(file));
        }
        else
        {
            // Create a new remote file
            final e1.a_2 client = drive.driveClient;
            final e1.a_2.a_3 request = client.new a_3(metadata,
                                                      saveEntry.remoteName,
                                                      manifestId,
                                                      description,
                                                      Long.toString(modified));
            saveEntry.uploadRequest = request;
            final f4.b_2 prepared = request.e(true);
            final x3.e content = new x3.e(file);
            upload = client.b(new e1.b_2(request, prepared, content));
        }
        // Both branches chain the same delete callback after the upload.
        return upload.c(new CloudFileDeleteCallback(drive, file, saveEntry));
    }
}

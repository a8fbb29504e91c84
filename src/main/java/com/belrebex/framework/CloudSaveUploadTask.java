/*
 * Uploads a local save archive once a remote lookup for it has finished. If the lookup found
 * remote files, the first one is overwritten; otherwise a new remote file is created under the
 * given folder metadata. Either way the manifest id read from the zip comment and the file's
 * modification time travel with the upload. A CloudFileDeleteCallback is attached to the upload
 * task, and that task is returned so later continuations wait on the upload.
 */
package com.belrebex.framework;

import java.io.File;
import java.util.ArrayList;

import app.drive.DriveStorage;
import app.drive.TaskRunner;
import app.drive.UploadCallable;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class CloudSaveUploadTask implements Continuation
{
    public final FeralCloudDrive drive;
    public final File file;
    public final FeralCloudDrive.SyncItem saveEntry;
    public final TaskRunner.Folder metadata;
    public final String description;

    public CloudSaveUploadTask(FeralCloudDrive driveIn,
                               File fileIn,
                               FeralCloudDrive.SyncItem saveIn,
                               TaskRunner.Folder metadataIn,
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
    public final Object then(Task task)
    {
        final ArrayList<TaskRunner.DriveFile> previous = (ArrayList<TaskRunner.DriveFile>)task.getResult();
        final String manifestId = Utilities.Files.readZipComment(file);
        final long modified = file.lastModified();
        final Task upload;
        // Only the first entry of a non-empty lookup result is updated; any further matches are
        // left as they are.
        if (task.isSuccessful() && previous != null && previous.size() > 0)
        {
            // Update the existing remote file
            previous.get(0).etag = manifestId;
            // The modification time is stored as a decimal string of epoch milliseconds, the same
            // form the create branch passes.
            previous.get(0).lastSync = Long.toString(modified);
            upload = previous.get(0).readFrom(new FileSupplier(file));
        }
        else
        {
            // Create a new remote file
            final DriveStorage client = drive.driveClient;
            final DriveStorage.DriveFile request = client.new DriveFile(metadata,
                                                      saveEntry.remoteName,
                                                      manifestId,
                                                      description,
                                                      Long.toString(modified));
            // The new request is recorded on the save entry before the upload starts, so the entry
            // already refers to its remote metadata while the upload runs.
            saveEntry.metadata = request;
            final com.google.api.services.drive.model.File prepared = request.buildMetadata(true);
            // The archive is sent as file-backed content with the application/zip type.
            final com.google.api.client.http.FileContent content = new com.google.api.client.http.FileContent("application/zip", file);
            upload = client.callAsync(new UploadCallable(request, prepared, content));
        }
        return upload.addOnCompleteListener(new CloudFileDeleteCallback(drive, file, saveEntry));
    }
}

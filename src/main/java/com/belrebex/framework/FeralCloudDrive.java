package com.belrebex.framework;

import app.drive.DriveStorage;
import app.drive.TaskRunner.DriveFile;
import app.drive.TaskRunner.Folder;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides a Java interface for performing a bidirectional sync with cloud storage.
 * This class uses a DriveStorage client to handle the communication with the cloud.
 *
 * - **Local Files:** `basePath` is the subfolder within the app's external files directory
 * that holds the synced files.
 * - **Cloud Storage:** Data is stored in a root folder named after your app's package name.
 * Inside this, each distinct data category (a CloudFolder) is mapped to a corresponding subfolder in the cloud.
 */
public class FeralCloudDrive
{
    /**
     * One file to transfer. fileName starts out equal to remoteName; local paths are built from
     * fileName, remote lookups use remoteName.
     */
    public static final class SyncItem
    {
        public SyncItem(String remoteName, CloudFolder folder)
        {
            this.remoteName = remoteName;
            this.folder = folder;
            this.fileName = remoteName;
            this.metadata = null;
        }

        public SyncItem(String remoteName, CloudFolder folder, DriveFile metadata)
        {
            this.remoteName = remoteName;
            this.folder = folder;
            this.fileName = remoteName;
            this.metadata = metadata;
        }

        public String remoteName;
        public String fileName;
        public CloudFolder folder;
        public DriveFile metadata;
    }

    public static final class CloudFolder
    {
        public CloudFolder(String path, String name, File baseDir)
        {
            this.path = path;
            this.name = name;
            // localDir is baseDir joined with path, e.g. "Documents/Saves" under the external
            // files directory. remoteFolder stays null until the cloud folder has been resolved.
            this.localDir = new File(baseDir, this.path);
            this.remoteFolder = null;
        }

        public String path;
        public String name;
        public File localDir;
        public Folder remoteFolder;
    }

    public final FeralGameActivity activity;
    public final DriveStorage driveClient;
    public final String packageName;

    public String rootFolderName;
    public String basePath;
    public Folder driveFolder;
    public final HashMap<String, CloudFolder> folders;

    public final AtomicBoolean syncing;
    public boolean initialized = false;
    public boolean pendingSync = true;
    public boolean hasError = false;

    public final ArrayList pendingDownloads;
    public final ArrayList pendingUploads;
    public final ArrayList pendingTasks;

    /**
     * The root folder is named after the package, and basePath defaults to "Documents". addFolder
     * reads basePath at call time, so changing it affects only folders added afterwards.
     */
    public FeralCloudDrive(FeralGameActivity _activity)
    {
        this.activity = _activity;
        this.driveClient = new DriveStorage(_activity, true);
        this.rootFolderName = _activity.getPackageName();
        this.packageName = this.rootFolderName;

        this.syncing = new AtomicBoolean(false);

        this.folders = new HashMap<>(1);

        this.pendingDownloads = new ArrayList();
        this.pendingUploads = new ArrayList();
        this.pendingTasks = new ArrayList();

        this.basePath = "Documents";
    }

    public final boolean isClientReady() { return this.driveClient != null && this.driveClient.ensureService(); }

    /**
     * The local file is always this path under getExternalFilesDir(null), and its transfer copy is
     * the same path plus ".tmp".
     */
    public final String getRelativePath(SyncItem _item) { return _item.folder.path + "/" + _item.fileName; }

    // Moves the downloaded temporary files into place, then zips and uploads the pending local files.
    public static void onDownloadsComplete(FeralCloudDrive drive)
    {
        // Null entries are skipped. A failed item sets hasError but the loop carries on, so every
        // remaining temporary file is still handled and deleted.
        for (int ii = 0; ii < drive.pendingDownloads.size(); ii++)
        {
            if (drive.pendingDownloads.get(ii) == null)
                continue;

            SyncItem item = (SyncItem) drive.pendingDownloads.get(ii);
            File localFile = new File(drive.activity.getExternalFilesDir(null), drive.getRelativePath(item));
            File tmpFile = new File(drive.activity.getExternalFilesDir(null), drive.getRelativePath(item) + ".tmp");
            if (!tmpFile.exists())
            {
                drive.hasError = true;
                continue;
            }

            File parentDir = localFile.getParentFile();
            if (parentDir != null && (parentDir.exists() || parentDir.mkdirs()))
            {
                localFile.getName();
                // The old local file is moved aside before the new content is written, and put
                // back if the copy or unzip fails, so a failed download keeps the user's data. A
                // folder stays where it is (only an empty one is removed) for the unzip to fill.
                File oldFile = new File(localFile.getPath() + ".old.tmp");
                if (localFile.isDirectory())
                    localFile.delete();
                else
                    localFile.renameTo(oldFile);

                // A zip archive is recognised by its signature
                boolean isZip;
                if (tmpFile.exists() && !tmpFile.isDirectory() && tmpFile.canRead())
                {
                    try
                    {
                        try (RandomAccessFile reader = new RandomAccessFile(tmpFile, "r"))
                        {
                            // readInt reads the first four bytes big-endian. A file shorter than
                            // four bytes throws EOFException, an IOException, and so counts as not
                            // a zip.
                            int signature = reader.readInt();
                            isZip = signature == 0x504B0304 || signature == 0x504B0506 || signature == 0x504B0708;
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        isZip = false;
                    }
                }
                else
                {
                    isZip = false;
                }

                // A zip is extracted into the parent directory. Any other file is copied over the
                // local file.
                if (isZip ? Utilities.Files.unzipFile(tmpFile, parentDir) : Utilities.Files.copyFile(tmpFile, localFile))
                {
                    // modifiedTime is parsed as milliseconds. Null, "0" or text that is not a
                    // number falls back to the current time, so the file never gets a zero
                    // timestamp and a bad remote value cannot stop the sync.
                    String modifiedTime = item.metadata.lastSync;
                    long timestamp;
                    try
                    {
                        timestamp = modifiedTime == null ? 0L : Long.parseLong(modifiedTime);
                    }
                    catch (NumberFormatException e)
                    {
                        timestamp = 0L;
                    }

                    if (timestamp == 0L)
                        timestamp = System.currentTimeMillis();

                    localFile.setLastModified(timestamp);
                    oldFile.delete();
                }
                else
                {
                    oldFile.renameTo(localFile);
                    drive.hasError = true;
                }
            }
            else
            {
                drive.hasError = true;
            }
            // The temporary file is deleted on every path once it has been handled.
            tmpFile.delete();
        }

        // Any download failure ends the sync before anything is uploaded. The native callback runs
        // before syncing is cleared.
        if (drive.hasError)
        {
            drive.nativeSyncCompleteCallback(false);
            drive.syncing.set(false);
            return;
        }

        ArrayList uploadTasks = new ArrayList<>();
        ArrayList uploadResults = new ArrayList<>();
        for (SyncItem item : (ArrayList<SyncItem>) drive.pendingUploads)
        {
            File localFile = new File(drive.activity.getExternalFilesDir(null), drive.getRelativePath(item));
            Task<Void> task;
            if (localFile.exists())
            {
                localFile.getName();
                File tmpFile = new File(drive.activity.getExternalFilesDir(null), drive.getRelativePath(item) + ".tmp");
                // A leftover .tmp must be removed first, because the zip is written to that path.
                // If it cannot be deleted, the item fails.
                if (tmpFile.exists() && !tmpFile.delete())
                {
                    tmpFile.getPath();
                    task = null;
                }
                else
                {
                    MessageDigest digest;
                    String checksum;
                    try
                    {
                        // When MD5 is unavailable, a default checksum string is passed instead and
                        // the digest is null.
                        digest = MessageDigest.getInstance("MD5");
                        checksum = null;
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        e.printStackTrace();
                        checksum = Utilities.Checksums.defaultChecksum();
                        digest = null;
                    }

                    if (Utilities.Files.zipFiles(tmpFile, new String[]{localFile.getAbsolutePath()}, null, checksum, digest))
                    {
                        // The archive takes the local file's modification time.
                        tmpFile.setLastModified(localFile.lastModified());
                        task = drive.uploadFile(item);
                    }
                    else
                    {
                        task = null;
                    }
                }
            }
            else
            {
                task = null;
            }

            if (task != null)
            {
                uploadTasks.add(task);
                continue;
            }
            // Items with no upload task only set hasError. The remaining uploads still run, and
            // the completion callback sees the flag.
            drive.hasError = true;
        }

        uploadTasks.size();
        drive.driveClient.whenAll(uploadTasks).continueWith(new DialogCallbacks(drive, uploadResults));
    }

    // Continues the sync once the root folder exists, or reports a failure.
    public static void beginSync(FeralCloudDrive drive, boolean _allowRestore)
    {
        // Called once the root folder step has finished. A null driveFolder here means it could
        // not be obtained, so the sync ends as failed.
        if (drive.driveFolder == null)
        {
            drive.syncing.set(false);
            drive.nativeSyncCompleteCallback(false);
        }
        else
        {
            drive.performSync(_allowRestore);
        }
    }

    /**
     * The native side is told before syncing is cleared. pendingSync is cleared only on success,
     * so a failed sync stays pending.
     */
    public static void onSyncComplete(FeralCloudDrive drive)
    {
        boolean wasSuccessful = !drive.hasError;

        drive.nativeSyncCompleteCallback(wasSuccessful);
        drive.syncing.set(false);

        if (wasSuccessful)
        {
            drive.pendingSync = false;
        }
    }

    // Continues the sync once every CloudFolder has a remote folder, or reports a failure.
    public static void syncWhenReady(FeralCloudDrive drive, boolean _allowRestore)
    {
        // Any single folder without a remote folder fails the whole sync.
        boolean allReady = true;
        for (CloudFolder folder : drive.folders.values())
        {
            if (folder.remoteFolder == null)
            {
                allReady = false;
                break;
            }
        }

        if (!allReady)
        {
            drive.syncing.set(false);
            drive.nativeSyncCompleteCallback(false);
        }
        else
        {
            drive.performSync(_allowRestore);
        }
    }

    // Adds a new category of local files to be synced to the cloud.
    public final void addFolder(String _name)
    {
        // A duplicate name is ignored. An empty name maps straight to basePath; any other name is
        // joined to basePath with "/".
        if (!this.folders.containsKey(_name))
        {
            String path = this.basePath;
            if (!_name.isEmpty())
                path = path + "/" + _name;

            final CloudFolder folder = new CloudFolder(path, _name, this.activity.getExternalFilesDir(null));
            this.folders.put(_name, folder);
        }
    }

    public final void abortTransfer(SyncItem _item)
    {
        // State 1 returns with nothing changed. Any other state marks the sync as failed and
        // removes the partial .tmp file. State 6 also refreshes the item's remote folder.
        int state = _item.metadata.status;
        if (state == 1)
            return;

        this.hasError = true;

        File tmpFile = new File(this.activity.getExternalFilesDir(null), this.getRelativePath(_item) + ".tmp");
        if (tmpFile.exists() && !tmpFile.isDirectory())
            tmpFile.delete();

        if (state == 6)
        {
            Folder remoteFolder = _item.folder.remoteFolder;
            if (remoteFolder != null)
                remoteFolder.refresh();
        }
    }

    // Looks up the remote file of an item, creating its folders first if needed.
    public final Task<Void> queueTransfer(SyncItem _item)
    {
        Task task =
                this.resolveFolder(_item);
        Continuation continuation;
        // If folders still have to be created, CallbackAdapter kind 0 retries once that task
        // completes.
        // Otherwise the remote file is looked up by folder name and remoteName.
        if (task != null)
        {
            continuation = new CallbackAdapter(this, _item, 0);
        }
        else
        {
            // Folder is ready, let's queue the transfer
            CloudFolder folder = _item.folder;
            Folder parentFolder =
                    (folder != null) ?
                            folder.remoteFolder :
                            this.driveFolder;
            String folderName =
                    (folder != null) ?
                            folder.name :
                            "";
            task = parentFolder.findFolders(folderName, _item.remoteName);
            continuation = new CloudItemTask(this, _item);
        }
        return task.continueWithTask(continuation);
    }

    // Creates the root application folder in the cloud.
    public final Task<Void> createRootFolder()
    {
        DriveStorage client = this.driveClient;
        String folderName = this.rootFolderName;
        // A null parent places this folder at the top level of the drive.
        final Folder _folder = client.new DriveFolder(null, folderName);

        return _folder.ensureExists().continueWith(new CloudRootFolderCallback(this, _folder));
    }

    // Gets a Folder object for a subdirectory, creating the root if needed.
    public final Task<Folder> getFolder(final String _name)
    {
        Folder rootFolder = this.driveFolder;
        if (rootFolder == null)
        {
            // The root folder is created first, then TaskRunner kind 0 repeats the request for this
            // name.
            return this.createRootFolder().continueWithTask(new TaskRunner(this, _name, 0));
        }

        final Folder _subfolder = this.driveClient.new DriveFolder(rootFolder, _name);
        return _subfolder.ensureExists().continueWith(new GenericTaskHandler(_subfolder, 1));
    }

    // Returns a task creating the folders of an item, or null if they are ready.
    public final Task<Void> resolveFolder(SyncItem _item)
    {
        // Returns null only when nothing has to be created. An item without a folder, or with a
        // resolved one, still needs the root folder.
        if (_item.folder == null || _item.folder.remoteFolder != null)
        {
            if (this.driveFolder == null)
                return this.createRootFolder();

            return null;
        }

        // The empty-named default folder shares the root folder object instead of getting a
        // subfolder of its own.
        if (_item.folder.name.isEmpty())
        {
            _item.folder.remoteFolder = this.driveFolder;
            return null;
        }

        return this.getFolder(_item.folder.name).continueWith(new DialogCallbacks(_item.folder));
    }

    // Resets the sync state, makes sure the remote folders exist and then scans every folder.
    public final void performSync(boolean _allowRestore)
    {
        final boolean allowRestore = _allowRestore;
        // Each pass starts from a clear error flag and empty queues, so results from an earlier
        // sync never carry over.
        this.hasError = false;

        this.pendingUploads.clear();
        this.pendingDownloads.clear();
        this.pendingTasks.clear();

        boolean foldersReady = true;

        // The default folder is added once, on the first sync.
        if (!this.initialized)
        {
            this.rootFolderName.equals(this.packageName);

            // Default folder placed directly under the base path
            this.addFolder("");

            this.initialized = true;
        }

        // If the root or any sub-folder doesn't exist, we need to create them first.
        if (this.driveFolder == null)
        {
            // The sync stops here and resumes from the listener after the root folder is created.
            this.createRootFolder().addOnCompleteListener(new CloudDriveCompletion(this, allowRestore));
            foldersReady = false;
        }
        else
        {
            ArrayList folderTasks = new ArrayList<>();
            for (CloudFolder folder : this.folders.values())
            {
                if (folder.remoteFolder == null)
                {
                    if (folder.name.isEmpty())
                    {
                        folder.remoteFolder = this.driveFolder;
                        continue;
                    }

                    folderTasks.add(this.getFolder(folder.name).continueWith(new DialogCallbacks(folder)));
                }
            }

            if (folderTasks.size() > 0)
            {
                // All missing subfolders are created together. The sync resumes from the listener
                // once every one has finished.
                driveClient.whenAll(folderTasks).addOnCompleteListener(new CloudSyncCompletion(this, allowRestore));
                foldersReady = false;
            }
        }

        if (!foldersReady)
            return;

        // Clean up any temp files left over from a previous crash or failed sync.
        ArrayList scanTasks = new ArrayList<>();
        for (CloudFolder folder : this.folders.values())
        {
            // Folders still lacking a remote folder are neither cleaned nor scanned.
            if (folder.remoteFolder == null)
                continue;

            if (folder.localDir != null && folder.localDir.isDirectory())
            {
                File localFiles[] = folder.localDir.listFiles();
                if (localFiles != null)
                {
                    for (File localFile : localFiles)
                    {
                        // Only top-level files of each folder are checked; subdirectories are not
                        // searched. A failed delete is ignored.
                        if (!localFile.exists() || localFile.isDirectory())
                            continue;

                        if ((localFile.getName().endsWith(".tmp") || localFile.getName().endsWith(".etag")) && !localFile.delete())
                        {
                            localFile.getName();
                        }
                    }
                }
            }

            // For each valid cloud folder, add a task scanning its remote content.
            scanTasks.add(folder.remoteFolder.findFolders(folder.name, null).addOnCompleteListener(new CloudScanCallback(this, folder, allowRestore)));
        }

        this.driveClient.whenAll(scanTasks).continueWith(new GenericTaskHandler(this, 0));
    }

    public final Task<Void> uploadFile(SyncItem _item)
    {
        // Uploads read the zipped .tmp made by onDownloadsComplete, not the local file. If it
        // cannot be read, the sync is marked failed and null is returned.
        File localFile = new File(this.activity.getExternalFilesDir(null), this.getRelativePath(_item) + ".tmp");
        if (!localFile.canRead())
        {
            this.hasError = true;
            return null;
        }

        Task<Void> task = this.resolveFolder(_item);
        if (task != null)
        {
            // Creates the folder before continuing
            return task.continueWithTask(new TaskRunner(this, _item, 1));
        }

        // Folders are ready, let's upload the file to the cloud
        Folder remoteFolder = (_item.folder != null) ? _item.folder.remoteFolder : this.driveFolder;
        String remotePath = (_item.folder != null) ? _item.folder.name : "";

        return remoteFolder.findFolders(remotePath, _item.remoteName).continueWithTask(new CloudSaveUploadTask(this, localFile, _item, remoteFolder, remotePath));
    }

    /**
     * Downloads the remote file of a scanned item into its ".tmp" file, which onDownloadsComplete
     * then moves into place. Scanned items always belong to a folder that is already resolved.
     */
    public final Task<Void> downloadFile(SyncItem _item)
    {
        return _item.metadata.writeTo(new DriveOutputStreamProvider(this, _item));
    }

    private native void nativeSyncCompleteCallback(boolean _wasSuccessful);
}

/*
 * Keeps save data in the app's external files directory in step with zip copies cached in internal
 * storage and with files in a remote drive folder. uploadEntry zips a save into a ".tmp" backup
 * when the save is newer than its cache, then either uploads it through restoreEntry or promotes
 * it locally through commitEntry, which records the zip comment as the save's etag. syncAll opens
 * the root session and every account slot, looks up tracked entries and lists each account's
 * files, and queues a writeTo transfer wherever the cache comment and remote etag differ.
 * Afterwards resolveConflicts unzips caches over saves or asks the user, and the dialog answer
 * comes back through onDialogResult and applyChoice. Most remote steps are chained Tasks that call
 * the same method again once a session exists; they share the session field, the entries list and
 * the changed, needsChoice, resolution and finished flags.
 */
package com.belrebex.framework;

import android.app.Activity;

import com.google.api.client.http.FileContent;
import app.drive.DriveStorage;
import app.drive.TaskRunner;
import app.drive.UploadCallable;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the dialog result listener, so the conflict dialog shown by resolveConflicts reports its
 * answer back to this same instance.
 */
public final class CloudSaveSync implements FeralCommonDialog.DialogResultListener {
    // Lock held while the user's conflict choice is applied.
    public static final Object sharedLock = new Object();

    /**
     * Holds one account's folder; a null session means not yet opened, and syncAll and
     * ensureAccount then chain getSession with a TaskResultCallback built for this slot before
     * retrying.
     */
    public static final class AccountSlot {
        public TaskRunner.Folder session;
    }

    /**
     * Links an entry to its remote file id; name starts equal to the id, and createEntry builds
     * the cache path from the id and the save path from the name. syncAll replaces remote with the
     * file found on the server.
     */
    public static final class DriveFileRef {
        public DriveFileRef(String pFileId, AccountSlot pAccount, TaskRunner.DriveFile pDriveFile) {
            fileId = pFileId;
            account = pAccount;
            name = pFileId;
            remote = pDriveFile;
        }

        public String fileId;
        public String name;
        public AccountSlot account;
        public TaskRunner.DriveFile remote;
    }

    /**
     * Pairs a cache zip path under getFilesDir with a save path under getExternalFilesDir.
     * directory defaults to false, so resolveConflicts treats the save as a single file unless it
     * is set; filter, when set, limits which files uploadEntry zips.
     */
    public static final class SyncEntry {
        public SyncEntry(String pLocalPath, String pExternalPath, DriveFileRef pDriveRef) {
            localPath = pLocalPath;
            externalPath = pExternalPath;
            directory = false;
            filter = null;
            driveRef = pDriveRef;
        }
        public String localPath;
        public String externalPath;
        public boolean directory;
        public FileFilter filter;
        public DriveFileRef driveRef;
    }

    /**
     * Every call to onBackupDone in this class goes through a cast of the listener to
     * FeralGameActivity, so a listener of any other class makes those calls throw
     * ClassCastException.
     */
    public interface SyncListener2 {
        void onBackupDone();
    }

    /**
     * Builds the cache path from the file id plus ".zip" and the save path from the name, then
     * appends the entry. For example, file id slot1 gives a cache path ending in /null/slot1.zip.
     * No check is made for an existing entry with the same id.
     */
    public final SyncEntry createEntry(DriveFileRef pFileRef) {
        // Account slots carry no id, so that path segment is always "null".
        Objects.requireNonNull(pFileRef.account);
        String accountId = null;
        SyncEntry rEntry = new SyncEntry("feral_drive/" + accountId + "/" + pFileRef.fileId + ".zip", "feral_app_support/" + accountId + "/" + pFileRef.name, pFileRef);
        entries.add(rEntry);
        return rEntry;
    }

    /**
     * Zips the save at entries[pIndex] into a ".tmp" backup when the cache is missing or older. It
     * then uploads through restoreEntry if pSyncProfile is set, the entry has a remote ref, and
     * either the zip was rebuilt or pForce is set; otherwise it commits locally. It returns with
     * nothing written if the save is missing or holds no eligible files.
     */
    public final void uploadEntry(boolean pSyncProfile, int pIndex, boolean pForce) {
        // Create the local file we will use, time of last edit, and blank file list.
        SyncEntry entry = entries.get(pIndex);
        File source = new File(activity.getExternalFilesDir(null), entry.externalPath);
        long sourceTime = 0;
        String[] sourceList = null;

        if(!source.exists()) {
            return;
        }

        // For a directory collect every file inside it, otherwise use the file itself.
        boolean isDirectory = source.isDirectory();
        if(isDirectory){
            // Add all files to a list of files to zip.
            FileFilter filter = entry.filter;
            ArrayList<String> filteredNames = new ArrayList<>();
            String[] files = source.list();
            if (files != null) {
                // Breadth-first walk with names queued relative to source, so a nested file
                // becomes "a/b.sav" and is zipped relative to source. A single file is instead
                // listed by absolute path and passed with a null root.
                Deque<String> children = new ArrayDeque<>(Arrays.asList(files));
                while (!children.isEmpty()) {
                    String baseName = children.remove();
                    File child = new File(source, baseName);
                    // Hidden children and children the filter rejects are skipped; a rejected
                    // directory is never descended into, so none of its files are zipped.
                    if (!child.isHidden() && (filter == null || filter.accept(child))) {
                        if (child.isDirectory()) {
                            String[] subChildren = child.list();
                            if (subChildren != null) {
                                for (String subName : subChildren) {
                                    children.add(baseName + "/" + subName);
                                }
                            }
                        } else {
                            filteredNames.add(baseName + "");
                        }
                    }
                }
            }
            // An empty result becomes null, so a directory with nothing eligible returns below
            // without touching the cache.
            sourceList = filteredNames.size() > 0 ? filteredNames.toArray(new String[0]) : null;
            sourceTime = Utilities.Files.lastModifiedRecursive(source);
        } else {
            sourceTime = source.lastModified();
            sourceList = new String[] {
                source.getAbsolutePath()
            };
        }

        if (sourceList == null || sourceList.length <= 0) {
            return;
        }

        String baseName = source.getName();

        File dest = new File(activity.getFilesDir().getPath(), entry.localPath);
        boolean overwrite = false;
        // The zip is rebuilt only when no cache exists or the save is strictly later. With equal
        // times, for example both 1000, overwrite stays false and the existing cache is reused.
        if(!dest.exists() || sourceTime > dest.lastModified()) {
            overwrite = true;
        }

        // Data is newer, we need to backup it.
        boolean writeSuccess = true;
        if (overwrite) {
            // The new zip goes to a ".tmp" sibling and replaces the cache only in commitEntry, so
            // a failed or abandoned zip leaves the previous cache intact.
            File backup = new File(activity.getFilesDir().getPath(), entry.localPath + ".tmp");
            // Recursively create the folder that should contain the backup if necessary.
            File destParent = dest.getParentFile();
            // Without a parent directory that exists or can be created, the entry is abandoned and
            // neither upload nor commit runs.
            if (destParent == null || ! (destParent.exists() || destParent.mkdirs()) ) {
                dest.getPath();
                return;
            }

            // Try to delete the old backup first.
            if (backup.exists() && !backup.delete()) {
                dest.getPath();
            }

            // Use MD5 digest to generate the unique id of the zip.
            MessageDigest digest = null;
            String digestStr = null;
            // zipFiles receives either an MD5 digest with a null string or, when MD5 is
            // unavailable, a null digest with the default checksum from Utilities.
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                digestStr = Utilities.Checksums.defaultChecksum();
            }
            writeSuccess = Utilities.Files.zipFiles(backup, sourceList, isDirectory ? source : null, digestStr, digest);
        }

        if(writeSuccess) {
            // pForce lets an unchanged cache be uploaded again; an entry with no remote ref can
            // only be committed locally.
            if (pSyncProfile && entry.driveRef != null && (overwrite || pForce)) {
                restoreEntry(entry);
            } else {
                commitEntry(entry);
            }
        }
    }

    /**
     * Promotes a readable ".tmp" backup to be the cache zip, then writes the cache zip's comment
     * as the save's etag. The etag write also runs when no backup existed, which refreshes the tag
     * from the current cache.
     */
    public final void commitEntry(SyncEntry pEntry) {
        // Overwrite original file with backup
        File dest = new File(activity.getFilesDir().getPath(), pEntry.localPath);
        File source = new File(activity.getExternalFilesDir(null), pEntry.externalPath);
        File backup = new File(activity.getFilesDir().getPath(), pEntry.localPath + ".tmp");

        if (backup.canRead()) {
            if (dest.exists())  {
                dest.delete();
            }
            backup.renameTo(dest);
        }

        // Read in the etag from the file and store it
        String etag = Utilities.Files.readZipComment(dest);
        Utilities.Files.writeStringToFile(getMetadataFile(source), etag);
    }

    /**
     * Runs in stages and calls itself again. First it opens the root session, then every account
     * slot, and each time it returns true and re-enters from a completion listener. Only once all
     * sessions exist does it query the server. It returns false only when ensureService fails; a
     * re-entry that fails or still finds sessions missing ends the flow with onBackupDone.
     */
    public final boolean syncAll() {
        if(!client.ensureService()) {
            return false;
        }

        if (session == null){
            openSession().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task pTask) {
                    if (session == null || !syncAll()) {
                        if (listener != null) {
                            ((FeralGameActivity)listener).onBackupDone();
                        }
                    }
                }
            });
            return true;
        }

        // needsMoreLogic records that at least one slot had no session, so this pass stops after
        // scheduling their opening instead of querying the server.
        boolean needsMoreLogic = false;
        List<Task<?>> readySlots = new ArrayList<Task<?>>();
        for(AccountSlot iterSlot : accounts.values()) {
            if (iterSlot.session != null) {
                continue;
            }
            needsMoreLogic = true;
            Task getSession = getSession(null).continueWith(new TaskResultCallback(iterSlot));
            readySlots.add(getSession);
        }

        // Once every account session is open, start the sync again.
        if (readySlots.size() > 0) {
            // whenAll waits for every opening task. If any slot is still without a session
            // afterwards, the flow ends instead of looping through syncAll again.
            client.whenAll(readySlots).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task pTask) {
                    boolean allReady = true;
                    for(AccountSlot iterSlot : accounts.values()) {
                        if (iterSlot.session == null) {
                            allReady = false;
                            break;
                        }
                    }
                    if (!allReady || !syncAll()){
                        if (listener != null) {
                            ((FeralGameActivity)listener).onBackupDone();
                        }
                    }
                }
            });
        }

        if(needsMoreLogic) {
            return true;
        }

        // Look up each tracked entry on the server and queue a transfer when its etag differs.
        List<Task<?>> existing = new ArrayList<Task<?>>();
        final List<Task<?>> resolution = new ArrayList<Task<?>>();
        for(final SyncEntry iterEntry : entries) {
            if(iterEntry.driveRef != null) {
                final SyncEntry entry = iterEntry;
                // Tracked entries are looked up by file id in the root session with an empty
                // query, not in their own account slot.
                existing.add(session.findFiles("", iterEntry.driveRef.fileId).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task pTask) {
                        ArrayList<TaskRunner.DriveFile> existingFiles = (ArrayList<TaskRunner.DriveFile>) pTask.getResult();
                        if(!pTask.isSuccessful() || existingFiles == null || existingFiles.size() <= 0) {
                            return;
                        }

                        changed = true;
                        // The first match becomes the entry's remote file; any further matches
                        // with the same id are deleted below.
                        TaskRunner.DriveFile service = existingFiles.get(0);
                        entry.driveRef.remote = service;
                        File file = new File(activity.getFilesDir(), entry.localPath);
                        String evalEtag = service.etag;
                        // A transfer is queued when the cache is missing, the remote has no etag,
                        // or the cache comment differs from it. For example, comment "a1" against
                        // etag "b2" queues one writeTo.
                        if (!file.exists() || evalEtag == null || Utilities.Files.readZipComment(file).compareTo(evalEtag) != 0) {
                            resolution.add(entry.driveRef.remote.writeTo(new FileStreamOpener(CloudSaveSync.this, entry)));
                        }
                        String existingName = entry.driveRef.fileId;
                        if(existingFiles.size() > 1) {
                            for (int i = 1; i < existingFiles.size(); i++) {
                                existingFiles.get(i).delete();
                            }
                        }
                    }
                }));
            }
        }

        // We have no idea what is on the server locally, scan it here to maybe decide to import.
        for(AccountSlot iterSlot : accounts.values()) {
            if (iterSlot.session == null) {
                continue;
            }
            // List every file of this account; duplicate titles are deleted, new ones are registered.
            final AccountSlot slot = iterSlot;
            // Each account listing is added to existing as well, so the final step also waits for
            // every listing to finish.
            existing.add(slot.session.findFiles(null, null).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task pTask) {
                    ArrayList<TaskRunner.DriveFile> serviceFiles = (ArrayList<TaskRunner.DriveFile>) pTask.getResult();
                    if(!pTask.isSuccessful() || serviceFiles == null) {
                        return;
                    }
                    ArrayList<String> serverIds = new ArrayList<>();
                    for(int i = 0; i < serviceFiles.size(); i ++) {
                        TaskRunner.DriveFile service = serviceFiles.get(i);
                        // serverIds records names already seen in this listing, so the first file
                        // with a name is kept and every later file with that name is deleted.
                        if(serverIds.contains(service.name)){
                            service.delete();
                            continue;
                        }
                        // Names whose cache or save path would resolve outside their base folders,
                        // such as "../x", are skipped but not deleted.
                        if (!titleStaysInside(service.name)) {
                            continue;
                        }
                        changed = true;
                        serverIds.add(service.name);
                        // The new entry's remote is the listed file itself, so a transfer queued
                        // below reads from that file.
                        SyncEntry entry = createEntry(new DriveFileRef(service.name, slot, service));
                        String evalEtag = service.etag;
                        File file = new File(activity.getFilesDir(), entry.localPath);
                        // This is the same etag test as the tracked lookup: a matching cache
                        // comment and remote etag need nothing, and any other case queues a
                        // transfer.
                        if (file.exists() && evalEtag != null
                                && Utilities.Files.readZipComment(file).compareTo(evalEtag) == 0)
                        {
                            String existingName = entry.driveRef.fileId;
                        } else {
                            resolution.add(entry.driveRef.remote.writeTo(new FileStreamOpener(CloudSaveSync.this, entry)));
                        }
                    }
                }
            }));
        }

        // Once every lookup has finished, wait for the queued transfers or resolve conflicts directly.
        client.whenAll(existing).continueWith(new Continuation() {
            @Override
            public Object then(Task pTask) {
                // With transfers queued, StartupCallback continues after all of them finish.
                // Otherwise resolveConflicts(true) handles every entry at once, and onBackupDone
                // is sent unless a dialog was raised, in which case its answer finishes the flow
                // through applyChoice.
                if (resolution.size() > 0) {
                    client.whenAll(resolution).continueWith(new StartupCallback(CloudSaveSync.this));
                }
                else if (!finished) {
                    resolveConflicts(true);
                    if (!needsChoice && listener != null) {
                        ((FeralGameActivity)listener).onBackupDone();
                    }
                }
                return null;
            }
        });

        return true;
    }

    /**
     * Deletes the entry's remote file and its cache zip. If a needed session is closed, the work
     * is retried after ensureAccount's task completes and is dropped if the session is still
     * missing then.
     */
    public final void syncEntry(SyncEntry pEntry) {
        Task task = ensureAccount(pEntry);
        if (task != null) {
            final SyncEntry entry = pEntry;
            task.continueWith(new Continuation() {
                @Override
                public Object then(Task task) {
                    if ((entry.driveRef.account != null && entry.driveRef.account.session == null) || session == null) {
                        return null;
                    }
                    syncEntry(entry);
                    return null;
                }
            });
            return;
        }

        String serviceId = pEntry.driveRef.fileId;
        // Account-bound entries are searched in their slot with a null query; other entries are
        // searched in the root session with an empty query.
        TaskRunner.Folder slot = pEntry.driveRef.account != null ? pEntry.driveRef.account.session : session;
        String query = pEntry.driveRef.account != null ? null : "";
        final SyncEntry entry = pEntry;
        Task load = slot.findFiles(query, pEntry.driveRef.fileId).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task pTask) {
                ArrayList<TaskRunner.DriveFile> serviceList = (ArrayList<TaskRunner.DriveFile>) pTask.getResult();
                if(!pTask.isSuccessful() || serviceList == null || serviceList.size() <= 0) {
                    return;
                }

                // Dispose of file and its local reference.
                String name = entry.driveRef.fileId;
                // Only the first match is deleted remotely. The cache zip is removed too, and a
                // cache that cannot be deleted stays in place.
                TaskRunner.DriveFile existing = serviceList.get(0);
                existing.delete();
                File local = new File(activity.getFilesDir().getPath(), entry.localPath);
                if (local.exists()) {
                    if (!local.delete())  {
                        local.getName();
                    }
                }
            }
        });
    }

    /**
     * Ensures that the folder named after the package exists, and stores it as the root session
     * only if isRoot reports true. Callers detect failure by session still being null afterwards.
     */
    public final Task openSession() {
        final TaskRunner.Folder folder = client.new DriveFolder(null, packageName);
        return folder.ensureExists().continueWith(new Continuation(){
            @Override
            public Object then(Task pTask) {
                if (folder.isRoot()) {
                    session = folder;
                }
                return null;
            }
        });
    }

    /**
     * Returns a task for the subfolder pId under the root session, opening the root first when
     * needed and then calling itself again. If the root cannot be opened, the task completes
     * through NullCallable instead. Otherwise the result comes from SessionIfOpen: the folder if
     * isRoot is true, else null.
     */
    public final Task getSession(final String pId) {
        if(session == null) {
            Task open = openSession();
            return open.continueWithTask(new Continuation(){
                @Override
                public Object then(Task pTask) {
                    if (session == null) {
                        return client.callAsync(app.drive.NullCallable.INSTANCE);
                    }

                    return getSession(pId);
                }
            });
        }

        final TaskRunner.Folder rootFolder = session;
        TaskRunner.Folder folder = client.new DriveFolder(rootFolder, pId);
        return folder.ensureExists().continueWith(new SessionIfOpen(folder));
    }

    /**
     * Returns a task that opens whichever session the entry lacks, or null when nothing is
     * missing, and callers retry after that task. The account slot is checked first, and
     * getSession(null) opens the root itself if needed.
     */
    public final Task ensureAccount(SyncEntry pEntry) {
        if(pEntry.driveRef.account != null && pEntry.driveRef.account.session == null) {
            AccountSlot slot = pEntry.driveRef.account;
            Task getSession = getSession(null).continueWith(new TaskResultCallback(slot));
            return getSession;
        } else if (session == null) {
            Task open = openSession();
            return open;
        }

        return null;
    }

    /**
     * Uploads the backup zip; it needs a readable backup. With no remote file it creates one, and
     * with a differing etag it updates the first match. In both cases the backup is committed once
     * the upload has succeeded, so the next start finds the cache and the save's tag up to date.
     */
    public final void restoreEntry(final SyncEntry pEntry) {
        // Without a readable backup nothing is uploaded or committed, so an entry already
        // committed by commitEntry is not sent again.
        final File backup = new File(activity.getFilesDir(), pEntry.localPath + ".tmp");
        if (!backup.canRead()) {
            return;
        }

        // Follows the same pattern as syncEntry: open the missing session, then call restoreEntry
        // again only if the session now exists.
        Task task = ensureAccount(pEntry);
        if (task != null) {
            task.continueWith(new Continuation() {
                @Override
                public Object then(Task task) {
                    if ((pEntry.driveRef.account != null && pEntry.driveRef.account.session == null) || session == null) {
                        return null;
                    }
                    restoreEntry(pEntry);
                    return null;
                }
            });
            return;
        }

        final TaskRunner.Folder slot = pEntry.driveRef.account != null ? pEntry.driveRef.account.session : session;
        final String query = pEntry.driveRef.account != null ? null : "";

        final SyncEntry entry = pEntry;
        Task load = slot.findFiles(query, pEntry.driveRef.fileId).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task pTask) {
                ArrayList<TaskRunner.DriveFile> serviceList = (ArrayList<TaskRunner.DriveFile>) pTask.getResult();

                // The backup's zip comment, read here in the callback, is the value that becomes
                // the remote etag.
                final File backup = new File(activity.getFilesDir(), entry.localPath + ".tmp");
                String evalEtag = Utilities.Files.readZipComment(backup);

                // No online data exists yet. Write a new entry.
                if(!pTask.isSuccessful() || serviceList == null || serviceList.size() <= 0) {
                    String name = pEntry.driveRef.fileId;
                    // The new remote file is named by the file id and carries the zip comment as
                    // its etag.
                    final DriveStorage.DriveFile writeResource = client.new DriveFile(slot, name, evalEtag, query, null);
                    com.google.api.services.drive.model.File meta = writeResource.buildMetadata(true);
                    FileContent fileBlob = new FileContent("application/zip", backup);
                    // The upload runs through client.callAsync, and commitWhenUploaded promotes
                    // the backup only after it succeeds.
                    client.callAsync(new UploadCallable(writeResource, meta, fileBlob)).addOnCompleteListener(commitWhenUploaded(writeResource, pEntry));
                    return;
                }

                // Remote data needs to be updated.
                String evalEtagRemote = serviceList.get(0).etag;
                // An upload happens when the remote has no etag or its etag differs from the
                // backup comment.
                if (evalEtagRemote == null || evalEtagRemote.compareTo(evalEtag) != 0) {
                    String name = pEntry.driveRef.fileId;
                    // The etag is set before the upload so the remote record matches the local zip
                    // comment.
                    serviceList.get(0).etag = evalEtag;
                    serviceList.get(0).readFrom(new LocalFileSupplier(backup)).addOnCompleteListener(commitWhenUploaded(serviceList.get(0), pEntry));
                    return;
                }

                // The tags already match, for example both "c3", so the backup is committed
                // without uploading.
                commitEntry(pEntry);
            }
        });
    }

    /**
     * Commits the backup once its upload has finished with status 1 (success). A failed upload
     * leaves the backup in place, so a later backup uploads it again.
     */
    private OnCompleteListener commitWhenUploaded(final TaskRunner.DriveFile pFile, final SyncEntry pEntry) {
        return new OnCompleteListener() {
            @Override
            public void onComplete(Task pTask) {
                // Success is read from the status of the file object passed in, in addition to the
                // task's own success.
                if (pTask.isSuccessful() && pFile.status == 1) {
                    commitEntry(pEntry);
                }
            }
        };
    }

    /**
     * Checks a remote name against both places it will be written: the name plus ".zip" under the
     * cache folder, and the name itself under the save folder. Both must resolve strictly inside
     * their base, so a name like "../x" fails.
     */
    private boolean titleStaysInside(String pTitle) {
        String accountId = null;
        return isInside(new File(activity.getFilesDir(), "feral_drive/" + accountId), pTitle + ".zip")
                && isInside(new File(activity.getExternalFilesDir(null), "feral_app_support/" + accountId), pTitle);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
     * such as "data2" from passing for "data", and the base itself fails. Any IOException counts
     * as outside.
     */
    private static boolean isInside(File pBase, String pRelative) {
        try {
            String base = pBase.getCanonicalPath();
            String target = new File(pBase, pRelative).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the tag file chosen by Utilities.etagFile and migrates a ".etag" file next to the
     * save into it. The file is moved when the target is absent, deleted only if that rename
     * fails, and left in place when the target already exists.
     */
    public final File getMetadataFile(File pUri) {
        File extMeta = new File(pUri.getParentFile(), pUri.getName() + ".etag");
        File myMeta = Utilities.etagFile(pUri);
        if(extMeta.isFile()) {
            try {
                // Move a tag stored beside the save to our own location; drop it if the move fails.
                if (!myMeta.exists() && !extMeta.renameTo(myMeta)) {
                    extMeta.delete();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return myMeta;
    }

    /**
     * Set by resolveConflicts when a save and its cache disagree, and cleared by applyChoice.
     * While it is set, syncAll skips onBackupDone because the dialog finishes the flow.
     */
    public boolean needsChoice;
    /**
     * Holds 0 until a choice is made, then 1 (replace saves with caches) or 2 (keep saves).
     * resolveConflicts reads it to choose between comparing, redeploying or leaving saves alone.
     */
    public int resolution;

    /**
     * Makes applyChoice start syncAll at most once.
     */
    public boolean syncStarted;
    public final Activity activity;
    public final ArrayList<SyncEntry> pendingDownloads;
    public final ArrayList<SyncEntry> pendingUploads;
    public final String packageName;
    /**
     * Account slots keyed by string; syncAll opens every slot whose session is null before
     * querying the server.
     */
    public final HashMap<String, AccountSlot> accounts;

    /**
     * Every tracked save, indexed by uploadEntry's pIndex; createEntry appends to it, including
     * from lookup callbacks during syncAll.
     */
    public final ArrayList<SyncEntry> entries;
    /**
     * The root app folder; it stays null until openSession succeeds and gates most remote work.
     */
    public TaskRunner.Folder session;
    public final SyncListener2 listener;
    public final DriveStorage client;

    /**
     * Checked by resolveConflicts, the dialog's async path and syncAll's final step; once it is
     * true, they skip their work.
     */
    public volatile boolean finished;
    /**
     * Set when a remote lookup finds files. resolveConflicts ORs in each handled entry's result,
     * so within that method it can only go from false to true.
     */
    public boolean changed;

    /**
     * The activity must be a FeralGameActivity because it is cast to one for DriveStorage; no
     * remote work starts in the constructor.
     */
    public CloudSaveSync(Activity pActivity, SyncListener2 pListener) {
        activity = pActivity;
        listener = pListener;

        pendingUploads = new ArrayList<SyncEntry>(2);
        entries = new ArrayList<SyncEntry>(2);
        pendingDownloads = new ArrayList<SyncEntry>(2);
        accounts = new HashMap<String, AccountSlot>(2);

        packageName = pActivity.getPackageName();
        session = null;

        client = new DriveStorage((FeralGameActivity)pActivity, false);

        needsChoice = false;
        resolution = 0;

        // Ensure the folder that will hold backup zips is created.
        File backupDir = new File(activity.getFilesDir(), "feral_backup");
        backupDir.mkdirs();
    }

    /**
     * The value is the pressed button's id: 1 (Sync) maps to choice 1, and anything else (Keep, or
     * 0 when the dialog is cancelled) to 2. The work runs through client.runAsync under sharedLock.
     */
    @Override
    public final boolean onDialogResult(FeralCommonDialog pDialog, int pPressedButton, int pCheckedBox, Object[] pDescriptor) {
        final int check = pCheckedBox;
        client.runAsync(new Runnable() {
            @Override
            public void run() {
                // finished is checked again under the lock, so a choice that arrives after the
                // flow has closed is dropped.
                synchronized(sharedLock) {
                    if (finished) {
                        return;
                    }
                    applyChoice(check == 1 ? 1 : 2);
                }
            }
        });
        return false;
    }

    /**
     * Stores the choice, redeploys caches when it is 1, then starts syncAll once if the service is
     * available. For example, choice 1 before any sync passes false, so only entries without a
     * remote ref are redeployed now. If no sync starts, or syncAll returns false, onBackupDone
     * ends the flow here.
     */
    public final void applyChoice(int pChoiceCode) {
        resolution = pChoiceCode;
        needsChoice = false;

        if(resolution == 1) {
            resolveConflicts(syncStarted);
        }

        // After this point, we need to start syncing everything.
        boolean sync = false;
        if (!syncStarted && client.ensureService()) {
            syncStarted = true;
            sync = syncAll();
        }

        // If there's no action that would finish the flow, finish it.
        if (!sync && listener != null) {
            ((FeralGameActivity) listener).onBackupDone();
        }
    }

    /**
     * Deploys cache zips into the save locations. A handled entry is unzipped over its save when
     * the save is missing or an empty directory, or when resolution is 1 (after the save is
     * deleted). With resolution 0, a differing tag sets needsChoice instead. With pResolution the
     * dialog is shown and its answer arrives later; otherwise choice 2 is applied at once.
     */
    public final void resolveConflicts(boolean pResolution) {
        if(finished) {
            return;
        }
        needsChoice = false;
        for(int i = 0; i < entries.size(); i ++){
            // Local-only entries are always handled; the others only when requested.
            if(pResolution || entries.get(i).driveRef == null) {
                boolean took = changed;
                SyncEntry entry = entries.get(i);

                // Delete the temp file if it exists.
                File local = new File(activity.getFilesDir(), entry.localPath + ".tmp");
                // Any leftover backup is discarded, so commitEntry cannot promote it after the
                // cache has been deployed.
                if (local.exists()) {
                    local.delete();
                }

                boolean result = true;
                File externalSave = new File(activity.getExternalFilesDir(null), entry.externalPath);

                // A directory sitting at the save path of a single-file entry is removed;
                // File.delete succeeds only on an empty directory.
                if (externalSave.isDirectory() && !entry.directory) {
                    externalSave.delete();
                }

                // Locate the actual local file and manage it's container
                local = new File(activity.getFilesDir(), entry.localPath);
                if (local.exists()) {
                    // A directory entry unpacks into the save path itself; a single-file entry
                    // unpacks into the save's parent.
                    File localContainer = externalSave;
                    if (!entry.directory) {
                        localContainer = externalSave.getParentFile();
                    }
                    boolean localExists = externalSave.exists();
                    // If the container cannot be created, the entry counts as failed and nothing
                    // is deployed.
                    if (localContainer == null || (!localContainer.exists() && !localContainer.mkdirs())) {
                        externalSave.getAbsolutePath();
                        result = false;
                    } else {
                        // deploy is true when the save is missing or is a directory that lists no
                        // files.
                        boolean deploy = !localExists;
                        if (!deploy && externalSave.isDirectory()) {
                            String[] list = externalSave.list();
                            if (list == null || list.length == 0) {
                                deploy = true;
                            }
                        }
                        String cacheEtag = Utilities.Files.readZipComment(local);
                        File etagFile = getMetadataFile(externalSave);
                        String cacheEtagLocal = null;
                        if (!deploy) {
                            if (resolution == 0) {
                                if (etagFile.exists()) {
                                    cacheEtagLocal = Utilities.Files.readFileToString(etagFile);
                                }
                                // A cache zip with no comment has no tag to compare, so it is
                                // deleted instead of offered to the user.
                                if (cacheEtag.compareTo("") == 0) {
                                    local.delete();
                                } else if (cacheEtagLocal == null || cacheEtagLocal.compareTo(cacheEtag) != 0) {
                                    entries.set(i, entry);
                                    needsChoice = true;
                                }
                            } else if (resolution == 1) {
                                // Choice 1 wipes the save so that the cache replaces it
                                // completely.
                                Utilities.Files.deleteRecursively(externalSave);
                                deploy = true;
                            }
                        }
                        if (deploy) {
                            entries.set(i, entry);
                            // The tag is written only after a successful unzip, so a failed deploy
                            // keeps the old tag and is detected again on the next run.
                            if (Utilities.Files.unzipFile(local, localContainer)) {
                                Utilities.Files.writeStringToFile(etagFile, cacheEtag);
                            }
                        }
                    }
                } else {
                    // With no cache zip there is nothing to deploy, and a false result leaves
                    // changed as it was.
                    result = false;
                }

                changed = took | result;
            }
        }

        // If we need a choice, prompt the user now.
        if(needsChoice){
            // The dialog appears only when remote entries were checked as well. It is posted once
            // the activity has resumed, its buttons report ids 1 and 2, and needsChoice stays true
            // until the answer arrives.
            if(pResolution) {
                ((FeralGameActivity) activity).runWhenResumed(true, new Runnable() {
                    @Override
                    public void run() {
                        FeralCommonDialog.show(0, activity, CloudSaveSync.this, null,
                           activity.getString(R.string.GenericUI_CreateOrSyncSaveProfile_Title),
                           activity.getString(R.string.GenericUI_CreateOrSyncSaveProfile_Body),
                           new String[]{
                               activity.getString(R.string.GenericUI_GoogleDriveFileDeletion_SyncButton),
                               activity.getString(R.string.GenericUI_iCloudFileDeletion_KeepButton)
                           },
                           new int[]{
                               1, 2
                           }, null);
                    }
                });
                return;
            }

            // Without pResolution, conflicts are settled as Keep (2) immediately, with no prompt.
            applyChoice(2);
        }
    }
}

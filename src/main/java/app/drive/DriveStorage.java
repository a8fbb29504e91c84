/*
 * Stores files and folders in Google Drive through the Drive client, as inner subclasses of
 * TaskRunner's file and folder types. Each request is wrapped in a Callable handed to callAsync;
 * status is set to 1 when an operation starts and replaced with a code from mapErrorCode when the
 * request throws IOException. Folders keep a childCache of DriveFile entries, filled by the
 * collectors that queryChildren feeds page by page and emptied or trimmed by refresh, rename and
 * discard. ensureService must build driveService before any request; the client stays null unless
 * sync is enabled and the signed-in account holds the file scope.
 */
package app.drive;

import android.accounts.Account;
import android.util.ArrayMap;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class DriveStorage extends TaskRunner {

    /**
     * App property keys stored on each Drive file; buildMetadata writes them and the collectors
     * read them back into the DriveFile fields.
     */
    static final String PROP_ETAG = "ETAG";
    static final String PROP_LAST_SYNC = "LAST_SYNC";
    static final String PROP_SAVE_TYPE = "SAVE_TYPE";

    /**
     * The account must hold this scope before ensureService builds a client, and it is the only
     * scope put into the credential string.
     */
    static final String SCOPE = "https://www.googleapis.com/auth/drive.file";

    /**
     * System property naming the root URL of the Drive service. When it is not set, the client's
     * default (Google's server) is used; the start and the tests set it to the local store.
     */
    public static final String ROOT_URL_PROPERTY = "com.belrebex.drive.rootUrl";

    public static final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * When set, ensureService wraps the credential in a request initializer that also sets the
     * request timeouts.
     */
    public final boolean useInitializer;
    /**
     * Stays null until ensureService builds a client; every request below dereferences it, so
     * ensureService must have returned true first.
     */
    public Drive driveService = null;

    /**
     * queryChildren calls onItem once for each file entry of each result page, in page order.
     */
    public interface ListCallback {
        void onItem(File file);
    }

    /**
     * fileId is the Drive id of the file; it is null until readFrom uploads the file or a query
     * finds it.
     */
    public final class DriveFile extends TaskRunner.DriveFile {

        /**
         * A file built this way has no Drive copy yet, so readFrom creates one and skips the
         * delete of an old id.
         */
        public DriveFile(final TaskRunner.Folder parent,
                         final String name,
                         final String etag,
                         final String saveType,
                         final String lastSync) {

            super(parent, name, etag, saveType, lastSync);
            fileId = null;
        }

        public DriveFile(final String fileId,
                         final TaskRunner.Folder parent,
                         final String name,
                         final String etag,
                         final String saveType,
                         final String lastSync) {

            super(parent, name, etag, saveType, lastSync);
            this.fileId = fileId;
        }

        public String fileId;

        /**
         * Sets the name and the ETAG and SAVE_TYPE properties, and LAST_SYNC only when it is set.
         * With includeParent true and a parent present, that parent's folderId becomes the only
         * parent. moveTo passes false because it changes parents through the add and remove
         * parameters of the update request instead.
         */
        public File buildMetadata(final boolean includeParent) {
            final File metadata = new File();
            final ArrayMap<String, String> knownProps = new ArrayMap<>();
            knownProps.put(PROP_ETAG, etag);
            knownProps.put(PROP_SAVE_TYPE, saveType);
            if (lastSync != null) {
                knownProps.put(PROP_LAST_SYNC, lastSync);
            }
            metadata.setAppProperties(knownProps);
            metadata.setName(name);
            if (parent != null && includeParent) {
                final ArrayList<String> parents = new ArrayList<>();
                // The cast requires the parent to be a DriveFolder.
                parents.add(((DriveFolder) parent).folderId);
                metadata.setParents(parents);
            }
            return metadata;
        }

        /**
         * Gives the callables and collectors the enclosing storage, for driveService and
         * mapErrorCode.
         */
        final DriveStorage storage() {
            return DriveStorage.this;
        }

        /**
         * Removes the file's cache entry from its parent, then deletes the Drive file by fileId;
         * if the delete fails, the cache entry stays removed and status holds the mapped code.
         */
        @Override
        public Task<Void> delete() {
            return callAsync(new Callable<>() {
                @Override
                public Void call() {
                    // The 1 is overwritten only when the request throws IOException.
                    status = 1;
                    try {
                        parent.rename(saveType, name);
                        driveService.files().delete(fileId).execute();
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                    }
                    return null;
                }
            });
        }

        @Override
        public Task<Void> moveTo(final TaskRunner.Folder folder) {
            // The old parent's cache entry is removed and parent is pointed at the target when
            // moveTo is called, before any request, so the in-memory parent is already the target
            // even if the update later fails. The new parent's cache is not filled here.
            parent.rename(saveType, name);
            // The old parent is kept so its id can be passed to setRemoveParents.
            final TaskRunner.Folder prevParent = parent;
            parent = folder;
            return callAsync(new Callable<>() {
                @Override
                public Void call() {
                    status = 1;
                    // Parents are left out of the metadata because the add and remove parameters
                    // below change them.
                    File metadata = buildMetadata(false);
                    try {
                        final Drive.Files.Update updReq =
                                driveService.files()
                                .update(fileId, metadata);
                        updReq.setAddParents(((DriveFolder) parent).folderId);
                        updReq.setRemoveParents(((DriveFolder) prevParent).folderId);
                        metadata = updReq.execute();
                        // The id from the update response replaces fileId.
                        fileId = metadata.getId();
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                    }
                    return null;
                }
            });
        }

        @Override
        public Task<Void> writeTo(final TaskRunner.OutputStreamProvider output) {
            return callAsync(new Callable<Void>() {
                @Override
                public Void call() {
                    status = 1;
                    try (OutputStream stream = output.openStream()) {
                        driveService.files()
                        .get(fileId).executeMediaAndDownloadTo(stream);
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                    }
                    return null;
                }
            });
        }

        @Override
        public Task<Void> readFrom(final TaskRunner.FileProvider input) {
            // Metadata and content are built when readFrom is called, not when the callable runs,
            // so later changes to name or etag are not part of this upload. The content is sent
            // with the zip MIME type.
            final File metadata = buildMetadata(true);
            final FileContent content = new FileContent("application/zip", input.getFile());
            return callAsync(new Callable<>() {
                @Override
                public Void call() {
                    status = 1;
                    try {
                        // The new copy is created before the old id is deleted, so a failed upload
                        // leaves the old file in place. If only the delete fails, the new copy
                        // exists but fileId still holds the old id. A file without an id yet has
                        // no old copy, so nothing is deleted.
                        final File newMetadata =
                                storage().driveService.files()
                                .create(metadata, content).execute();
                        if (fileId != null) {
                            driveService.files().delete(fileId).execute();
                        }
                        // The cache entry is removed and then added again with fileId already set
                        // to the new id, so the cached object carries the new copy's id.
                        parent.rename(saveType, name);
                        fileId = newMetadata.getId();
                        parent.createFile(saveType, name, DriveFile.this);
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * folderId is the Drive id; a folder without one cannot be listed, so the find and list
     * methods return early for it.
     */
    public final class DriveFolder extends TaskRunner.Folder {

        public String folderId = null;

        /**
         * Keys are two strings joined with no separator: createFile(saveType, name, file) with
         * "slot" and "a" stores under "slota", and findFiles("slot", "a") looks up the same key.
         */
        public final HashMap<String, TaskRunner.DriveFile> childCache =
                new HashMap<>(10);

        public DriveFolder(final TaskRunner.Folder parent, final String name) {
            super(parent, name);
            folderId = null;
        }

        public DriveFolder(final String folderId,
                           final TaskRunner.Folder parent,
                           final String name) {

            super(parent, name);
            this.folderId = folderId;
        }

        final DriveStorage storage() {
            return DriveStorage.this;
        }

        @Override
        public void createFile(final String name,
                               final String mime,
                               final TaskRunner.DriveFile file) {

            childCache.put(name + mime, file);
        }

        @Override
        public void refresh() {
            // Only the cache is emptied; the next find goes back to Drive.
            childCache.clear();
        }

        @Override
        public void rename(final String name, final String mime) {
            childCache.remove(name + mime);
        }

        /**
         * Takes over the id, name and parent of the given folder, which must be a DriveFolder; no
         * request is made.
         */
        @Override
        public void moveTo(final Folder folder) {
            this.folderId = ((DriveFolder) folder).folderId;
            this.name = folder.name;
            this.parent = folder.parent;
        }

        @Override
        public boolean isRoot() {
            return folderId != null && !folderId.isEmpty();
        }

        /**
         * Creates a folder with this name under the parent's id, or with no parents when parent is
         * null, and stores the returned id. A null response is turned into an IOException so it
         * goes through the same mapping as request errors; being no HTTP response exception, it
         * gives 2.
         */
        @Override
        public Task<Void> commit() {
            return callAsync(new Callable<>() {
                @Override
                public Void call() {
                    status = 1;
                    final File metadata = new File();
                    metadata.setName(name);
                    metadata.setMimeType("application/vnd.google-apps.folder");
                    if (parent != null) {
                        final List<String> parents = new ArrayList<>();
                        parents.add(((DriveFolder) parent).folderId);
                        metadata.setParents(parents);
                    }
                    try {
                        final Drive.Files.Create
                                createFolderRequest =
                                driveService.files()
                                        .create(metadata);
                        File folderId = createFolderRequest.execute();
                        if (folderId != null) {
                            DriveFolder.this.folderId = folderId.getId();
                        } else {
                            throw new IOException("Folder creation returned null");
                        }
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                    }
                    return null;
                }
            });
        }

        /**
         * The cache is emptied at once, before the delete runs, so it stays empty even if the
         * delete fails.
         */
        @Override
        public Task<Void> discard() {
            childCache.clear();
            return callAsync(new Callable<>() {
                @Override
                public Void call() {
                    status = 1;
                    try {
                        driveService.files()
                                .delete(folderId).execute();
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                    }
                    return null;
                }
            });
        }

        /**
         * Without an id this resolves to null through NullCallable. A cache hit for type + name
         * returns a one-element list without a request. Otherwise optional filter terms for the
         * SAVE_TYPE app property and the exact name are built, and the query runs with
         * FileCollector, which adds every match to the cache and to the result list.
         */
        @Override
        public Task<ArrayList<TaskRunner.DriveFile>>
        findFiles(final String type, final String name) {

            if (folderId == null) {
                return callAsync(NullCallable.INSTANCE);
            }
            status = 1;
            final TaskRunner.DriveFile entry =
                    childCache.get(type + name);
            if (entry != null) {
                return callAsync(new CachedFileCallable(type, name, entry));
            } else {
                // With both type and name empty, the filter stays empty and queryChildren lists
                // every non-trashed child.
                final ArrayList<String> filter = new ArrayList<>();
                if (type != null && !type.isEmpty()) {
                    // escapeQueryValue keeps a quote inside type from ending the query literal
                    // early.
                    filter.add("appProperties has { key='" +
                               PROP_SAVE_TYPE + "' and value='" + escapeQueryValue(type) + "'}");
                }

                if (name != null && !name.isEmpty()) {
                    filter.add("name = '" + escapeQueryValue(name) + "'");
                }
                filter.toString();
                return callAsync(new Callable<>() {
                    @Override
                    public ArrayList<TaskRunner.DriveFile> call() {
                        try {
                            final ArrayList<TaskRunner.DriveFile> matches =
                                    new ArrayList<>();
                            queryChildren(DriveStorage.DriveFolder.this, filter,
                                          new FileCollector(DriveStorage.DriveFolder.this,
                                                            type, name, matches));
                            return matches;
                        } catch (IOException ioe) {
                            // On failure the result is null and status holds the mapped code.
                            status = storage().mapErrorCode(ioe);
                            return null;
                        }
                    }
                });
            }
        }

        /**
         * status becomes 6, the code mapErrorCode gives for a 404, when the folder has no id. With
         * a subType, a cache hit for name + subType is returned. With no subType, any non-empty
         * cache is returned whole, with every entry whatever its name. Otherwise non-folder
         * children are queried, narrowed to the exact name subType when one is given.
         */
        @Override
        public Task<ArrayList<TaskRunner.DriveFile>>
        findFolders(final String name, final String subType) {

            status = 1;
            if (folderId == null) {
                status = 6;
                return callAsync(NullCallable.INSTANCE);
            }
            if (subType != null && !subType.isEmpty()) {
                final TaskRunner.DriveFile entry = childCache.get(name + subType);
                if (entry != null) {
                    return callAsync(new CachedFileListCallable(name, subType, entry));
                }
            } else if (childCache.size() != 0) {
                return callAsync(new Callable<>() {
                    @Override
                    public ArrayList<TaskRunner.DriveFile> call() {
                        final ArrayList<TaskRunner.DriveFile>
                                results = new ArrayList<>();
                        for (TaskRunner.DriveFile file :
                                childCache.values()) {

                            final String fileName = file.name;
                            results.add(file);
                        }
                        return results;
                    }
                });
            }
            final ArrayList<String> filter = new ArrayList<>();
            if (subType != null && !subType.isEmpty()) {
                filter.add("name = '" + escapeQueryValue(subType) + "'");
            }
            // Only entries that are not folders match this term.
            final String folderType = "mimeType != 'application/vnd.google-apps.folder'";
            filter.add(folderType);
            filter.toString();
            return callAsync(new Callable<>() {
                @Override
                public ArrayList<TaskRunner.DriveFile> call() {
                    try {
                        final ArrayList<TaskRunner.DriveFile>
                                results = new ArrayList<>();
                        // NamedFileCollector receives name as its type and subType as its
                        // fileName, matching the name + subType key looked up above.
                        queryChildren(DriveStorage.DriveFolder.this, filter,
                                      new NamedFileCollector(DriveStorage.DriveFolder.this,
                                                             name, subType, results));
                        return results;
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                        return null;
                    }
                }
            });
        }

        /**
         * Lists only folder entries, narrowed to the exact name type when one is given; the
         * results are new DriveFolder objects and are not cached.
         */
        @Override
        public Task<ArrayList<TaskRunner.Folder>>
        listSubfolders(final String type) {

            status = 1;
            if (folderId == null) {
                status = 6;
                return callAsync(NullCallable.INSTANCE);
            }
            final ArrayList<String> filter = new ArrayList<>();
            if (type != null && !type.isEmpty()) {
                filter.add("name = '" + escapeQueryValue(type) + "'");
            }
            final String folderType = "mimeType = 'application/vnd.google-apps.folder'";
            filter.add(folderType);
            filter.toString();
            return callAsync(new Callable<>() {
                @Override
                public ArrayList<TaskRunner.Folder> call() {
                    try {
                        final ArrayList<TaskRunner.Folder>
                                results = new ArrayList<>();
                        queryChildren(DriveStorage.DriveFolder.this, filter,
                                      new FolderCollector(DriveStorage.DriveFolder.this, results));
                        return results;
                    } catch (IOException ioe) {
                        status = storage().mapErrorCode(ioe);
                        return null;
                    }
                }
            });
        }

        /**
         * Resolves to a new folder with the id "root", which the Drive API accepts as the alias of
         * the user's root folder, with no parent and an empty name.
         */
        @Override
        public Task<Folder> fetchRoot() {
            return callAsync(new Callable<>() {
                @Override
                public Folder call() {
                    return new DriveFolder("root", null, "");
                }
            });
        }
    }

    // Escapes a value for use inside a single-quoted Drive query literal.
    static String escapeQueryValue(final String value) {
        // Backslashes are doubled before quotes are escaped; the reverse order would also double
        // the backslash added before each quote. For example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Maps HTTP status codes of failed requests to the status codes used by the folders and files.
    public final int mapErrorCode(IOException exception) {
        // Only HTTP response exceptions are mapped by their status code: 401 gives 4, 403 and 429
        // give 5, 404 gives 6, 500 and 502 to 504 give 3, and anything else gives 2. Other
        // IOExceptions are printed and give 2.
        if (exception instanceof HttpResponseException) {
            switch (((HttpResponseException) exception).getStatusCode()) {
                case 401:
                    return 4;
                case 403:
                    return 5;
                case 404:
                    return 6;
                case 429:
                    return 5;
                case 500:
                    return 3;
                case 502:
                    return 3;
                case 503:
                    return 3;
                case 504:
                    return 3;
                default:
                    return 2;
            }
        } else {
            exception.printStackTrace();
        }
        return 2;
    }

    /**
     * Each filter term is wrapped in parentheses and joined with "and", followed by the trashed
     * and parent terms. Filter "name = 'x'" and folder id F give "(name = 'x') and (trashed =
     * false) and ('F' in parents)". Pages of up to 100 are fetched until there is no next page
     * token. An IOException from any page is thrown to the caller after earlier pages have already
     * reached the callback.
     */
    public static void queryChildren(final DriveFolder folder,
                                     final List<String> filter,
                                     final ListCallback callback)
        throws IOException {

        final StringBuilder query = new StringBuilder();
        for (final String f : filter) {
            query.append("(").append(f).append(") and ");
        }
        query.append("(trashed = false)");
        query.append(" and ('").append(folder.folderId).append("' in parents)");
        String pageToken = null;
        do {
            final Drive.Files.List listRequest =
                folder.storage().driveService.files()
                .list();
            // Limits the search to the user's Drive space rather than the app data folder.
            listRequest.setSpaces("drive");
            listRequest.setPageSize(100);
            // The page token must be asked for too, or Drive leaves it out and only the first page
            // is read.
            listRequest.setFields("nextPageToken,files(id,name,appProperties)");
            listRequest.setPageToken(pageToken);
            listRequest.setQ(query.toString());
            final FileList cResult = listRequest.execute();
            final List<File> files =
                cResult.getFiles();
            // A page may come back with no files list, so it is checked before iterating.
            if (files != null) {
                for (final File file : files) {
                    callback.onItem(file);
                }
            }
            pageToken = cResult.getNextPageToken();
        } while (pageToken != null);
    }

    /**
     * Builds the client only while driveService is null and reuses it after that. A failed build
     * stores null, so the next call tries again. Returns true only when sync is enabled and a
     * client exists.
     */
    public final boolean ensureService() {
        if (driveService == null) {
            final NetHttpTransport transport = new NetHttpTransport();
            final GoogleSignInAccount account =
                GoogleSignIn.getLastSignedInAccount(activity);
            Drive service = null;
            if (activity.isDriveSyncEnabled() && account != null) {
                // The sign-in must carry an Android account and must not be expired.
                if (account.getAccount() != null && !account.isExpired()) {
                    if (GoogleSignIn.hasPermissions(account, new Scope(SCOPE))) {
                        final Set<String> scopes = Collections.singleton(SCOPE);
                        Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
                        // Credential scope string: "oauth2: " followed by the space-separated scopes.
                        final StringBuilder joined = new StringBuilder();
                        final Iterator<String> it = scopes.iterator();
                        while (it.hasNext()) {
                            joined.append(it.next());
                            if (it.hasNext()) {
                                joined.append(' ');
                            }
                        }
                        final String scope = "oauth2: " + joined;
                        final GoogleAccountCredential
                            credential = new GoogleAccountCredential(activity, scope);
                        final Account googleAccount = account.getAccount();
                        credential.setSelectedAccount(googleAccount);

                        final Drive.Builder builder =
                            new Drive.Builder(transport,
                                jsonFactory,
                                credential);
                        builder.setApplicationName(activity.getPackageName());
                        // Without the initializer the credential passed to the builder handles
                        // requests, with the client's default timeouts. With it, connect and read
                        // timeouts are 3 * 60000 ms, which is 180000 ms, or three minutes.
                        if (useInitializer) {
                            builder.setHttpRequestInitializer(request -> {
                                // The custom initializer replaces the credential given to the
                                // builder, so it must call credential.initialize itself or
                                // requests would go out without authorization.
                                credential.initialize(request);
                                request.setConnectTimeout(3 * 60000);
                                request.setReadTimeout(3 * 60000);
                            });
                        }
                        final String rootUrl = System.getProperty(ROOT_URL_PROPERTY);
                        if (rootUrl != null) {
                            builder.setRootUrl(rootUrl);
                        }
                        service = builder.build();
                    }
                }
            }
            driveService = service;
        }
        // Sync is checked again here, so turning sync off makes this false even when a client was
        // built earlier.
        return activity.isDriveSyncEnabled() && driveService != null;
    }

    public DriveStorage(final FeralGameActivity activity, final boolean useInitializer) {
        super(activity);
        this.useInitializer = useInitializer;
    }
}

/*
 * Each test starts a fresh local Drive-like HTTP store, opens an activity with sign-in and save
 * sync turned on, and plants a signed-in account with the Drive scope, so DriveStorage talks to
 * the local store. The tests then check how failures map to status codes, an upload through
 * readFrom, escaping of names in queries, and paged listings. Calls on DriveStorage return Play
 * Services tasks, and await polls them until they finish.
 */
package app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrebex.medieval2_android.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponseException;

import drivestore.LocalDriveStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The request rules folder sync rests on, through DriveStorage against the local Drive-like store: error codes,
 * query literals and paging.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveStorageTest {
    private LocalDriveStore store;
    private DriveStorage storage;
    private String folderId;

    @Before
    public void setUp() throws Exception {
        // A new store for every test, stopped in tearDown, so files never carry over between
        // tests.
        store = LocalDriveStore.start();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit writes synchronously, so the flags are in place before DriveStorage reads them.
        activity.getPreferences().edit().putBoolean("UseGoogleSignIn", true).putBoolean("UseDriveSaveSync", true).commit();
        // The planted account has the Drive scope, so ensureService finds a signed-in user without
        // a sign-in flow.
        Storage.getInstance(activity).savedAccount = new GoogleSignInAccount("1", "player@localhost", Set.of(new Scope(DriveStorage.SCOPE)), false);
        storage = new DriveStorage(activity, false);
        assertTrue(storage.ensureService());
        // Every test works in this Profiles folder under root.
        folderId = store.addFolder("Profiles", "root");
    }

    @After
    public void tearDown() {
        store.stop();
    }

    @Test
    public void failuresMapToStatusCodes() throws Exception {
        // Pairs of an HTTP code and the expected status. 403 and 429 both give 5, every 5xx code
        // listed gives 3, and an unlisted code such as 418 falls back to 2.
        final int[][] expected = {{401, 4}, {403, 5}, {429, 5}, {404, 6}, {500, 3}, {502, 3}, {503, 3}, {504, 3}, {418, 2}};
        for (int[] pair : expected) {
            final HttpResponseException e = new HttpResponseException.Builder(pair[0], null, new HttpHeaders()).build();
            assertEquals("HTTP " + pair[0], pair[1], storage.mapErrorCode(e));
        }
        // An IOException that carries no HTTP response also gives 2.
        assertEquals(2, storage.mapErrorCode(new IOException("no network")));

        // A request for a file the store no longer has ends with the 404 status.
        final DriveStorage.DriveFile gone = storage.new DriveFile("missing", folder(), "a.sav", "tag", "Profiles", "1");
        await(gone.delete());
        assertEquals(6, gone.status);
    }

    @Test
    public void firstUploadThroughReadFromStoresTheNewId() throws Exception {
        final java.io.File zip = java.io.File.createTempFile("save", ".zip");
        java.nio.file.Files.write(zip.toPath(), new byte[]{1, 2, 3});
        final DriveStorage.DriveFolder folder = folder();
        // This constructor takes no file id, so readFrom must create the file and record the id
        // the store gave it.
        final DriveStorage.DriveFile file = storage.new DriveFile(folder, "a.sav", "tag", "Profiles", "1");

        // The supplier hands over the three-byte temp file as the upload content; status 1 marks
        // success.
        await(file.readFrom(() -> zip));
        assertEquals(1, file.status);
        assertEquals(store.named("a.sav").get(0).id, file.fileId);
        // assertSame shows that the search returns the very DriveFile object that was uploaded,
        // not a new one.
        assertSame(file, await(folder.findFiles("Profiles", "a.sav")).get(0));
    }

    @Test
    public void quotesAndBackslashesInNamesAreEscaped() throws Exception {
        // Both names contain a quote, and the first also contains a backslash. If the quote or
        // backslash were left unescaped, the query would be invalid or would miss the file; the
        // second file catches a match that is too loose.
        store.addFile("it's a\\b.sav", folderId, Map.of("SAVE_TYPE", "Pro'files"), new byte[1]);
        store.addFile("its a b.sav", folderId, Map.of("SAVE_TYPE", "Pro'files"), new byte[1]);

        final ArrayList<TaskRunner.DriveFile> found = await(folder().findFiles("Pro'files", "it's a\\b.sav"));
        assertEquals(1, found.size());
        assertEquals("it's a\\b.sav", found.get(0).name);
        assertEquals(1, await(folder().findFolders("Profiles", "it's a\\b.sav")).size());
    }

    @Test
    public void listingsReadEveryPage() throws Exception {
        // With two entries per page, the five files and one folder fill three pages, so a listing
        // that reads only the first page fails the count.
        store.pageLimit = 2;
        for (int i = 0; i < 5; i++) {
            store.addFile("save" + i + ".sav", folderId, Map.of("SAVE_TYPE", "Profiles"), new byte[1]);
        }
        store.addFolder("Sub", folderId);

        final DriveStorage.DriveFolder folder = folder();
        assertEquals(5, await(folder.findFolders("Profiles", null)).size());
        // Status 1 shows that no page request failed along the way.
        assertEquals(1, folder.status);
    }

    private DriveStorage.DriveFolder folder() {
        // A folder object for the Profiles folder with a null second argument, created fresh on
        // each call.
        return storage.new DriveFolder(folderId, null, "Profiles");
    }

    // Waits for a task of the runner's thread and returns its result.
    private static <T> T await(Task<T> task) throws InterruptedException {
        // Polls every 5 milliseconds for at most 10 seconds instead of blocking on the task.
        final long deadline = System.currentTimeMillis() + 10000;
        while (!task.isComplete() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // A task that failed, or that did not finish before the deadline, fails the test here
        // before getResult is called.
        assertTrue(task.isSuccessful());
        return task.getResult();
    }
}

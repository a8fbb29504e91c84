/*
 * Drives MainActivity's folder sync to Drive and its free-space query against a LocalDriveStore.
 * setUp signs the player in, creates the cloud root SaveRoot and points the sync at the local
 * Saves folder with one save folder, Profiles, which maps to Saves/Profiles locally and to a
 * Profiles folder under SaveRoot remotely. Each test starts syncs through sync(), which waits for
 * the engine callback, drains the client's executor and checks for exactly one callback with the
 * expected result. The remote saves are zips holding a single entry named after the save, with
 * ETAG, SAVE_TYPE and LAST_SYNC app properties.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrebex.engine.EngineCalls;
import com.belrebex.medieval2_android.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import drivestore.LocalDriveStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drive folder sync and the free-space query through the activity's engine-facing calls, against the local
 * Drive-like store; every sync must end with exactly one nativeSyncCompleteCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest
{
    private static final String CALLBACK = "nativeSyncCompleteCallback";

    private LocalDriveStore store;
    private MainActivity activity;
    /**
     * Id of SaveRoot; the tests create their Profiles folders under it.
     */
    private String rootId;

    @Before
    public void setUp() throws Exception
    {
        EngineCalls.clear();
        store = LocalDriveStore.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getPreferences().edit().putBoolean("UseGoogleSignIn", true).putBoolean("UseDriveSaveSync", true).commit();
        // The player is signed in with the Drive file scope granted.
        Storage.getInstance(activity).savedAccount = new GoogleSignInAccount("1", "player@localhost",
                Set.of(new Scope("https://www.googleapis.com/auth/drive.file")), false);
        rootId = store.addFolder("SaveRoot", "root");
        activity.initialiseFeralCloudDrive();
        activity.setDriveCloudRootFolder("SaveRoot");
        activity.setDriveLocalRootFolder("Saves");
        activity.addSaveGameFolder("Profiles");
    }

    @After
    public void tearDown()
    {
        store.stop();
    }

    @Test
    public void firstSyncRestoresRemoteSavesAndMergesDuplicateFolders() throws Exception
    {
        // Two same-named remote folders, one save in each, and a local save that exists only here.
        final String first = store.addFolder("Profiles", rootId);
        final String duplicate = store.addFolder("Profiles", rootId);
        // LAST_SYNC comes back as the restored file's modification time in milliseconds, as
        // checked for a.sav below.
        store.addFile("a.sav", first, props("1600000000000"), zip("a.sav", "alpha"));
        store.addFile("b.sav", duplicate, props("1600000005000"), zip("b.sav", "beta"));
        final File dir = new File(activity.getExternalFilesDir(null), "Saves/Profiles");
        dir.mkdirs();
        Files.writeString(new File(dir, "stale.sav").toPath(), "old");

        // A manual first sync, which must succeed.
        sync(false, true);

        assertEquals("alpha", Files.readString(new File(dir, "a.sav").toPath()));
        assertEquals(1600000000000L, new File(dir, "a.sav").lastModified());
        assertEquals("beta", Files.readString(new File(dir, "b.sav").toPath()));
        // A first sync takes the remote side as it is, so the save that exists only on this device
        // is deleted, not uploaded.
        assertFalse(new File(dir, "stale.sav").exists());
        // The duplicate folder is merged into the one created first, and that folder then holds
        // both saves.
        assertEquals(1, store.named("Profiles").size());
        assertEquals(first, store.named("Profiles").get(0).id);
        assertEquals(2, store.children(first).size());
    }

    @Test
    public void automaticSyncUploadsNewSavesAndDeletesRemovedOnes() throws Exception
    {
        final String folder = store.addFolder("Profiles", rootId);
        store.addFile("a.sav", folder, props("1600000000000"), zip("a.sav", "alpha"));
        store.addFile("b.sav", folder, props("1600000000000"), zip("b.sav", "beta"));
        sync(false, true);

        final File dir = new File(activity.getExternalFilesDir(null), "Saves/Profiles");
        Files.writeString(new File(dir, "a.sav").toPath(), "alpha 2");
        // The new modification time marks a.sav as changed, and it becomes the LAST_SYNC of the
        // upload.
        new File(dir, "a.sav").setLastModified(1700000000000L);
        assertTrue(new File(dir, "b.sav").delete());
        Files.writeString(new File(dir, "c.sav").toPath(), "gamma");
        // An automatic sync, which is allowed now that a first sync has completed.
        sync(true, true);

        // The locally deleted b.sav is gone remotely as well, and a.sav is replaced in place
        // rather than added again.
        assertTrue(store.named("b.sav").isEmpty());
        final LocalDriveStore.Node updated = store.named("a.sav").get(0);
        assertEquals(1, store.named("a.sav").size());
        assertEquals("1700000000000", updated.appProperties.get("LAST_SYNC"));
        assertEquals(md5("alpha 2"), updated.appProperties.get("ETAG"));
        assertEquals("alpha 2", unzip(updated.content, "a.sav"));
        // The uploaded zip carries the same MD5 as its comment.
        final File uploaded = File.createTempFile("upload", ".zip");
        Files.write(uploaded.toPath(), updated.content);
        assertEquals(md5("alpha 2"), Utilities.Files.readZipComment(uploaded));
        final LocalDriveStore.Node created = store.named("c.sav").get(0);
        assertEquals(List.of(folder), created.parents);
        assertEquals("Profiles", created.appProperties.get("SAVE_TYPE"));
        assertEquals("gamma", unzip(created.content, "c.sav"));
        // No temporary file beside the new save is left once it has been uploaded.
        assertFalse(new File(dir, "c.sav.tmp").exists());
    }

    @Test
    public void staleCachedFileFailsTheSyncOnceAndRefreshesTheFolder() throws Exception
    {
        final String folder = store.addFolder("Profiles", rootId);
        store.addFile("a.sav", folder, props("1600000000000"), zip("a.sav", "alpha"));
        final String gone = store.addFile("b.sav", folder, props("1600000000000"), zip("b.sav", "beta"));
        sync(false, true);

        // Another device replaces b.sav by c.sav while this one deletes its copy: the cached entry gives a 404.
        store.remove(gone);
        store.addFile("c.sav", folder, props("1600000000000"), zip("c.sav", "gamma"));
        final File dir = new File(activity.getExternalFilesDir(null), "Saves/Profiles");
        assertTrue(new File(dir, "b.sav").delete());
        // This sync must report false, and only once.
        sync(true, false);

        // The folder cache was refreshed, so the next sync sees the store as it is and fetches c.sav.
        sync(false, true);
        assertEquals("gamma", Files.readString(new File(dir, "c.sav").toPath()));
    }

    @Test
    public void refusedTriggerLeavesNoSyncRunning() throws Exception
    {
        // A sync is refused while the Drive client is not ready (signed out), and an automatic one before the
        // first sync; a manual one may start right after.
        final GoogleSignInAccount account = Storage.getInstance(activity).getSavedDefaultGoogleSignInAccount();
        // Clearing the saved account signs the player out, so the Drive client is not ready.
        Storage.getInstance(activity).savedAccount = null;
        assertFalse(activity.triggerDriveSync(false, false));
        assertFalse(activity.cloudDrive.syncing.get());
        Storage.getInstance(activity).savedAccount = account;
        // Signed in again, an automatic sync is still refused because no sync has completed yet.
        assertFalse(activity.triggerDriveSync(true, false));
        assertFalse(activity.cloudDrive.syncing.get());
        // A manual sync then starts and finishes normally, which shows the refused triggers left
        // nothing running.
        sync(false, true);
    }

    @Test
    public void driveIsAvailableOnceSignedInAndReportsLimitMinusUsage()
    {
        final GoogleSignInAccount account = Storage.getInstance(activity).getSavedDefaultGoogleSignInAccount();
        Storage.getInstance(activity).savedAccount = null;
        assertFalse(activity.isGoogleDriveAvailable());
        // The method returns -2 while signed out and, further below, -1 when the store reports no
        // quota limit.
        assertEquals(-2, activity.getDriveRemainingSpace());

        Storage.getInstance(activity).savedAccount = account;
        assertTrue(activity.isGoogleDriveAvailable());
        store.addFile("a.sav", rootId, props("1"), new byte[1000]);
        // The store's quota limit of 15,000,000,000 bytes, minus the one 1000-byte file.
        assertEquals(15_000_000_000L - 1000, activity.getDriveRemainingSpace());
        store.quotaLimit = null;
        assertEquals(-1, activity.getDriveRemainingSpace());
    }

    // Triggers a sync, waits for its end and checks that exactly one callback with the expected result came.
    private void sync(boolean automatic, boolean expected) throws Exception
    {
        final int before = EngineCalls.named(CALLBACK).size();
        assertTrue(activity.triggerDriveSync(automatic, false));
        final long deadline = System.currentTimeMillis() + 20000;
        // Waits for both the callback and the cleared flag, because the callback can come before
        // syncing is reset. It stops at the deadline and leaves the assertions below to report the
        // failure.
        while ((EngineCalls.named(CALLBACK).size() == before || activity.cloudDrive.syncing.get())
                && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(10);
        }
        // Anything the sync still queued on the runner's one thread runs before this.
        activity.cloudDrive.driveClient.executor.submit(() -> { }).get();
        final List<String> calls = EngineCalls.named(CALLBACK);
        // Compares only the callbacks since this trigger, so one extra or one missing callback
        // fails the test.
        assertEquals(List.of(CALLBACK + "(" + expected + ")"), calls.subList(before, calls.size()));
        assertFalse(activity.cloudDrive.syncing.get());
    }

    private static Map<String, String> props(String lastSync)
    {
        return Map.of("ETAG", "tag", "SAVE_TYPE", "Profiles", "LAST_SYNC", lastSync);
    }

    private static byte[] zip(String name, String text) throws Exception
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes))
        {
            // Unlike the zips the sync uploads, these carry no MD5 comment.
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String unzip(byte[] content, String name) throws Exception
    {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content)))
        {
            final ZipEntry entry = in.getNextEntry();
            assertEquals(name, entry.getName());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String md5(String text) throws Exception
    {
        final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the value positive, and %032x pads it to the full 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}

/*
 * Drives MainActivity's cloud save backup against a LocalDriveStore started fresh for each test.
 * setUp writes the local save Saves/slot1.sav holding "local", and configure gives the activity a
 * CloudSaveSync with one entry that links that save to feral_backup/slot1.zip and the remote file
 * slot1. Each test then calls the backup or runs the startup step that waits for the sync. The
 * results arrive on other threads, so await polls for them and idles the main looper between
 * checks. Every expected zip comment, etag file and ETAG property comes from md5 over the UTF-8
 * text, so it matches what the sync writes.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrebex.engine.EngineCalls;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.QueuedDialogFragment;
import com.belrebex.medieval2_android.MainActivity;
import com.belrebex.medieval2_android.R;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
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
 * Cloud save backup (CloudSaveSync) through the activity: the backup entry point, the startup step that waits
 * for the sync, and the Sync/Keep question, against the local Drive-like store.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest
{
    /**
     * A new store for each test; tearDown stops it.
     */
    private LocalDriveStore store;
    private MainActivity activity;
    /**
     * The local save that the single sync entry points at; every test starts with it holding
     * "local".
     */
    private File save;

    @Before
    public void setUp() throws Exception
    {
        EngineCalls.clear();
        // Lets dialogs show at once, so question() can find the Sync/Keep dialog among the
        // activity's fragments.
        QueuedDialogFragment.showAllowed = true;
        store = LocalDriveStore.start();
        activity = launch();
        save = new File(activity.getExternalFilesDir(null), "Saves/slot1.sav");
        // Creates the Saves directory if it is missing, so the write below has a parent directory.
        save.getParentFile().mkdirs();
        Files.writeString(save.toPath(), "local");
    }

    @After
    public void tearDown()
    {
        store.stop();
    }

    @Test
    public void withoutFoldersBackupAndStartupWaitDoNothing() throws Exception
    {
        // Without configure there is no CloudSaveSync, so the startup step shows no question, asks
        // for no backup and opens no progress dialog.
        assertNull(activity.syncManager);
        assertNull(startupWait(activity));
        assertFalse(activity.backupRequested);
        assertNull(activity.progressDialog);

        activity.notifyStartupComplete();
        activity.asyncDriveBackup(true);
        // The feral_backup directory exists but stays empty, and the store received no request at
        // all.
        assertEquals(0, new File(activity.getFilesDir(), "feral_backup").list().length);
        assertTrue(store.requests.isEmpty());
    }

    @Test
    public void backupZipsTheSaveWithItsMd5AndCommitsTheUpload() throws Exception
    {
        configure(activity);
        activity.notifyStartupComplete();
        activity.asyncDriveBackup(false);
        final File tag = Utilities.etagFile(save);
        // The backup runs off the main thread; the etag file beside the save marks the committed
        // upload, so the test waits for it before checking anything else.
        await(tag::exists);

        final File zip = new File(activity.getFilesDir(), "feral_backup/slot1.zip");
        assertEquals(md5("local"), Utilities.Files.readZipComment(zip));
        // No .tmp sibling of the zip may be left behind once the backup is done.
        assertFalse(new File(zip.getPath() + ".tmp").exists());
        assertEquals(md5("local"), Files.readString(tag.toPath()));
        // The remote copy is found by name; its ETAG property is the same MD5, and its zip holds
        // the save under the entry name slot1.sav.
        final LocalDriveStore.Node remote = store.named("slot1").get(0);
        assertEquals(md5("local"), remote.appProperties.get("ETAG"));
        assertEquals("local", unzip(remote.content));

        // The next start finds its committed backup equal to the remote copy: no question, startup goes on.
        final MainActivity next = launch();
        configure(next);
        assertNull(startupWait(next));
        assertFalse(next.backupRequested);
    }

    @Test
    public void changedRemoteCopyIsDownloadedAndTheAnswerDecidesTheSave() throws Exception
    {
        // The remote backup exists before any sync, in a folder named after the package under the
        // root. Its ETAG is md5 of "remote A", which is not the local etag, so the startup step
        // downloads it and asks.
        final String folder = store.addFolder(activity.getPackageName(), "root");
        store.addFile("slot1", folder, props("remote A"), zip("remote A"));
        final File zip = new File(activity.getFilesDir(), "feral_backup/slot1.zip");

        // Sync takes the cloud copy.
        configure(activity);
        final FeralCommonDialog first = startupWait(activity);
        assertNotNull(first);
        assertEquals(activity.getString(R.string.GenericUI_CreateOrSyncSaveProfile_Body), first.explanation);
        // The download replaced the local zip before the question appeared, so the zip comment
        // already holds the remote MD5.
        assertEquals(md5("remote A"), Utilities.Files.readZipComment(zip));
        // Button 0 is Sync: the save is extracted from the downloaded zip, and the etag file
        // records the remote MD5.
        answer(first, 0);
        assertEquals("remote A", Files.readString(save.toPath()));
        assertEquals(md5("remote A"), Files.readString(Utilities.etagFile(save).toPath()));

        // Another device changes the cloud copy; on the next start Keep leaves the save on this device.
        final LocalDriveStore.Node remote = store.named("slot1").get(0);
        remote.content = zip("remote B");
        remote.appProperties = props("remote B");
        // A new CloudSaveSync on the same activity, as on a new start. The etag file still holds
        // md5 of "remote A", so the changed ETAG brings the question back.
        configure(activity);
        final FeralCommonDialog second = startupWait(activity);
        assertNotNull(second);
        assertEquals(md5("remote B"), Utilities.Files.readZipComment(zip));
        // Keep (button 1) leaves the save as it was, even though the zip on this device already
        // holds "remote B".
        answer(second, 1);
        assertEquals("remote A", Files.readString(save.toPath()));
    }

    @Test
    public void cancelEndsTheStartupWaitAndALaterAnswerChangesNothing() throws Exception
    {
        final String folder = store.addFolder(activity.getPackageName(), "root");
        store.addFile("slot1", folder, props("remote A"), zip("remote A"));
        configure(activity);
        final FeralCommonDialog question = startupWait(activity);
        assertNotNull(question);

        // Cancel is the progress dialog's button 2: startup goes on without waiting for the answer.
        final int before = EngineCalls.named("nativeStartupComplete").size();
        activity.progressDialog.buttonViews[1].performClick();
        await(() -> EngineCalls.named("nativeStartupComplete").size() > before);
        assertFalse(activity.backupRequested);

        // The question is still open after Cancel; pressing Sync now must not touch the save.
        question.buttonViews[0].performClick();
        await(() -> question(activity) == null);
        // Waits for an empty task on the client's executor, so work that the late answer queued
        // ahead of it has had its turn before the save is read.
        activity.syncManager.client.executor.submit(() -> { }).get();
        assertEquals("local", Files.readString(save.toPath()));
    }

    // Starts the activity as Android does, with the player signed in and the Drive file scope granted.
    private static MainActivity launch()
    {
        // setup() takes the activity through create, start, resume and visible.
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit() stores the flags before the method returns, so the activity reads them at once.
        a.getPreferences().edit().putBoolean("UseGoogleSignIn", true).putBoolean("UseDriveSaveSync", true).commit();
        // Sets the saved account directly, so the Drive client sees a signed-in player with the
        // file scope and no sign-in flow runs.
        Storage.getInstance(a).savedAccount = new GoogleSignInAccount("1", "player@localhost",
                Set.of(new Scope("https://www.googleapis.com/auth/drive.file")), false);
        return a;
    }

    // A game with cloud saves configures its entries; here one save file backed up as feral_backup/slot1.zip.
    private static void configure(MainActivity a)
    {
        // Replaces any earlier CloudSaveSync, so each call starts with a single pending entry.
        a.syncManager = new CloudSaveSync(a, a);
        a.syncManager.pendingUploads.add(new CloudSaveSync.SyncEntry("feral_backup/slot1.zip", "Saves/slot1.sav",
                new CloudSaveSync.DriveFileRef("slot1", null, null)));
    }

    // Runs the startup step that waits for the sync, as the startup queue does; returns the Sync/Keep question
    // once it is shown, or null once startup has gone on without it.
    private static FeralCommonDialog startupWait(MainActivity a) throws Exception
    {
        final int before = EngineCalls.named("nativeStartupComplete").size();
        // Queues the waiting step and runs it right away, without waiting for the startup queue to
        // reach it.
        a.startupSteps.add(new ActivityRunnable(a, 0));
        a.runNextStartupStep();
        // Either outcome ends the wait: the question appears, or nativeStartupComplete is called
        // once more. In the second case question(a) returns null.
        await(() -> question(a) != null || EngineCalls.named("nativeStartupComplete").size() > before);
        return question(a);
    }

    // Presses a button of the question (0 = Sync, 1 = Keep) and waits until it has closed and startup went on.
    private void answer(FeralCommonDialog dialog, int button) throws Exception
    {
        final int before = EngineCalls.named("nativeStartupComplete").size();
        dialog.buttonViews[button].performClick();
        // Both must hold: the question has closed and one more startup completion was reported.
        // The check after it shows that answering did not ask for a backup.
        await(() -> question(activity) == null && EngineCalls.named("nativeStartupComplete").size() > before);
        assertFalse(activity.backupRequested);
    }

    // The shown dialog whose answer goes to CloudSaveSync, if any.
    private static FeralCommonDialog question(MainActivity a)
    {
        for (android.app.Fragment fragment : a.getFragmentManager().getFragments())
        {
            // Only a dialog whose listener is a CloudSaveSync counts, so other dialogs on screen,
            // such as the progress dialog, are passed over.
            if (fragment instanceof FeralCommonDialog && ((FeralCommonDialog) fragment).listener instanceof CloudSaveSync)
            {
                return (FeralCommonDialog) fragment;
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws Exception
    {
        // Gives up after 20 seconds with a failed assertion instead of hanging the run.
        final long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs whatever the worker threads posted to the main thread, such as showing
            // the question; the sleep gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Map<String, String> props(String text) throws Exception
    {
        // Makes a mutable copy, because Map.of is immutable and the map can become a node's
        // appProperties.
        return new HashMap<>(Map.of("ETAG", md5(text), "SAVE_TYPE", ""));
    }

    // A save zip as CloudSaveSync writes it: the file by name, the MD5 of its contents as the comment.
    private static byte[] zip(String text) throws Exception
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes))
        {
            out.putNextEntry(new ZipEntry("slot1.sav"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // The comment set before the stream closes is written into the zip's end record.
            out.setComment(md5(text));
        }
        return bytes.toByteArray();
    }

    private static String unzip(byte[] content) throws Exception
    {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content)))
        {
            assertEquals("slot1.sav", in.getNextEntry().getName());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String md5(String text) throws Exception
    {
        final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the number positive, and %032x pads it to 32 hex digits, so a digest that
        // starts with zero bytes still gives the full-length string.
        return String.format("%032x", new BigInteger(1, digest));
    }
}

/*
 * Drives MainActivity through its startup under Robolectric to check how the licence answer, the
 * data-file search and the downloader prompt reach the user and the engine. Each test launches an
 * activity, sometimes a subclass that only notes the restart or supplies an OBB folder. It then
 * pumps the main looper and polls the shown dialogs, because the checks answer on other threads.
 * EngineCalls records the engine calls the activity makes and is cleared before every test. A fake
 * licensing binder must be installed through LicenceHandOff before the launch, so the check that
 * startup begins reaches it.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.Button;

import com.belrebex.engine.EngineCalls;
import com.belrebex.engine.LicenceHandOff;
import com.belrebex.engine.Start;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The licence check, the data-file check and the downloader, through MainActivity's startup. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
    /**
     * The Robolectric application, used for the package name, the settings preferences and the
     * cache folder.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch or directly by a test; dataDialog and the assertions read it, so they need an
     * activity already launched.
     */
    private MainActivity activity;

    @Before
    public void clear()
    {
        // Recorded engine calls would otherwise carry over from earlier tests, and checks such as
        // isEmpty or size would see them.
        EngineCalls.clear();
    }

    private MainActivity launch()
    {
        // setup takes the activity through create, start and resume, so the startup flow begins
        // here.
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks those lifecycle steps posted to the main looper before the test goes on.
        idle();
        return this.activity;
    }

    private static void idle()
    {
        // Runs only what is already queued on the paused main looper; delayed tasks wait until the
        // clock is advanced with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The checkers answer on their own threads: waits until an alert with this title shows. */
    private static AlertDialog awaitAlert(String title) throws InterruptedException
    {
        // 500 rounds of about 10 ms each give the checker threads up to roughly five seconds to
        // answer.
        for (int i = 0; i < 500; i++)
        {
            // Each round pumps the looper first, so a dialog posted from another thread is shown
            // before the list is scanned.
            idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                // Dismissed dialogs stay in the shown list, so only an AlertDialog that is still
                // showing and whose texts include the title counts.
                if (dialog instanceof AlertDialog && dialog.isShowing() && Start.texts(dialog).contains(title))
                {
                    return (AlertDialog) dialog;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the null return is never reached; Java still needs a return statement
        // there.
        fail("no dialog " + title);
        return null;
    }

    private static String text(AlertDialog dialog, int which)
    {
        // AlertDialog.getButton gives null for a button the dialog does not have, so reading its
        // text would then throw.
        final Button button = dialog.getButton(which);
        return button.getText().toString();
    }

    /** A licensing service that answers every check with this server code and nothing signed. */
    private static Binder answering(int code)
    {
        return new Binder()
        {
            @Override
            protected boolean onTransact(int transaction, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
            {
                // Throws unless the caller wrote the licensing interface token, so only calls
                // shaped like a licence check get an answer.
                data.enforceInterface("com.android.vending.licensing.ILicensingService");
                // The long and the string ahead of the listener are read only to reach the
                // listener binder in the parcel.
                data.readLong();
                data.readString();
                final IBinder listener = data.readStrongBinder();
                final Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
                // The response code goes first, then two nulls where signed data and its signature
                // would go.
                answer.writeInt(code);
                answer.writeString(null);
                answer.writeString(null);
                // Transaction 1 on the listener, sent one-way so no reply parcel is needed; the
                // caller's check receives the given code.
                listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
                // The parcel came from Parcel.obtain, so it goes back to the pool once sent.
                answer.recycle();
                // Returning true tells the binder layer that the transaction was handled.
                return true;
            }
        };
    }

    @Test
    public void refusalStopsStartupAtTheLicenceInvalidDialog() throws Exception
    {
        // Installed before the launch so the check begun by onStartupDialog reaches this server,
        // whose answer the test expects to be a refusal.
        LicenceHandOff.installLicensingServer();
        launch().onStartupDialog(false, false, false, false, false);
        final AlertDialog dialog = awaitAlert("Licence invalid");
        assertEquals("Play Store", text(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Quit", text(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Email support", text(dialog, AlertDialog.BUTTON_NEUTRAL));
        // A refusal must stop startup before the engine is told that startup is complete.
        assertTrue(EngineCalls.named("nativeStartupComplete").isEmpty());

        // Email support reports a state to the engine and leaves the activity running, so the same
        // dialog is pressed again below.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(EngineCalls.named("nativeStartupState").contains("nativeStartupState(3, null)"));
        assertFalse(this.activity.isFinishing());
        // Play Store opens the store page for this package and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        final Intent store = shadowOf(this.activity).getNextStartedActivity();
        assertEquals("market://details?id=" + this.app.getPackageName(), store.getDataString());
        assertTrue(this.activity.isFinishing());
    }

    /** MainActivity whose restart is only noted: the real one ends the process (System.exit). */
    public static class RestartActivity extends MainActivity
    {
        /**
         * Set by restartApp so the test can see that Retry asked for a restart.
         */
        boolean restarted;

        @Override
        public void restartApp()
        {
            this.restarted = true;
        }
    }

    @Test
    public void serverErrorOrNoAnswerGivesTheValidationProblemDialog() throws Exception
    {
        // ERROR_SERVER_FAILURE is a retry answer, which a policy with no grace period refuses.
        LicenceHandOff.installService(answering(4));
        // The subclass keeps Retry from ending the test process.
        this.activity = Robolectric.buildActivity(RestartActivity.class).setup().get();
        this.activity.onStartupDialog(false, false, false, false, false);
        final AlertDialog dialog = awaitAlert("Licence validation problem");
        assertEquals("Retry", text(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Email support", text(dialog, AlertDialog.BUTTON_NEUTRAL));
        // Retry only notes a restart here, so the same dialog is still there for its negative
        // button next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((RestartActivity) this.activity).restarted);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(this.activity.isFinishing());

        // A service that never answers: after 10 s the check counts as a connection error.
        LicenceHandOff.installService(new Binder());
        // A plain MainActivity replaces the RestartActivity; the binder that never replies leaves
        // the check waiting for its time limit.
        launch().onStartupDialog(false, false, false, false, false);
        idle();
        // Advances the looper clock past the 10-second limit so the delayed timeout task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(awaitAlert("Licence validation problem"));
        // The timeout reports this exact state code to the engine, and startup still never
        // completes.
        assertTrue(EngineCalls.named("nativeStartupState").contains("nativeStartupState(4874, null)"));
        assertTrue(EngineCalls.named("nativeStartupComplete").isEmpty());
    }

    @Test
    public void aCachedLicenceLetsStartupGoOnWhileTheCheckStillRuns() throws Exception
    {
        // A stored LICENSED response that is still valid allows at once; the server is asked all the same.
        final String deviceId = Settings.Secure.getString(this.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Built from the app's settings preferences file, FeralGameActivity.encodedBytes, the
        // package name and this device's ANDROID_ID.
        final p3.h_2 cache = new p3.h_2(this.app.getSharedPreferences("com.belrebex.settings", Context.MODE_PRIVATE),
                new p3.a_2(FeralGameActivity.encodedBytes, this.app.getPackageName(), deviceId));
        cache.c("a26", "21047");
        // A time one hour ahead: 3600000 ms is 60 minutes added to the current time.
        cache.c("a27", Long.toString(System.currentTimeMillis() + 3600000L));
        cache.a();
        // The server is still asked, and this one refuses, so the invalid dialog still appears.
        LicenceHandOff.installLicensingServer();
        launch().onStartupDialog(false, false, false, false, false);
        awaitAlert("Licence invalid");
        // Yet startup has already completed once, before the refusal came back.
        assertEquals(1, EngineCalls.named("nativeStartupComplete").size());
    }

    private FeralCommonDialog dataDialog()
    {
        // Pumps the looper so a dialog fragment that was just committed can be found by its tag.
        idle();
        // Null when no dialog with id 0 is showing, so a caller then fails when it reads
        // messageView.
        return (FeralCommonDialog) this.activity.getFragmentManager().findFragmentByTag("FeralCommonDialog0");
    }

    /** MainActivity on a device whose shared storage has an OBB folder (Robolectric's has none). */
    public static class ObbActivity extends MainActivity
    {
        @Override
        public File getObbDir()
        {
            // An obb folder under the app's files folder, created on every call so the test can
            // write into it.
            final File dir = new File(getFilesDir(), "obb");
            dir.mkdirs();
            return dir;
        }
    }

    @Test
    public void dataFileIsFoundInTheAssetsOrTheObbFolderElseThePromptsShow() throws Exception
    {
        // Missing: the data-access prompt, whose Grant asks for storage and then starts the downloader.
        this.activity = Robolectric.buildActivity(ObbActivity.class).setup().get();
        // With no data file anywhere, the check fails at launch and the data-access prompt is the
        // one showing.
        assertFalse(this.activity.isDataFilesVerified());
        assertEquals("Medieval II needs access to storage to download its data file.", dataDialog().messageView.getText().toString());

        // Present but unreadable (a link to nothing): the read-permission prompt.
        final File obbDir = this.activity.getObbDir();
        final File core = new File(obbDir, "medieval2_core.obb");
        // The link points at a file that does not exist, so the data file is present by name but
        // cannot be read.
        Files.createSymbolicLink(core.toPath(), new File(obbDir, "gone").toPath());
        assertFalse(this.activity.googlePlay.checkObbFiles());
        assertEquals("Medieval II needs permission to read its data file.", dataDialog().messageView.getText().toString());

        // In the OBB folder, under the _core name or the expansion-file name.
        assertTrue(core.delete());
        // A single readable byte is enough for the check to pass.
        Files.write(core.toPath(), new byte[] { 1 });
        assertTrue(this.activity.googlePlay.checkObbFiles());
        assertTrue(this.activity.isDataFilesVerified());
        assertTrue(core.delete());
        // The expansion-file name is main, then version 1, then the package name.
        final File expansion = new File(obbDir, "main.1." + this.app.getPackageName() + ".obb");
        Files.write(expansion.toPath(), new byte[] { 1 });
        assertTrue(this.activity.googlePlay.checkObbFiles());

        // Packed in the assets, with nothing in the OBB folder.
        assertTrue(expansion.delete());
        // Nothing is in the OBB folder and nothing is in the assets yet, so the check fails again.
        assertFalse(this.activity.googlePlay.checkObbFiles());
        final File apk = new File(this.app.getCacheDir(), "data.apk");
        // A zip that holds assets/medieval2.obb, laid out like an APK's asset tree.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
        {
            zip.putNextEntry(new ZipEntry("assets/medieval2.obb"));
            zip.write(1);
            zip.closeEntry();
        }
        // addAssetPath is reached by reflection to add the zip to the activity's assets, so
        // medieval2.obb becomes an asset.
        ReflectionHelpers.callInstanceMethod(this.activity.getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        assertTrue(this.activity.googlePlay.checkObbFiles());
        assertTrue(this.activity.isDataFilesVerified());
    }

    @Test
    public void downloaderRefusedShowsNoInternetAndContinueChecksAgain() throws Exception
    {
        LicenceHandOff.installLicensingServer();
        launch();
        // Storage write is granted after the launch, so Grant on the prompt can go straight on to
        // the downloader.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final FeralCommonDialog prompt = dataDialog();
        // buttonViews is zero-based, so index 0 is the prompt's first button, Grant.
        prompt.buttonViews[0].performClick();
        final AlertDialog first = awaitAlert("No Internet connection");
        assertEquals("Continue", text(first, AlertDialog.BUTTON_POSITIVE));
        // Continue dismisses this alert and checks again; with still no connection, a new alert of
        // the same title appears.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(first.isShowing());
        assertTrue(awaitAlert("No Internet connection") != first);
        // No download URL is ever passed to the engine, and the data files stay unverified.
        assertTrue(EngineCalls.named("nativeDownloadURL").isEmpty());
        assertFalse(this.activity.isDataFilesVerified());
    }
}

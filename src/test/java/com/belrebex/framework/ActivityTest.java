/*
 * Drives MainActivity under Robolectric and checks, through the call names and arguments that
 * EngineCalls records, what each of the activity's jobs hands to the engine. Every test starts
 * from a freshly set-up activity with the recorded calls cleared. Much of the activity's work is
 * posted to the main looper or finishes on other threads, so assertions come only after idle or
 * settle has run the looper. Dialog tests find buttons by their visible text with find and click,
 * and network and download tests change system state through shadows or a local HTTP server before
 * reading the result back.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrebex.engine.EngineCalls;
import com.belrebex.medieval2_android.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/** The activity's jobs, run through MainActivity with the engine stand-in recording what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest
{
    /**
     * The controller is kept next to the activity so that tests can drive pause, stop, restart,
     * resume and focus changes on this same instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch()
    {
        // Clearing comes before setup, so calls made while the activity is created and resumed,
        // such as the first intent data and the audio focus change, are the first entries a test
        // reads.
        EngineCalls.clear();
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
        idle();
    }

    private static void idle()
    {
        // The main looper is paused under Robolectric, so this moves its clock forward 500 ms and
        // runs every task that falls due, including tasks posted with a delay inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds; dialog results arrive through a worker thread. */
    private static void settle(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // There are at most 250 rounds, each with 500 ms of looper time and a 20 ms real sleep,
        // which is about 5 s of real waiting in which other threads can post back. The assert
        // after the loop fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String locale(MainActivity activity)
    {
        // The first locale of the resource configuration is the one the activity applied, printed
        // as language_COUNTRY, for example de_DE.
        return activity.getResources().getConfiguration().getLocales().get(0).toString();
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void localeIsTheChosenOneElseTheSystemsClosestElseEnglish()
    {
        // de_AT is not offered, so the offered entry of the same language is used.
        assertEquals("de_DE", locale(this.activity));
        // New qualifiers affect only activities built afterwards, so a fresh activity is built to
        // see ja_JP. No offered entry shares its language, so it falls back to en_EN.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        assertEquals("en_EN", locale(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // The choice is made on the first activity but read by a newly built one, so it outlives
        // the activity that made it and wins over the ja_JP system locale.
        this.activity.setCurrentLocale("fr_FR");
        assertEquals("fr_FR", locale(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void launchAndLifecycleReachTheEngine()
    {
        // A launch without VIEW data still passes intent data to the engine exactly once, as null.
        assertEquals(List.of("nativeSetIntentData(null)"), EngineCalls.named("nativeSetIntentData"));
        final NotificationManager manager = this.activity.getSystemService(NotificationManager.class);
        // All three channels must exist right after setup, because notifications and downloads
        // post to them by these ids.
        for (String channel : new String[] { "general", "downloads", "push" })
        {
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        // UI_HIDDEN must not count as low memory. RUNNING_LOW must produce exactly one
        // nativeLowMemory call.
        this.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(EngineCalls.named("nativeLowMemory").isEmpty());
        this.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, EngineCalls.named("nativeLowMemory").size());
        // The data URI of a new intent reaches the engine as its string form.
        this.activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("medieval2://campaign")));
        assertTrue(EngineCalls.named("nativeSetIntentData").contains("nativeSetIntentData(medieval2://campaign)"));

        this.activity.setRenderUnderNotch(false);
        idle();
        // Cutout mode 0 is the platform's default layout mode.
        assertEquals(0, this.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The preference is written directly instead of through the setter. Giving the window
        // focus then shows that a focus change rereads the stored value and applies mode 1, short
        // edges.
        this.activity.getPreferences().edit().putBoolean("RenderUnderNotch", true).apply();
        this.controller.windowFocusChanged(true);
        idle();
        assertEquals(1, this.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // One insets dispatch reaches both the cutout watcher and the bar listener it passes them on to.
        EngineCalls.clear();
        // This is a 40 px top inset with one bounding rectangle on the top edge, and it must
        // produce exactly one nativeSetCutouts call.
        final android.view.DisplayCutout cutout = new android.view.DisplayCutout(android.graphics.Insets.of(0, 40, 0, 0),
                null, new android.graphics.Rect(100, 0, 200, 40), null, null);
        this.activity.getWindow().getDecorView().dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                .setDisplayCutout(cutout).setVisible(android.view.WindowInsets.Type.systemBars(), true).build());
        idle();
        // Visible system bars reach the engine as the argument 1, and they are reported only once
        // for the single dispatch.
        assertEquals(List.of("nativeSystemUiVisibilityChange(1)"), EngineCalls.named("nativeSystemUiVisibilityChange"));
        assertEquals(1, EngineCalls.named("nativeSetCutouts").size());
    }

    @Test
    public void startupRunsItsStepsInOrderAndReportsTheEnd()
    {
        final List<String> order = new ArrayList<>();
        // Each plain step has to call runNextStartupStep itself; without that call, the queue
        // would stop after it.
        this.activity.startupSteps.add((Runnable) () ->
        {
            order.add("first");
            this.activity.runNextStartupStep();
        });
        this.activity.startupSteps.add((Runnable) () ->
        {
            order.add("second");
            this.activity.runNextStartupStep();
        });
        // The runnable built with 1 is queued last, after the two plain steps, and the test
        // expects exactly one completion report after it.
        this.activity.startupSteps.add(new GameActivityRunnable(this.activity, 1));
        this.activity.runNextStartupStep();
        idle();
        assertEquals(List.of("first", "second"), order);
        final List<String> complete = EngineCalls.named("nativeStartupComplete");
        assertEquals(1, complete.size());
        // Only the start of the report is checked: it must begin with 2 and false, and the
        // remaining argument is left open.
        assertTrue(complete.get(0), complete.get(0).startsWith("nativeStartupComplete(2, false, "));
    }

    @Test
    public void aFailingStepOrAnEmptyQueueReportsMinusOne()
    {
        // The step throws instead of advancing. The queue must catch the failure and report -1
        // rather than stall with no report.
        this.activity.startupSteps.add((Runnable) () ->
        {
            throw new IllegalStateException("step failed");
        });
        this.activity.runNextStartupStep();
        idle();
        assertTrue(EngineCalls.named("nativeStartupComplete").get(0).startsWith("nativeStartupComplete(-1, "));
        // The queue is now empty. Running it again reports a second time with no idle in between,
        // so the report for an empty queue is made at once.
        this.activity.runNextStartupStep();
        assertEquals(2, EngineCalls.named("nativeStartupComplete").size());
    }

    @Test
    public void completionWhileStoppedIsReportedAtTheNextStart()
    {
        // While the activity is stopped, completion is held back. The restart, which runs
        // onRestart and onStart, then delivers it exactly once and sets startupComplete.
        this.controller.pause().stop();
        this.activity.notifyStartupComplete();
        assertTrue(EngineCalls.named("nativeStartupComplete").isEmpty());
        this.controller.restart();
        assertEquals(1, EngineCalls.named("nativeStartupComplete").size());
        assertTrue(this.activity.startupComplete);
    }

    @Test
    public void clearUserDataAsksFirstAndDeletesTheFoldersOnlyOnContinue() throws Exception
    {
        // There are two folders under the internal files dir and one under the external files dir.
        // Each gets a save subfolder, so clearing must remove folders that are not empty.
        final File[] folders = { new File(this.activity.getFilesDir(), "feral_backup"), new File(this.activity.getFilesDir(), "feral_drive"),
                this.activity.getExternalFilesDir("feral_app_support") };
        for (File folder : folders)
        {
            assertTrue(new File(folder, "save").mkdirs());
        }
        // A request only queues the prompt and returns its id. Asking again before the prompt is
        // shown returns the same id, so repeated requests share one prompt.
        final int cancelled = this.activity.requestClearUserDataFolder();
        assertEquals(cancelled, this.activity.requestClearUserDataFolder());
        // After this runnable, built with 0, has run and the looper has idled, the queued prompt
        // is on screen.
        new GameActivityRunnable(this.activity, 0).run();
        idle();
        // The prompt is a finished sentence: a "#{game_name}" placeholder left in it would not match.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "All saved games and settings on this device will be deleted. Continue?"));
        click("Cancel");
        // Cancel reports 0 for the first id and leaves all three folders in place.
        settle(() -> EngineCalls.named("nativeDialogCompleteCustom").size() == 1);
        assertTrue(folders[0].exists() && folders[1].exists() && folders[2].exists());

        // A request made after the first prompt finished gets a new id. Continue then reports 1
        // for it and removes all three folders.
        final int confirmed = this.activity.requestClearUserDataFolder();
        new GameActivityRunnable(this.activity, 0).run();
        idle();
        click("Continue");
        settle(() -> EngineCalls.named("nativeDialogCompleteCustom").size() == 2);
        assertFalse(folders[0].exists() || folders[1].exists() || folders[2].exists());
        assertEquals(List.of("nativeDialogCompleteCustom(" + cancelled + ", 0)", "nativeDialogCompleteCustom(" + confirmed + ", 1)"),
                EngineCalls.named("nativeDialogCompleteCustom"));
    }

    /** Clicks the view showing the text in the latest dialog. */
    private static void click(String text)
    {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        final View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    /**
     * Searches depth-first from the given view and returns the first TextView whose text equals
     * the string exactly, or null if none does. The loop condition also performs the ViewGroup
     * check, so a leaf view ends its branch at once.
     */
    private static View find(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            final View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void inputDevicesReachTheEngineUntilTouchControlsAreForced()
    {
        final InputManager inputManager = this.activity.getSystemService(InputManager.class);
        // The devices are added to the shadow input manager before the detector is told their ids
        // 7 and 8, so the detector can look them up when the add is reported.
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(7).setName("mouse").setSources(InputDevice.SOURCE_MOUSE).build());
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(8).setName("keyboard").setSources(InputDevice.SOURCE_KEYBOARD)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
        this.activity.inputDetector.onInputDeviceAdded(7);
        this.activity.inputDetector.onInputDeviceAdded(8);
        idle();
        assertEquals(1, EngineCalls.named("nativeOnMouseConnected").size());
        assertEquals(1, EngineCalls.named("nativeOnKeyboardConnected").size());
        assertTrue(this.activity.inputDetector.isMouseConnected());

        // Forcing touch controls reports each connected device as disconnected once and clears the
        // mouse state, even though both devices are still attached.
        this.activity.forceTouchControls(true);
        idle();
        assertEquals(1, EngineCalls.named("nativeOnMouseDisconnected").size());
        assertEquals(1, EngineCalls.named("nativeOnKeyboardDisconnected").size());
        assertFalse(this.activity.inputDetector.isMouseConnected());
    }

    @Test
    public void audioFocusAndHeadsetsReachTheEngine()
    {
        // Audio focus is gained during setup, so the first recorded focus change is true.
        assertEquals("nativeAudiofocusChanges(true)", EngineCalls.named("nativeAudiofocusChanges").get(0));
        // A wired headset plugged in with state 1 is reported as (true, true). A Bluetooth ACL
        // disconnect afterwards is reported as (false, false).
        this.activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle();
        this.activity.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        idle();
        assertEquals(List.of("nativeExternalAudioChanges(true, true)", "nativeExternalAudioChanges(false, false)"),
                EngineCalls.named("nativeExternalAudioChanges"));

        // While paused the receiver is off; onResume registers it again.
        this.controller.pause();
        // The broadcast sent while paused adds no call; the count stays at 2.
        this.activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle();
        assertEquals(2, EngineCalls.named("nativeExternalAudioChanges").size());
        this.controller.resume();
        this.activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle();
        assertEquals(3, EngineCalls.named("nativeExternalAudioChanges").size());
    }

    @Test
    public void networkTypeFollowsTheTransports()
    {
        final ConnectivityManager connectivity = this.activity.getSystemService(ConnectivityManager.class);
        // Each row gives the transports of the active network, and INTERNET is always added. The
        // expected values show VPN with ethernet rated like Wi-Fi at 2, VPN alone like cellular at
        // 1, and no transport at 0.
        final int[][] cases = { { NetworkCapabilities.TRANSPORT_WIFI }, { NetworkCapabilities.TRANSPORT_CELLULAR },
                { NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_ETHERNET }, { NetworkCapabilities.TRANSPORT_VPN }, {} };
        final int[] expected = { 2, 1, 2, 1, 0 };
        for (int i = 0; i < cases.length; i++)
        {
            final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            for (int transport : cases[i])
            {
                shadowOf(capabilities).addTransportType(transport);
            }
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Each round replaces the capabilities of the active network, so getNetworkType sees
            // only the current row.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            assertEquals("case " + i, expected[i], this.activity.getNetworkType());
        }
        // These two checks read the last row, which has INTERNET and no other capability, so
        // NOT_METERED is absent.
        assertTrue(this.activity.hasNetworkCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        assertFalse(this.activity.hasNetworkCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
    }

    @Test
    public void batteryStatusFollowsTheBroadcasts()
    {
        // Power save mode is read from the power manager and not from the battery broadcast, so it
        // is set on the shadow.
        shadowOf(this.activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        final Context app = this.activity.getApplicationContext();
        // The status FULL counts as charging, and level and scale pass through unchanged as 45 of
        // 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        FeralGameActivity.BatteryStatus status = this.activity.getBatteryStatus();
        assertTrue(status.mIsCharging && status.mLowPowerMode);
        assertEquals(45, status.mLevel);
        assertEquals(100, status.mMax);
        // The second sticky broadcast replaces the first. After idling, the DISCHARGING status and
        // level 44 are what getBatteryStatus returns.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 44).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        status = this.activity.getBatteryStatus();
        assertFalse(status.mIsCharging);
        assertEquals(44, status.mLevel);
    }

    @Test
    public void emailZipsTheAttachmentsBehindAContentUriAndShareWaitsForItsResult() throws Exception
    {
        // The provider is registered under the same authority that the attachment URIs use, so the
        // query below reaches it.
        Robolectric.setupContentProvider(SharedFileProvider.class, "com.belrebex.medieval2_android.FileProvider");
        final File log = new File(this.activity.getFilesDir(), "game.log");
        Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        this.activity.doEmailIntent("support@example.com", "Report", "Body", new String[] { log.getPath() });
        // A second email request made while the first is still open starts no activity, as the
        // null check on the next started activity shows.
        this.activity.doEmailIntent("support@example.com", "Again", null, null);
        final org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(this.activity).getNextStartedActivityForResult();
        assertNull(shadowOf(this.activity).getNextStartedActivityForResult());
        // Request code 1003 is the one onActivityResult must receive for email completion to be
        // reported.
        assertEquals(1003, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // The intent keeps ACTION_SEND so that it can carry an attachment, and its selector is a
        // mailto URI.
        assertEquals("mailto:", sent.intent.getSelector().getDataString());
        final Uri attachment = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attachment.toString(), attachment.toString().startsWith("content://com.belrebex.medieval2_android.FileProvider/email_attachments/email_attachments_"));
        // The cursor shows the provider serving the zip under its own file name. The zip, read
        // from shared dir 0, holds the log under its base name and not its full path.
        try (android.database.Cursor cursor = this.activity.getContentResolver().query(attachment, null, null, null, null);
             ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(new File(SharedFileProvider.getSharedDir(this.activity, 0), attachment.getLastPathSegment()))))
        {
            assertTrue(cursor.moveToFirst());
            assertEquals(attachment.getLastPathSegment(), cursor.getString(cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals("game.log", zip.getNextEntry().getName());
        }
        // Even result code 0 reports completion exactly once.
        this.activity.onActivityResult(1003, 0, null);
        assertEquals(1, EngineCalls.named("nativeSendEmailComplete").size());

        this.activity.doShareTextIntent("Victory!");
        // As with email, a second share while the first is open starts nothing. Only after the
        // result for 1004 has arrived does the next content share start.
        this.activity.doShareContentIntent("image/png", null, new byte[] { 1, 2 });
        final org.robolectric.shadows.ShadowActivity.IntentForResult shared = shadowOf(this.activity).getNextStartedActivityForResult();
        assertNull(shadowOf(this.activity).getNextStartedActivityForResult());
        assertEquals(1004, shared.requestCode);
        assertEquals("Victory!", ((Intent) shared.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        this.activity.onActivityResult(1004, 0, null);
        this.activity.doShareContentIntent("image/png", null, new byte[] { 1, 2 });
        final Intent content = shadowOf(this.activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The bytes are written to a sharing_content_ file under shared_contents and handed out
        // through the provider.
        assertTrue(content.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("/shared_contents/sharing_content_"));
        assertEquals(1, EngineCalls.named("nativeShareContentComplate").size());
    }

    @Test
    public void reviewIsAskedForOnceAndOpensTheStorePage() throws Exception
    {
        // The first request returns true and shows a prompt. Yes stores HasReviewed and opens the
        // store page, and once HasReviewed is set a further request returns false.
        assertTrue(this.activity.onRequestPlaystoreReview());
        idle();
        click("Yes");
        settle(() -> this.activity.getPreferences().getBoolean("HasReviewed", false));
        settle(() -> shadowOf(this.activity).peekNextStartedActivity() != null);
        final Intent store = shadowOf(this.activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.belrebex.medieval2_android", store.getDataString());
        assertFalse(this.activity.onRequestPlaystoreReview());
    }

    @Test
    public void vibrationLevelsCompareTheRequestAndPatternsBoostOnlyThePlayedChunk()
    {
        final android.os.Vibrator vibrator = this.activity.getSystemService(android.os.Vibrator.class);
        // The level task vibrates only when amplitude control is reported and not forced off.
        // Forcing is set back to true at the end, so later tests do not inherit the false setting.
        shadowOf(vibrator).setHasAmplitudeControl(true);
        FeralVibration.setForceNoAmplitude(false);
        final FeralVibration.AmplitudeTask level = new FeralVibration.AmplitudeTask(vibrator, null);
        level.pendingLevel = 48;
        level.run();
        assertTrue(shadowOf(vibrator).isVibrating());
        // 48 plays as 24; a later request of 24 (at or below 32) must still stop it.
        level.pendingLevel = 24;
        level.run();
        assertFalse(shadowOf(vibrator).isVibrating());

        // The pattern has vibrationPeriod + 10 steps, each of amplitude 100 and 5 ms. Running
        // plays one period and keeps the last 10 steps in amplitudes, and these still read 100, so
        // only the played chunk is boosted.
        final int[] amplitudes = new int[FeralVibration.vibrationPeriod + 10];
        java.util.Arrays.fill(amplitudes, 100);
        final long[] durations = new long[amplitudes.length];
        java.util.Arrays.fill(durations, 5L);
        final FeralVibration.WaveformTask pattern = new FeralVibration.WaveformTask(vibrator, null, amplitudes, durations);
        pattern.run();
        assertEquals(10, pattern.amplitudes.length);
        assertEquals(100, pattern.amplitudes[0]);
        FeralVibration.setForceNoAmplitude(true);
    }

    @Test
    public void notificationGoesToTheGeneralChannel()
    {
        // Id 5 is how the shadow finds the notification afterwards. The body is carried as big
        // text, which lets it expand.
        this.activity.sendNotification("Turn ended", "Your armies await orders.", 5);
        final Notification notification = shadowOf(this.activity.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("general", notification.getChannelId());
        assertEquals("Turn ended", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your armies await orders.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void downloadAsksAgainOnlyForAChangedFile() throws Exception
    {
        // Records each request's If-None-Match header, with "null" when it is absent, so the test
        // can tell which requests were conditional.
        final List<String> conditions = new ArrayList<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news.json", exchange ->
        {
            final String condition = exchange.getRequestHeaders().getFirst("If-None-Match");
            conditions.add(String.valueOf(condition));
            final byte[] body = "{\"news\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            if (conditions.size() == 3)
            {
                // The third answer ignores the condition and breaks off after a few bytes.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, 4);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("connection lost");
            }
            // A matching ETag gets 304 with no body, and any other request gets the full body.
            if ("\"v1\"".equals(condition))
            {
                exchange.sendResponseHeaders(304, -1);
            }
            else
            {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        try
        {
            final File target = new File(this.activity.getFilesDir(), "news.json");
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/news.json";
            this.activity.downloadFile(url, target.getPath());
            // The ETag file appears only once the download has finished, so its existence marks
            // the first download as done, and it holds the quoted ETag.
            settle(() -> Utilities.etagFile(target).exists());
            assertEquals("{\"news\":1}", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
            assertEquals("\"v1\"", Utilities.Files.readFileToString(Utilities.etagFile(target)));
            // The local file is overwritten so the test can show that a 304 answer leaves the file
            // untouched instead of downloading it again.
            try (FileOutputStream out = new FileOutputStream(target))
            {
                out.write("kept".getBytes(StandardCharsets.UTF_8));
            }
            this.activity.downloadFile(url, target.getPath());
            settle(() -> conditions.size() == 2);
            // This short real wait lets the background download finish handling the answer before
            // the file is read.
            Thread.sleep(500);
            assertEquals(List.of("null", "\"v1\""), conditions);
            assertEquals("kept", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

            // A cut copy must not keep the old ETag, or every later request is answered 304 and
            // the cut file stays.
            this.activity.downloadFile(url, target.getPath());
            this.activity.downloadFile(url, target.getPath());
            settle(() -> conditions.size() == 4);
            Thread.sleep(500);
            assertEquals(List.of("null", "\"v1\"", "\"v1\"", "null"), conditions);
            assertEquals("{\"news\":1}", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        }
        finally
        {
            // Stopping with 0 closes the server at once, even when an assert above failed.
            server.stop(0);
        }
    }

    @Test
    public void offscreenWebViewLoadsResizesAndBridgesToTheEngine()
    {
        // The view is created by a posted task, so the field is set only after idling.
        this.activity.startOffscreenWebView();
        idle();
        final FeralOffscreenWebView webView = this.activity.offscreenWebView;
        assertNotNull(webView);
        this.activity.loadOffscreenURL("file:///android_asset/ui/index.html");
        this.activity.resizeOffscreenWebView(320, 200);
        idle();
        assertEquals("file:///android_asset/ui/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(320, webView.width);
        assertEquals(200, webView.height);
        // Pages reach the bridge under the name feral. registerProperty returns null and forwards
        // its three arguments to the engine in the same order.
        final FeralOffscreenWebView.WebViewInterface bridge = (FeralOffscreenWebView.WebViewInterface) shadowOf(webView).getJavascriptInterface("feral");
        assertNull(bridge.registerProperty("ui", "scale", "float"));
        assertEquals(List.of("nativeRegisterProperty(ui, scale, float)"), EngineCalls.named("nativeRegisterProperty"));
        // Destroying is posted as well, so the field is read as null only after idling.
        this.activity.destroyOffscreenWebView();
        idle();
        assertNull(this.activity.offscreenWebView);
    }
}

/*
 * Hosts a native game engine inside an Android NativeActivity and connects it to the platform:
 * locale choice before the context attaches, window and notification setup, device listeners tied
 * to the lifecycle, dialogs, email and share intents, battery and network queries, Google sign-in,
 * Drive sync and billing. Most @Keep methods are entry points the native side calls; they pass UI
 * work to runOnUiThread, or to runWhenResumed, which holds work in pendingActions until onResume
 * replays it in order. Startup is a queue of Runnables in startupSteps that onStartupDialog fills;
 * runNextStartupStep pops one step at a time, or reports status -1 to native code once the queue
 * is empty. The started, startupComplete and startupDeferred flags decide whether completion is
 * reported at once or held until onStart. Results go back to the engine through the static native
 * methods, and dialog completions hold dialogLock while they do.
 */
package com.belrebex.framework;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.NativeActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.drive.DriveStorage;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogBuilder;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralOverlay;
import com.belrebex.framework.fragments.LayoutDialogFragment;
import com.belrebex.framework.fragments.LoadingScreenDialogFragment;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;
import com.belrebex.framework.fragments.NotchCalibrationDialog;
import com.belrebex.framework.fragments.SettingsOverlayFragment;
import com.belrebex.framework.fragments.TextInputDialog;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.medieval2_android.MainActivity;
import com.belrebex.medieval2_android.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public abstract class FeralGameActivity extends NativeActivity implements TextInputDialog.TextInputCallback, FeralGooglePlayServices.ActivityRef, CloudSaveSync.SyncListener2, FeralOverlay.OverlayHost, TextInputDialogFragment.TextInputCallback, FeralCommonDialog.DialogResultListener, LayoutDialogFragment.DialogActionHandler, FeralAudioDeviceDetector.AudioDeviceListener, FeralInputDeviceDetector.InputDeviceListener, FeralInputDeviceDetector.InputConnectionListener, NotchCalibrationDialog.NotchCalibrationHost
{
    public static final byte[] encodedBytes = new byte[20];
    /**
     * One shared monitor for native dialog completions, dialog focus counting and the startup
     * listener's one-shot advance, so none of these interleave across threads.
     */
    public static final Object dialogLock = new Object();
    /**
     * Last icon passed to setCursorIcon, kept with cursorBounds so onMouseConnected can apply it
     * again to a newly connected mouse; both stay null until an icon is set.
     */
    public Bitmap cursorBitmap;
    public Rect cursorBounds;
    public FeralAudioDeviceDetector audioDetector;
    public FeralOffscreenWebView offscreenWebView;
    public FeralCloudDrive cloudDrive;
    public Intent emailIntent;
    public Intent shareIntent;
    public FeralGooglePlayServices googlePlay;
    public boolean hasHardNavigationBar;
    public boolean isMachineTablet;
    public FeralOverlay overlay;
    /**
     * True from onCreate or onStart until onStop; notifyStartupComplete reports completion only
     * while this is true and otherwise defers it.
     */
    public boolean started;
    public boolean resumed;
    /**
     * Set when startup finished while the activity was stopped; runNextStartupStep does nothing
     * while it is set, and onStart clears it and reports completion.
     */
    public boolean startupDeferred;
    public boolean startupComplete;
    public StartupStepListener startupListener;
    public CloudSaveSync syncManager;
    public LoadingScreenDialogFragment loadingScreen;
    /**
     * Read and cleared in onBackupDone; volatile so a write made on one thread is seen by a read
     * on another.
     */
    public volatile boolean backupRequested;
    /**
     * Id of the pending clear-data dialog, or 0 when none; requestClearUserDataFolder issues it
     * and clearUserDataFolder resets it to 0.
     */
    public int clearUserDataRequest;
    public boolean driveSyncAtStartup;
    /**
     * Set by tryFinishSignIn while it waits for sign-in to finish; onPlayServicesStatus and the
     * 1002 activity result call tryFinishSignIn again once signInDone becomes true.
     */
    public boolean driveSyncPending;
    public boolean signInAttempted;
    public boolean signInDone;
    public boolean playSignInPending;
    public boolean lowPowerMode;
    /**
     * Number of dialogs that hold focus; native code hears only about the moves from 0 to 1 and
     * from 1 to 0.
     */
    public int dialogFocusCount;
    public LocaleList textInputLocales;
    public FeralGoogleBillingServices billing;
    /**
     * Id handed to startDownload, stored before the native download begins.
     */
    public int downloadId;
    public FeralCipher cipher;
    public FeralCommonDialog progressDialog;
    public int pendingVisibility;
    /**
     * The text input dialog now on screen, or null; showTextInputDialog replaces any earlier one,
     * and the done and closed callbacks clear it after reporting.
     */
    public DialogBuilder textInputRequest;
    public BroadcastReceiver batteryReceiver;
    public BroadcastReceiver powerSaveReceiver;
    public Intent batteryIntent;
    public Intent powerIntent;
    public FeralVibration vibration;
    public VibrationManager inputRouter;
    public LicenseChecker serviceBinding;
    public CommonDialogFragment commonDialogFragment;
    /**
     * FIFO of DeferredAction entries queued by runWhenResumed while the activity is not resumed;
     * onResume empties it.
     */
    public ArrayDeque pendingActions;
    /**
     * Startup steps as Runnables, run in insertion order; runNextStartupStep removes the head each
     * time it is called.
     */
    public final LinkedList startupSteps = new LinkedList();
    /**
     * Callbacks keyed by request code; onActivityResult uses them only for codes its switch does
     * not handle itself.
     */
    public final HashMap resultCallbacks = new HashMap();
    public ArrayList notificationChannels = new ArrayList();
    public boolean cursorClamped = false;
    /**
     * 1 means createCursor returns the icon unscaled; any other value scales it on API 30 and
     * above.
     */
    public float cursorIconScale = 1f;

    public FeralInputDeviceDetector inputDetector;
    // The mouse cursor overlay, created by ActivityRunnable(4) once a mouse is connected.
    public MouseCaptureDialogFragment webViewHolder;
    // Runs when the data-file read permission is already held: the data file is checked again.
    public final ReadStorageCallback readStorageCallback = () -> this.googlePlay.isObbReady();

    /**
     * Single no-argument hook run when a permission is already granted.
     */
    public interface ReadStorageCallback
    {
        void onGranted();
    }

    // -------------------------------------------------------------------------
    // Inner class: StartupStepListener
    //
    // Advances the startup pipeline once the check succeeds and shows a
    // dialog when it fails.
    // -------------------------------------------------------------------------
    public final class StartupStepListener implements p3.d_2
    {
        // Guard flag: prevents c() from firing more than once.
        public boolean finished = false;
        public final FeralGameActivity activity = FeralGameActivity.this;

        /**
         * Maps reason 3 to code 8119 and every other reason to 2584, then shows the matching
         * dialog through b; nothing happens once the activity is finishing.
         */
        @Override
        public final void a(int reason)
        {
            if (FeralGameActivity.this.isFinishing()) return;
            // Trace: a(3) calls b(8119), which picks variant 1; a(0) calls b(2584), which picks
            // variant 0.
            b(reason == 3 ? 8119 : 2584);
        }

        /** Show the dialog matching the given code. */
        @Override
        public final void b(int reason)
        {
            if (FeralGameActivity.this.isFinishing()) return;
            // Only code 2584 picks variant 0; every other code, 8119 included, gets variant 1.
            // runOnUiThread runs the dialog at once when already on the UI thread and posts it
            // otherwise.
            Runnable dialogRunnable;
            if (reason == 2584)
            {
                dialogRunnable = new LicenseDialogRunnable(this, 0);
            }
            else
            {
                dialogRunnable = new LicenseDialogRunnable(this, 1);
            }
            FeralGameActivity.this.runOnUiThread(dialogRunnable);
        }

        /**
         * Synchronised + idempotent: only the first call advances to the next step.
         */
        @Override
        public final void c()
        {
            // The finished check and set happen under dialogLock, so two calls racing from
            // different threads advance the startup queue only once.
            synchronized (FeralGameActivity.dialogLock)
            {
                if (!FeralGameActivity.this.isFinishing() && !this.finished)
                {
                    this.finished = true;
                    FeralGameActivity.this.runNextStartupStep();
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Inner class: ResultCallback
    //
    // Callback invoked when an Activity result is returned for a specific
    // request code.
    // -------------------------------------------------------------------------
    public interface ResultCallback
    {
        void onResult();
    }

    @Keep
    public static class BatteryStatus
    {
        @KeepName
        public boolean mIsCharging;
        @KeepName
        public int mLevel;
        @KeepName
        public int mMax;
        @KeepName
        public boolean mLowPowerMode;

        public BatteryStatus(boolean charging, int level, int max, boolean lowPower)
        {
            this.mIsCharging = charging;
            this.mLevel = level;
            this.mMax = max;
            this.mLowPowerMode = lowPower;
        }
    }

    // -------------------------------------------------------------------------
    // Inner class: DeferredAction
    //
    // Wraps a Runnable that was queued before the activity was fully resumed.
    // Replayed in onResume().
    // -------------------------------------------------------------------------
    public static final class DeferredAction
    {
        public final Runnable action;
        public final boolean onUiThread;

        public DeferredAction(boolean onUiThread, Runnable action)
        {
            this.action = action;
            this.onUiThread = onUiThread;
        }
    }

    /**
     * Reports the dialog as closed with event 0, value 0 and no results, holding dialogLock like
     * onDialogResult so completions never overlap.
     */
    public static void dismissDialog(FeralGameActivity activity, FeralCommonDialog dialog)
    {
        synchronized (dialogLock)
        {
            nativeDialogComplete(dialog.dialogId, 0, 0, null);
        }
    }

    /**
     * On Continue the three data folders are removed before the result is reported. The request id is zeroed
     * before the native call, so requestClearUserDataFolder can issue a fresh id afterwards.
     * Startup continues only if it has not already completed.
     */
    public static void clearUserDataFolder(FeralGameActivity activity, int result)
    {
        // The backup and drive folders live in internal storage, the support folder in
        // app-specific external storage; getExternalFilesDir can return null when that storage is
        // unavailable, hence the extra null check.
        File backupDir = new File(activity.getFilesDir(), "feral_backup");
        // Only Continue (1) clears; Cancel (0) keeps the data and is reported all the same.
        if (result == 1 && backupDir.exists())
        {
            Utilities.Files.deleteRecursively(backupDir);
        }
        File driveDir = new File(activity.getFilesDir(), "feral_drive");
        if (result == 1 && driveDir.exists())
        {
            Utilities.Files.deleteRecursively(driveDir);
        }
        File externalFilesDir = activity.getExternalFilesDir("feral_app_support");
        if (result == 1 && externalFilesDir != null && externalFilesDir.exists())
        {
            Utilities.Files.deleteRecursively(externalFilesDir);
        }
        // The result reaches native code as a string: Continue (1) becomes "1" and Cancel (0)
        // becomes "0".
        int request = activity.clearUserDataRequest;
        activity.clearUserDataRequest = 0;
        nativeDialogCompleteCustom(request, String.valueOf(result));
        // Once startup has completed, runNextStartupStep would do nothing anyway, so this check
        // only skips a call with no effect.
        if (!activity.startupComplete)
        {
            activity.runNextStartupStep();
        }
    }

    /**
     * Runs one startup step; any Exception it throws is not passed on but becomes the same status
     * -1 report that runNextStartupStep sends when the queue is empty.
     */
    public static void runStartupStep(FeralGameActivity activity, Runnable step)
    {
        try
        {
            step.run();
        }
        catch (Exception e)
        {
            nativeStartupComplete(-1, false, activity.overlay != null && activity.overlay.getOptionsFragment() != null, activity.isDriveSyncEnabled());
        }
    }

    /**
     * Runs before onCreate, so preferences come from the context passed in rather than from
     * getPreferences, which needs the base context attached first.
     */
    @Override
    public final void attachBaseContext(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String fallbackLocale = null;
        // Written by setCurrentLocale; null or empty means the locale is taken from the system
        // setting.
        String localeName = preferences.getString("_locale", null);
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.getLocales().get(0);
        if (localeName == null || localeName.isEmpty())
        {
            String language = locale.getLanguage();
            // Traditional Chinese script maps to zh_TW whatever the country. Example: system en_GB
            // gives "en_GB"; if the supported list has "en_EN" but no "en_GB", the exact match
            // fails and the language match keeps "en_EN" as fallback.
            String systemLocale = locale.getLanguage() + "_" + locale.getCountry();
            if (language.equals("zh") && locale.getScript().equals("Hant"))
            {
                systemLocale = "zh_TW";
            }
            // An exact match wins and ends the loop; otherwise the last entry whose language part
            // matches stays in fallbackLocale.
            for (String supportedLocale : context.getResources().getStringArray(R.array.feral_PreferenceLanguage_values))
            {
                if (supportedLocale.equals(systemLocale))
                {
                    localeName = supportedLocale;
                    break;
                }
                if (supportedLocale.split("_")[0].equals(language))
                {
                    fallbackLocale = supportedLocale;
                }
            }
            // No exact match: use the language fallback if one was found, else en_EN.
            if (localeName == null || localeName.isEmpty())
            {
                if (fallbackLocale != null && !fallbackLocale.isEmpty())
                {
                    localeName = fallbackLocale;
                } else
                {
                    localeName = "en_EN";
                }
            }
        }
        // Compares the system language, such as "fr", with a full name, such as "fr_FR"; they are
        // equal only when the stored name is a bare language, so a full name always gets a fresh
        // configuration.
        if (!locale.getLanguage().equals(localeName))
        {
            String[] parts = localeName.split("_");
            // Parts split on "_" fill language, country and variant: "zh_TW" becomes Locale("zh",
            // "TW", ""), and a missing part becomes an empty string.
            configuration.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
            context = context.createConfigurationContext(configuration);
            locale.getLanguage();
        }
        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Created before super.onCreate so any runWhenResumed call made during creation can queue
        // instead of failing on a null deque.
        this.pendingActions = new ArrayDeque();
        // Passing null means the framework restores nothing from the saved bundle; each launch
        // starts fresh.
        super.onCreate(null);
        // The decor view holds one insets listener: the cutout watcher passes each dispatch on to the bar listener.
        WindowInsetsListener insetsListener = new WindowInsetsListener(this);
        new FeralDisplayCutoutWatcher(this).insetsListener = insetsListener;

        this.audioDetector = new FeralAudioDeviceDetector(this, this);
        this.vibration = new FeralVibration(this);
        this.inputRouter = new VibrationManager(this, this.vibration);

        // The input detector reports device events and connection state back to this activity and
        // drives vibration through the router built above.
        this.inputDetector = new FeralInputDeviceDetector(this);
        this.inputDetector.inputEventListener = this;
        this.inputDetector.inputStateListener = this;
        this.inputDetector.vibrationManager = this.inputRouter;
        // started is set here and again in onStart; onStop clears it, and notifyStartupComplete
        // checks it.
        this.started = true;
        this.signInAttempted = false;
        this.startupDeferred = false;
        this.driveSyncPending = false;
        this.backupRequested = false;
        this.playSignInPending = false;
        this.signInDone = false;
        this.downloadId = 0;
        this.pendingVisibility = 0;
        // Full screen, and the screen stays on while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        boolean hasBilling = false;
        String appId = null;

        try
        {
            // Billing is enabled only when the manifest has a games APP_ID meta-data entry and the
            // package requests the billing permission; any exception here leaves hasBilling false
            // and appId as it was.
            PackageManager pm = this.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            appId = (String) applicationInfo.metaData.get("com.google.android.gms.games.APP_ID");
            if (appId != null && !appId.isEmpty())
            {
                PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
                for (String permission : packageInfo.requestedPermissions)
                {
                    if (permission.equals("com.android.vending.BILLING"))
                    {
                        hasBilling = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The sync manager is kept only if it has pending uploads when the activity is created;
        // otherwise it is null, and asyncDriveBackup and onCheckGoogleDrivePermissions treat null
        // as no manager.
        this.syncManager = new CloudSaveSync(this, this);
        if (this.syncManager.pendingUploads.isEmpty())
        {
            this.syncManager = null;
        }
        this.googlePlay = new FeralGooglePlayServices(this, hasBilling);
        this.googlePlay.activityRef = this;
        // Without an APP_ID the sign-in preference is forced off, so isGoogleSignInEnabled and
        // isDriveSyncEnabled return false from then on.
        if (appId == null || appId.isEmpty())
        {
            this.getPreferences().edit().putBoolean("UseGoogleSignIn", false).apply();
        }

        // The billing service and the Play services object hold references to each other only when
        // billing was detected.
        if (hasBilling)
        {
            this.billing = new FeralGoogleBillingServices(this, this.googlePlay);
            this.googlePlay.billingServices = this.billing;
        }
        this.googlePlay.checkObbFiles();
        Resources resources = this.getResources();
        // Three channels: "general" and "push" at importance 4 (high) and "downloads" at 3
        // (default), each using one localised string as name and description; sendNotification
        // posts to "general".
        String channelName = resources.getString(R.string.GenericUI_MenuTitleGeneral);
        this.createNotificationChannel(channelName, channelName, "general", 4);
        channelName = resources.getString(R.string.Startup_Download);
        this.createNotificationChannel(channelName, channelName, "downloads", 3);
        channelName = resources.getString(R.string.Startup_News);
        this.createNotificationChannel(channelName, channelName, "push", 4);

        // getRealMetrics gives the full panel size, getMetrics the size apps can use; equal sizes
        // on both axes mean no on-screen bar takes space. Example: 2400x1080 real against
        // 2280x1080 usable gives false.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        DisplayMetrics metrics2 = new DisplayMetrics();

        display.getMetrics(metrics2);
        this.hasHardNavigationBar = ((metrics.widthPixels - metrics2.widthPixels) == 0) && ((metrics.heightPixels - metrics2.heightPixels) == 0);
        display = this.getWindowManager().getDefaultDisplay();
        metrics2 = new DisplayMetrics();
        display.getMetrics(metrics2);
        Point point = new Point();
        display.getRealSize(point);
        // Physical size in inches is pixels over dpi on each axis, then Pythagoras; a diagonal of
        // 7 or more counts as a tablet. Example: 2560x1600 at 320 dpi gives 8 by 5 inches,
        // sqrt(89) about 9.43, so tablet.
        double screenWidth = point.x / metrics2.xdpi;
        double screenHeight = point.y / metrics2.ydpi;
        this.isMachineTablet = Math.sqrt(Math.pow(screenHeight, 2) + Math.pow(screenWidth, 2)) >= 7.0;
        // The launch intent's data URI, possibly null, goes to native code; later intents arrive
        // through onNewIntent.
        Intent startIntent = this.getIntent();
        if (startIntent != null)
        {
            nativeSetIntentData(startIntent.getDataString());
        }
    }

    @Override
    public final void onDestroy()
    {
        // Unbinding runs under the binding's own lock; unbindService throws
        // IllegalArgumentException when the connection is not registered, which is ignored, and
        // the handler's looper is always quit to end its thread.
        if (this.serviceBinding != null)
        {
            synchronized (this.serviceBinding)
            {
                try
                {
                    this.serviceBinding.context.unbindService(this.serviceBinding);
                }
                catch (IllegalArgumentException ignored)
                {
                }
                this.serviceBinding.handler.getLooper().quit();
            }
        }
        if (this.googlePlay != null)
        {
            // The sign-in client is released; the player stays signed in for the next launch.
            this.googlePlay.signInHelper.client = null;
        }
        // Both receivers were registered on the application context in getBatteryStatus, so they
        // are removed from that same context and set to null.
        if (this.batteryReceiver != null)
        {
            this.getApplicationContext().unregisterReceiver(this.batteryReceiver);
            this.batteryReceiver = null;
        }
        if (this.powerSaveReceiver != null)
        {
            this.getApplicationContext().unregisterReceiver(this.powerSaveReceiver);
            this.powerSaveReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        // The registered flag pairs this with the registration in onResume, so the receiver is
        // never unregistered when it is not registered.
        FeralAudioDeviceDetector deviceDetector = this.audioDetector;
        if (deviceDetector.registered)
        {
            deviceDetector.activity.unregisterReceiver(deviceDetector);
            deviceDetector.registered = false;
        }
        // activityResumed is updated before the task is posted, so the task sees the paused state;
        // onResume posts the same task after setting it to true.
        FeralInputDeviceDetector inputDeviceDetector = this.inputDetector;
        inputDeviceDetector.activityResumed = false;
        if (inputDeviceDetector.trackingEnabled)
        {
            inputDeviceDetector.activity.runOnUiThread(new ActivityTask(inputDeviceDetector, 4));
        }
        // Vibration is disabled and any running vibration stopped while paused.
        this.vibration.enabled = false;
        FeralVibration.stopVibrate();
        // From here runWhenResumed queues work instead of running it.
        this.resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // One receiver covers four broadcasts: headset plug, Bluetooth connect, Bluetooth
        // disconnect and Bluetooth adapter state.
        FeralAudioDeviceDetector deviceDetector = this.audioDetector;
        deviceDetector.requestAudioFocus();
        if (!deviceDetector.registered)
        {
            deviceDetector.activity.registerReceiver(deviceDetector, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            deviceDetector.activity.registerReceiver(deviceDetector, new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"));
            deviceDetector.activity.registerReceiver(deviceDetector, new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"));
            deviceDetector.activity.registerReceiver(deviceDetector, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            deviceDetector.registered = true;
        }

        FeralInputDeviceDetector inputDeviceDetector = this.inputDetector;
        inputDeviceDetector.activityResumed = true;
        if (inputDeviceDetector.trackingEnabled)
        {
            inputDeviceDetector.activity.runOnUiThread(new ActivityTask(inputDeviceDetector, 4));
        }
        this.vibration.enabled = true;
        // Captured before the queue is drained, so queued actions that change signInDone do not
        // affect this resume's sign-in choice.
        boolean wasSignedIn = this.signInDone;

        this.resumed = true;
        // Replays queued work in FIFO order: UI actions are posted, the rest run inline on this
        // thread. resumed is already true, so runWhenResumed calls made by a replayed action run
        // at once rather than queueing.
        while (true)
        {
            DeferredAction action = (DeferredAction) this.pendingActions.poll();
            if (action != null)
            {
                if (action.onUiThread)
                {
                    this.runOnUiThread(action.action);
                } else
                {
                    action.action.run();
                }
            } else
            {
                break;
            }
        }
        // Purchases are refreshed on each resume after startup, unless billing is busy.
        if (this.billing != null && this.startupComplete && !this.billing.isBusy())
        {
            this.billing.refreshInAppPurchases();
        }
        // Trace with signInDone true: the first resume signs in and sets signInAttempted, the next
        // resume fails the check and clears it, the one after signs in again, so sign-in runs on
        // every other resume.
        if (wasSignedIn && this.googlePlay != null && !this.signInAttempted && this.isGoogleSignInEnabled() && this.startupComplete)
        {
            this.signInAttempted = true;
            this.googlePlay.signIn();
        } else
        {
            this.signInAttempted = false;
        }

        // An overlay that exists but is closed is opened again on resume, with animateOpen(false).
        if (this.overlay != null && !this.overlay.isOverlayOpened())
        {
            this.overlay.animateOpen(false);
        }
    }

    /**
     * Called each time the window gains focus, so the bars are hidden again after anything that
     * brought them back.
     */
    public final void setupWindowInsets(Window window)
    {
        if (window != null && window.getDecorView() != null)
        {
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat insetsController;
            // API 30 and above use the WindowInsetsController implementation; older versions use
            // the decor-view implementation.
            if (Build.VERSION.SDK_INT >= 30)
            {
                insetsController = new WindowInsetsControllerCompat.Impl30(window);
            } else
            {
                insetsController = new WindowInsetsControllerCompat.Impl20(window, decorView);
            }

            // Status and navigation bars are hidden; a swipe shows them for a while, after which
            // they hide again.
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    @Keep
    public void sendNotification(String notificationTitle, String notificationMessage, int notificationId)
    {
        try
        {
            // A tap brings this activity class to the front. Request code 0 means every
            // notification shares one PendingIntent, and FLAG_IMMUTABLE satisfies newer Android,
            // which requires a mutability flag.
            Intent intent = new Intent(this, this.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // "general" is one of the channels created in onCreate; notify with the same
            // notificationId replaces an earlier notification.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "general");
            notificationBuilder.mNotification.icon = R.mipmap.notification_icon;
            notificationBuilder.mLargeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(notificationTitle);
            notificationBuilder.setContentText(notificationMessage);
            notificationBuilder.mContentIntent = pendingIntent;
            // Priority 0 is the default; BigTextStyle shows the whole message when expanded, and
            // auto-cancel removes the notification when tapped.
            notificationBuilder.mPriority = 0;
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationMessage);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setAutoCancel(true);
            NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build());
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    @Keep
    public void addAndroidPreference(String key, String value)
    {
        // Stores the value only if the key is absent and the value is non-empty; an existing value
        // is never overwritten, and an empty value stores nothing.
        if (this.getPreferences().getString(key, null) == null && !value.isEmpty())
        {
            this.getPreferences().edit().putString(key, value).apply();
        }
    }

    @Keep
    public void addDialogFocus(boolean gained)
    {
        // Example: two dialogs gain focus, so the count goes 1 (native told true) then 2
        // (nothing); both lose focus, so it goes 1 (nothing) then 0 (native told false).
        synchronized (dialogLock)
        {
            if (gained)
            {
                ++this.dialogFocusCount;
                if (this.dialogFocusCount == 1)
                {
                    nativeSetDialogsOpen(true);
                }
            } else
            {
                --this.dialogFocusCount;
                if (this.dialogFocusCount == 0)
                {
                    nativeSetDialogsOpen(false);
                }
            }
        }
    }

    @Keep
    public void addSaveGameFolder(String folderName)
    {
        if (this.cloudDrive != null)
        {
            this.cloudDrive.addFolder(folderName);
        }
    }

    @Keep
    public void asyncDriveBackup(boolean forced)
    {
        // Runs only once startup is complete and a sync manager was kept in onCreate; the work
        // runs on the sync client's async runner with mode 1.
        if (this.syncManager != null && this.startupComplete)
        {
            SyncRunnable syncRunnable = new SyncRunnable(this, forced, 1);
            this.syncManager.client.runAsync(syncRunnable);
        }
    }

    @Keep
    public void cancelDriveSync()
    {
    }

    @Keep
    public Bitmap createCursor(Bitmap iconBitmap, float x, float y)
    {
        Bitmap cursor;
        // Scales only on API 30 and above, and only when the scale differs from 1 by more than the
        // smallest normal float. Example: scale 1.5 on a 32x32 icon gives a filtered 48x48 bitmap.
        if (Build.VERSION.SDK_INT >= 30 && Math.abs(this.cursorIconScale - 1.0F) > 1.1754944E-38F)
        {
            int width = (int) (cursorIconScale * iconBitmap.getWidth());
            int height = (int) (cursorIconScale * iconBitmap.getHeight());
            cursor = Bitmap.createScaledBitmap(iconBitmap, width, height, true);
        } else
        {
            cursor = iconBitmap;
        }

        return cursor;
    }

    @Keep
    public void destroyOffscreenWebView()
    {
        this.runOnUiThread(new ActivityRunnable(this, 1));
    }

    @Keep
    public void doEmailIntent(String targetEmail, String subject, String body, String[] attachments)
    {
        // One email at a time: emailIntent stays set until the 1003 result clears it, and further
        // calls do nothing until then.
        if (this.emailIntent == null)
        {
            // A SEND intent with a SENDTO mailto selector limits the choice to email apps while
            // still allowing an attachment stream.
            Intent alternateIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
            Intent emailIntent = new Intent("android.intent.action.SEND");
            emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{targetEmail});
            emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
            emailIntent.setSelector(alternateIntent);
            if (body != null && !body.isEmpty())
            {
                emailIntent.putExtra("android.intent.extra.TEXT", body);
            }

            // Attachments are zipped into one rotated temp file in shared directory 0; a zip
            // failure sends the email without an attachment, but a file the provider cannot map to
            // a URI cancels the email.
            if (attachments != null && attachments.length > 0)
            {
                File attachment;
                try
                {
                    attachment = Utilities.Files.createRotatedTempFile("email_attachments_", ".zip", SharedFileProvider.getSharedDir(this, 0));
                    Utilities.Files.zipFiles(attachment, attachments, null, null, null);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    attachment = null;
                }

                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
                // attachment URI.
                if (attachment != null)
                {
                    Uri attachmentUri = SharedFileProvider.getUriForFile(this, attachment);
                    if (attachmentUri != null)
                    {
                        emailIntent.putExtra("android.intent.extra.STREAM", attachmentUri);
                        emailIntent.addFlags(1);
                    } else
                    {
                        emailIntent = null;
                    }
                }
            }

            // The guard is set only after the launch, so a cancelled email leaves later calls free
            // to try again.
            if (emailIntent != null)
            {
                this.startActivityForResult(emailIntent, 1003);
                this.emailIntent = emailIntent;
            }
        }
    }

    public void doPerformNotchCalibration(View notchCalibrationView)
    {
        nativePerformNotchCalibration(null);
    }

    @Keep
    public void doShareContentIntent(final String mimeType, String contentPath, byte[] content)
    {
        // Shares one item at a time: shareIntent stays set until the 1004 result clears it.
        if (this.shareIntent == null)
        {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(mimeType);

            File shareDir = SharedFileProvider.getSharedDir(this, 1);
            File outputFile = null;

            // A file path is copied into shared directory 1 under its own name; an unreadable
            // source or a failed copy shares nothing.
            if (contentPath != null)
            {
                File inputFile = new File(contentPath);

                outputFile = new File(shareDir, inputFile.getName());
                if (!inputFile.canRead() || !Utilities.Files.copyFile(inputFile, outputFile))
                {
                    outputFile = null;
                }
            }
            else if (content != null)
            {
                // Raw bytes go to a rotated temp file; if creating it throws, outputFile stays
                // null, and if writing fails it is set back to null, so nothing is shared either
                // way.
                try
                {
                    outputFile = Utilities.Files.createRotatedTempFile("sharing_content_", ".bin", shareDir);
                    boolean writeSuccess;

                    try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile))
                    {
                        fileOutputStream.write(content);
                        writeSuccess = true;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        writeSuccess = false;
                    }

                    if (!writeSuccess)
                    {
                        outputFile = null;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // The guard is set only once the chooser is launched; when no URI is returned nothing
            // happens and later calls can still share.
            if (outputFile != null)
            {
                final Uri contentUri = SharedFileProvider.getUriForFile(this, outputFile);
                if (contentUri != null)
                {
                    intent.putExtra("android.intent.extra.STREAM", contentUri);
                    intent.addFlags(1);
                    this.startActivityForResult(Intent.createChooser(intent, null), 1004);
                    this.shareIntent = intent;
                }
            }
        }
    }

    /**
     * Text needs no file: it goes as EXTRA_TEXT through a chooser with request 1004, under the
     * same one-at-a-time guard.
     */
    @Keep
    public void doShareTextIntent(String text)
    {
        if (this.shareIntent == null)
        {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", text);
            intent.setType("text/plain");
            this.startActivityForResult(Intent.createChooser(intent, null), 1004);
            this.shareIntent = intent;
        }
    }

    /**
     * Returns false only when no app handles the URL; any other exception is passed on to the
     * caller.
     */
    @Keep
    public boolean doViewIntent(String url)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    @Keep
    public void downloadFile(String url, String targetPath)
    {
        // Each download gets its own executor, and the TaskRunnable runs on it without blocking
        // the caller.
        TaskExecutor executor = new TaskExecutor(null);
        executor.runAsync(new TaskRunnable(url, targetPath));
    }

    /**
     * Adds one settings entry to the options tab under requestCode. Type 9 adds the internal page
     * when nativeGetBuildType returns false or the harmful-internal-features preference is set;
     * type 1 adds the generic page; any other type adds nothing.
     */
    @SuppressLint("ResourceType")
    public final void showSettingsMenu(int menuType, int requestCode)
    {
        SettingsOverlayFragment optionsFragment = this.getOptionsFragment();
        String category = null;
        int settingsLayout = 0;

        if (menuType == 9)
        {
            if (!nativeGetBuildType() || this.getPreferences().getBoolean("feralinternal harmfulinternalfeatures", false))
            {
                this.getOptionsFragment().addEntry(R.xml.standard_settings_internal, requestCode,
                        R.string.feral_settings_internal, null);
            }
        }
        else
        {
            int title;
            // Example: menuType 1 gives standard_settings_generic with the general title and
            // category "general"; menuType 4 leaves settingsLayout at 0, so nothing is added.
            if (menuType == 1)
            {
                settingsLayout = R.xml.standard_settings_generic;
                title = R.string.GenericUI_MenuTitleGeneral;
                category = "general";
            }
            else
            {
                title = 0;
            }

            if (settingsLayout != 0)
            {
                optionsFragment.addEntry(settingsLayout, requestCode, title, category);
            }
        }
    }

    /**
     * Returns the latest battery state; receivers are registered on first use and then keep the
     * stored intents current.
     */
    @Keep
    public BatteryStatus getBatteryStatus()
    {
        boolean isCharging;
        int level;
        int scale;

        // BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast at once;
        // batteryIntent is set on the first call even before any new broadcast.
        if (batteryIntent == null)
        {
            if (batteryReceiver == null)
            {
                batteryReceiver = new BroadcastReceiver()
                {
                    @Override
                    public final void onReceive(Context context, Intent intent)
                    {
                        FeralGameActivity.this.batteryIntent = intent;
                    }
                };
            }

            final IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            batteryIntent = getApplicationContext().registerReceiver(batteryReceiver, filter);
        }

        // Power-save mode is also read straight from PowerManager at registration, so lowPowerMode
        // is set before any broadcast arrives; the receiver updates it on each change.
        if (this.powerIntent == null)
        {
            if (this.powerSaveReceiver == null)
            {
                this.powerSaveReceiver = new BroadcastReceiver()
                {
                    @Override
                    public final void onReceive(Context context, Intent intent)
                    {
                        FeralGameActivity.this.powerIntent = intent;
                        PowerManager powerManager = (PowerManager) FeralGameActivity.this.getSystemService("power");
                        FeralGameActivity.this.lowPowerMode = powerManager != null && powerManager.isPowerSaveMode();
                    }
                };
            }

            final IntentFilter filter = new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED");
            powerIntent = this.getApplicationContext().registerReceiver(this.powerSaveReceiver, filter);
            final PowerManager powerManager = (PowerManager) this.getSystemService("power");
            this.lowPowerMode = powerManager != null && powerManager.isPowerSaveMode();
        }

        // Counts as charging when the status is CHARGING or FULL. Example: status FULL at level
        // 100 of scale 100 gives charging true, level 100, max 100.
        final int status = batteryIntent.getIntExtra("status", -1);
        boolean StatusIsCharging = true;
        level = batteryIntent.getIntExtra("level", -1);
        scale = batteryIntent.getIntExtra("scale", -1);

        if (status != BatteryManager.BATTERY_STATUS_CHARGING)
        {
            if (status != BatteryManager.BATTERY_STATUS_FULL)
            {
                StatusIsCharging = false;
            }
        }
        isCharging = StatusIsCharging;

        return new BatteryStatus(isCharging, level, scale, this.lowPowerMode);
    }

    @Keep
    public long getDriveRemainingSpace()
    {
        // -2 means no ready Drive client or a failed request, -1 means no quota limit was
        // reported, and anything else is free bytes. Example: limit 15000000000 minus usage
        // 4000000000 gives 11000000000.
        long value = -2;
        if (this.cloudDrive != null && this.cloudDrive.isClientReady())
        {
            try
            {
                DriveStorage driveClient = this.cloudDrive.driveClient;
                final com.google.api.services.drive.Drive driveService = driveClient.driveService;
                final com.google.api.services.drive.Drive.About query = driveService.about();

                // -------------------------------------------------------------
                // Request only the storage quota fields we need.
                // -------------------------------------------------------------
                final com.google.api.services.drive.Drive.About.Get fields = query.get();
                fields.setFields("storageQuota(limit,usage)");
                final com.google.api.services.drive.model.About result = fields.execute();
                long freeLong = -1;
                final Long limitBytes = result.getStorageQuota().getLimit();
                Long usageBytes = result.getStorageQuota().getUsage();

                // -------------------------------------------------------------
                // Compute remaining space.
                // A null limit gives -1; a null usage counts as zero.
                // -------------------------------------------------------------
                if (limitBytes != null)
                {
                    if (usageBytes == null)
                    {
                        usageBytes = 0L;
                    }
                    freeLong = limitBytes - usageBytes;
                }

                value = freeLong;
            } catch (IOException e)
            {
                e.printStackTrace();
                value = -2;
            }
        }
        return value;
    }

    /**
     * The first call creates the overlay, links it to this host and calls onOverlayCreated; later
     * calls show it again on the UI thread if it is hidden, the activity is started and it has at
     * least one tab.
     */
    @Keep
    public FeralOverlay getFeralOverlay()
    {
        if (this.overlay == null)
        {
            this.overlay = new FeralOverlay();
            this.overlay.host = this;
            this.onOverlayCreated();
        } else if (!this.overlay.shown && this.started)
        {
            this.overlay.activity = this;
            if (this.overlay.tabs.size() > 0)
            {
                this.overlay.activity.runOnUiThread(this.overlay::showOverlay);
            }
        }

        return this.overlay;
    }

    @Keep
    public void hideTextInputDialog()
    {
        if (this.textInputRequest != null)
        {
            ((DialogBuilder.EditableDialogHost) this.textInputRequest.fragment).dismiss();
        }
        // Cleared after dismissal, so a done or closed callback arriving after this point finds no
        // request and reports nothing.
        this.textInputRequest = null;
    }

    /**
     * Only MainActivity gets a cloud drive; elsewhere cloudDrive stays null and the Drive methods
     * do nothing or return defaults.
     */
    @Keep
    public void initialiseFeralCloudDrive()
    {
        if (this instanceof MainActivity)
        {
            this.cloudDrive = new FeralCloudDrive(this);
        }
    }

    public final SettingsOverlayFragment getOptionsFragment()
    {
        // Tab key 1 holds the options page. A new fragment is registered only when the overlay has
        // no tab 1; otherwise it is returned without being added to any tab.
        Integer tabKey = 1;
        SettingsOverlayFragment optionsFragment = (SettingsOverlayFragment) this.overlay.getOptionsFragment();
        if (optionsFragment == null)
        {
            optionsFragment = new SettingsOverlayFragment();
            FeralOverlay currentOverlay = this.overlay;
            if (currentOverlay != null && !currentOverlay.tabs.containsKey(tabKey))
            {
                optionsFragment.titleResId = R.string.GenericUI_MenuTitleOptions;
                optionsFragment.overlay = currentOverlay;
                currentOverlay.tabs.put(tabKey, optionsFragment);
            }
        }
        return optionsFragment;
    }

    /**
     * Defaults to true while the preference has never been written.
     */
    public final boolean isGoogleSignInEnabled()
    {
        return this.getPreferences().getBoolean("UseGoogleSignIn", true);
    }

    /**
     * The flag is read and cleared before acting, so repeated calls act only once per request: the
     * progress dialog is hidden, startup moves on and a forced backup starts.
     */
    public final void onBackupDone()
    {
        boolean backupRequested = this.backupRequested;
        this.backupRequested = false;
        if (backupRequested)
        {
            this.hideProgressDialog();
            this.runNextStartupStep();
            this.asyncDriveBackup(true);
        }
    }

    /**
     * Asks for the Drive scope only when Drive sync is on, a sync manager or MainActivity is
     * present, Play services are connected and the scope is still missing.
     */
    @Keep
    public void onCheckGoogleDrivePermissions()
    {
        if ((this.syncManager != null || this instanceof MainActivity) && this.isDriveSyncEnabled())
        {
            if (this.googlePlay != null && this.googlePlay.isConnected() && this.googlePlay.needsDriveScope())
            {
                this.googlePlay.requestDriveScope();
            }
        }
    }

    /**
     * With sign-in enabled and Play services present, a fresh sign-in starts and signInDone is
     * reset; otherwise the client is only connected.
     */
    @Keep
    public void onCheckGoogleSignIn()
    {
        if (this.isGoogleSignInEnabled())
        {
            if (this.googlePlay != null)
            {
                this.signInDone = false;
                this.googlePlay.signIn();
                return;
            }
        }
        if (this.googlePlay != null)
        {
            this.googlePlay.connectClient();
        }
    }

    /** Mode 1 asks for read access to the data file; other modes say the data file is missing. */
    public final void showAlertOnUi(int mode)
    {
        this.runOnUiThread(new PermissionDialogRunnable(this, mode));
    }

    /**
     * The UI work is posted while native code is told at once, so the native side may learn of the
     * disconnect before the UI changes.
     */
    public final void onMouseDisconnected()
    {
        this.runOnUiThread(new ActivityHandler(this, 2));
        nativeOnMouseDisconnected();
    }

    public final void onSystemUiVisibilityChanged(int visibility)
    {
        nativeSystemUiVisibilityChange(visibility);
    }

    public final void onPlayServicesStatus(boolean connected, String playerName)
    {
        // Update the billing layer so it can react immediately to connectivity changes.
        if (this.billing != null)
        {
            this.billing.setPlayServicesOffline(!connected);
        }

        // When connected, native code gets the player name, then one of three paths runs: Drive
        // setup, a deferred task once startup is done, or signInDone is set right away.
        if (connected)
        {
            nativeGooglePlayConnected(playerName);
            final boolean driveEnabled = this.isDriveSyncEnabled();

            // Drive path: a pending Play sign-in posts the follow-up task; otherwise a Drive scope
            // request starts, and if requestDriveScope returns false, sign-in counts as done.
            if (driveEnabled && this instanceof MainActivity && (this.googlePlay.needsDriveScope() || this.playSignInPending))
            {
                if (this.playSignInPending)
                {
                    this.playSignInPending = false;
                    this.runOnUiThread(new GameActivityRunnable(this, 2));
                } else if (!this.googlePlay.requestDriveScope())
                {
                    this.signInDone = true;
                }
            } else if (this.startupComplete && !this.driveSyncPending)
            {
                // Runs through runWhenResumed inline rather than posted, so it waits until the
                // activity is resumed.
                this.runWhenResumed(false, new ActivityTask(this, 3));
            } else
            {
                this.signInDone = true;
            }

            // A tryFinishSignIn that was waiting can now continue startup.
            if (this.driveSyncPending && this.signInDone)
            {
                this.tryFinishSignIn(true);
            }
        } else
        {
            // Offline status is handled on the UI thread.
            this.runOnUiThread(new StartupTask(this, 2));
        }
    }

    /**
     * Sends the final text and whether it was accepted, then clears the request so the report
     * happens once.
     */
    public final void onTextInputDone(boolean accepted)
    {
        if (this.textInputRequest != null)
        {
            nativeTextInputComplete(accepted, ((DialogBuilder.EditableDialogHost) this.textInputRequest.fragment).getText());
            this.textInputRequest = null;
        }
    }

    /**
     * Like onTextInputDone, but also tells native code the overlay is gone, undoing the
     * nativeOverlayUpdated(true) that showTextInputDialog sends for dialogs outside the overlay.
     */
    public final void onTextInputClosed(boolean accepted)
    {
        if (this.textInputRequest != null)
        {
            nativeTextInputComplete(accepted, ((DialogBuilder.EditableDialogHost) this.textInputRequest.fragment).getText());
            this.textInputRequest = null;
            nativeOverlayUpdated(false);
        }
    }

    /** Returns true when the permission is already granted; otherwise requests it. */
    public final boolean requestPermission(String permission, int requestCode, String rationalePrefKey)
    {
        // The method returns true only when the permission is already held. If the preference flag
        // is set and ActivityCompat.shouldShowRequestPermissionRationale returns false, the system
        // prompt is skipped and the app's settings page is opened. Either way, the outcome arrives
        // under requestCode.
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            boolean openSettings;
            if (this.getPreferences().getBoolean(rationalePrefKey, false))
            {
                openSettings = !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            } else
            {
                openSettings = false;
            }
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial; the preference flag separates the two cases, so the
            // settings page opens only in the second.
            if (openSettings)
            {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                this.startActivityForResult(intent, requestCode);
            } else
            {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
            granted = false;
        }
        return granted;
    }

    /**
     * Completion reaches native code only while started; a stopped activity marks startup as
     * deferred, and onStart calls this again.
     */
    public final void notifyStartupComplete()
    {
        if (this.started)
        {
            this.startupComplete = true;
            this.startupDeferred = false;
            boolean hasOptions = this.overlay != null && this.overlay.getOptionsFragment() != null;
            nativeStartupComplete(2, this.driveSyncAtStartup, hasOptions, this.isDriveSyncEnabled());
        } else
        {
            this.startupComplete = false;
            this.startupDeferred = true;
        }
    }

    public final void onKeyboardConnected()
    {
        nativeOnKeyboardConnected();
    }

    public final void onKeyboardDisconnected()
    {
        nativeOnKeyboardDisconnected();
    }

    /**
     * A mouse connected after an icon was set gets that icon applied again before native code is
     * told.
     */
    public final void onMouseConnected()
    {
        if (this.cursorBitmap != null)
        {
            this.setCursorIcon(this.cursorBitmap, this.cursorBounds.left, this.cursorBounds.top, this.cursorBounds.right, this.cursorBounds.bottom);
        }

        nativeOnMouseConnected();
    }

    public final void onOverlayUpdated(boolean overlayActive)
    {
        nativeOverlayUpdated(overlayActive);
    }

    public final String onTextInputUpdate(CharSequence text, CharSequence previousText, int start, int before, int count)
    {
        return nativeTextInputUpdate(text.toString(), previousText.toString(), start, before, count);
    }

    public final void notifyStartupState(long state, Object data)
    {
        nativeStartupState(state, data);
    }

    /**
     * Trace: with signInDone true, or sign-in disabled, the pending flag is cleared and startup
     * continues if asked; otherwise the flag stays set and the caller of onPlayServicesStatus or
     * the 1002 result calls this again later.
     */
    public final void tryFinishSignIn(boolean continueStartup)
    {
        this.driveSyncPending = true;
        if (this.signInDone || !this.isGoogleSignInEnabled())
        {
            this.driveSyncPending = false;
            if (continueStartup)
            {
                this.runNextStartupStep();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Request 1: the data-file check runs again after the settings screen returns.
            case 1:
            {
                this.googlePlay.checkObbFiles();
            }
            break;
            // Request 2: with the write permission held, the process continues via startNorsaTra;
            // without it, the data-file check runs again.
            case 2:
            {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
                {
                    this.googlePlay.startNorsaTra();
                } else
                {
                    this.googlePlay.checkObbFiles();
                }
            }
            break;
            // Request 1001: handled only while a sign-in helper exists.
            case 1001:
            {
                // Handle Google Sign-In result, only while a sign-in is being handled.
                if (this.googlePlay.signInHelper != null)
                {
                    Status status;
                    if (data != null)
                    {
                        status = data.getParcelableExtra("googleSignInStatus");
                        GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");

                        if (account != null)
                        {
                            status = Status.RESULT_SUCCESS;
                        } else if (status == null)
                        {
                            status = Status.RESULT_INTERNAL_ERROR;
                        }
                    } else
                    {
                        status = Status.RESULT_INTERNAL_ERROR;
                    }

                    // The account comes from GoogleSignIn.getLastSignedInAccount; with none, Play
                    // services are reported offline through the activity reference.
                    GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this.googlePlay.activity);
                    if (signedInAccount != null)
                    {
                        this.googlePlay.signInHelper.onAccountReady(signedInAccount);
                    } else
                    {
                        FeralGooglePlayServices.ActivityRef offlineActivityRef = this.googlePlay.activityRef;
                        if (offlineActivityRef != null)
                        {
                            ((FeralGameActivity) offlineActivityRef).onPlayServicesStatus(false, null);
                        }
                    }
                    // Cleared on both paths, so a later sign-in can begin.
                    this.googlePlay.signInHelper.signingIn = false;
                }
                break;
            }

            // Request 1002 always marks sign-in done; a result other than RESULT_OK (-1) turns
            // Drive sync off in the preferences and in native code.
            case 1002:
            {
                this.signInDone = true;

                if (resultCode != -1)
                {
                    this.getPreferences().edit().putBoolean("UseDriveSaveSync", false).apply();
                    nativeSetGoogleDriveEnabled(false);
                }
                if (this.driveSyncPending)
                {
                    this.tryFinishSignIn(true);
                }
            }
            break;
            // Requests 1003 and 1004 clear the guards set by the email and share methods and tell
            // native code the action ended, whatever the result code.
            case 1003:
            {
                this.emailIntent = null;
                nativeSendEmailComplete();
            }
            break;
            case 1004:
            {
                nativeShareContentComplate();
                this.shareIntent = null;
            }
            break;
            // Unknown codes go to a registered callback if the key is present; a key mapped to
            // null is still consumed and never reaches super.
            default:
            {
                if (this.resultCallbacks.containsKey(requestCode))
                {
                    final ResultCallback callback = (ResultCallback) this.resultCallbacks.get(requestCode);
                    if (callback != null)
                    {
                        callback.onResult();
                    }
                    break;
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    /**
     * Dialog results reach native code under dialogLock, and native's return value goes back to
     * the dialog.
     */
    @Override
    public final boolean onDialogResult(FeralCommonDialog dialog, int event, int value, Object[] results)
    {
        synchronized (dialogLock)
        {
            return nativeDialogComplete(dialog.dialogId, event, value, results);
        }
    }

    public final void onExternalAudioChanged(boolean connected, boolean isExternal)
    {
        nativeExternalAudioChanges(connected, isExternal);
    }

    public final void onAudioFocusChanged(boolean audioFocus)
    {
        nativeAudiofocusChanges(audioFocus);
    }

    /**
     * The visible frame shrinks when a soft keyboard covers part of the window, and native code
     * gets its four edges.
     */
    @Keep
    public void onCheckKeyboardVisibility()
    {
        final Rect visibleFrame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        nativeEventKeyboardCheckVisibility(visibleFrame.left, visibleFrame.top, visibleFrame.right, visibleFrame.bottom);
    }

    @Keep
    public void onFeralNetLoginResult(int result, String message)
    {
    }

    @Keep
    public void onFeralNetStatus(boolean online)
    {
    }

    /**
     * Stores the chosen options and then builds the startup queue. Trace with no clear-data
     * request and Play services present: GameActivityTask 0, ActivityHandler 0, three Play steps,
     * then GameActivityTask 1 and GameActivityRunnable 1, seven steps in all.
     */
    @Keep
    public void onStartupDialog(boolean playServicesReady, boolean backupComplete, boolean driveSyncAtStartup, boolean driveEnabled, boolean googleSignInEnabled)
    {
        this.playSignInPending = playServicesReady;
        this.driveSyncAtStartup = driveSyncAtStartup;
        // & on booleans is a plain AND here: a preference is saved as true only when sign-in is
        // already enabled and the caller enabled that option too.
        boolean useDriveSaveSync = this.isGoogleSignInEnabled() & driveEnabled;
        boolean useGoogleSignIn = this.isGoogleSignInEnabled() & googleSignInEnabled;
        this.getPreferences().edit().putBoolean("UseDriveSaveSync", useDriveSaveSync).putBoolean("UseGoogleSignIn", useGoogleSignIn).apply();
        this.startupSteps.add(new GameActivityTask(this, 0));
        this.startupSteps.add(new ActivityHandler(this, 0));
        // The clear-data step is added only when requestClearUserDataFolder issued an id earlier.
        if (this.clearUserDataRequest != 0)
        {
            this.startupSteps.add(new GameActivityRunnable(this, 0));
        }

        if (this.googlePlay != null)
        {
            this.startupSteps.add(new ActivityTask(this, 0));
            this.startupSteps.add(new StartupTask(this, 0));
            this.startupSteps.add(new ActivityRunnable(this, 0));
        }

        this.startupSteps.add(new GameActivityTask(this, 1));
        this.startupSteps.add(new GameActivityRunnable(this, 1));
        // The overlay exists before the first step runs, and the steps then run one by one as each
        // calls runNextStartupStep.
        this.getFeralOverlay();
        this.runNextStartupStep();
    }

    /**
     * The overlay is stopped first, then started is cleared, so a completion arriving after this
     * is deferred.
     */
    @Override
    public final void onStop()
    {
        if (this.overlay != null)
        {
            this.overlay.onStop();
        }
        this.started = false;
        super.onStop();
    }

    @Override
    public final void onTrimMemory(int level)
    {
        // Covers TRIM_MEMORY_RUNNING_MODERATE (5), RUNNING_LOW (10) and RUNNING_CRITICAL (15);
        // hidden-UI and background levels do not reach native code.
        if (level >= TRIM_MEMORY_RUNNING_MODERATE && level <= TRIM_MEMORY_RUNNING_CRITICAL)
        {
            nativeLowMemory();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // On focus gain the bars are hidden again and a UI task is posted.
        if (hasFocus)
        {
            this.setupWindowInsets(this.getWindow());
            this.runOnUiThread(new ActivityRunnable(this, 3));
        }
    }

    /**
     * Opens the store page for the given package, limited to the Play Store app by setPackage.
     */
    @Keep
    public void openStorePage(String packageName)
    {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.setPackage("com.android.vending");
        // Without the store app installed nothing opens, instead of a crash.
        try
        {
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException ignored)
        {
        }
    }

    /**
     * Default shared preferences of the base context, the same file attachBaseContext reads the
     * locale from.
     */
    public final SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    }

    @Keep
    public void postOffscreenMessage(String message)
    {
        this.runOnUiThread(new TaskRunnable(this, message, 0));
    }

    /**
     * Drive sync defaults to on but also needs Google sign-in to be enabled.
     */
    public final boolean isDriveSyncEnabled()
    {
        return this.getPreferences().getBoolean("UseDriveSaveSync", true) && this.isGoogleSignInEnabled();
    }

    /**
     * Issues an id only before startup completes and only once; repeat calls return the same id,
     * and after startup with none pending the result is 0.
     */
    @Keep
    public int requestClearUserDataFolder()
    {
        final boolean b = this.startupComplete;
        if (this.clearUserDataRequest == 0 && !b)
        {
            this.clearUserDataRequest = Utilities.incrementCounter();
        }
        return this.clearUserDataRequest;
    }

    @Keep
    public void resizeOffscreenWebView(int width, int height)
    {
        this.runOnUiThread(new WebViewResizeRunnable(this, width, height));
    }

    /**
     * Restarts the app; with no launch intent, or no package manager, it returns without exiting.
     */
    @Keep
    public void restartApp()
    {
        PackageManager pm = getPackageManager();
        if (pm == null)
        {
            return;
        }

        Intent startActivity = pm.getLaunchIntentForPackage(getPackageName());
        if (startActivity == null)
        {
            return;
        }

        // API 29 and above restrict activity starts from the background, so the launch happens now
        // while in front; older versions schedule it by alarm 100 ms later.
        if (Build.VERSION.SDK_INT >= 29)
        {
            finishAffinity();
            startActivity(startActivity);
        } else
        {
            try
            {
                startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_CANCEL_CURRENT replaces any PendingIntent left under this request code;
                // CLEAR_TOP avoids stacking a second copy on the old task.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 4759203, startActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

                if (alarm != null)
                {
                    alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                }
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        // The process ends on both paths; the new instance comes from the started intent or the
        // alarm.
        System.exit(0);
    }

    /**
     * The setAlert methods all go through runWhenResumed, so updates made while paused are applied
     * in order on resume.
     */
    @Keep
    public void setAlertComponentVisibility(int dialogId, int componentType, int componentId, boolean visible)
    {
        runWhenResumed(true, new DialogVisibilityRunnable(dialogId, componentType, componentId, visible));
    }

    @Keep
    public void setAlertDialogButton(int dialogId, int buttonId, boolean enabled)
    {
        this.runWhenResumed(false, new ShowFragmentRunnable(this, dialogId, buttonId, enabled));
    }

    @Keep
    public void setAlertMessage(int dialogId, String title, String message, String subMessage)
    {
        runWhenResumed(true, new DialogTextRunnable(dialogId, title, message, subMessage));
    }

    @Keep
    public void setAlertProgress(int dialogId, String title, String message, float progress, int state)
    {
        runWhenResumed(true, new DialogUpdateRunnable(dialogId, title, message, progress, state));
    }

    @Keep
    public void setCurrentLocale(String locale)
    {
        // null is stored as an empty string, which attachBaseContext treats as following the
        // system locale on the next launch.
        if (locale == null)
        {
            locale = "";
        }

        getPreferences().edit().putString("_locale", locale).apply();
    }

    /**
     * Only on API 30 (R) and above; the clamp flag is stored and a UI task runs once resumed.
     */
    @Keep
    public void setCursorClamp(boolean lock)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            this.cursorClamped = lock;
            runWhenResumed(true, new GameActivityTask(this, 2));
        }
    }

    /**
     * API 30 and above only; the bitmap and bounds are kept for onMouseConnected before the update
     * is queued.
     */
    @Keep
    public void setCursorIcon(Bitmap bitmap, int left, int top, int right, int bottom)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            this.cursorBitmap = bitmap;
            this.cursorBounds = new Rect(left, top, right, bottom);
            runWhenResumed(true, new ActivityRunnable(this, 4));
        }
    }

    @Keep
    public void setCursorIconScale(float scale)
    {
        this.cursorIconScale = scale;
    }

    /**
     * Both root-folder setters change cloudDrive only before it is initialized; later calls are
     * ignored.
     */
    @Keep
    public void setDriveCloudRootFolder(String rootFolderName)
    {
        if (this.cloudDrive != null && !this.cloudDrive.initialized)
        {
            this.cloudDrive.rootFolderName = rootFolderName;
        }
    }

    @Keep
    public void setDriveLocalRootFolder(String basePath)
    {
        if (this.cloudDrive != null && !this.cloudDrive.initialized)
        {
            this.cloudDrive.basePath = basePath;
        }
    }

    @Keep
    public void setRenderUnderNotch(boolean renderUnderNotch)
    {
        this.getPreferences().edit().putBoolean("RenderUnderNotch", renderUnderNotch).apply();
        this.runWhenResumed(false, new ActivityRunnable(this, 2));
    }

    @Keep
    public void setTextInputLocales(String[] locales)
    {
        LocaleList localeList = null;
        if (locales != null)
        {
            // Tags are joined into one comma list for forLanguageTags; null clears the locales
            // used by later text input dialogs.
            localeList = LocaleList.forLanguageTags(TextUtils.join(",", locales));
        }

        this.textInputLocales = localeList;
    }

    @Keep
    public int showAlertDialog(String title, String message, String subMessage, String[] buttons, int[] buttonIds, FeralCommonDialog.Component[] components, float progress)
    {
        // The id is returned before the dialog exists; the dialog appears on the UI thread, after
        // resume if paused.
        int dialogId = Utilities.incrementCounter();
        this.runWhenResumed(true, new ShowCommonDialogRunnable(this, dialogId, title, message, subMessage, buttons, buttonIds, components, progress));
        return dialogId;
    }

    @Keep
    public int showCustomDialog(String layoutName, boolean cancelable, boolean fullscreen)
    {
        int dialogId = 0;
        // A missing layout makes getIdentifier return 0, so nothing is shown and 0 is returned.
        int layoutId = this.getResources().getIdentifier(layoutName, "layout", this.getPackageName());
        if (layoutId != 0)
        {
            dialogId = Utilities.incrementCounter();
            this.runOnUiThread(new ShowDialogFragmentRunnable(this, layoutId, dialogId, cancelable, fullscreen, layoutName));
        }
        return dialogId;
    }

    @Keep
    public int showProgressDialog(float progress, String title, String message, String subMessage, String buttonLabel, int flags)
    {
        int dialogId;
        // An open progress dialog keeps its id, so repeated calls update one dialog rather than
        // stacking new ones.
        if (this.progressDialog != null)
        {
            dialogId = this.progressDialog.dialogId;
        } else
        {
            dialogId = Utilities.incrementCounter();
        }

        this.runWhenResumed(true, new DialogShowRunnable(this, dialogId, progress, title, message, subMessage, buttonLabel, flags));
        return dialogId;
    }

    @Keep
    public void showTextInputDialog(boolean inOverlay, int inputType, int maxLength, String label, String initialText, int imeOptions)
    {
        // A dialog already open is dismissed first, so only one text input exists at a time.
        if (this.textInputRequest != null)
        {
            this.hideTextInputDialog();
        }

        // A null or empty label falls back to the default text input label.
        if (label == null || label.isEmpty())
        {
            label = this.getString(R.string.text_input_label);
        }

        // DialogBuilder chooses the fragment type, and each type gets this activity as parent for
        // its callbacks.
        this.textInputRequest = new DialogBuilder(inOverlay, inputType, maxLength, label, initialText, imeOptions, this.textInputLocales);
        DialogFragment dialogFragment = this.textInputRequest.fragment;
        if (dialogFragment instanceof TextInputDialogFragment)
        {
            ((TextInputDialogFragment) dialogFragment).parent = this;
        } else
        {
            ((TextInputDialog) dialogFragment).parent = this;
        }

        // A dialog outside the overlay tells native code an overlay is active; onTextInputClosed
        // reverses that.
        if (!inOverlay)
        {
            nativeOverlayUpdated(true);
        }

        final FragmentManager fragmentManager = this.getFragmentManager();
        ((DialogBuilder.EditableDialogHost) this.textInputRequest.fragment).show(fragmentManager, "text_input");
    }

    @Keep
    public void startOffscreenWebView()
    {
        this.runOnUiThread(new StartupTask(this, 1));
    }

    @Keep
    public boolean triggerDriveSync(boolean automatic, boolean refreshFolders)
    {
        boolean returnVal = false;
        if (this.cloudDrive != null)
        {
            // Refreshing folders happens before the sync claim, whether or not a sync then starts.
            if (refreshFolders)
            {
                for (FeralCloudDrive.CloudFolder cloudFolder : this.cloudDrive.folders.values())
                {
                    if (cloudFolder.remoteFolder != null)
                    {
                        cloudFolder.remoteFolder.refresh();
                    }
                }
            }

            // compareAndSet claims the syncing flag so only one sync starts. Automatic syncs are
            // refused while pendingSync is set. A refused trigger gives the flag back below.
            final boolean claimed = this.cloudDrive.syncing.compareAndSet(false, true);
            returnVal = claimed;
            if (!this.cloudDrive.isClientReady())
            {
                returnVal = false;
            }
            if (automatic && this.cloudDrive.pendingSync)
            {
                returnVal = false;
            }
            // Trace: an automatic trigger with pendingSync set claims the flag, returnVal becomes
            // false, and the flag is set back to false, so the next trigger can claim it again.
            if (returnVal)
            {
                this.cloudDrive.driveClient.runAsync(new SyncRunnable(this.cloudDrive, automatic, 0));
            }
            else if (claimed)
            {
                this.cloudDrive.syncing.set(false);
            }
        }

        return returnVal;
    }

    @Keep
    public void triggerOffscreenCapture(int captureId)
    {
        // When the page's visual state is ready, the snapshot callback draws it and hands it to the engine.
        this.runOnUiThread(() ->
        {
            if (this.offscreenWebView != null)
            {
                this.offscreenWebView.postVisualStateCallback(captureId, new OffscreenSnapshotCallback(this.offscreenWebView, captureId));
            }
        });
    }

    @Keep
    public void updateCursorIconLocation(float x, float y)
    {
        if (Build.VERSION.SDK_INT >= 30)
        {
            runWhenResumed(true, new MouseOverlayRunnable(this, x, y));
        }
    }

    /**
     * Pops the next step and runs it on the UI thread wrapped in TaskDispatcher; an empty queue
     * reports status -1 instead. Does nothing after completion or while deferred.
     */
    public final void runNextStartupStep()
    {
        if (!this.startupComplete && !this.startupDeferred)
        {
            if (this.startupSteps.size() > 0)
            {
                Runnable step = (Runnable) this.startupSteps.remove();
                this.runOnUiThread(new TaskDispatcher(this, step, 0));
            } else
            {
                nativeStartupComplete(-1, false, this.overlay != null && this.overlay.getOptionsFragment() != null, this.isDriveSyncEnabled());
            }
        }
    }

    /**
     * Resumed: UI actions are posted and the rest run inline on the calling thread. Paused: the
     * action is queued with its thread choice for onResume.
     */
    public final void runWhenResumed(boolean onUiThread, Runnable runnable)
    {
        if (this.resumed)
        {
            if (onUiThread)
            {
                this.runOnUiThread(runnable);
            } else
            {
                runnable.run();
            }
        } else
        {
            this.pendingActions.offer(new DeferredAction(onUiThread, runnable));
        }
    }

    /**
     * Creating a channel with an existing id updates only its name and description, so calling
     * this on each onCreate is harmless.
     */
    public final void createNotificationChannel(CharSequence name, String description, String channelId, int importance)
    {
        final NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationChannel.setDescription(description);
        final NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null)
        {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Forcing touch controls turns input device tracking off, and clearing it turns tracking back
     * on.
     */
    @Keep
    public void forceTouchControls(boolean forced)
    {
        if (this.inputDetector != null)
        {
            this.inputDetector.touchControlsForced = forced;
            this.inputDetector.setTrackingEnable(!forced);
        }
    }

    public final void startDownload(String url, String targetPath, int downloadId)
    {
        this.downloadId = downloadId;
        nativeDownloadURL(url, targetPath);
    }

    @Keep
    public String getAndroidPreference(String key)
    {
        return this.getPreferences().getString(key, null);
    }

    /**
     * Replaces each "#{game_name}" placeholder in the string with the subclass's game name.
     */
    public final String getGameString(int stringId)
    {
        return this.getResources().getString(stringId).replace("#{game_name}", this.getGameName());
    }

    public abstract void onStartupReady();

    public abstract String getGameName();

    /**
     * Native code replaces the placeholders in the resource string.
     */
    public final String getReplacedString(int stringId)
    {
        final String stringDef = this.getResources().getString(stringId);
        return nativeStringReplace(stringDef);
    }

    public final String replaceNativeString(String stringDef)
    {
        return nativeStringReplace(stringDef);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Gate the handler on runWhenResumed() so it is correctly queued
        // if the activity has not yet received onResume().
        this.runWhenResumed(false, new ActivityTask(this, 2));
    }

    /**
     * Request 1 checks the data file again; request 2 continues via startNorsaTra only if the
     * first permission was granted, otherwise it checks again; other codes go to super.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                this.googlePlay.isObbReady();
            }
            break;
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    this.googlePlay.startNorsaTra();
                } else
                {
                    this.googlePlay.isObbReady();
                }
            }
            break;
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Keep
    public void onRequestNotchCalibration()
    {
        runOnUiThread(new GameActivityTask(this, 4));
    }

    /**
     * Queues the review flow only if HasReviewed is not set, and returns whether it was queued.
     */
    @Keep
    public boolean onRequestPlaystoreReview()
    {
        boolean returnState = false;

        final SharedPreferences sharedPrefs = getPreferences();
        if (!sharedPrefs.getBoolean("HasReviewed", false))
        {
            this.runOnUiThread(new GameActivityTask(this, 3));

            returnState = true;
        }

        return returnState;
    }

    /**
     * Each state save starts a non-forced backup, which asyncDriveBackup skips before startup
     * completes.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        this.asyncDriveBackup(false);
        super.onSaveInstanceState(outState);
    }

    /**
     * A completion that arrived while stopped is reported now.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        this.started = true;
        if (this.startupDeferred)
        {
            this.startupDeferred = false;
            this.notifyStartupComplete();
        }
    }

    public final boolean completeCustomDialog(int dialogId, String jsonData)
    {
        return nativeDialogCompleteCustom(dialogId, jsonData);
    }

    public final void setNotchSizeOverride(int size)
    {
        nativeSetNotchSizeOverride(size);
    }

    public void onOverlayCreated()
    {
    }

    @Keep
    public void hideLoadingScreen()
    {
        this.loadingScreen.dismiss();
        this.loadingScreen = null;
    }

    @Keep
    public FeralAssetPacksHandler getAssetPacksHandler()
    {
        return null;
    }

    @Keep
    public FeralAudioDeviceDetector getAudioDeviceDetector()
    {
        return this.audioDetector;
    }

    @Keep
    public FeralGoogleBillingServices getBilling()
    {
        return this.billing;
    }

    @Keep
    public FeralCipher getCipher()
    {
        if (this.cipher == null)
        {
            this.cipher = new FeralCipher(this);
        }
        return this.cipher;
    }

    @Keep
    public FeralGooglePlayServices getGooglePlay()
    {
        return this.googlePlay;
    }

    @Keep
    public String[] getInAppProductsList()
    {
        return null;
    }

    @Keep
    public FeralInputDeviceDetector getInputDeviceDetector()
    {
        return this.inputDetector;
    }

    /**
     * Returns an empty string when the telephony service is missing.
     */
    @Keep
    public String getNetworkOperatorName()
    {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    /**
     * Returns 2 for Wi-Fi, Bluetooth, Ethernet or Wi-Fi Aware, 1 for cellular or VPN without
     * those, 0 for none. Example: a phone on mobile data only gives 1.
     */
    @Keep
    public int getNetworkType()
    {
        int returnVal = 0;
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            final Network network = connectivityManager.getActiveNetwork();
            if (network != null)
            {
                final NetworkCapabilities checkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (checkCapabilities != null)
                {
                    if (!checkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !checkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) &&
                            !checkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) &&
                            !checkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                    {
                        returnVal = checkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                checkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
                    } else
                    {
                        returnVal = 2;
                    }
                }
            }
        }

        return returnVal;
    }

    @Keep
    public boolean hasHardNavigationBar()
    {
        return this.hasHardNavigationBar;
    }

    /**
     * capability is a NetworkCapabilities NET_CAPABILITY value; no active network or no
     * capabilities gives false.
     */
    @Keep
    public boolean hasNetworkCapability(int capability)
    {
        boolean returnVal = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            final Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities checkCapabilities = null;

            if (activeNetwork != null)
            {
                checkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            }

            if (checkCapabilities != null)
            {
                returnVal = checkCapabilities.hasCapability(capability);
            }
        }

        return returnVal;
    }

    @Keep
    public void hideAlertDialog(int dialogId)
    {
        runWhenResumed(true, new ActivityDialogRunnable(this, dialogId, 0));
    }

    @Keep
    public void hideProgressDialog()
    {
        this.runWhenResumed(true, new ActivityTask(this, 1));
    }

    @Keep
    public boolean isDataFilesVerified()
    {
        return this.googlePlay != null && this.googlePlay.dataFilesVerified;
    }

    @Keep
    public boolean isGoogleDriveAvailable()
    {
        return this.cloudDrive != null && this.cloudDrive.isClientReady();
    }

    @Keep
    public boolean isMachineTablet()
    {
        return this.isMachineTablet;
    }

    @Keep
    public void loadOffscreenURL(String url)
    {
        this.runOnUiThread(() ->
        {
            if (this.offscreenWebView != null)
            {
                this.offscreenWebView.loadUrl(url);
            }
        });
    }

    /**
     * Each new intent's data string, possibly null, goes to native code before the framework
     * handles the intent.
     */
    @Override
    public final void onNewIntent(Intent intent)
    {
        nativeSetIntentData(intent.getDataString());
        super.onNewIntent(intent);
    }

    @Keep
    public static boolean isPlayCoreEnabled()
    {
        return false;
    }

    private static native void nativeAudiofocusChanges(boolean audioFocus);

    /**
     * Callers in this class invoke it while holding dialogLock.
     */
    private static native boolean nativeDialogComplete(int dialogId, int event, int value, Object[] results);

    private static native boolean nativeDialogCompleteCustom(int layoutId, String jsonData);

    private static native void nativeDownloadURL(String url, String targetPath);

    private static native void nativeEventKeyboardCheckVisibility(int left, int top, int right, int bottom);

    public static native void nativeEventKeyboardClosed();

    private static native void nativeExternalAudioChanges(boolean connected, boolean isExternal);

    public static native boolean nativeGetBuildType();

    private static native void nativeGooglePlayConnected(String playerName);

    public static native void nativeLowMemory();

    private static native void nativeOnKeyboardConnected();

    private static native void nativeOnKeyboardDisconnected();

    private static native void nativeOnMouseConnected();

    private static native void nativeOnMouseDisconnected();

    private static native void nativeOverlayUpdated(boolean overlayActive);

    public static native void nativePerformNotchCalibration(Object checker);

    private static native void nativeSendEmailComplete();

    public static native boolean nativeSetDialogsOpen(boolean open);

    private static native void nativeSetGoogleDriveEnabled(boolean enabled);

    public static native void nativeSetIntentData(String data);

    private static native int nativeSetNotchSizeOverride(int size);

    private static native void nativeShareContentComplate();

    private static native void nativeStartupComplete(int status, boolean driveSyncAtStartup, boolean hasOptions, boolean driveSyncEnabled);

    private static native void nativeStartupState(long state, Object data);

    private static native String nativeStringReplace(String stringDef);

    private static native void nativeSystemUiVisibilityChange(int visibility);

    private static native void nativeTextInputComplete(boolean accepted, String text);

    private static native String nativeTextInputUpdate(String text, String previousText, int start, int before, int count);
}

/*
 * Launches MainActivity under Robolectric and drives Google sign-in, the save-profile question and
 * the Drive consent request. It checks the dialogs shown, the activities started for a result, the
 * stored UseDriveSaveSync preference and the engine calls that EngineCalls records. Dialogs are
 * FeralCommonDialog fragments found by tag; their button results arrive on a worker thread, so
 * press polls resultPending before pumping the looper. The tests expect request code 1001 for the
 * sign-in screen and 1002 for the Drive consent.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belrebex.engine.EngineCalls;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.belrebex.medieval2_android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Google sign-in, the save-profile question and the Drive permission request, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * Set by start; dialog, started and the assertions all need it.
     */
    private MainActivity activity;

    @Before
    public void launch()
    {
        // Clears engine calls recorded by earlier tests, so the list assertions see only this
        // test's calls.
        EngineCalls.clear();
    }

    private void start()
    {
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle()
    {
        // Runs every task already queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest short-form dialog (they all have id 0). */
    private FeralCommonDialog dialog()
    {
        idle();
        // Null when no dialog with id 0 is showing.
        return (FeralCommonDialog) this.activity.getFragmentManager().findFragmentByTag("FeralCommonDialog0");
    }

    /** Presses a button; the result reaches the listener on the dialogs' worker thread. */
    private static void press(FeralCommonDialog dialog, int button) throws InterruptedException
    {
        // buttonViews is zero-based while button counts from 1, so 1 is the first button.
        dialog.buttonViews[button - 1].performClick();
        // Waits at most 300 rounds of 10 ms, about three seconds, for the worker thread to clear
        // resultPending.
        for (int i = 0; i < 300 && dialog.resultPending; i++)
        {
            Thread.sleep(10);
        }
        // A further 20 ms before pumping the looper, so work that follows the result has a chance
        // to be queued.
        Thread.sleep(20);
        idle();
    }

    /** The next activity started for a result, which must have this request code. */
    private ShadowActivity.IntentForResult started(int requestCode)
    {
        // Takes the next recorded request; null fails the assertion just below.
        final ShadowActivity.IntentForResult request = shadowOf(this.activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    @Test
    public void signInReportsTheLocalPlayerToTheEngine()
    {
        start();
        // The preference is stored before sign-in, and the test expects sign-in to finish with no
        // further prompt.
        this.activity.getPreferences().edit().putBoolean("UseDriveSaveSync", false).commit();
        this.activity.onCheckGoogleSignIn();
        idle();
        // The engine is told exactly once, with the player name LocalPlayer.
        assertEquals(List.of("nativeGooglePlayConnected(LocalPlayer)"), EngineCalls.named("nativeGooglePlayConnected"));
        assertTrue(this.activity.googlePlay.isConnected());
        assertEquals("local-account-1", this.activity.googlePlay.getAccountId());
        assertTrue(this.activity.signInDone);
    }

    @Test
    public void withNoAccountTheSignInScreenFailsAndContinueEndsSignIn() throws Exception
    {
        // With the device account removed, sign-in has to start the sign-in screen.
        GoogleSignIn.removeDeviceAccount(RuntimeEnvironment.getApplication());
        start();
        this.activity.onCheckGoogleSignIn();
        idle();
        final ShadowActivity.IntentForResult signIn = started(1001);
        // Cancelling that screen is the failure path.
        shadowOf(this.activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        final FeralCommonDialog failure = dialog();
        assertEquals("Could not sign in to your Google Play account. You can carry on playing without it.", failure.messageView.getText().toString());
        assertFalse(this.activity.googlePlay.isConnected());
        assertTrue(EngineCalls.named("nativeGooglePlayConnected").isEmpty());
        // Continue, the first button, ends sign-in with no connection made.
        press(failure, 1);
        assertTrue(this.activity.signInDone);
    }

    @Test
    public void saveProfileQuestionStoresTheAnswerAndYesAsksForDrive() throws Exception
    {
        // The engine reports Play services ready, so the first sign-in asks how saves are kept.
        start();
        this.activity.onStartupDialog(true, false, false, true, true);
        this.activity.onCheckGoogleSignIn();
        final FeralCommonDialog question = dialog();
        assertEquals("Cloud saves", question.titleView.getText().toString());
        // The second button answers no: the preference is stored as false and sign-in ends.
        press(question, 2);
        assertFalse(this.activity.getPreferences().getBoolean("UseDriveSaveSync", true));
        assertTrue(this.activity.signInDone);

        // The same steps again, this time answered with the first button, yes.
        this.activity.onStartupDialog(true, false, false, true, true);
        this.activity.onCheckGoogleSignIn();
        press(dialog(), 1);
        assertTrue(this.activity.getPreferences().getBoolean("UseDriveSaveSync", false));
        // Yes starts the Drive consent request, and sign-in stays unfinished until that returns.
        started(1002);
        assertFalse(this.activity.signInDone);
    }

    @Test
    public void refusingDrivePermissionTurnsDriveSyncOff()
    {
        start();
        // Drive sync is off for the sign-in and set on just before the Drive check, so the consent
        // request starts.
        this.activity.getPreferences().edit().putBoolean("UseDriveSaveSync", false).commit();
        this.activity.onCheckGoogleSignIn();
        idle();
        this.activity.getPreferences().edit().putBoolean("UseDriveSaveSync", true).commit();
        this.activity.onCheckGoogleDrivePermissions();
        final ShadowActivity.IntentForResult consent = started(1002);
        // A cancelled consent turns the preference off and tells the engine exactly once.
        shadowOf(this.activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(this.activity.getPreferences().getBoolean("UseDriveSaveSync", true));
        assertEquals(List.of("nativeSetGoogleDriveEnabled(false)"), EngineCalls.named("nativeSetGoogleDriveEnabled"));
    }
}

/*
 * Calls MainActivity's engine-facing dialog methods (alerts, progress dialogs, the review prompt,
 * text input, custom layouts and the cursor overlay) and checks what reaches EngineCalls. Most of
 * these calls post work to the main looper, so each step is followed by idle() before the fragment
 * is inspected. Button results are delivered on a worker thread: await polls EngineCalls, and
 * settle polls resultPending before a dialog is checked as removed. The static queued-dialog state
 * is reset before each test because every activity shares it.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.belrebex.engine.EngineCalls;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.LayoutDialogFragment;
import com.belrebex.framework.fragments.QueuedDialogFragment;
import com.belrebex.framework.fragments.TextInputDialog;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.medieval2_android.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The dialogs the engine asks for, driven through the activity's engine-facing methods; the engine
 * stand-in records what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start()
    {
        EngineCalls.clear();
        // With showAllowed false, a dialog waits in pendingDialogs until the loading screen is up.
        // setup() below reaches that point, so in most tests the dialogs show after idle().
        QueuedDialogFragment.showAllowed = false;
        // pendingDialogs is static; without clearing it, a dialog left from an earlier test would
        // show in this one.
        QueuedDialogFragment.pendingDialogs.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Results are delivered on a worker thread: waits for the call to reach the engine. */
    private static List<String> await(String name) throws InterruptedException
    {
        // Tries up to 300 times, 10 ms apart (about three seconds), idling each time so posted
        // work runs. After that it returns what is there and lets the caller's assertion report
        // the miss.
        for (int i = 0; i < 300 && EngineCalls.named(name).isEmpty(); i++)
        {
            Thread.sleep(10);
            idle();
        }
        idle();
        return EngineCalls.named(name);
    }

    /** Waits until the worker has delivered the dialog's result and closed it. */
    private static void settle(FeralCommonDialog dialog) throws InterruptedException
    {
        // The loop only sleeps; the idle afterwards runs whatever the main looper still holds,
        // such as removing the dialog.
        for (int i = 0; i < 300 && dialog.resultPending; i++)
        {
            Thread.sleep(10);
        }
        idle();
    }

    private static FeralCommonDialog dialog(int id)
    {
        // getInstance returns null once the dialog has gone, which the tests use to check removal.
        return (FeralCommonDialog) CommonDialogFragment.getInstance(id);
    }

    @Test
    public void alertButtonReportsPositionIdAndComponentValues() throws Exception
    {
        final FeralCommonDialog.Component[] components = { new FeralCommonDialog.Component(FeralCommonDialog.Component.TYPE_CHECKBOX, 4, "Remember", true) };
        // Two buttons with the values 7 and 9, and one checkbox with id 4 that starts checked.
        final int id = activity.showAlertDialog("Title", "Message", "Sub", new String[] { "Yes", "No" }, new int[] { 7, 9 }, components, 0f);
        idle();
        final FeralCommonDialog dialog = dialog(id);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Message", dialog.messageView.getText().toString());
        assertEquals(View.VISIBLE, dialog.explanationView.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());

        dialog.buttonViews[1].performClick();
        // The second button (buttonViews[1]) reports position 2, counted from one, its value 9 and
        // the checkbox state [true].
        assertEquals(Collections.singletonList("nativeDialogComplete(" + id + ", 2, 9, [true])"), await("nativeDialogComplete"));
        settle(dialog);
        assertNull(CommonDialogFragment.getInstance(id));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void backReportsCancelAndLiveChangesReachTheDialog() throws Exception
    {
        final FeralCommonDialog.Component[] components = { new FeralCommonDialog.Component(FeralCommonDialog.Component.TYPE_TEXT, 1, "Note", false) };
        final int id = activity.showAlertDialog("Title", "Message", null, new String[] { "OK" }, new int[] { 1 }, components, 0f);
        idle();
        // The null title leaves the title unchanged, as the first check below shows.
        activity.setAlertMessage(id, null, "Changed", "Footer");
        // Button 1 is buttonViews[0]; disabling it also dims it to half alpha.
        activity.setAlertDialogButton(id, 1, false);
        // Hides the text component; the check below reads it as components[0].
        activity.setAlertComponentVisibility(id, FeralCommonDialog.Component.TYPE_TEXT, -1, false);
        idle();
        final FeralCommonDialog dialog = dialog(id);
        assertEquals("Title", dialog.titleView.getText().toString());
        assertEquals("Changed", dialog.messageView.getText().toString());
        assertEquals("Footer", dialog.explanationView.getText().toString());
        assertFalse(dialog.buttonViews[0].isEnabled());
        assertEquals(0.5f, dialog.buttonViews[0].getAlpha(), 0f);
        assertEquals(View.GONE, dialog.components[0].mView.getVisibility());
        // A progress of 0.5 puts the bar at 500, so the bar's value is the fraction times 1000.
        activity.setAlertProgress(id, null, "Halfway", 0.5f, 0);
        idle();
        assertEquals("Halfway", dialog.messageView.getText().toString());
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        assertEquals(500, dialog.progressBar.getProgress());

        // Cancelling reports position 0, value 0 and null in place of the component values.
        dialog.getDialog().cancel();
        assertEquals(Collections.singletonList("nativeDialogComplete(" + id + ", 0, 0, null)"), await("nativeDialogComplete"));
    }

    @Test
    public void delayHidesTheAlertAndReportsTheCancel() throws Exception
    {
        // With 1.5f the alert closes by itself: it is still up after 1000 ms of looper time and
        // gone after 1600.
        final int id = activity.showAlertDialog(null, "Wait", null, new String[0], new int[0], null, 1.5f);
        idle();
        // idleFor moves the looper's clock forward, so the delay passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(dialog(id).getDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(CommonDialogFragment.getInstance(id));
        assertEquals(Collections.singletonList("nativeDialogComplete(" + id + ", 0, 0, null)"), await("nativeDialogComplete"));
    }

    @Test
    public void progressDialogIsUpdatedInPlaceAndMadeAnewAfterHide() throws Exception
    {
        final int first = activity.showProgressDialog(0.25f, "Download", "Body", "Footer", "Cancel", 0);
        idle();
        // A second call while the dialog is showing returns the same id and updates that dialog in
        // place.
        assertEquals(first, activity.showProgressDialog(0.5f, null, "Half", null, null, 0));
        idle();
        final FeralCommonDialog dialog = dialog(first);
        assertEquals("Half", dialog.messageView.getText().toString());
        assertEquals(500, dialog.progressBar.getProgress());

        // hideProgressDialog clears progressDialog, so the next show creates a new dialog with a
        // new id.
        activity.hideProgressDialog();
        idle();
        assertNull(activity.progressDialog);
        assertFalse(dialog.isAdded());
        // A negative progress gives an indeterminate bar, and the flags 3 become the value of the
        // button.
        final int second = activity.showProgressDialog(-1f, "Again", "Body", null, "Cancel", 3);
        idle();
        assertNotEquals(first, second);
        assertTrue(dialog(second).progressBar.isIndeterminate());

        // The one button of a progress dialog is button 2, reporting the flags as its value.
        dialog(second).buttonViews[1].performClick();
        assertEquals(Collections.singletonList("nativeDialogComplete(" + second + ", 2, 3, null)"), await("nativeDialogComplete"));
    }

    @Test
    public void reviewPromptReportsYesToItsListener() throws Exception
    {
        // Returns true when the prompt is shown; being the first FeralCommonDialog here, it takes
        // the tag FeralCommonDialog0.
        assertTrue(activity.onRequestPlaystoreReview());
        idle();
        final FeralCommonDialog prompt = (FeralCommonDialog) activity.getFragmentManager().findFragmentByTag("FeralCommonDialog0");
        assertEquals(2, prompt.buttonViews.length);
        prompt.buttonViews[0].performClick();
        settle(prompt);
        // Yes stores HasReviewed and starts an activity addressed to the com.android.vending
        // package.
        assertTrue(activity.getPreferences().getBoolean("HasReviewed", false));
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        assertFalse(prompt.isAdded());
    }

    @Test
    public void dialogsWaitForTheLoadingScreen()
    {
        QueuedDialogFragment.showAllowed = false;
        // Stops short of visible(), so the loading screen is not up and the dialog stays queued.
        final ActivityController<MainActivity> hidden = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        final MainActivity early = hidden.get();
        final int id = early.showAlertDialog("Early", "Queued", null, new String[] { "OK" }, new int[] { 1 }, null, 0f);
        idle();
        assertFalse(dialog(id).isAdded());

        // Becoming visible puts up the loading screen, which releases the queued dialog and
        // empties the queue.
        hidden.visible();
        idle();
        assertNotNull(early.loadingScreen);
        assertTrue(dialog(id).isAdded());
        assertTrue(QueuedDialogFragment.pendingDialogs.isEmpty());

        early.hideLoadingScreen();
        idle();
        assertNull(early.loadingScreen);
        assertNull(early.getFragmentManager().findFragmentByTag("Loading"));
    }

    @Test
    public void textInputOutsideTheOverlayReportsContinue() throws Exception
    {
        // With false the prompt is a TextInputDialog, filled in with "abc".
        activity.showTextInputDialog(false, 1, 0, "Name", "abc", 0);
        idle();
        final TextInputDialog dialog = (TextInputDialog) activity.getFragmentManager().findFragmentByTag("text_input");
        assertEquals("abc", dialog.editText.getText().toString());
        dialog.editText.setText("Robin");
        dialog.buttonViews[0].performClick();
        idle();
        assertEquals(Collections.singletonList("nativeTextInputComplete(true, Robin)"), EngineCalls.named("nativeTextInputComplete"));
        // This prompt reports the overlay as shown, then as gone once it closes.
        assertEquals(Arrays.asList("nativeOverlayUpdated(true)", "nativeOverlayUpdated(false)"), EngineCalls.named("nativeOverlayUpdated"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void textInputInTheOverlayReportsEditsAndDone()
    {
        // With only English allowed, a Cyrillic letter is replaced.
        activity.setTextInputLocales(new String[] { "en" });
        activity.showTextInputDialog(true, 1, 0, null, "", 0);
        idle();
        final TextInputDialogFragment form = (TextInputDialogFragment) activity.getFragmentManager().findFragmentByTag("text_input");
        form.editText.setText("hi\u0416");
        // Each text change reaches the engine at once, and this setText counts as one change.
        assertEquals(1, EngineCalls.named("nativeTextInputUpdate").size());
        form.onEditorAction(form.editText, EditorInfo.IME_ACTION_DONE, null);
        idle();
        // "hi" followed by U+0416 comes back as "hi_".
        assertEquals(Collections.singletonList("nativeTextInputComplete(true, hi_)"), EngineCalls.named("nativeTextInputComplete"));
        assertFalse(form.isAdded());
        // Unlike the dialog form, the overlay prompt reports no overlay updates.
        assertTrue(EngineCalls.named("nativeOverlayUpdated").isEmpty());

        // The engine's hide closes a new prompt without another result.
        activity.showTextInputDialog(true, 1, 0, null, "", 0);
        idle();
        activity.hideTextInputDialog();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("text_input"));
        assertEquals(1, EngineCalls.named("nativeTextInputComplete").size());

        // Japanese is written with kanji as well as kana, so both stay with only "ja" allowed.
        activity.setTextInputLocales(new String[] { "ja" });
        activity.showTextInputDialog(true, 1, 0, null, "", 0);
        idle();
        final TextInputDialogFragment japanese = (TextInputDialogFragment) activity.getFragmentManager().findFragmentByTag("text_input");
        japanese.editText.setText("\u65e5\u672c\u3054");
        japanese.onEditorAction(japanese.editText, EditorInfo.IME_ACTION_DONE, null);
        idle();
        // get(1) is the second completion, because the hidden prompt added none.
        assertEquals("nativeTextInputComplete(true, \u65e5\u672c\u3054)", EngineCalls.named("nativeTextInputComplete").get(1));
    }

    @Test
    public void customDialogNeedsAKnownLayoutAndReportsUnderItsId()
    {
        // An unknown layout name returns 0 and shows nothing, so 0 marks failure and a shown
        // dialog gets a nonzero id.
        assertEquals(0, activity.showCustomDialog("no_such_layout", true, false));
        final int id = activity.showCustomDialog("alert_textbox", true, false);
        idle();
        assertNotEquals(0, id);
        final LayoutDialogFragment fragment = (LayoutDialogFragment) activity.getFragmentManager().findFragmentByTag("alert_textbox");
        fragment.getDialog().cancel();
        idle();
        // Cancelling reports the id with a JSON object whose cancelled field is true.
        assertEquals(Collections.singletonList("nativeDialogCompleteCustom(" + id + ", {\"cancelled\":true})"), EngineCalls.named("nativeDialogCompleteCustom"));
    }

    @Test
    public void cursorOverlayDrawsTheCursorAndClampsIt()
    {
        activity.inputDetector.handleTypeTwo(1);
        activity.setCursorIcon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 0, 0, 16, 16);
        idle();
        assertNotNull(activity.webViewHolder.captureView);

        // Without clamping, the position is stored as given, even off screen.
        activity.updateCursorIconLocation(-40f, 30f);
        idle();
        assertEquals(-40f, activity.webViewHolder.captureView.cursorX, 0f);
        activity.setCursorClamp(true);
        activity.updateCursorIconLocation(-40f, 30f);
        idle();
        assertTrue(activity.webViewHolder.captureView.clampToBounds);
        // With clamping, an x of -40 is raised to 0, and a y of 30 lies within bounds and is kept.
        assertEquals(0f, activity.webViewHolder.captureView.cursorX, 0f);
        assertEquals(30f, activity.webViewHolder.captureView.cursorY, 0f);
    }
}

/*
 * Tests MainActivity's slide-in FeralOverlay, its Options tab (a SettingsOverlayFragment whose
 * entries show FeralSettingsScreen pages), StaticGridView measuring and NotchCalibrationDialog,
 * all driven through the activity's engine-facing calls. The engine side is read through
 * EngineCalls, which records each native call as text, and fed through
 * ShadowFeralSettingsScreen.values, which engineHas fills before the activity starts; both are
 * static, so clearEngine empties them before every test. The helpers act as the user and engine
 * do: start asks for the overlay twice, type opens an edit dialog and presses OK, and setOpen
 * animates and then runs the main looper so animations and posted work finish before asserting.
 * Edited preferences reach the engine only when the overlay closes, so tests open, edit, then
 * close before checking the calls.
 */
package com.belrebex.framework.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belrebex.engine.EngineCalls;
import com.belrebex.engine.ShadowFeralSettingsScreen;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.framework.layoutComponents.StaticGridView;
import com.belrebex.medieval2_android.MainActivity;
import com.belrebex.medieval2_android.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slide-in overlay, its Options tab and settings pages, and notch calibration, driven through the
 * activity's engine-facing calls against the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest
{
    /**
     * Typed into CommandLineText, this text is stored as a true boolean preference under itself as
     * key and adds the Internal entry on the next start; tests that need Internal set that
     * preference directly.
     */
    private static final String UNLOCK = "feralinternal harmfulinternalfeatures";

    @Before
    public void clearEngine()
    {
        EngineCalls.clear();
        ShadowFeralSettingsScreen.values.clear();
    }

    private static void idle()
    {
        // Advances the paused main looper by one second, so posted work and animations up to that
        // long complete before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SharedPreferences prefs()
    {
        // The default preferences are where the chosen locale and the unlock flag are checked.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void engineHas(String key, int type, Object value)
    {
        // Type 0 is an int, 1 a float held as double and 2 a string; only the matching field is
        // set, so engineHas("LogLevel", 0, 3) gives mInt 3, mFloat 0 and mString null, and a
        // String passed with type 0 throws ClassCastException.
        Utilities.VariantData data = new Utilities.VariantData(type);
        data.mInt = type == 0 ? ((Number) value).intValue() : 0;
        data.mFloat = type == 1 ? ((Number) value).doubleValue() : 0;
        data.mString = type == 2 ? (String) value : null;
        ShadowFeralSettingsScreen.values.put(key, data);
    }

    /** Starts the activity; the engine asks for the overlay, then onStartupDialog asks again and shows it. */
    private static MainActivity start()
    {
        // setup runs the activity through create, start and resume before the engine-style
        // requests.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFeralOverlay();
        activity.getFeralOverlay();
        // Lets the posted fragment work run, so the overlay is added and its pages exist when the
        // caller looks.
        idle();
        return activity;
    }

    private static FeralSettingsScreen shownPage(MainActivity activity)
    {
        SettingsOverlayFragment options = activity.getOptionsFragment();
        // The shown page is the screen of the entry at selectedIndex, so it changes when a list
        // tap or sendCommand selects another entry.
        return ((SettingsOverlayFragment.SettingsItem) options.items.get(options.selectedIndex)).screen;
    }

    /** Opens the preference's edit dialog, types the text and presses OK, as the user does. */
    private static void type(FeralSettingsScreen page, String key, String text)
    {
        EditTextPreference preference = (EditTextPreference) page.findPreference(key);
        preference.performClick(page.getPreferenceScreen());
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void setOpen(FeralOverlay overlay, boolean open)
    {
        overlay.animateOpen(open);
        idle();
    }

    @Test
    public void overlayCreatedOnceWithGeneralEntryOnlyInReleaseBuild()
    {
        MainActivity activity = start();
        FeralOverlay overlay = activity.getFeralOverlay();

        // A later request gives back the same overlay the activity holds, so it is created once.
        assertSame(activity.overlay, overlay);
        assertSame(activity, overlay.host);
        assertTrue(overlay.isAdded());
        assertFalse(overlay.isOverlayOpened());
        SettingsOverlayFragment options = (SettingsOverlayFragment) overlay.tabs.get(1);
        assertEquals(R.string.GenericUI_MenuTitleOptions, options.titleResId);
        // The engine stand-in answers a release build, so there is no Internal entry.
        assertEquals(2, options.items.size());
        SettingsOverlayFragment.SettingsItem group = (SettingsOverlayFragment.SettingsItem) options.items.get(0);
        SettingsOverlayFragment.SettingsItem general = (SettingsOverlayFragment.SettingsItem) options.items.get(1);
        assertTrue(group.isGroup);
        assertEquals(R.string.GenericUI_MenuTitleGeneral, group.titleRes);
        assertEquals(R.xml.standard_settings_generic, general.screenId);
        assertEquals(R.xml.settings_generic, general.screenOption);
        assertEquals("general", general.key);
        // The engine knows no InterfaceScale yet, so the slider keeps its XML default.
        assertEquals(1.0f, ((SeekBarPreference) shownPage(activity).findPreference("InterfaceScale")).currentValue, 0f);
    }

    @Test
    public void openDragAndCloseReportToEngine()
    {
        MainActivity activity = start();
        FeralOverlay overlay = activity.getFeralOverlay();

        setOpen(overlay, true);
        assertTrue(overlay.isOverlayOpened());
        // Fully open means translation 0; fully closed is -screenWidth, as checked after the drag
        // below.
        assertEquals(0f, overlay.overlayView.getTranslationX(), 0f);
        assertTrue(overlay.backgroundDrawable.getAlpha() > 0);
        assertEquals("Options", overlay.titleView.getText().toString());
        assertEquals(Collections.singletonList("nativeOverlayUpdated(true)"), EngineCalls.named("nativeOverlayUpdated"));

        // A drag follows the finger; a release short of half the width closes.
        overlay.animatePosition(100f);
        idle();
        // A drag to x = 100 puts the overlay's right edge under the finger: on a 480 wide screen
        // its translation is -380.
        assertEquals(100f - overlay.screenWidth, overlay.overlayView.getTranslationX(), 0f);
        // One short of half closes; the later release at exactly half opens, so on a 480 wide
        // screen 239 closes and 240 opens.
        overlay.animatePositionEnd(overlay.screenWidth / 2 - 1);
        idle();
        assertFalse(overlay.isOverlayOpened());
        assertEquals(-overlay.screenWidth, overlay.overlayView.getTranslationX(), 0f);
        assertEquals(0, overlay.backgroundDrawable.getAlpha());
        // Each change of the open state is reported once, so the close adds exactly one false
        // after the earlier true.
        assertEquals(Arrays.asList("nativeOverlayUpdated(true)", "nativeOverlayUpdated(false)"), EngineCalls.named("nativeOverlayUpdated"));

        overlay.animatePositionEnd(overlay.screenWidth / 2);
        idle();
        assertTrue(overlay.isOverlayOpened());
    }

    @Test
    public void webTabHideOverlayReachesEngine()
    {
        start();
        // The tab is created bare and never added; only its inner WebViewInterface is used, and
        // its call is recorded with the three arguments in order.
        FeralOverlay_FeralNet tab = new FeralOverlay_FeralNet();

        // The engine stand-in reports failure, so the page gets null.
        assertNull(tab.new WebViewInterface().setPropertyValue("HideOverlay", "visible", "false"));
        assertEquals(Collections.singletonList("nativeSetPropertyValue(HideOverlay, visible, false)"), EngineCalls.named("nativeSetPropertyValue"));
    }

    @Test
    public void closeRequestBeforeStartLeavesOverlayClosed() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFeralOverlay();
        // The engine's thread asks again, so the overlay is shown only when the UI thread gets to it.
        Thread engine = new Thread(activity::getFeralOverlay);
        engine.start();
        engine.join();
        // This close is queued before idle, so it is handled while the show is still waiting; the
        // overlay ends up started but never opened, and because its open state never changed no
        // nativeOverlayUpdated is sent.
        activity.overlay.animateOpen(false);
        idle();

        assertTrue(activity.overlay.started);
        assertFalse(activity.overlay.isOverlayOpened());
        assertTrue(EngineCalls.named("nativeOverlayUpdated").isEmpty());
    }

    @Test
    public void settingsPageLoadsFromAndSavesToEngine()
    {
        engineHas("InterfaceScale", 1, 1.5);
        // The language key is read from a string resource; the call text below shows it as
        // PreferenceLanguage.
        engineHas(RuntimeEnvironment.getApplication().getString(R.string.PreferenceLanguage), 2, "en_EN");
        engineHas("CommandLineText", 2, "");
        MainActivity activity = start();
        FeralSettingsScreen page = shownPage(activity);

        // The game's items come before the framework's.
        assertEquals(Collections.singletonList("nativeGetPreferenceValues([InterfaceScale, PreferenceLanguage, CommandLineText], [-1, -1, -1])"),
                EngineCalls.named("nativeGetPreferenceValues"));
        assertEquals(1.5f, ((SeekBarPreference) page.findPreference("InterfaceScale")).currentValue, 0f);
        ListPreference language = (ListPreference) page.findPreference("PreferenceLanguage");
        assertEquals("en_EN", language.getValue());

        // Choosing Deutsch stores the locale at once and sends it, flagged for restart, on close.
        setOpen(activity.overlay, true);
        language.performClick(page.getPreferenceScreen());
        idle();
        ((AlertDialog) language.getDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("de_DE", prefs().getString("_locale", null));
        // Closing sends the queued language change, and the true flag marks it as needing a
        // restart.
        setOpen(activity.overlay, false);
        assertEquals(Collections.singletonList("nativeSetPreferenceValues([PreferenceLanguage], [de_DE], true)"),
                EngineCalls.named("nativeSetPreferenceValues"));

        // A key outside the restart lists is sent without the flag.
        setOpen(activity.overlay, true);
        type(page, "CommandLineText", "-nosound");
        setOpen(activity.overlay, false);
        // The second send, index 1, lacks the restart flag; ShadowFeralSettingsScreen.values then
        // holds the saved string.
        assertEquals("nativeSetPreferenceValues([CommandLineText], [-nosound], false)", EngineCalls.named("nativeSetPreferenceValues").get(1));
        assertEquals("-nosound", ShadowFeralSettingsScreen.values.get("CommandLineText").mString);
    }

    @Test
    public void commandLineCodeUnlocksInternalEntry()
    {
        engineHas("CommandLineText", 2, "");
        type(shownPage(start()), "CommandLineText", UNLOCK);
        assertTrue(prefs().getBoolean(UNLOCK, false));

        // A second start builds a new activity, which reads the unlock flag while building its
        // Options entries, so the Internal entry appears only now.
        SettingsOverlayFragment options = start().getOptionsFragment();
        assertEquals(3, options.items.size());
        SettingsOverlayFragment.SettingsItem internal = (SettingsOverlayFragment.SettingsItem) options.items.get(2);
        assertEquals(R.xml.standard_settings_internal, internal.screenId);
        assertEquals(R.xml.settings_internal, internal.screenOption);
        assertEquals(R.string.feral_settings_internal, internal.titleRes);
    }

    /** With the Internal entry unlocked, taps it and returns its page. */
    private static FeralSettingsScreen openInternalPage(MainActivity activity)
    {
        setOpen(activity.overlay, true);
        // Position 2 is the Internal entry, which exists only once the unlock flag is set.
        activity.getOptionsFragment().settingsList.performItemClick(null, 2, 2);
        idle();
        return shownPage(activity);
    }

    @Test
    public void sendCommandSelectsEntryByKey()
    {
        prefs().edit().putBoolean(UNLOCK, true).commit();
        MainActivity activity = start();
        openInternalPage(activity);
        SettingsOverlayFragment options = activity.getOptionsFragment();
        assertEquals(2, options.settingsList.getCheckedItemPosition());

        // The command opens the closed overlay on the Options tab.
        setOpen(activity.overlay, false);
        // The entry is chosen by its key, here general, and the call returns null.
        assertNull(activity.overlay.sendCommand(1, 200, "general"));
        idle();
        assertTrue(activity.overlay.isOverlayOpened());
        // The checked row moves from 2 to 1, and the general page is not just selected but
        // resumed, so it is on screen.
        assertEquals(1, options.settingsList.getCheckedItemPosition());
        assertEquals(R.xml.standard_settings_generic, shownPage(activity).preferenceXmlRes);
        assertTrue(shownPage(activity).isResumed());
    }

    @Test
    public void pageWithoutPreferencesSurvivesClosingAndReopening()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFeralOverlay();
        // The entry is added between the two overlay requests, before the overlay is shown; with
        // no screen resources its page gets preferenceXmlRes 0.
        activity.getOptionsFragment().addEntry(0, 0, R.string.GenericUI_MenuTitleGeneral, "empty");
        activity.getFeralOverlay();
        idle();
        activity.overlay.sendCommand(1, 200, "empty");
        idle();
        assertEquals(0, shownPage(activity).preferenceXmlRes);

        // Closing and opening pass the visibility change on to the shown page, which has nothing
        // to save or load.
        setOpen(activity.overlay, false);
        setOpen(activity.overlay, true);
        assertTrue(activity.overlay.isOverlayOpened());
    }

    @Test
    public void buildInfoComesFromEngineAndEngineBoolHidesItsCategory()
    {
        prefs().edit().putBoolean(UNLOCK, true).commit();
        PreferenceGroup build = (PreferenceGroup) openInternalPage(start()).findPreference("BuildInfoCategory");
        // Cleared after the page opens, so the one nativeGetBuildInfo counted below comes from
        // reading the summary.
        EngineCalls.clear();
        assertEquals("", build.getPreference(0).getSummary());
        assertEquals(1, EngineCalls.named("nativeGetBuildInfo").size());

        EngineCalls.clear();
        // An int 1 under HideBuildInfo makes the page ask once through nativeGetPreferenceBool and
        // drop the build category, while LogLevel on the same page stays.
        engineHas("HideBuildInfo", 0, 1);
        FeralSettingsScreen page = openInternalPage(start());

        assertEquals(Collections.singletonList("nativeGetPreferenceBool(HideBuildInfo)"), EngineCalls.named("nativeGetPreferenceBool"));
        assertNull(page.findPreference("BuildInfoCategory"));
        assertNotNull(page.findPreference("LogLevel"));
    }

    @Test
    public void integerEditIsQueuedAsIntegerAndKeepsUnlock()
    {
        prefs().edit().putBoolean(UNLOCK, true).commit();
        engineHas("LogLevel", 0, 3);
        MainActivity activity = start();
        type(openInternalPage(activity), "LogLevel", "7");
        setOpen(activity.overlay, false);

        // The typed text is sent as an integer, tagged (I), because the engine gave LogLevel type
        // 0; the saved value keeps type 0 and the unlock flag survives the save.
        assertEquals(Collections.singletonList("nativeSetPreferenceValues([LogLevel], [7 (I)], false)"), EngineCalls.named("nativeSetPreferenceValues"));
        assertEquals(0, ShadowFeralSettingsScreen.values.get("LogLevel").mType);
        assertTrue(prefs().getBoolean(UNLOCK, false));
    }

    @Test
    public void staticGridMeasuresBeforeAndAfterItsAdapterIsSet()
    {
        StaticGridView grid = new StaticGridView(start(), null);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        grid.measure(width, height);
        // With no adapter set, measuring gives height 0 instead of failing.
        assertEquals(0, grid.getMeasuredHeight());

        // One column, so the grid is as tall as its three rows.
        grid.setAdapter(new ArrayAdapter<>(grid.getContext(), android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        grid.measure(width, height);
        // rowHeights is filled while measuring, and the grid's height is the sum of its rows,
        // three equal rows here.
        assertTrue(grid.rowHeights.get(0) > 0);
        assertEquals(3 * grid.rowHeights.get(0), grid.getMeasuredHeight());
    }

    @Test
    public void notchCalibrationOkReportsClampedOffsetAndCancelZero()
    {
        MainActivity activity = start();
        activity.onRequestNotchCalibration();
        idle();
        // The dialog is looked up by its tag, spelled as the activity registers it.
        NotchCalibrationDialog dialog = (NotchCalibrationDialog) activity.getFragmentManager().findFragmentByTag("NotchCallibration");
        int width = dialog.calibrationView.getWidth();
        assertTrue(width > 0);
        // The marker starts at the middle of the view.
        assertEquals(width / 2, dialog.calibrationView.offset);

        // Dragging to 40 % of the width is clamped to a quarter.
        dialog.getDialog().onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, width * 0.4f, 10, 0));
        dialog.okButton.performClick();
        idle();
        // A second request shows a new dialog, found again by tag, whose Cancel reports 0 in place
        // of an offset.
        activity.onRequestNotchCalibration();
        idle();
        ((NotchCalibrationDialog) activity.getFragmentManager().findFragmentByTag("NotchCallibration")).cancelButton.performClick();
        idle();

        assertEquals(Arrays.asList("nativeSetNotchSizeOverride(" + width / 4 + ")", "nativeSetNotchSizeOverride(0)"),
                EngineCalls.named("nativeSetNotchSizeOverride"));
    }
}

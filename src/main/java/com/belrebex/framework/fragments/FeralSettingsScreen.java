/*
 * Settings page that inflates one or two preference resources, collects the leaf preferences it
 * manages, and syncs their values with native storage. Values are loaded from native code on
 * start, or when the page becomes visible while resumed, into a snapshot array that matches
 * visiblePreferences by index. Edits that differ from the snapshot are stored as typed variants in
 * pendingValues. On stop, or when the page is hidden while resumed, those are flushed in one
 * native call, with a flag set if any key requires a restart.
 */
package com.belrebex.framework.fragments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;
import com.belrebex.framework.layoutComponents.NumberEditPreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.medieval2_android.R;

import java.util.ArrayList;
import java.util.Arrays;

import preferences.BaseSummaryPreference;

public class FeralSettingsScreen extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{

    /**
     * A value of 0 turns off inflation, loading and saving.
     */
    public int preferenceXmlRes;
    /**
     * When non-zero, its items come first and the main resource's items follow them.
     */
    public int extraPreferenceXmlRes;

    public String languageKey;
    /**
     * Changed values waiting for saveValues, keyed by preference key.
     */
    public ArrayMap pendingValues;
    /**
     * Order matters: entry i matches keys[i] and values[i] in loadValues and onPreferenceChange.
     */
    public ArrayList visiblePreferences;
    /**
     * Snapshot from the last load, used to tell whether an edit changes anything; null when native
     * code returned nothing.
     */
    public Utilities.VariantData[] values;
    public ArrayList restartRequiredKeys;

    /**
     * A null group means start from the root screen and rebuild the list; nested groups are walked
     * recursively, except PreferenceScreen pages and hidden categories.
     */
    public final void addPreferences(PreferenceGroup group)
    {
        if (group == null)
        {
            visiblePreferences = new ArrayList();
            group = getPreferenceScreen();
        }
        for (int i = 0, count = group.getPreferenceCount(); i < count; i++)
        {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup)
            {
                boolean hidden = false;
                if (preference instanceof HideablePreferenceCategory)
                {
                    hidden = ((HideablePreferenceCategory) preference).hidden;

                    if (hidden)
                    {
                        group.removePreference(preference);
                        // Removing shifts the next child into slot i, e.g. with A, B (hidden), C,
                        // C moves to index 1 and is visited on the next pass.
                        i--;
                        count--;
                    }
                }

                if (!(preference instanceof PreferenceScreen) && !hidden)
                    addPreferences((PreferenceGroup) preference);
            }
            else
            {
                String summary = (String) preference.getSummary();
                if (summary != null && !summary.isEmpty())
                {
                    // Each line break is doubled, e.g. "a\nb" becomes "a\n\nb".
                    summary = summary.replace("\n", "\n\n");
                    summary = ((FeralGameActivity) getActivity()).replaceNativeString(summary);

                    preference.setSummary(summary);

                    // A summary is kept as a format template when it contains %s; a ListPreference
                    // keeps it only when it equals the current entry text.
                    boolean manualSummary = summary.contains("%s");
                    if (preference instanceof EditTextPreference)
                    {
                        manualSummary = summary.contains("%s");
                    }
                    else if (preference instanceof ListPreference)
                    {
                        CharSequence entry = ((ListPreference) preference).getEntry();
                        manualSummary = entry != null && summary.contentEquals(entry);
                    }

                    if (manualSummary)
                        preference.getExtras().putString("manual_summary", summary);
                }

                // BaseSummaryPreference items get no listener and are not in the list, so they are
                // neither loaded nor saved here.
                if (!(preference instanceof BaseSummaryPreference))
                {
                    preference.setOnPreferenceChangeListener(this);
                    visiblePreferences.add(preference);
                }
            }
        }
    }

    public final void updateSummary(Preference preference, Object value)
    {
        Bundle extras = preference.getExtras();
        // The stored template is formatted with the value, or "" for null, e.g. "Size: %s" with 3
        // gives "Size: 3".
        if (extras.containsKey("manual_summary"))
            preference.setSummary(String.format(extras.getString("manual_summary"), value != null ? value : ""));
    }

    /**
     * Returns true in every case, so the preference always takes the new value; only whether it is
     * queued for saving differs.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object value)
    {
        updateSummary(preference, value);

        if (preference instanceof ListPreference && value instanceof String)
        {
            String s = (String) value;
            // A numeric list value such as "2" becomes Integer 2, so it is stored as an integer
            // variant.
            if (!s.isEmpty() && Utilities.INTEGER_PATTERN.matcher(s).matches())
                value = Integer.parseInt(s, 10);
        }

        Utilities.VariantData v = null;

        // Variant types: 0 is integer (booleans stored as 1 or 0), 1 is float, 2 is string.
        if (value instanceof Boolean)
        {
            v = new Utilities.VariantData(0);
            v.mInt = (boolean) value ? 1 : 0;
        }
        else if (value instanceof Integer)
        {
            v = new Utilities.VariantData(0);
            v.mInt = (int) value;
        }
        else if (value instanceof Float)
        {
            v = new Utilities.VariantData(1);
            v.mFloat = (float) value;
        }
        else if (value instanceof String)
        {
            v = new Utilities.VariantData(2);
            v.mString = (String) value;

            FeralGameActivity activity = (FeralGameActivity) getActivity();
            if (activity != null)
            {
                // A change to the language preference switches the activity locale instead of
                // touching the flags below.
                if (preference.getKey().equals(languageKey))
                {
                    activity.setCurrentLocale(v.getString());
                }
                else
                {
                    SharedPreferences.Editor sharedPreferences;
                    if (preference.getKey().equals("CommandLineText") && value.equals("feralinternal"))
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal", true);
                    else if (preference.getKey().equals("CommandLineText") && value.equals("feralinternal harmfulinternalfeatures"))
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal harmfulinternalfeatures", true);
                    else
                    {
                        // Any other string change, from any preference, writes both flags as
                        // false.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal", false).apply();
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal" + " " + "harmfulinternalfeatures", false);
                    }
                    sharedPreferences.apply();
                }
            }
        }

        if (v != null)
        {
            boolean changed = false;
            int count = visiblePreferences.size();
            // Finds this key's index in visiblePreferences and compares the snapshot entry there
            // with the incoming value; without a snapshot or a match, changed stays false.
            if (count > 0 && preference.hasKey() && values != null)
            {
                for (int i = 0; i < count; i++)
                {
                    Utilities.VariantData data = values[i];
                    if (data != null)
                    {
                        Preference p = (Preference) visiblePreferences.get(i);
                        if (p.getKey().equals(preference.getKey()))
                        {
                            changed = !data.equals(value);
                            break;
                        }
                    }
                }
            }
            if (changed)
            {
                preference.getKey();
                v.toString();
                pendingValues.put(preference.getKey(), v);
                return true;
            }
        }

        // An unchanged or unsupported value drops any earlier pending entry, so setting a value
        // back to what was loaded cancels its save.
        pendingValues.remove(preference.getKey());

        return true;
    }

    public final void loadValues()
    {
        // Unsaved edits are discarded, since the fresh load replaces the snapshot.
        pendingValues.clear();

        int count = visiblePreferences.size();

        if (count > 0)
        {
            String[] keys = new String[count];
            int[] types = new int[count];

            for (int i = 0; i < count; i++)
            {
                keys[i] = ((Preference) visiblePreferences.get(i)).getKey();
                types[i] = -1; // Don't request a specific type
            }

            // A null result leaves every widget as it is and sets the snapshot to null.
            if ((values = nativeGetPreferenceValues(keys, types)) != null)
            {
                for (int i = 0; i < count; i++)
                {
                    Utilities.VariantData v = values[i];
                    if (v != null)
                    {
                        Preference p = (Preference) visiblePreferences.get(i);
                        p.getKey();
                        v.toString();

                        if (p instanceof TwoStatePreference)
                        {
                            // An invalid variant shows as unchecked.
                            boolean checked = v.isValid() && v.getBoolean();
                            ((TwoStatePreference) p).setChecked(checked);
                        }
                        else if (p instanceof SeekBarPreference)
                        {
                            ((SeekBarPreference) p).setCurrentValue((float) v.getFloat());
                        }
                        else if (p instanceof NumberEditPreference)
                        {
                            NumberEditPreference numberEditPreference = (NumberEditPreference) p;
                            int num = v.getInteger();
                            // Negative numbers become 0 unless the preference allows them.
                            if (!numberEditPreference.allowNegative && num < 0)
                                num = 0;

                            numberEditPreference.setText(Integer.toString(num));
                        }
                        else if (p instanceof EditTextPreference)
                        {
                            EditTextPreference editTextPreference = (EditTextPreference) p;

                            String summary = v.getString();
                            editTextPreference.setText(summary);
                            updateSummary(p, summary);
                        }
                        else if (p instanceof ListPreference)
                        {
                            ListPreference listPreference = (ListPreference) p;

                            String s;

                            // Integers become decimal text, strings are used as is, and any other
                            // type falls back to the first entry value.
                            switch (v.mType)
                            {
                                case 0:
                                    s = Integer.toString(v.getInteger());
                                    break;
                                case 2:
                                    s = v.getString();
                                    break;
                                default:
                                    s = (String) listPreference.getEntryValues()[0];
                            }

                            listPreference.setValue(s);
                            updateSummary(p, s);
                        }
                    }
                    else
                    {
                        String key = keys[i];
                    }
                }
            }
        }
    }

    /**
     * Copies the pending map into matching key and value arrays by map index and sets the restart
     * flag if any key is listed as needing one.
     */
    public final void saveValues()
    {
        int count = pendingValues.size();
        if (count > 0)
        {
            Utilities.VariantData[] v = new Utilities.VariantData[count];
            for (int i = 0; i < count; i++)
                v[i] = (Utilities.VariantData) pendingValues.valueAt(i);

            String[] keys = new String[count];

            boolean restartRequired = false;
            for (int i = 0; i < count; i++)
            {
                String key = (String) pendingValues.keyAt(i);
                keys[i] = key;

                if (!restartRequired && restartRequiredKeys.contains(key))
                    restartRequired = true;
            }

            nativeSetPreferenceValues(keys, v, restartRequired);
        }
        // Cleared even when nothing was pending.
        pendingValues.clear();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String[] res_restartRequired = getActivity().getResources().getStringArray(R.array.standard_settings_restart_required);
        String[] restartRequired = getActivity().getResources().getStringArray(R.array.settings_restart_required);
        // Both resource arrays are merged into one list of keys that need a restart.
        restartRequiredKeys = new ArrayList(Arrays.asList(res_restartRequired));
        restartRequiredKeys.addAll(Arrays.asList(restartRequired));
        restartRequiredKeys.toString();
        pendingValues = new ArrayMap();

        if (preferenceXmlRes != 0)
        {
            int prefs = extraPreferenceXmlRes;

            addPreferencesFromResource(preferenceXmlRes);
            // The main items are detached and the screen cleared before the extra resource is
            // inflated, so that the main items can be added back after the extra ones.
            if (prefs != 0)
            {
                PreferenceGroup screen = getPreferenceScreen();
                ArrayList<Preference> preferenceList = new ArrayList<Preference>(screen.getPreferenceCount());

                for (int i = 0; i < screen.getPreferenceCount(); i++)
                {
                    Preference pref = screen.getPreference(i);
                    preferenceList.add(pref);
                }
                screen.removeAll();

                addPreferencesFromResource(extraPreferenceXmlRes);
                PreferenceGroup screen_ = getPreferenceScreen();

                for (int i = 0; i < preferenceList.size(); i++)
                {
                    Preference pref = preferenceList.get(i);
                    // A group sorts its children by order, so the original order is dropped and
                    // each one is numbered again after the extra resource's items.
                    pref.setOrder(Preference.DEFAULT_ORDER);
                    screen_.addPreference(pref);
                }
            }

            // Runs after the tree is final, so the managed list matches what is on screen.
            addPreferences(null);
        }

        Resources resources = getActivity().getResources();
        languageKey = resources.getString(R.string.PreferenceLanguage);
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        if (preferenceXmlRes != 0)
            loadValues();
    }

    @Override
    public final void onStop()
    {
        // Saves before super.onStop.
        if (preferenceXmlRes != 0)
            saveValues();

        super.onStop();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only while resumed; onStart and onStop cover the other cases. As there, a
        // preferenceXmlRes of 0 means there is nothing to load or save.
        if (isResumed() && preferenceXmlRes != 0)
        {
            if (isVisibleToUser)
                loadValues();
            else
                saveValues();
        }
    }

    /**
     * Returns one entry per key in the same order, and entries may be null.
     */
    private static native Utilities.VariantData[] nativeGetPreferenceValues(String[] keys, int[] types);

    @SuppressWarnings("UnusedParameters")
    private static native void nativeSetPreferenceValues(String[] keys, Utilities.VariantData[] values, boolean changed);

}

/*
 * Shows a settings tab as an expandable list of titled entries under group headers, and swaps the
 * chosen entry's FeralSettingsScreen into the settingsScreen container. Groups and entries are
 * registered through addGroup and addEntry before the view is created. onCreateView then builds
 * the adapter data, creates one screen per entry and expands every group. selectedIndex is the
 * shared state: command 200, child clicks, onResume and view recreation all route through
 * selectEntry. The same index is also used as the list row to check.
 */
package com.belrebex.framework.fragments;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.belrebex.medieval2_android.R;

import java.util.ArrayList;

public final class SettingsOverlayFragment extends FeralOverlay.TabFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    public ExpandableListView settingsList;
    /**
     * Flat list of groups and entries in insertion order; each row's ENTRY_ID is its index here.
     */
    public final ArrayList items = new ArrayList();
    /**
     * -1 means nothing has been chosen yet; otherwise it is an index into items.
     */
    public int selectedIndex = -1;

    public static final class SettingsItem {
        public boolean isGroup;
        public int titleRes;
        public FeralSettingsScreen screen;
        public int screenId;
        public int screenOption;
        public String key;
    }

    @Override
    public void handleCommand(int command, Object arg) {
        // Command 200 switches the overlay to tab 1. If a String key comes with it, the first item
        // whose key equals it is selected; an unknown key leaves the selection as it was.
        if (command == 200) {
            overlay.showTab(1);
            if (arg instanceof String) {
                String settingsKey = (String) arg;
                int itemCount = items.size();
                for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                    SettingsItem item = (SettingsItem) items.get(itemIndex);
                    if (item.key != null && item.key.equals(settingsKey)) {
                        selectEntry(itemIndex);
                        break;
                    }
                }
            }
        }
    }

    public void addEntry(int screenId, int screenOption, int resourceId, String key) {
        // The first entry added without a group gets a header that reuses its own title resource,
        // so it still sits under a group.
        if (items.size() == 0) {
            addGroup(resourceId);
        }
        SettingsItem item = new SettingsItem();
        item.titleRes = resourceId;
        item.screenId = screenId;
        item.screenOption = screenOption;
        item.key = key;
        item.screen = null;
        items.add(item);
    }

    public void addGroup(int resourceId) {
        SettingsItem item = new SettingsItem();
        item.isGroup = true;
        item.titleRes = resourceId;
        item.screenId = 0;
        item.screenOption = 0;
        item.key = null;
        item.screen = null;
        items.add(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FeralSettingsScreen feralSettingsScreen;
        ArrayList<ArrayList<ArrayMap<String, Object>>> childLists;
        ArrayList<ArrayMap<String, Object>> children;
        ArrayList<ArrayMap<String, Object>> groupData = new ArrayList<>();
        ArrayList<ArrayList<ArrayMap<String, Object>>> childData = new ArrayList<>();
        // The child list of the latest group, carried across iterations; it stays null until the
        // first group is seen.
        ArrayList<ArrayMap<String, Object>> tempEntry = null;
        int size = this.items.size();
        for (int index = 0; index < size; index++) {
            SettingsItem settingsItem = (SettingsItem) this.items.get(index);
            ArrayMap<String, Object> map = new ArrayMap<>(2);
            map.put("TITLE", getActivity().getString(settingsItem.titleRes));
            map.put("ENTRY_ID", index);
            if (settingsItem.isGroup) {
                // A group adds its title row and opens a new child list, which later entries
                // append to.
                groupData.add(map);
                children = new ArrayList<>();
                childLists = childData;
                childLists.add(children);
            }
            else {
                childLists = childData;
                children = tempEntry;
                // A new screen is created every time the view is built, replacing any earlier one
                // stored in settingsItem.screen.
                feralSettingsScreen = new FeralSettingsScreen();
                feralSettingsScreen.preferenceXmlRes = settingsItem.screenId;
                int screenOption = settingsItem.screenOption;
                // A screenOption of 0 means no extra preference XML.
                if (screenOption != 0) {
                    feralSettingsScreen.extraPreferenceXmlRes = screenOption;
                }
                settingsItem.screen = feralSettingsScreen;
                // An entry with no group before it still gets a screen but no row in the list.
                if (children != null) {
                    children.add(map);
                }
            }
            childData = childLists;
            tempEntry = children;
        }
        View view = inflater.inflate(R.layout.fragment_feral_overlay_settings, container, false);
        this.settingsList = view.findViewById(R.id.settingsList);
        // The group indicator is removed, and group clicks are swallowed by onGroupClick.
        this.settingsList.setGroupIndicator(null);
        // Single choice lets the shown entry's row stay marked; with every group expanded, a row's
        // list position is its index in items.
        this.settingsList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        String[] from = { "TITLE" };
        int[] to = { android.R.id.text1 };
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(getActivity(), groupData, R.layout.expandablelistview_group_item, from, to, childData, R.layout.expandablelistview_item, from, to);
        this.settingsList.setAdapter(adapter);
        this.settingsList.setOnGroupClickListener(this);
        this.settingsList.setOnChildClickListener(this);
        int groupCount = adapter.getGroupCount();
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            this.settingsList.expandGroup(groupIndex);
        }
        // Restores a selection kept across view recreation. selectedIndex is reset first because
        // selectEntry ignores the index that is already selected.
        if (this.selectedIndex != -1 && this.items.size() > 0) {
            int savedIndex = this.selectedIndex;
            this.selectedIndex = -1;
            selectEntry(savedIndex);
        }
        return view;
    }

    /**
     * Ignores out-of-range indexes and the index already selected. Example: selecting a group at 0
     * followed by an entry at 1 moves selectedIndex to 1 and shows that entry's screen. If index 1
     * were another group, selectedIndex would still become 1 but no screen would be shown.
     */
    public void selectEntry(int index) {
        SettingsItem item;
        if (this.selectedIndex != index && index >= 0 && index < this.items.size()) {
            this.selectedIndex = index;
            SettingsItem entry = (SettingsItem) this.items.get(index);
            if (entry != null) {
                FeralSettingsScreen screen = entry.screen;
                // A group header shows the screen of the entry that follows it
                if (screen == null && entry.isGroup && index + 1 < this.items.size()) {
                    item = (SettingsItem) this.items.get(++this.selectedIndex);
                    if (item != null && !item.isGroup) {
                        screen = item.screen;
                    }
                }
                if (screen != null) {
                    // The screen in the settingsScreen container is replaced with a fade. The row
                    // check reads selectedIndex when the runnable runs.
                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.settingsScreen, screen).commit();
                    getActivity().runOnUiThread(() -> settingsList.setItemChecked(selectedIndex, true));
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Converts the group and child position to a flat row to fetch that row's map. Its
        // ENTRY_ID is the items index passed to selectEntry.
        long position = this.settingsList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        Object obj = this.settingsList.getItemAtPosition((int) position);
        if (obj instanceof ArrayMap) {
            selectEntry(((Integer) ((ArrayMap) obj).get("ENTRY_ID")));
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Returning true consumes group clicks, so headers can't be collapsed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a resume with nothing chosen, index 0 is selected. When that is a group header,
        // selectEntry moves on to the entry after it.
        if (this.selectedIndex == -1 && this.items.size() > 0) {
            selectEntry(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            FeralSettingsScreen feralSettingsScreen;
            // Forwards visibility to the shown screen only. Index 0 is excluded by the
            // greater-than-zero test.
            if (this.selectedIndex > 0 && this.selectedIndex < this.items.size() && (feralSettingsScreen = ((SettingsItem) this.items.get(this.selectedIndex)).screen) != null) {
                feralSettingsScreen.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}

package com.belrebex.medieval2_android;

import com.belrebex.framework.FeralGameActivity;

public class MainActivity extends FeralGameActivity {

    static {
        // Loaded in the static initializer so the native library is present before any instance
        // method of this activity runs.
        System.loadLibrary("Medieval2");
    }

    @Override
    public final String getGameName() {
        return getResources().getString( R.string.Medieval2_GameInfo_AppDisplayName );
    }

    @Override
    public final String[] getInAppProductsList() {
        return new String[]{"kingdoms"};
    }

    @Override
    public final void onStartupReady() {
    }

    @Override
    public final void onOverlayCreated() {
        // Setup option screens
        getOptionsFragment().addGroup( R.string.GenericUI_MenuTitleGeneral );
        showSettingsMenu( 1, R.xml.settings_generic );
        showSettingsMenu( 9, R.xml.settings_internal );
    }
}

package com.belvator.parentalcontrol.inappbrowser.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.helper.IntentHelper;
import com.belvator.parentalcontrol.inappbrowser.services.ClearBrowserHistoryService;
import com.belvator.parentalcontrol.inappbrowser.views.GeneralToastMessage;

/**
 * The browser's browsing-data screen: which data ClearBrowserHistoryService clears (the sp_clear_*
 * preferences), whether the browser clears it when it closes, and clearing it now.
 */
public class ClearBrowserHistoryActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by the browser before it opens this screen, so that losing the foreground to it does not
     * finish the browser; reset when this screen closes.
     */
    public static boolean ACTIVITY_STARTED = false;

    private static final String KEY_CLEAR_NOW = "clear_now";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.clear_browser_data);

        findPreference(KEY_CLEAR_NOW).setOnPreferenceClickListener(preference -> {
            startService(new Intent(this, ClearBrowserHistoryService.class));
            IntentHelper.setDBChange(true);
            GeneralToastMessage.show(this, R.string.toast_clear_successful);
            return true;
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ACTIVITY_STARTED = false;
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        IntentHelper.setSPChange(true);
    }
}

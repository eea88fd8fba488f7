/*
 * Clears browser data each time it is started, then stops itself. Six preference flags choose
 * which helper clear calls run: bookmarks, cache, cookies, form data, history and passwords. When
 * a flag has never been saved, cache and history default to on and the other four to off. Nothing
 * else is done, and binding is not supported.
 */
package com.belvator.parentalcontrol.inappbrowser.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.helper.InAppBrowserHelper;

public class ClearBrowserHistoryService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The clear calls run synchronously on the thread that delivers onStartCommand, before
        // stopSelf is requested.
        clear();
        stopSelf();
        return START_STICKY;
    }

    private void clear() {

        // Reads the app's default shared preferences, where each flag is keyed by its string
        // resource.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean clearBookmarks = sharedPreferences.getBoolean(
                getString(R.string.sp_clear_bookmarks), false);
        boolean clearCache = sharedPreferences.getBoolean(getString(R.string.sp_clear_cache), true);
        boolean clearCookie = sharedPreferences.getBoolean(getString(R.string.sp_clear_cookie), false);
        boolean clearFormData = sharedPreferences.getBoolean(
                getString(R.string.sp_clear_form_data), false);
        boolean clearHistory = sharedPreferences.getBoolean(
                getString(R.string.sp_clear_history), true);
        boolean clearPasswords = sharedPreferences.getBoolean(
                getString(R.string.sp_clear_passwords), false);

        // Each flag is checked on its own, so any combination of the six clear actions can run, in
        // this fixed order.
        if (clearBookmarks) {
            InAppBrowserHelper.clearBookmarks(this);
        }

        if (clearCache) {
            InAppBrowserHelper.clearCache(this);
        }

        if (clearCookie) {
            InAppBrowserHelper.clearCookie(this);
        }

        if (clearFormData) {
            InAppBrowserHelper.clearFormData(this);
        }

        if (clearHistory) {
            InAppBrowserHelper.clearHistory(this);
        }

        if (clearPasswords) {
            InAppBrowserHelper.clearPasswords(this);
        }
    }
}

/*
 * Checks what ClearBrowserHistoryService removes. clearAndList seeds one bookmark, one history row
 * and one cache file, creates the service and runs one start command, then asserts that the cache
 * file is gone and reports the rows that are left. The two tests differ only in whether
 * sp_clear_bookmarks is set beforehand.
 */
package com.belvator.parentalcontrol.inappbrowser.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserDatabaseAction;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ClearBrowserHistoryServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the service with the intent the browser's onDestroy sends, and returns what is left. */
    private String clearAndList() throws IOException {
        InAppWBrowserDatabaseAction action = new InAppWBrowserDatabaseAction(context);
        // Opened with true for the two writes and closed before the service runs; the reads
        // afterwards reopen it with false.
        action.open(true);
        action.addBookmark(new InAppWBrowserItem("Example", "https://example.org/", 1));
        action.addHistory(new InAppWBrowserItem("News", "https://news.example.net/", 2));
        action.close();
        File cached = new File(context.getCacheDir(), "page.cache");
        // createNewFile must return true, so a file left from an earlier run fails here instead of
        // hiding a service that deleted nothing.
        assertTrue(cached.createNewFile());

        Intent intent = new Intent(context, ClearBrowserHistoryService.class);
        // Passes no flags and start id 1; the assertions that follow expect the work to be done by
        // the time startCommand returns.
        Robolectric.buildService(ClearBrowserHistoryService.class, intent).create().startCommand(0, 1);

        assertFalse("cache cleared", cached.exists());
        action.open(false);
        String left = action.listBookmarks().size() + " bookmarks, " + action.listHistory().size() + " history";
        action.close();
        return left;
    }

    @Test
    public void defaultsClearHistoryAndCacheButKeepBookmarks() throws IOException {
        assertEquals("1 bookmarks, 0 history", clearAndList());
    }

    @Test
    public void bookmarksGoWhenTheirPreferenceIsSet() throws IOException {
        // commit writes synchronously, so the preference is stored before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.sp_clear_bookmarks), true).commit();
        assertEquals("0 bookmarks, 0 history", clearAndList());
    }
}

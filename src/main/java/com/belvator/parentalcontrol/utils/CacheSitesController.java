package com.belvator.parentalcontrol.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belvator.parentalcontrol.inappbrowser.DroidOpenHelper;
import com.belvator.parentalcontrol.inappbrowser.database.CacheSitesDatabase;

/**
 * Verdicts on URLs, kept by their hash in DbProvider's cache_sites table: type 1 a URL the verify
 * service blocked, type 0 a URL a parent chose to visit anyway. Rows older than MAX_AGE_MILLIS are
 * removed by deleteCacheItems.
 */
public class CacheSitesController {

    public static final Uri CONTENT_URI = Uri.parse(
            "content://" + DroidOpenHelper.AUTHORITY + "/" + CacheSitesDatabase.getTableName());

    private static final long MAX_AGE_MILLIS = 60 * 60 * 1000L;

    private static CacheSitesController instance;

    public static synchronized CacheSitesController getInstance() {
        if (instance == null) {
            instance = new CacheSitesController();
        }
        return instance;
    }

    public void addCacheItem(Context context, long hash, int type) {
        ContentValues values = new ContentValues();
        values.put("sha_url", hash);
        values.put("timestamp", System.currentTimeMillis());
        values.put("type", type);
        context.getContentResolver().insert(CONTENT_URI, values);
    }

    public boolean existsCacheItem(Context context, long hash, int type) {
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"id"},
                "sha_url = ? AND type = ?", new String[]{String.valueOf(hash), String.valueOf(type)}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /** Removes the expired rows. */
    public void deleteCacheItems(Context context) {
        context.getContentResolver().delete(CONTENT_URI, "timestamp < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - MAX_AGE_MILLIS)});
    }
}

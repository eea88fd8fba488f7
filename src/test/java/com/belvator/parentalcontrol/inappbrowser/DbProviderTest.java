/*
 * Exercises the cache_sites table in two ways: through the application's ContentResolver, and
 * through DbProvider's static execSQL and getRowsCount helpers. It then checks
 * CacheSitesController's add, lookup and expiry calls against the same table. Both tests use the
 * one URI, and the counts asserted are exact, so the first test begins from an empty table.
 */
package com.belvator.parentalcontrol.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.belvator.parentalcontrol.utils.CacheSitesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {

    private static final Uri CACHE_SITES = Uri.parse("content://com.belvator.parentalcontrol/cache_sites");

    @Test
    public void cacheSitesRowsGoThroughTheResolverAndTheStaticHelpers() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(CACHE_SITES, null, null); // the provider's helper is static: rows may be left from another test
        ContentValues values = new ContentValues();
        values.put("sha_url", 42L);
        values.put("type", 1);
        // The returned Uri ends in the new row id, and a positive id shows the insert took place.
        Uri row = resolver.insert(CACHE_SITES, values);
        assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);

        values.put("type", 0);
        // Changing type from 1 to 0 on the single row with sha_url 42 must report one updated row;
        // the query then reads the stored value back.
        assertEquals(1, resolver.update(CACHE_SITES, values, "sha_url = ?", new String[]{"42"}));
        try (Cursor cursor = resolver.query(CACHE_SITES, new String[]{"type"}, "sha_url = ?", new String[]{"42"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }

        // execSQL skips the resolver and returns whether the statement ran; with row 42 at type 0
        // and row 7 at type 1, the total is 2 and the type 1 filter matches only row 7.
        assertTrue(DbProvider.execSQL(CACHE_SITES, "INSERT INTO cache_sites (sha_url, type) VALUES (7, 1)"));
        assertEquals(2, DbProvider.getRowsCount(CACHE_SITES, null, null));
        assertEquals(1, DbProvider.getRowsCount(CACHE_SITES, "type = ?", new String[]{"1"}));

        // A delete with no selection removes every row and returns how many it removed.
        assertEquals(2, resolver.delete(CACHE_SITES, null, null));
        assertEquals(0, DbProvider.getRowsCount(CACHE_SITES, null, null));
    }

    @Test
    public void cachedVerdictsKeepTheirTypeUntilTheyExpire() {
        Context context = RuntimeEnvironment.getApplication();
        CacheSitesController cache = CacheSitesController.getInstance();
        // A lookup matches only when both the hash and the type agree, so type 0 for the same hash
        // misses.
        cache.addCacheItem(context, 99L, 1);
        assertTrue(cache.existsCacheItem(context, 99L, 1));
        assertFalse(cache.existsCacheItem(context, 99L, 0));

        cache.deleteCacheItems(context);
        assertTrue("a fresh row stays", cache.existsCacheItem(context, 99L, 1));
        // Subtracts 2 * 60 * 60 * 1000 = 7,200,000 from every timestamp, which makes the row old
        // enough for the second deleteCacheItems to remove it; the first call kept it.
        DbProvider.execSQL(CACHE_SITES, "UPDATE cache_sites SET timestamp = timestamp - 2 * 60 * 60 * 1000");
        cache.deleteCacheItems(context);
        assertFalse("an hour-old row is gone", cache.existsCacheItem(context, 99L, 1));
    }
}

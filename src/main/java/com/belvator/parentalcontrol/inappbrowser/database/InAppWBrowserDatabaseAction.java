/*
 * Keeps the browser's bookmarks, history and home-grid items in three tables of one SQLite file. A
 * caller constructs the object, calls open, makes its reads and writes, then calls close; every
 * other method uses the database handle that open stores, so open must come first. Bookmark and
 * history rows are matched by time or by URL, and grid rows by file name. Rows become
 * InAppWBrowserItem or GridItem objects through the shared listing and value-conversion methods.
 */
package com.belvator.parentalcontrol.inappbrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvator.parentalcontrol.inappbrowser.views.GridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's own store (inappbrowser.db) of bookmarks, history and home-grid items. Callers
 * open it, make their calls and close it again.
 */
public class InAppWBrowserDatabaseAction {

    /**
     * The version is handed to the helper, which compares it with the version stored in the file
     * to decide between onCreate and onUpgrade.
     */
    private static final String DATABASE_NAME = "inappbrowser.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_GRID = "grid";

    /**
     * The helper owns the connection; database holds whichever handle the latest open call
     * returned.
     */
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public InAppWBrowserDatabaseAction(Context context) {
        // onCreate runs only when the file does not exist yet, and it creates all three tables at
        // once. None of the tables has a primary key, so time, URL and file name act as keys only
        // through the WHERE clauses below.
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (title TEXT, url TEXT, time INTEGER)");
                db.execSQL("CREATE TABLE history (title TEXT, url TEXT, time INTEGER)");
                db.execSQL("CREATE TABLE grid (title TEXT, url TEXT, filename TEXT, ordinal INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Insert, update and delete need a writable handle, while the list and check methods can work
     * with a readable one.
     */
    public void open(boolean writable) {
        database = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /**
     * Closing the helper also closes the handle, so database must not be used again until the next
     * open.
     */
    public void close() {
        helper.close();
    }

    // Bookmarks

    public void addBookmark(InAppWBrowserItem item) {
        database.insert(TABLE_BOOKMARKS, null, toValues(item));
    }

    public void updateBookmark(InAppWBrowserItem item) {
        // Matches on time, so every bookmark with that exact millisecond time takes this item's
        // title and URL.
        database.update(TABLE_BOOKMARKS, toValues(item), "time = ?", new String[]{String.valueOf(item.getTime())});
    }

    public void deleteBookmark(InAppWBrowserItem item) {
        database.delete(TABLE_BOOKMARKS, "time = ?", new String[]{String.valueOf(item.getTime())});
    }

    public void deleteBookmark(String url) {
        // Removes every bookmark with exactly this URL, whatever its time; if no row matches,
        // nothing changes.
        database.delete(TABLE_BOOKMARKS, "url = ?", new String[]{url});
    }

    public boolean checkBookmark(String url) {
        // queryNumEntries counts the matching rows, and any count above zero means the URL is
        // bookmarked.
        return DatabaseUtils.queryNumEntries(database, TABLE_BOOKMARKS, "url = ?", new String[]{url}) > 0;
    }

    public List<InAppWBrowserItem> listBookmarks() {
        // Ascending time puts the oldest bookmark first.
        return listItems(TABLE_BOOKMARKS, "time");
    }

    public void clearBookmarks() {
        database.delete(TABLE_BOOKMARKS, null, null);
    }

    // History

    public void addHistory(InAppWBrowserItem item) {
        database.insert(TABLE_HISTORY, null, toValues(item));
    }

    public void deleteHistory(InAppWBrowserItem item) {
        database.delete(TABLE_HISTORY, "time = ?", new String[]{String.valueOf(item.getTime())});
    }

    public void deleteHistory(String url) {
        database.delete(TABLE_HISTORY, "url = ?", new String[]{url});
    }

    /** Newest first. */
    public List<InAppWBrowserItem> listHistory() {
        return listItems(TABLE_HISTORY, "time DESC");
    }

    public void clearHistory() {
        database.delete(TABLE_HISTORY, null, null);
    }

    // Home grid

    public void addGridItem(GridItem item) {
        database.insert(TABLE_GRID, null, toValues(item));
    }

    public void updateGridItem(GridItem item) {
        // The file name is the grid row's key, so update and delete touch every row that holds it.
        database.update(TABLE_GRID, toValues(item), "filename = ?", new String[]{item.getFilename()});
    }

    public void deleteGridItem(GridItem item) {
        database.delete(TABLE_GRID, "filename = ?", new String[]{item.getFilename()});
    }

    public boolean checkGridItem(String url) {
        // Looks up grid rows by address, not by file name, to tell whether a page is already on
        // the home grid.
        return DatabaseUtils.queryNumEntries(database, TABLE_GRID, "url = ?", new String[]{url}) > 0;
    }

    public List<GridItem> listGrid() {
        List<GridItem> items = new ArrayList<>();
        // Sorting by ordinal makes the list follow the grid's saved positions. try-with-resources
        // closes the cursor even if reading a row throws.
        try (Cursor cursor = database.query(TABLE_GRID, new String[]{"title", "url", "filename", "ordinal"},
                null, null, null, null, "ordinal")) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is title, 1 is url, 2 is filename and 3
                // is ordinal.
                items.add(new GridItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        }
        return items;
    }

    /**
     * Bookmarks and history share this method and differ only in table and sort order. An empty
     * table yields an empty list, never null.
     */
    private List<InAppWBrowserItem> listItems(String table, String orderBy) {
        List<InAppWBrowserItem> items = new ArrayList<>();
        try (Cursor cursor = database.query(table, new String[]{"title", "url", "time"}, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // getLong keeps the full millisecond time, which does not fit in an int.
                items.add(new InAppWBrowserItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return items;
    }

    /**
     * Both item tables use these same three columns, so a bookmark and a history row are written
     * the same way.
     */
    private static ContentValues toValues(InAppWBrowserItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("url", item.getURL());
        values.put("time", item.getTime());
        return values;
    }

    private static ContentValues toValues(GridItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("url", item.getURL());
        values.put("filename", item.getFilename());
        // The grid item's index is stored in the ordinal column that listGrid sorts by.
        values.put("ordinal", item.getIndex());
        return values;
    }
}

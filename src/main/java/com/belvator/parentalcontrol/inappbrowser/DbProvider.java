/*
 * Serves one SQLite table, cache_sites, through an Android ContentProvider and through static
 * helpers that run raw SQL on the same database. Android must call onCreate before anything else:
 * it stores the ContentResolver and builds the DroidOpenHelper in static fields that the data
 * methods read. insert, update and delete find the table with the URI matcher, write to it, and
 * then notify observers of that URI. query registers the same URI on its cursor, so those
 * notifications reach the readers.
 */
package com.belvator.parentalcontrol.inappbrowser;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

public class DbProvider extends ContentProvider {

    /**
     * Static, so the provider and the static helpers share it; it stays null until onCreate runs,
     * and static calls made before then fail with NullPointerException.
     */
    private static DroidOpenHelper mOpenHelper;

    private static final int CACHE_SITES = 5;
    /**
     * Only the cache_sites path is registered; every other URI matches NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(DroidOpenHelper.AUTHORITY, "cache_sites", CACHE_SITES);
    }

    /**
     * Maps a URI to its table and throws IllegalArgumentException for any other URI, so callers
     * reject a bad URI before they build any SQL.
     */
    private static String getTableName(Uri url) {
        switch (sURIMatcher.match(url)) {
            case CACHE_SITES:
                return "cache_sites";
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }
    }

    //this method will execute your query, but doesn't return any result
    public static boolean execSQL(Uri url, String query) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        SQLiteStatement statement = null;
        try {
            // Compiles a single statement and returns true once it runs; any exception is printed
            // and turned into false, and the finally block closes the statement on both paths.
            statement = db.compileStatement(query);
            statement.execute();
            return true;
        } catch (SQLiteDoneException e) {
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (statement != null) statement.close();
        }
        return false;
    }

    /**
     * Runs one statement with the same behaviour as the two-argument overload: true on success,
     * false after printing the exception.
     */
    public static boolean execSQL(Context context, Uri uri, String query, boolean updateTubesDatabase) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(query);
            statement.execute();

            return true;
        } catch (SQLiteDoneException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (statement != null) statement.close();
        }
        return false;
    }

    //this method will execute a select count() from ... where ... query
    public static int getRowsCount(Uri url, String query, String[] queryParams) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Checks the URI first, so an unknown table throws before the SQL text is built.
        String table = getTableName(url);
        StringBuilder sBuilder = new StringBuilder(64);
        sBuilder.append("SELECT COUNT(*) FROM ");
        sBuilder.append(table);

        // A null or empty condition counts every row; otherwise the text is appended as written,
        // so its ? placeholders must line up with queryParams. For example, "type = ?" with {"2"}
        // runs SELECT COUNT(*) FROM cache_sites WHERE type = ? with 2 bound.
        if (!TextUtils.isEmpty(query)) {
            sBuilder.append(" WHERE ");
            sBuilder.append(query);
        }

        SQLiteStatement statement = db.compileStatement(sBuilder.toString());
        try {
            if (queryParams != null) {
                for (int i = 0; i < queryParams.length; i++) {
                    // Bind indices start at 1, which is why the code passes i + 1.
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, queryParams[i]);
                }
            }
            // COUNT(*) returns one row, and the long is narrowed to int; if no row comes back,
            // SQLiteDoneException maps to 0.
            return (int) statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            return 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Creates the helper only once; later providers reuse the static instance.
     */
    private void initDatabase(Context context) {
        if (mOpenHelper == null)
            mOpenHelper = new DroidOpenHelper(context);
    }

    /**
     * Set in onCreate and used for every change notification and cursor registration.
     */
    public static ContentResolver contentResolver;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        contentResolver = context.getContentResolver();

        // init opens its own static connection with foreign keys on, and initDatabase then builds
        // the helper that this class queries.
        DroidOpenHelper.init(context);
        initDatabase(context);

        // Returning true tells Android the provider loaded; the value is true once initDatabase
        // has set the helper.
        return (mOpenHelper != null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = getTableName(uri);
        // db.insert returns the new row id, or -1 on failure, so a failed insert still returns a
        // URI ending in "-1". Row 7 yields .../cache_sites/7.
        int rowId = (int) db.insert(table, null, values);
        contentResolver.notifyChange(uri, null, false);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = getTableName(uri);

        int count = db.update(table, values, where, whereArgs);
        // Observers are notified even when count is 0; false means no sync request is made.
        contentResolver.notifyChange(uri, null, false);

        return count;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Repeats getTableName's mapping, so both must change together.
        switch (sURIMatcher.match(url)) {
            case (CACHE_SITES):
                qb.setTables("cache_sites");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }

        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches url, so notifyChange from insert, update or delete tells it to
        // reload.
        ret.setNotificationUri(contentResolver, url);
        return ret;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = getTableName(url);

        int count = db.delete(table, where, whereArgs);
        contentResolver.notifyChange(url, null, false);

        return count;
    }

    @Override
    public String getType(Uri url) {
        // The provider declares no MIME types.
        return null;
    }
}

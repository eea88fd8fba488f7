/*
 * Creates the SQLite database pcbrowser.db, which holds the cache_sites table, and provides static
 * helpers to inspect it. DbProvider calls init, which opens one static writable connection and
 * enables foreign keys, and then builds its own helper instance. onCreate runs the DDL from
 * createCacheSitesStructure inside a transaction. onUpgrade from version 1 re-runs it with IF NOT
 * EXISTS. existColumn and getLastInsertID work on a database handle that the caller supplies.
 */
package com.belvator.parentalcontrol.inappbrowser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvator.parentalcontrol.inappbrowser.database.CacheSitesDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DroidOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pcbrowser.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * DbProvider's URI matcher registers this authority.
     */
    public static final String AUTHORITY = "com.belvator.parentalcontrol";
    /**
     * A non-null value means init has already opened the connection.
     */
    private static SQLiteDatabase db;

    DroidOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void init(Context context) {
        if (db == null) {
            DroidOpenHelper helper = new DroidOpenHelper(context);
            db = helper.getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys = ON");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls back.
        db.beginTransaction();
        try {
            String createDB = createCacheSitesStructure(false);

            db.execSQL(createDB);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        switch (oldVer) {
            case (1): {
                db.beginTransaction();
                try {
                    // IF NOT EXISTS leaves an existing table and its rows in place.
                    String create = createCacheSitesStructure(true);

                    db.execSQL(create);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // The break keeps case 1 from falling through into case 2.
                break;
            }

            case (2): {

                db.beginTransaction();
                try {

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Builds the table DDL followed by the index DDL. With true, it starts "CREATE TABLE IF NOT
     * EXISTS ", then the table name and "( id INTEGER PRIMARY KEY AUTOINCREMENT, ...".
     */
    private static String createCacheSitesStructure(boolean createIfNotExists) {
        StringBuilder createDB = new StringBuilder(512);

        //ROWID -> alias for id field
        createDB.append("CREATE TABLE ");
        createDB.append(createIfNotExists ? "IF NOT EXISTS " : "");
        createDB.append(CacheSitesDatabase.getTableName());
        createDB.append("( ");
        // AUTOINCREMENT makes SQLite keep the highest assigned id in sqlite_sequence, which
        // getLastInsertID reads.
        createDB.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createDB.append("sha_url LONG DEFAULT 0, ");
        createDB.append("timestamp LONG DEFAULT 0, ");
        createDB.append("type LONG DEFAULT 0");
        createDB.append(");");

        createDB.append("   CREATE INDEX [ndx_cache_sites_asc] ON [cache_sites] (");
        createDB.append("[sha_url] ASC");
        createDB.append(");");

        return createDB.toString();
    }

    public static boolean existColumn(SQLiteDatabase db, String tableName, String columnName) {
        List<String> columnNames = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Column names come from cursor metadata, so the check works even on an empty table;
            // if the query fails, the list stays empty and the result is false.
            cursor = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (cursor != null) {
                columnNames = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String dbColumnName : columnNames) {
            // The comparison ignores case, so "SHA_URL" matches the column sha_url.
            if (dbColumnName.toLowerCase().equals(columnName.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public static long getLastInsertID(SQLiteDatabase db, String tableName) {
        long lastid = 0L;
        // Reads the table's row in sqlite_sequence, which holds the highest id ever assigned
        // rather than one tied to this connection; with no insert yet there is no row and the
        // method returns 0.
        Cursor c = db.query("sqlite_sequence", new String[]{"seq"}, "name = ?", new String[]{tableName}, null, null, null, null);
        if (c.moveToFirst()) {
            lastid = c.getLong(c.getColumnIndex("seq"));
        }
        c.close();

        return lastid;
    }
}

package com.belvator.parentalcontrol.inappbrowser.database;

/**
 * The table of cached URL verdicts that DroidOpenHelper creates and DbProvider serves.
 */
public class CacheSitesDatabase {

    public static String getTableName() {
        return "cache_sites";
    }
}

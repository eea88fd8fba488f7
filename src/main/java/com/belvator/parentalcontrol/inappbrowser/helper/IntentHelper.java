package com.belvator.parentalcontrol.inappbrowser.helper;

import android.content.Context;

/**
 * Flags shared between the browser and the screens it opens: whether the browser's data or its
 * preferences changed while it was in the background, whether it is being cleared, and the browser
 * context while it runs.
 */
public class IntentHelper {
    private static boolean clear = false;
    private static Context context = null;
    private static boolean dbChange = false;
    private static boolean spChange = false;

    public static void setClear(boolean clear) {
        IntentHelper.clear = clear;
    }

    public static void setContext(Context context) {
        IntentHelper.context = context;
    }

    public static boolean isDBChange() {
        return dbChange;
    }

    public static void setDBChange(boolean dbChange) {
        IntentHelper.dbChange = dbChange;
    }

    public static boolean isSPChange() {
        return spChange;
    }

    public static void setSPChange(boolean spChange) {
        IntentHelper.spChange = spChange;
    }
}

/*
 * Shows a string resource as a short toast on the given context.
 */
package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.widget.Toast;

/**
 * The browser's short messages.
 */
public class GeneralToastMessage {

    public static void show(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }
}

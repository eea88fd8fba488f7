package com.belvator.parentalcontrol.activities;

import android.content.Context;
import android.content.Intent;

/**
 * The app's main screen, opened when the set-up wizard is done.
 */
public class MainActivity extends BaseActivity {

    /**
     * With clearTask the wizard's screens are closed, so that back leaves the app.
     */
    public static void open(Context context, boolean clearTask) {
        Intent intent = new Intent(context, MainActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }
}

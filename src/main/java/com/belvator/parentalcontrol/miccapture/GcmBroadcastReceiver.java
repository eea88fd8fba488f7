/*
 * Wakeful broadcast receiver with an empty onReceive, so every broadcast delivered to it is
 * ignored and no work is started.
 */
package com.belvator.parentalcontrol.miccapture;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

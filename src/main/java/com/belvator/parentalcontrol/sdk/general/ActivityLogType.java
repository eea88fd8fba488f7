/*
 * Kinds of activity log entries; their constant names are sent as text.
 */
package com.belvator.parentalcontrol.sdk.general;

public enum ActivityLogType {
        PANIC, CHECKIN, REQUEST_UNLOCK
}

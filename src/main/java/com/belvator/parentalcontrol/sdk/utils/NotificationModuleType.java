package com.belvator.parentalcontrol.sdk.utils;

/**
 * The module of a notification; its lowercased name() is the notification type that is sent (the types of
 * models.DBNotification).
 */
public enum NotificationModuleType {
    CHECKIN, PANIC, NOTIFY_UNLOCK
}

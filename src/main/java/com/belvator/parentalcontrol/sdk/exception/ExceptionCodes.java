/*
 * Integer codes, numbered from 11000, for SDK configuration failures; each one shares its name
 * with a message in ExceptionMsg.
 */
package com.belvator.parentalcontrol.sdk.exception;

public class ExceptionCodes {

    public static final int SDK_CONFIG_NOT_INITIALIZED = 11000;
    public static final int SDK_CONFIG_PID_IS_NULL_OR_EMPTY = 11001;
    public static final int SDK_CONFIG_EMAIL_IS_NULL_OR_EMPTY = 11002;
    public static final int SDK_CONFIG_PASSWORD_IS_NULL_OR_EMPTY = 11003;
}

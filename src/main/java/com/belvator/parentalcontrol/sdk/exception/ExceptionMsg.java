/*
 * Human-readable texts for SDK configuration failures. Each constant is named like its numeric
 * counterpart in ExceptionCodes, so a caller can build an SDKConfigException from a matching code
 * and message pair.
 */
package com.belvator.parentalcontrol.sdk.exception;

public class ExceptionMsg {

    public static final String SDK_CONFIG_NOT_INITIALIZED = "PCSDKConfiguration class is null or is not initialised properly.";
    public static final String SDK_CONFIG_PID_IS_NULL_OR_EMPTY = "Device Unique Identifier is null or is not initialised properly.";
    public static final String SDK_CONFIG_EMAIL_IS_NULL_OR_EMPTY = "Email Address is null or is not initialised properly.";
    public static final String SDK_CONFIG_PASSWORD_IS_NULL_OR_EMPTY = "Password Account is null or is not initialised properly.";

}

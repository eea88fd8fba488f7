/*
 * String constants: two media context names, which are not final, and a final message key.
 */
package com.belvator.parentalcontrol.miccapture.config;

public class SdkConstants {

    public static String MEDIA_CONTEXT_LIVE = "live";

    public static String MEDIA_CONTEXT_RECORD = "red5recorder";

    /**
     * Message key.
     */
    public static final String MSG_KEY = "m";
}

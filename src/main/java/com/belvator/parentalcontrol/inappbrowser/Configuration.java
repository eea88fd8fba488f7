/*
 * Bit flags that select web protections; ALL_WEB_ACTIONS_FLAG ORs both together, giving 3.
 */
package com.belvator.parentalcontrol.inappbrowser;

public class Configuration {
    public static final byte SAFE_BROWSING_FLAG = 1;
    public static final byte ANTI_PHISHING_FLAG = 2;
    public static final byte ALL_WEB_ACTIONS_FLAG = ANTI_PHISHING_FLAG | SAFE_BROWSING_FLAG;
}

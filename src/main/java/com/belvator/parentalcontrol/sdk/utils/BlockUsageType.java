package com.belvator.parentalcontrol.sdk.utils;

/** What a phone-usage block covers: the whole child device or its applications. */
public enum BlockUsageType {
    DEVICE, APPLICATIONS
}

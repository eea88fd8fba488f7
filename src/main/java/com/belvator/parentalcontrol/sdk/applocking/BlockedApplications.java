/*
 * Declares an empty blocked-applications type with no members.
 */
package com.belvator.parentalcontrol.sdk.applocking;

public class BlockedApplications {
}

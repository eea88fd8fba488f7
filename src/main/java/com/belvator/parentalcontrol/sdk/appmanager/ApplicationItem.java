/*
 * Declares an empty application item type with no members.
 */
package com.belvator.parentalcontrol.sdk.appmanager;

public class ApplicationItem {
}

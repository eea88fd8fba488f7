/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.belvator.parentalcontrol.sdk.monitor.contact;

public class ContactItem {
}

/*
 * Callback that receives the ContactItem that was just deleted.
 */
package com.belvator.parentalcontrol.interfaces;

import com.belvator.parentalcontrol.sdk.monitor.contact.ContactItem;

public interface OnContactDeleteListener {
    void onContactDeleted(ContactItem contactItem);
}

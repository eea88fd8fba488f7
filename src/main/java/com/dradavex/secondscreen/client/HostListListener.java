/*
 * Callback that is given a list of HostInfo when the host list changes.
 */
package com.dradavex.secondscreen.client;

import java.util.List;

public interface HostListListener {
    void onHostListChanged(List<HostInfo> hosts);
}

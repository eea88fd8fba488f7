/*
 * Callback told, as a boolean, whether the registry connection is up.
 */
package com.dradavex.secondscreen.client;

public interface RegistryConnectionListener {
    void onRegistryConnectionChanged(boolean connected);
}

/*
 * Callbacks fired as a peer device connects or disconnects.
 */
package com.dradavex.secondscreen.client.device;

public interface DeviceListener {

    void onDeviceConnected(Device device);

    void onDeviceDisconnected(Device device);
}

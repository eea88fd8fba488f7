package com.dradavex.secondscreen.client.net;

import com.dradavex.secondscreen.client.io.PacketHandler;

/**
 * What the socket workers hand received packets and lost devices to.
 */
public interface BMConnection extends PacketHandler {

    void disconnectDeviceWithID(String deviceId);
}

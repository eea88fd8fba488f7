package com.dradavex.secondscreen.client.net;

import com.dradavex.secondscreen.client.io.Packet;

/**
 * What a RemoteConnection reports: packets, a device that went away and version failures.
 */
interface WorkerDelegate {

    void processPacket(Packet packet);

    void disconnectDeviceWithID(String deviceId);

    void deviceWasTooOld();

    void remoteWasTooOld();
}

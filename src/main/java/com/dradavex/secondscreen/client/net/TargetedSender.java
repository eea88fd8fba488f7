/*
 * Binds a PacketSender to one Device: each send goes through SmartConnection.send, which stamps
 * the local device's identity on the packet and drops it when the connection is closed.
 */
package com.dradavex.secondscreen.client.net;

import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketSender;

class TargetedSender implements PacketSender {
    
    private final SmartConnection mConnection;
    private final Device mDevice;

    TargetedSender(final SmartConnection connection, final Device device) {
        mConnection = connection;
        mDevice = device;
    }
    
    /**
     * Send a Packet to the Device
     */
    @Override
    public void send(final Packet packet) {
        mConnection.send(packet, mDevice);
    }

}

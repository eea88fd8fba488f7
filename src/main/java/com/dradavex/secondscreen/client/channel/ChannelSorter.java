/*
 * Routes each incoming packet to the handler registered for its channel number. Packets whose
 * channel has no handler are logged and dropped.
 */
package com.dradavex.secondscreen.client.channel;

import android.util.Log;
import android.util.SparseArray;

import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;

public class ChannelSorter implements PacketHandler {

    private static final String TAG = "ChannelSorter";

    private final SparseArray<PacketHandler> mChannels = new SparseArray<PacketHandler>();

    public void addChannel(ChannelType type, PacketHandler handler) {
        // Registering again for the same channel type replaces the earlier handler.
        mChannels.put(type.asInt(), handler);
    }

    @Override
    public void processPacket(Packet packet) {
        PacketHandler handler = mChannels.get(packet.getChannel());
        if(handler != null) {
            handler.processPacket(packet);
        } else {
            Log.i(TAG, "Not processing packet: " + packet);
        }
    }

}

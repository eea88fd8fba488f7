/*
 * Turns a packet into a buffer through a fresh writer on each call, returning null when writing
 * throws so that the packet is skipped instead of the caller failing.
 */
package com.dradavex.secondscreen.client.net.codec;

import android.util.Log;

import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Packet;

import java.nio.ByteBuffer;

/** Encodes a packet as one frame after the handshake. */
public class BinaryPacketEncoder implements PacketEncoder {

    private static final String TAG = "BinaryPacketEncoder";

    @Override
    public ByteBuffer encode(Packet packet) {
        try {
            final BinaryWriter writer = new BinaryWriter();
            writer.writePacket(packet);
            writer.close();
            return writer.getBuffer();
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot encode " + packet, e);
            return null;
        }
    }
}

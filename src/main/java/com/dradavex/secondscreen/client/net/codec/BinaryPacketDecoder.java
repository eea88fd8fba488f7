/*
 * Reads one length-prefixed frame per call, parses it into a packet and passes the packet to the
 * connection; a negative length ends the link.
 */
package com.dradavex.secondscreen.client.net.codec;

import android.util.Log;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.Packet;

import java.nio.ByteBuffer;

/**
 * Decodes frames (4-byte length, then the packet) after the handshake; a frame that does not
 * parse is skipped.
 */
public class BinaryPacketDecoder implements PacketDecoder {

    private static final String TAG = "BinaryPacketDecoder";

    private final Connection mConnection;

    public BinaryPacketDecoder(Connection connection) {
        mConnection = connection;
    }

    @Override
    public boolean decode(ByteBuffer buffer) {
        if (buffer.remaining() < 4) {
            return false;
        }
        final int start = buffer.position();
        // An absolute read, so the position stays put while the frame is still incomplete.
        final int size = buffer.getInt(start);
        if (size < 0) {
            Log.w(TAG, "Invalid packet size " + size);
            mConnection.disconnect();
            return false;
        }
        // Example: with 10 bytes remaining and size 12, 16 bytes are needed, so nothing is
        // consumed and a later call tries again.
        if (buffer.remaining() < size + 4) {
            return false;
        }
        Packet packet = null;
        try {
            packet = new BinaryReader(buffer).readPacket();
        } catch (RuntimeException e) {
            Log.w(TAG, "Packet parse failed", e);
        }
        // Moves the position to the frame's end whatever the reader consumed, so a failed parse
        // skips only this frame.
        buffer.position(start + 4 + size);
        if (packet != null) {
            mConnection.processPacket(packet);
        }
        return true;
    }
}

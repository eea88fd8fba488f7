package com.dradavex.secondscreen.client.net.codec;

import android.util.Log;

import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.nio.ByteBuffer;

/**
 * The first decoder of an accepted link: sends this side's handshake, reads the peer's, and then
 * either ends the link (a side too old) or hands on to the packet decoder and encoder.
 */
public class InitialDecoder implements PacketDecoder {

    private static final String TAG = "InitialDecoder";

    private final Connection mConnection;

    public InitialDecoder(Connection connection) {
        mConnection = connection;
        // The accepting side speaks first, as the registry does.
        mConnection.sendAsync(VersionHandshake.LOCAL_HANDSHAKE.toByteBuffer());
    }

    @Override
    public boolean decode(ByteBuffer buffer) {
        if (buffer.remaining() < 4) {
            return false;
        }
        final int start = buffer.position();
        final int size = buffer.getInt(start);
        if (size < 0) {
            Log.w(TAG, "Invalid handshake size " + size);
            mConnection.disconnect();
            return false;
        }
        if (buffer.remaining() < size + 4) {
            return false;
        }
        final VersionHandshake handshake = VersionHandshake.fromBuffer(buffer);
        buffer.position(start + 4 + size);
        if (!mConnection.checkVersionHandshake(handshake)) {
            Log.w(TAG, "Version mismatch: " + handshake);
            mConnection.disconnect();
            return false;
        }
        mConnection.setEncoder(new BinaryPacketEncoder());
        mConnection.setDecoder(new BinaryPacketDecoder(mConnection));
        return true;
    }
}

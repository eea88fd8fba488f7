package com.dradavex.secondscreen.client.net.codec;

import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.nio.ByteBuffer;

/**
 * One accepted TCP link as its decoders see it.
 */
public interface Connection {

    /** False when either side is too old for the other (the delegate has been told). */
    boolean checkVersionHandshake(VersionHandshake remoteHandshake);

    void disconnect();

    void processPacket(Packet packet);

    void sendAsync(ByteBuffer payload);

    void sendSynchronous(ByteBuffer payload);

    void setDecoder(PacketDecoder decoder);

    void setEncoder(PacketEncoder encoder);
}

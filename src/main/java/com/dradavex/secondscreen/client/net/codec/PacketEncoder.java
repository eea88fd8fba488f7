package com.dradavex.secondscreen.client.net.codec;

import com.dradavex.secondscreen.client.io.Packet;

import java.nio.ByteBuffer;

public interface PacketEncoder {

    /** A fresh pooled buffer holding the packet's frame, or null to skip it. */
    ByteBuffer encode(Packet packet);
}

package com.dradavex.secondscreen.client.net.codec;

import java.nio.ByteBuffer;

public interface PacketDecoder {

    /**
     * Consumes one whole unit from the buffer's position; false, consuming nothing, when the unit is
     * not complete yet or the link was ended. A decoder may put another in its place.
     */
    boolean decode(ByteBuffer buffer);
}

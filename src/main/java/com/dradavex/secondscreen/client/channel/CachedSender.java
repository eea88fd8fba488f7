/*
 * A ChannelSender that reuses one Packet for every send instead of allocating one each time. Each
 * send overwrites that packet's channel, reliability, sequence and message.
 */
package com.dradavex.secondscreen.client.channel;

import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketSender;

public class CachedSender<T extends Externalisable> extends ChannelSender<T> {

    private final Packet mPacket = new Packet();

    public CachedSender(PacketSender sender, ChannelType channel) {
        super(sender, channel);
    }

    @Override
    protected Packet getPacket() {
        return mPacket;
    }
}

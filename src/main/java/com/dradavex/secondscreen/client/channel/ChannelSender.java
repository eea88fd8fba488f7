/*
 * Wraps outgoing messages for one channel. send fills a Packet with the channel number, the
 * current reliability and the next sequence number, attaches the message and passes it to the
 * PacketSender. Subclasses may override getPacket to supply the packet.
 */
package com.dradavex.secondscreen.client.channel;

import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;

import java.util.concurrent.atomic.AtomicInteger;

class ChannelSender<T extends Externalisable> {

    private final PacketSender sender;
    private final int channel;
    /**
     * Stays unreliable until setReliability is called.
     */
    private Reliability reliability = Reliability.UNRELIABLE;
    /**
     * Sequence numbers start at 1 and rise by one per send; the atomic counter keeps them distinct
     * across threads.
     */
    private final AtomicInteger localSequence = new AtomicInteger(1);

    public ChannelSender(PacketSender sender, ChannelType channel) {
        this.channel = channel.asInt();
        this.sender = sender;
    }

    Packet getPacket() {
        return new Packet();
    }

    public Reliability getReliability() {
        return reliability;
    }

    public void send(T input) {
        final Packet p = getPacket();
        p.setChannel(channel);
        p.setReliability(reliability);
        p.setSequence(localSequence.getAndIncrement());
        p.setMessage(input);
        sender.send(p);
    }

    public void setReliability(Reliability reliability) {
        this.reliability = reliability;
    }

}

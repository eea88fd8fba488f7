/*
 * Takes a packet to send out to a peer.
 */
package com.dradavex.secondscreen.client.io;

public interface PacketSender {
    void send(Packet packet);
}

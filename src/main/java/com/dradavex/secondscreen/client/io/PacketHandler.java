/*
 * Receives a packet that has been handed on for processing.
 */
package com.dradavex.secondscreen.client.io;

public interface PacketHandler {
    void processPacket(Packet packet);
}

package com.dradavex.secondscreen.client.io;

/** Sent as its ordinal. */
public enum PacketType {
    DATA,
    PING,
    ACK,
    ECHO
}

package com.dradavex.secondscreen.client.io;

/** UNRELIABLE goes as a UDP datagram, RELIABLE_ORDERED over TCP; not itself sent. */
public enum Reliability {
    UNRELIABLE,
    RELIABLE_ORDERED
}

package com.dradavex.secondscreen.client.net;

/**
 * Told when a host's handshake shows that one side is too old for the other; the host is then
 * disconnected.
 */
public interface VersionFailureHandler {

    /** This client is older than the host requires. */
    void deviceWasTooOld();

    /** The host is older than this client requires. */
    void remoteWasTooOld();
}

package com.dradavex.secondscreen.client;

/**
 * A host as the registry lists it; hand it back to SecondScreenSession.connectTo.
 */
public interface HostInfo {

    String getName();

    int getCurrentPlayers();
}

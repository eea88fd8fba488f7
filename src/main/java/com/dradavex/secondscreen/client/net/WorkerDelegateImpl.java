/*
 * Splits a worker's reports between two receivers: packets and lost devices go straight to the
 * connection, and version failures go to the optional handler.
 */
package com.dradavex.secondscreen.client.net;

import com.dradavex.secondscreen.client.io.Packet;

/**
 * Routes packets and disconnects to the connection, version failures to the handler.
 */
class WorkerDelegateImpl implements WorkerDelegate {

    private final BMConnection mConnection;
    /**
     * May be null, in which case version failures are dropped; the connection has no such check,
     * and every packet and disconnect goes to it.
     */
    private final VersionFailureHandler mVersionFailureHandler;

    WorkerDelegateImpl(BMConnection connection, VersionFailureHandler versionFailureHandler) {
        mConnection = connection;
        mVersionFailureHandler = versionFailureHandler;
    }

    @Override
    public void processPacket(Packet packet) {
        mConnection.processPacket(packet);
    }

    @Override
    public void disconnectDeviceWithID(String deviceId) {
        mConnection.disconnectDeviceWithID(deviceId);
    }

    @Override
    public void deviceWasTooOld() {
        if (mVersionFailureHandler != null) {
            mVersionFailureHandler.deviceWasTooOld();
        }
    }

    @Override
    public void remoteWasTooOld() {
        if (mVersionFailureHandler != null) {
            mVersionFailureHandler.remoteWasTooOld();
        }
    }
}

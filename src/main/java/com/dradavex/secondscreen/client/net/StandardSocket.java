package com.dradavex.secondscreen.client.net;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.util.ExecutorUtils;

class StandardSocket {

    private ReliableWorker reliableWorker;
    private UnreliableWorker unreliableWorker;
    private final WorkerDelegate mWorkerDelegate;

    /**
     * A StandardSocket is created with a reference to the BMConnection
     *
     * @param connection the connection that receives packets and disconnects
     * @param versionFailureHandler the handler for version failures
     */
	public StandardSocket(final BMConnection connection, final VersionFailureHandler versionFailureHandler) {
		// The reliable worker receives this delegate, which routes packets and disconnects to the
		// connection and version failures to the handler.
		mWorkerDelegate = new WorkerDelegateImpl(connection, versionFailureHandler);
	}
	
	/**
	 * Close an existing StandardSocket
	 */
    public void close() {
        // Both workers are set to null, so disconnectFromAddress does nothing afterwards. sendData
        // and the port getters may only be used between start and close.
        if(unreliableWorker != null) {
            unreliableWorker.close();
            unreliableWorker = null;
        }
        if(reliableWorker != null) {
            reliableWorker.close();
            reliableWorker = null;
        }
    }
    
    public void disconnectFromAddress(Address address) {
        if(reliableWorker != null && address != null) {
            reliableWorker.disconnectFromAddress(address);
        }
    }
    
    int getReliablePort() {
        return reliableWorker.getLocalPort();
    }
    
    int getUnreliablePort() {
        return unreliableWorker.getLocalPort();
    }

    /**
     * Send a Packet to the specified Address
     *
     * @param packet the Packet to send
     * @param address the Address to send the Packet to
     */
    public void sendData(Packet packet, Address address) {
        // Only UNRELIABLE packets go over UDP. Every other reliability value goes to the reliable
        // worker.
        if(packet.getReliability() == Reliability.UNRELIABLE) {
            unreliableWorker.addPacket(address, packet);
        } else {
            reliableWorker.addPacket(address, packet);
        }
    }

    public void start() {
        // Each worker runs on its own task from ExecutorUtils. The ports can be read as soon as
        // the workers have been created.
        unreliableWorker = new UnreliableWorker();
        ExecutorUtils.execute(unreliableWorker);

        reliableWorker = new ReliableWorker(mWorkerDelegate);
        ExecutorUtils.execute(reliableWorker);
    }
}

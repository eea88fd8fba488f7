/*
 * Keeps a store of remote devices keyed by device id and routes each received packet by type: DATA
 * goes to the handler, PING is echoed back to its sender, and ACK registers or updates a device.
 * Outgoing packets are stamped with the local device's id, name and type, then passed to a
 * StandardSocket, which picks the reliable or unreliable worker by the packet's reliability. start
 * launches the socket's workers and copies their ports into the local device's address. close sets
 * mClosed, so later packets, sends and disconnects are ignored until start runs again.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.AckMessage;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SmartConnection is a thin layer between the application and array of available or unavailable
 * devices.
 *
 * It can be used to manage UDP handshaking and basic TCP connections.
 *
 */
public class SmartConnection implements BMConnection {

	private static final String TAG = "SmartConnection";

	private final DeviceListener mDeviceListener;
	private final Device mLocalDevice;

	/**
	 * Set by close and cleared by start; while set, processPacket, send, disconnectDevice and
	 * disconnectDeviceWithID return without acting.
	 */
	private boolean mClosed;
	private PacketHandler mPacketHandler;

	/**
	 * Keyed by device id; putIfAbsent in ackReceived lets only the first ACK for an id create the
	 * Device.
	 */
	private final ConcurrentHashMap<String, Device> mDeviceStore;

	private final StandardSocket mSocket;

	public SmartConnection(final DeviceListener listener, final Device localDevice, final VersionFailureHandler versionFailureHandler) {
		mDeviceStore = new ConcurrentHashMap<String, Device>();
		mDeviceListener = listener;
		mLocalDevice = localDevice;
		mSocket = new StandardSocket(this, versionFailureHandler);
	}

	/**
	 * The ACK message's address is reused, with its host replaced by the packet's sending host;
	 * the reliable port is replaced only for RELIABLE_ORDERED packets, which RemoteConnection sets
	 * on every packet it reads.
	 */
	private void ackReceived(final Packet packet) {
		final AckMessage ackMessage = (AckMessage) packet.getMessage();
		final Address addr = ackMessage.getAddress();
		final InetSocketAddress socketAddress = (InetSocketAddress) packet.getSendingAddress();
		addr.setHostname(socketAddress.getHostName());
		if(packet.getReliability() == Reliability.RELIABLE_ORDERED){
			addr.setReliablePort(socketAddress.getPort());
		}

		final Device incomingDevice = new Device(packet.getDeviceName(), packet.getDeviceId(), packet.getDeviceType());
		// putIfAbsent returns null only for a new id, so onDeviceConnected fires once per id until
		// disconnectDevice removes it; for a known id only the address is replaced.
		final Device existingDevice = mDeviceStore.putIfAbsent(packet.getDeviceId(), incomingDevice);
		if(existingDevice == null) {
			// An empty name on the packet falls back to the device name carried inside the ACK
			// message.
			if("".equals(incomingDevice.getDeviceName())) {
				incomingDevice.setDeviceName(ackMessage.getDevice().getDeviceName());
			}
			incomingDevice.setAddress(addr);
			Log.v(TAG, String.format("Created a new available device from ACK (%s %s %s %s)", //
					incomingDevice.getAddress(),//
					incomingDevice.getDeviceType(),//
					incomingDevice.getDeviceId(),//
					incomingDevice.getDeviceName()));
			mDeviceListener.onDeviceConnected(incomingDevice);
		} else {
			existingDevice.setAddress(addr);
		}
	}

	private void dataReceived(final Packet packet) {
		if(mPacketHandler != null) {
			mPacketHandler.processPacket(packet);
		}
	}

	/**
	 * Answer a Ping by sending the Packet back to its device as an Echo
	 *
	 * @param packet the Ping Packet
	 */
	private void pingReceived(final Packet packet) {
		// The type is changed in place, so the same Packet goes back; send then overwrites its
		// device fields with the local device's. A ping from an id not in the store gets no echo.
		packet.setPacketType(PacketType.ECHO);
		final Device device = mDeviceStore.get(packet.getDeviceId());
		if(device != null) {
			send(packet, device);
		}
	}

	public void close() {
		mClosed = true;
		mSocket.close();
	}

	public PacketSender createSender(final Device device) {
		return new TargetedSender(this, device);
	}

	/**
	 * Disconnect from a Device
	 */
	public void disconnectDevice(final Device device) {
		if(mClosed) {
			return;
		}
		Log.d(TAG, String.format("Disconnecting a device %s", device.getDeviceType()));
		// The listener is told first, then the device leaves the store, then its reliable
		// connection is closed through the socket.
		mDeviceListener.onDeviceDisconnected(device);
		mDeviceStore.remove(device.getDeviceId());
		mSocket.disconnectFromAddress(device.getAddress());
	}
	
	/**
	 * Disconnect from a Device with specified id
	 */
	@Override
	public void disconnectDeviceWithID(String deviceId)
	{
		if(mClosed) {
			return;
		}
		
		// An unknown id is ignored; RemoteConnection calls this once its read loop ends for a
		// device it has heard from.
		Device device = mDeviceStore.get(deviceId);
		if(device != null) { 
			this.disconnectDevice(device);
		}
	}

	/**
	 * Dispatch a received Packet according to its type
	 *
	 * @param packet the received Packet
	 */
	@Override
	public void processPacket(final Packet packet) {
		if(mClosed) {
			return;
		}
		
		switch(packet.getPacketType()){
			case DATA:
				dataReceived(packet);
				break;
			case PING:
				pingReceived(packet);
				break;
			case ACK:
				ackReceived(packet);
				break;
			// Any other packet type is dropped.
			default:
				break;
		}
	}
	
	void send(final Packet packet, final Device device) {
		if(!mClosed) {
			// Stamping the local identity lets the receiver key its own device store and echo
			// target by this id.
			packet.setDeviceId(mLocalDevice.getDeviceId());
			packet.setDeviceName(mLocalDevice.getDeviceName());
			packet.setDeviceType(mLocalDevice.getDeviceType());
			mSocket.sendData(packet, device.getAddress());
		} else {
			Log.d(TAG, String.format("Not sent due to flags %s", packet));
		}
	}

	/**
	 * Set the PacketHandler to use for this SmartConnection
	 */
	public void setPacketHandler(final PacketHandler handler) {
		mPacketHandler = handler;
	}
	
	/**
	 * Start this SmartConnection
	 */
	public void start(){
		mClosed = false;
		mSocket.start();
		final Address localAddress = mLocalDevice.getAddress();
		// The ports exist only after mSocket.start, so this copy must follow it.
		localAddress.setReliablePort(mSocket.getReliablePort());
		localAddress.setUnreliablePort(mSocket.getUnreliablePort());
	}

}

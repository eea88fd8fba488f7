/*
 * Holds a host's address and device and moves them through the tagged-value writer and reader, so
 * each field carries its own type tag and may be null.
 */
package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/**
 * Sent by a host after the handshake: its address (the UDP port counts) and its device.
 */
public class AckMessage implements Externalisable {

    private Address mAddress;
    private Device mDevice;

    /**
     * Leaves both fields null until readExternal fills them.
     */
    AckMessage() {
    }

    public AckMessage(Address address, Device device) {
        mAddress = address;
        mDevice = device;
    }

    public Address getAddress() {
        return mAddress;
    }

    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeObject(mAddress);
        out.writeObject(mDevice);
    }

    @Override
    public void readExternal(BinaryReader in) {
        // Each cast throws ClassCastException if the tagged value read is of another type.
        mAddress = (Address) in.readObject();
        mDevice = (Device) in.readObject();
    }

    @Override
    public String toString() {
        // Shows "?" instead of the UDP port when no address is held.
        return "Ack " + mDevice + " udp " + (mAddress == null ? "?" : mAddress.getUnreliablePort());
    }
}

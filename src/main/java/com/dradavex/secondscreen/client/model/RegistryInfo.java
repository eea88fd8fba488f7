/*
 * Describes one registration: the device, its listening address, app id, slot and player count.
 * Getters and setters fill it in, and writeExternal and readExternal move the five fields in one
 * fixed order: device and address as tagged values, the rest as a plain string, int and short. As
 * a HostInfo it supplies the device's name and the player count.
 */
package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.HostInfo;
import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/**
 * A registration at the registry: the device, where it listens, its app and, once registered, its
 * slot. As a host it is a {@link HostInfo}.
 */
public class RegistryInfo implements Externalisable, HostInfo {

    private Device mDevice;
    private Address mDeviceAddress;
    private String mAppId;
    /**
     * Stays 0 until setSlotId is called, so an entry that has not been given a slot shows slot 0.
     */
    private int mSlotId;
    /**
     * Held as a short to match the two-byte wire field, so only values in -32768..32767 can be
     * stored; getCurrentPlayers widens it to int.
     */
    private short mCurrentPlayers;

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public Address getDeviceAddress() {
        return mDeviceAddress;
    }

    public void setDeviceAddress(Address deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public void setSlotId(int slotId) {
        mSlotId = slotId;
    }

    @Override
    public int getCurrentPlayers() {
        return mCurrentPlayers;
    }

    public void setCurrentPlayers(short currentPlayers) {
        mCurrentPlayers = currentPlayers;
    }

    @Override
    public String getName() {
        // Gives "" rather than null while no device is set, and toString relies on this too.
        return mDevice == null ? "" : mDevice.getDeviceName();
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeObject(mDevice);
        out.writeObject(mDeviceAddress);
        out.writeString(mAppId);
        out.writeInt(mSlotId);
        out.writeShort(mCurrentPlayers);
    }

    @Override
    public void readExternal(BinaryReader in) {
        mDevice = (Device) in.readObject();
        mDeviceAddress = (Address) in.readObject();
        mAppId = in.readString();
        mSlotId = in.readInt();
        mCurrentPlayers = in.readShort();
    }

    @Override
    public String toString() {
        return getName() + " (slot " + mSlotId + ", " + mCurrentPlayers + " players)";
    }
}

/*
 * Holds a peer's name, id and type. These three are all it writes and reads on the wire, in that
 * order. The address is kept only locally and is set through setAddress. BinaryReader creates
 * instances through the no-argument constructor and then fills them with readExternal.
 */
package com.dradavex.secondscreen.client.device;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/**
 * A peer: this device, a host or the registry. Its address is not part of its wire form.
 */
public class Device implements Externalisable {

    private String mDeviceName;
    private String mDeviceId;
    private String mDeviceType;
    private Address mAddress;

    /**
     * Package-private; BinaryReader reaches it by reflection with setAccessible.
     */
    Device() {
    }

    public Device(String deviceName, String deviceId, String deviceType) {
        mDeviceName = deviceName;
        mDeviceId = deviceId;
        mDeviceType = deviceType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeString(mDeviceName);
        out.writeString(mDeviceId);
        out.writeString(mDeviceType);
    }

    @Override
    public void readExternal(BinaryReader in) {
        mDeviceName = in.readString();
        mDeviceId = in.readString();
        mDeviceType = in.readString();
    }

    /**
     * Includes the address, which prints as null until one is set.
     */
    @Override
    public String toString() {
        return mDeviceName + " (" + mDeviceType + " " + mDeviceId + ") at " + mAddress;
    }
}

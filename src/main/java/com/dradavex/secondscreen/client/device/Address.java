package com.dradavex.secondscreen.client.device;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/**
 * Where a device listens: its hostname, TCP (reliable) and UDP (unreliable) ports. Two addresses
 * are equal when hostname and TCP port match, so a device's address, which learns its UDP port
 * from the ACK, finds the connection that was stored when its socket was accepted.
 */
public class Address implements Externalisable {

    private String mHostname;
    private int mUnreliablePort;
    private int mReliablePort;

    Address() {
    }

    public Address(String hostname, int unreliablePort, int reliablePort) {
        mHostname = hostname;
        mUnreliablePort = unreliablePort;
        mReliablePort = reliablePort;
    }

    public String getHostname() {
        return mHostname;
    }

    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    public int getReliablePort() {
        return mReliablePort;
    }

    public void setReliablePort(int reliablePort) {
        mReliablePort = reliablePort;
    }

    public int getUnreliablePort() {
        return mUnreliablePort;
    }

    public void setUnreliablePort(int unreliablePort) {
        mUnreliablePort = unreliablePort;
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeString(mHostname);
        out.writeInt(mReliablePort);
        out.writeInt(mUnreliablePort);
    }

    @Override
    public void readExternal(BinaryReader in) {
        mHostname = in.readString();
        mReliablePort = in.readInt();
        mUnreliablePort = in.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Address)) {
            return false;
        }
        final Address other = (Address) obj;
        return mReliablePort == other.mReliablePort
                && (mHostname == null ? other.mHostname == null : mHostname.equals(other.mHostname));
    }

    @Override
    public int hashCode() {
        return 31 * (mHostname == null ? 0 : mHostname.hashCode()) + mReliablePort;
    }

    @Override
    public String toString() {
        return mHostname + " tcp " + mReliablePort + " udp " + mUnreliablePort;
    }
}

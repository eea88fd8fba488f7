/*
 * Carries one message between peers with a header of packet type, channel, sequence and the
 * sender's id, name and type. writeExternal and readExternal keep the same order. The type goes as
 * its ordinal byte, then two ints, then three length-prefixed strings, and last the message as a
 * tagged value, which may be null. Reliability and sending address stay off the wire and remain
 * UNRELIABLE and null until the receiver sets them.
 */
package com.dradavex.secondscreen.client.io;

import java.net.SocketAddress;

/**
 * The unit sent between peers: its header, then one message (layout in package-info). The
 * reliability and the sending address are not sent: the receiver sets them from the link.
 */
public class Packet implements Externalisable {

    /**
     * Defaults to DATA, so a packet built without setPacketType is sent as data.
     */
    private PacketType mPacketType = PacketType.DATA;
    private int mChannel;
    private int mSequence;
    private String mDeviceId;
    private String mDeviceName;
    private String mDeviceType;
    private Externalisable mMessage;
    private Reliability mReliability = Reliability.UNRELIABLE;
    private SocketAddress mSendingAddress;

    public PacketType getPacketType() {
        return mPacketType;
    }

    public void setPacketType(PacketType packetType) {
        mPacketType = packetType;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public Externalisable getMessage() {
        return mMessage;
    }

    public void setMessage(Externalisable message) {
        mMessage = message;
    }

    public Reliability getReliability() {
        return mReliability;
    }

    public void setReliability(Reliability reliability) {
        mReliability = reliability;
    }

    public SocketAddress getSendingAddress() {
        return mSendingAddress;
    }

    public void setSendingAddress(SocketAddress sendingAddress) {
        mSendingAddress = sendingAddress;
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        // Only the ordinal is sent, so reordering PacketType's constants changes what each byte
        // means on both ends.
        out.writeByte(mPacketType.ordinal());
        out.writeInt(mChannel);
        out.writeInt(mSequence);
        out.writeString(mDeviceId);
        out.writeString(mDeviceName);
        out.writeString(mDeviceType);
        out.writeObject(mMessage);
    }

    @Override
    public void readExternal(BinaryReader in) {
        // The byte selects the constant by position; a byte outside the range of constants throws
        // ArrayIndexOutOfBoundsException.
        mPacketType = PacketType.values()[in.readByte()];
        mChannel = in.readInt();
        mSequence = in.readInt();
        mDeviceId = in.readString();
        mDeviceName = in.readString();
        mDeviceType = in.readString();
        // readObject returns the tagged value, so a message written as null reads back as null.
        mMessage = (Externalisable) in.readObject();
    }

    @Override
    public String toString() {
        return "Packet[" + mPacketType + " channel " + mChannel + " #" + mSequence + " from " + mDeviceName + " ("
                + mDeviceId + "): " + mMessage + "]";
    }
}

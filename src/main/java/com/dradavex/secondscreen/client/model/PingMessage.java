/*
 * Wraps the pinging side's address as one tagged value, which the reader casts back to Address.
 */
package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/** The message of a PING packet (and of its ECHO): the pinging side's address. */
public class PingMessage implements Externalisable {

    private Address mAddress;

    /**
     * Leaves the address null until readExternal sets it.
     */
    PingMessage() {
    }

    public PingMessage(Address address) {
        mAddress = address;
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeObject(mAddress);
    }

    @Override
    public void readExternal(BinaryReader in) {
        // A tagged value of any other type makes this cast throw ClassCastException.
        mAddress = (Address) in.readObject();
    }

    @Override
    public String toString() {
        return "Ping from " + mAddress;
    }
}

/*
 * Carries three float readings to and from the wire, written and read in x, y, z order so that
 * both sides agree on the twelve bytes.
 */
package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/** An accelerometer reading (m/s², the device's axes), sent on the ACCELERATION channel. */
public class Acceleration implements Externalisable {

    public float x;
    public float y;
    public float z;

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(z);
    }

    @Override
    public void readExternal(BinaryReader in) {
        // Reads must follow the write order above; swapping any two lines would shift every axis
        // on the other side.
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
    }

    @Override
    public String toString() {
        return "Acceleration " + x + ", " + y + ", " + z;
    }
}

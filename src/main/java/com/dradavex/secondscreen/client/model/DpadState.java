package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/** A dpad's direction (x and y each -1, 0 or 1; y = 1 is down), sent on the DPAD channel. */
public class DpadState implements Externalisable {

    public int x;
    public int y;

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeInt(x);
        out.writeInt(y);
    }

    @Override
    public void readExternal(BinaryReader in) {
        x = in.readInt();
        y = in.readInt();
    }

    @Override
    public String toString() {
        return "DpadState " + x + ", " + y;
    }
}

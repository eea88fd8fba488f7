package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/** A slider's value (0..1) moved by the touch with touchId (-1: none), sent on the SLIDER channel. */
public class SliderState implements Externalisable {

    public float value;
    public int touchId;

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeFloat(value);
        out.writeInt(touchId);
    }

    @Override
    public void readExternal(BinaryReader in) {
        value = in.readFloat();
        touchId = in.readInt();
    }

    @Override
    public String toString() {
        return "SliderState " + value + " touch " + touchId;
    }
}

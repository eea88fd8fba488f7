/*
 * Carries one touch event's touches as three parallel arrays, written as action, action id and a
 * count, then id, x and y for each touch. Example: two touches take 4+4+4 bytes plus 2×12, 36
 * bytes in all.
 */
package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/**
 * The touches of one touch event, in the target's pixels, sent on the TOUCH channel: action is the event's
 * masked MotionEvent action, for the touch with id actionId.
 */
public class TouchSet implements Externalisable {

    public int action;
    public int actionId;
    /**
     * The arrays start empty, so a fresh instance writes a count of 0; x and y must be at least as
     * long as ids.
     */
    public int[] ids = new int[0];
    public float[] x = new float[0];
    public float[] y = new float[0];

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeInt(action);
        out.writeInt(actionId);
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
            out.writeFloat(x[i]);
            out.writeFloat(y[i]);
        }
    }

    @Override
    public void readExternal(BinaryReader in) {
        action = in.readInt();
        actionId = in.readInt();
        // The count sizes all three arrays; a negative count throws NegativeArraySizeException.
        ids = new int[in.readInt()];
        x = new float[ids.length];
        y = new float[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readInt();
            x[i] = in.readFloat();
            y[i] = in.readFloat();
        }
    }

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder("TouchSet action " + action + " of " + actionId + ":");
        for (int i = 0; i < ids.length; i++) {
            s.append(' ').append(ids[i]).append(" at ").append(x[i]).append(',').append(y[i]);
        }
        return s.toString();
    }
}

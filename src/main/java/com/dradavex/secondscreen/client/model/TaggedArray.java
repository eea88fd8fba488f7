/*
 * Wraps an array of mixed values and writes its length, then each element with its own type tag,
 * so the reader rebuilds the same types. Example: {7, "a"} writes int 2, tag -3 with 7, then tag
 * -7 with "a".
 */
package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

import java.util.Arrays;

/** A list of values, each written with its type tag. */
public class TaggedArray implements Externalisable {

    public Object[] values;

    /**
     * values stays null until readExternal sets it.
     */
    TaggedArray() {
    }

    public TaggedArray(Object[] values) {
        this.values = values;
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeInt(values.length);
        for (Object value : values) {
            out.writeObject(value);
        }
    }

    @Override
    public void readExternal(BinaryReader in) {
        final int count = in.readInt();
        // A negative length is rejected before the array is allocated.
        if (count < 0) {
            throw new IllegalStateException("Bad length " + count);
        }
        values = new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readObject();
        }
    }

    @Override
    public String toString() {
        return Arrays.deepToString(values);
    }
}

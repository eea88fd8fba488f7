/*
 * Decodes little-endian values from a ByteBuffer in BinaryWriter's layout, moving the buffer's
 * position forward as it reads. Strings and byte arrays carry an int length. readObject dispatches
 * on a tag byte to a built-in type; for other tags it builds a registered Externalisable by
 * reflection and lets it read itself. readPacket handles the length frame around one tagged
 * packet.
 */
package com.dradavex.secondscreen.client.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads values (see package-info) from a buffer, from its position on.
 */
public class BinaryReader {

    private final ByteBuffer mBuffer;

    public BinaryReader(ByteBuffer buffer) {
        // order() changes the caller's own buffer, so the buffer stays little-endian after this
        // reader is done with it.
        mBuffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public byte readByte() {
        return mBuffer.get();
    }

    public boolean readBoolean() {
        return mBuffer.get() != 0;
    }

    public short readShort() {
        return mBuffer.getShort();
    }

    public int readInt() {
        return mBuffer.getInt();
    }

    public long readLong() {
        return mBuffer.getLong();
    }

    public float readFloat() {
        return mBuffer.getFloat();
    }

    public double readDouble() {
        return mBuffer.getDouble();
    }

    public String readString() {
        final byte[] bytes = readBytes();
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** An int length (-1 for null), then the bytes. */
    public byte[] readBytes() {
        final int length = mBuffer.getInt();
        // Any negative length reads as null, not only -1.
        if (length < 0) {
            return null;
        }
        // Checked before allocating, so a length larger than the data left throws instead of
        // allocating an array for it.
        if (length > mBuffer.remaining()) {
            throw new IllegalStateException("Length " + length + " past the end of the data");
        }
        final byte[] bytes = new byte[length];
        mBuffer.get(bytes);
        return bytes;
    }

    public Object readObject() {
        final byte tag = mBuffer.get();
        switch (tag) {
            case BinaryWriter.NULL:
                return null;
            case BinaryWriter.BOOLEAN:
                return readBoolean();
            case BinaryWriter.INT:
                return readInt();
            case BinaryWriter.LONG:
                return readLong();
            case BinaryWriter.FLOAT:
                return readFloat();
            case BinaryWriter.DOUBLE:
                return readDouble();
            case BinaryWriter.STRING:
                return readString();
            case BinaryWriter.BYTES:
                return readBytes();
            case BinaryWriter.ARRAY:
                final int count = readInt();
                // Every element takes at least its tag byte, so a count above the remaining bytes
                // cannot fit; the check also bounds the array allocated.
                if (count < 0 || count > mBuffer.remaining()) {
                    throw new IllegalStateException("Bad array length " + count);
                }
                final Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = readObject();
                }
                return values;
            default:
                final Class<?> type = TypeRegistry.getClass(tag);
                if (type == null) {
                    throw new IllegalStateException("Unknown type id " + tag);
                }
                try {
                    // setAccessible lets package-private no-argument constructors, such as
                    // Device's, be used.
                    final java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    final Externalisable value = (Externalisable) constructor.newInstance();
                    value.readExternal(this);
                    return value;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make " + type.getName(), e);
                }
        }
    }

    /** Reads the frame at the position (4-byte length, then the packet) and moves past it. */
    public Packet readPacket() {
        final int size = mBuffer.getInt();
        final int end = mBuffer.position() + size;
        final Packet packet = (Packet) readObject();
        // Jumps to the frame's end whatever readObject consumed; for example, a size of 20 read at
        // position 0 sets end to 24, just past the 4 length bytes.
        mBuffer.position(end);
        return packet;
    }
}

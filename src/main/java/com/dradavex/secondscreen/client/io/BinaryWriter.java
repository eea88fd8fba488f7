/*
 * Encodes values little-endian into a buffer from ByteBufferPool. When the buffer is full, it
 * swaps in a larger pooled one. Writes mirror BinaryReader: length-prefixed strings and byte
 * arrays, tag-prefixed objects, and packets framed by a length patched in after the body. close
 * flips the buffer for sending; the caller then takes it with getBuffer and is responsible for
 * recycling it.
 */
package com.dradavex.secondscreen.client.io;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes values (see package-info) into a pooled buffer. After close, getBuffer hands the buffer,
 * ready to be written out, to the caller, who recycles it.
 */
public class BinaryWriter {

    /**
     * Built-in tags are negative; a registered type writes its TypeRegistry id as the tag instead,
     * after a check that the id is not negative.
     */
    static final byte NULL = -1, BOOLEAN = -2, INT = -3, LONG = -4, FLOAT = -5, DOUBLE = -6, STRING = -7,
            BYTES = -8, ARRAY = -9;

    private ByteBuffer mBuffer = ByteBufferPool.obtain(256);

    private ByteBuffer room(int size) {
        if (mBuffer.remaining() < size) {
            final ByteBuffer old = mBuffer;
            // Grows to twice the capacity or to exactly what is needed, whichever is larger; for
            // example, capacity 256 at position 250 needing 8 gives 512. The old contents are
            // copied to the start of the cleared new buffer, so byte offsets are kept, and the old
            // buffer goes back to the pool.
            mBuffer = ByteBufferPool.obtain(Math.max(old.capacity() * 2, old.position() + size));
            old.flip();
            mBuffer.put(old);
            ByteBufferPool.recycle(old);
        }
        return mBuffer;
    }

    public void writeByte(int value) {
        room(1).put((byte) value);
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public void writeShort(short value) {
        room(2).putShort(value);
    }

    public void writeInt(int value) {
        room(4).putInt(value);
    }

    public void writeLong(long value) {
        room(8).putLong(value);
    }

    public void writeFloat(float value) {
        room(4).putFloat(value);
    }

    public void writeDouble(double value) {
        room(8).putDouble(value);
    }

    public void writeString(String value) {
        if (value == null) {
            // A length of -1 marks null; BinaryReader.readBytes turns it back into null.
            writeInt(-1);
            return;
        }
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(byte[] value) {
        writeInt(value.length);
        room(value.length).put(value);
    }

    /** Writes a tagged value: null, a boxed primitive, String, byte[], Object[] or a registered type. */
    public void writeObject(Object value) {
        if (value == null) {
            writeByte(NULL);
        } else if (value instanceof Boolean) {
            writeByte(BOOLEAN);
            writeBoolean((Boolean) value);
        } else if (value instanceof Integer) {
            writeByte(INT);
            writeInt((Integer) value);
        } else if (value instanceof Long) {
            writeByte(LONG);
            writeLong((Long) value);
        } else if (value instanceof Float) {
            writeByte(FLOAT);
            writeFloat((Float) value);
        } else if (value instanceof Double) {
            writeByte(DOUBLE);
            writeDouble((Double) value);
        } else if (value instanceof String) {
            writeByte(STRING);
            writeString((String) value);
        } else if (value instanceof byte[]) {
            writeByte(BYTES);
            writeBytes((byte[]) value);
        } else if (value instanceof Object[]) {
            writeByte(ARRAY);
            final Object[] values = (Object[]) value;
            writeInt(values.length);
            for (Object v : values) {
                writeObject(v);
            }
        } else {
            final int id = TypeRegistry.getId(value.getClass());
            if (id < 0 || !(value instanceof Externalisable)) {
                throw new IllegalArgumentException("Not a registered type: " + value.getClass().getName());
            }
            writeByte(id);
            ((Externalisable) value).writeExternal(this);
        }
    }

    /** Writes a frame: the 4-byte length, then the packet as a value. */
    public void writePacket(Packet packet) {
        // room(4) runs before the position is taken, so the placeholder fits in the buffer that
        // start refers to; later growth keeps offsets, so start stays valid.
        final int start = room(4).position();
        mBuffer.putInt(0);
        writeObject(packet);
        // Writes the body length without the 4 length bytes; for example, start 0 and a 30-byte
        // packet leave position 34 and store 30.
        mBuffer.putInt(start, mBuffer.position() - start - 4);
    }

    /** Ends writing: the buffer then holds what was written, from position 0. */
    public void close() {
        mBuffer.flip();
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }
}

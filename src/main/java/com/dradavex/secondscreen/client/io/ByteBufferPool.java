package com.dradavex.secondscreen.client.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Keeps a few array-backed little-endian buffers for reuse; safe to use from any thread.
 */
public final class ByteBufferPool {

    private static final int MAX_POOLED = 16;
    private static final ArrayDeque<ByteBuffer> sPool = new ArrayDeque<>();

    private ByteBufferPool() {
    }

    /** A cleared buffer of at least the given capacity. */
    public static ByteBuffer obtain(int capacity) {
        synchronized (sPool) {
            // An iterator removes by identity: ByteBuffer.equals compares contents.
            for (Iterator<ByteBuffer> it = sPool.iterator(); it.hasNext(); ) {
                final ByteBuffer buffer = it.next();
                if (buffer.capacity() >= capacity) {
                    it.remove();
                    buffer.clear();
                    return buffer.order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static void recycle(ByteBuffer buffer) {
        if (buffer == null || !buffer.hasArray()) {
            return;
        }
        synchronized (sPool) {
            if (sPool.size() < MAX_POOLED) {
                sPool.add(buffer);
            }
        }
    }
}

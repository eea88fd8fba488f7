/*
 * Rebuilds byte sets that arrive in chunks. Each chunk is copied at its start offset into a buffer
 * kept per set id. The delegate gets progress for partial chunks, and gets the whole buffer once a
 * chunk ends exactly at the total size.
 */
package com.dradavex.secondscreen.client.channel;

import com.dradavex.secondscreen.client.model.ByteChunk;

import java.util.HashMap;

public class ByteChannel extends AbstractChannel<ByteChunk> {

    private Delegate mDelegate;
    private final HashMap<String, byte[]> mDataSets = new HashMap<>();

    public ByteChannel() {
        super(ByteChunk.class);
    }

    @Override
    public void handleMessage(ByteChunk input) {
        if(input.buffer == null || input.totalSize < 0 || input.startByte < 0 || input.chunkSize < 0
                || input.chunkSize > input.buffer.length) {
            return;
        }
        byte[] dest = null;
        // A chunk starting at byte 0, or one for an unknown id, starts a fresh buffer sized by
        // totalSize and replaces any earlier buffer for that id.
        if(mDataSets.containsKey(input.setId) && input.startByte != 0) {
            dest = mDataSets.get(input.setId);
        } else {
            dest = new byte[input.totalSize];
            mDataSets.put(input.setId, dest);
        }
        // The long cast keeps startByte plus chunkSize from overflowing int. For example,
        // startByte 90 with chunkSize 20 into a 100-byte buffer is dropped.
        if((long)input.startByte + input.chunkSize > dest.length) {
            return;
        }
        System.arraycopy(input.buffer, 0, dest, input.startByte, input.chunkSize);

        // Completion depends only on where this chunk ends. For example, startByte 80 plus
        // chunkSize 20 with totalSize 100 counts as complete.
        boolean complete = (input.startByte + input.chunkSize) == input.totalSize;
        if(mDelegate != null) {
            if(complete) {
                mDelegate.onByteChunkComplete(input, dest);
            } else {
                mDelegate.onByteChunkProgress(input);
            }
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public interface Delegate {
        public void onByteChunkComplete(ByteChunk input, byte[] fullBuffer);
        public void onByteChunkProgress(ByteChunk chunk);
    }

}

package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.io.ByteBufferPool;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.net.codec.Connection;
import com.dradavex.secondscreen.client.net.codec.InitialDecoder;
import com.dradavex.secondscreen.client.net.codec.PacketDecoder;
import com.dradavex.secondscreen.client.net.codec.PacketEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Reads from a connected SocketChannel, decodes the incoming data into Packets
 * and hands them to the WorkerDelegate. Writes are done on a single writer thread.
 */
class RemoteConnection implements Connection {
	
    private static final String TAG = "RemoteConnection";
    private static final int MIN_BUFFER_SIZE = 1024;
    /**
     * Sizes at or above this limit (10 * 1024 * 1024 = 10,485,760 bytes) make ensureSize fail,
     * which ends the connection.
     */
    private static final int MAX_PACKET_SIZE = 10 * 1024 * 1024;

    private final SocketChannel mChannel;
    private final ExecutorService mWriteExecutor;

    private final WorkerDelegate mDelegate;

    private ByteBuffer mBuffer;
    private PacketDecoder mDecoder;

    private volatile PacketEncoder mEncoder;
    
    private String deviceId;

    private volatile boolean mClosed;

    RemoteConnection(SocketChannel channel, WorkerDelegate delegate) {
        mChannel = channel;
        mDelegate = delegate;
        
        mBuffer = ByteBuffer.allocate(MIN_BUFFER_SIZE);
        // Decoders read multi-byte fields in little-endian order, the same order
        // VersionHandshake.toByteBuffer writes.
        mBuffer.order(ByteOrder.LITTLE_ENDIAN);
        
        mWriteExecutor = Executors.newSingleThreadExecutor();
        // Decoding always begins with an InitialDecoder. It gets this connection, so setDecoder
        // can later put a different decoder in its place.
        mDecoder = new InitialDecoder(this);
        
    }
    
    /**
     * Returns false once the requested size reaches MAX_PACKET_SIZE. Otherwise it grows the buffer
     * only when needed, and existing contents are kept.
     */
    private boolean ensureSize(int size) {
        if(size >= MAX_PACKET_SIZE) {
            return false;
        }
        if(mBuffer.capacity() < size) {
            resizeBuffer(nextSize(size));
        }
        return true;
    }
    
    /**
     * Gives the smallest power-of-two multiple of MIN_BUFFER_SIZE that is not below size. For
     * example, 1025 gives 2048 and 4096 gives 4096.
     */
    private int nextSize(final int size) {
        int nextSize = MIN_BUFFER_SIZE;
        while(nextSize < size) {
            nextSize *= 2;
        }
        return nextSize;
    }
    
    /**
     * replace the read buffer with one of the given size, keeping its contents
     */
    private void resizeBuffer(final int nextSize) {
        final ByteBuffer old = mBuffer;
        mBuffer = ByteBuffer.allocate(nextSize);
        mBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Flipping the old buffer makes put copy only the bytes read so far. This leaves the new
        // buffer positioned right after them, ready for the next read.
        old.flip();
        mBuffer.put(old);
    }
    
    /**
     * Encode the specified Packet and write it to the remote end
     */
    public void addPacket(final Packet packet) {
        // The volatile field is read once, so a concurrent setEncoder cannot change it between the
        // null check and encode.
        final PacketEncoder encoder = mEncoder;
        if(encoder == null) {
            Log.w(TAG, "sending packet with no encoder set");
            return;
        }
        final ByteBuffer payload = encoder.encode(packet);
        if(payload != null) {
            // The single-thread executor sends payloads in call order and keeps the caller from
            // blocking on the socket. Once dispose has shut it down, the packet is dropped.
            try {
                mWriteExecutor.execute(new SimpleWriteOperation(payload, mChannel));
            } catch(RejectedExecutionException e) {
                Log.w(TAG, "sending packet on a closed connection");
            }
        }
    }
    
    /**
     * Check the remote end and this Connection for version compatibility
     *
     * @param remoteHandshake the handshake received from the remote end
     * @return false if either the remote end or this Connection is
     *         not compatible with the other, true if they are compatible
     */
    @Override
	public boolean checkVersionHandshake(final VersionHandshake remoteHandshake) {
		// Our version is checked against the remote's requirement first. If both sides fail, only
		// deviceWasTooOld is reported.
		final VersionHandshake ours = VersionHandshake.LOCAL_HANDSHAKE;
		boolean versionOutOfDate = false;
		if(ours.isTooOldFor(remoteHandshake)) {
			versionOutOfDate = true;
			mDelegate.deviceWasTooOld();
		} else if(remoteHandshake.isTooOldFor(ours)) {
		    versionOutOfDate = true;
		    mDelegate.remoteWasTooOld();
		}

		return !versionOutOfDate;
	}

	/**
     * Disconnect from the remote end
     */
    @Override
	public void disconnect() {
        dispose();
    }
    
    void dispose() {
        // shutdownNow interrupts the running write and drops queued ones. Closing the channel
        // makes a blocked read return, so the read loop ends.
        mClosed = true;
        mWriteExecutor.shutdownNow();
        
        try {
            if(mChannel.isOpen()) {
                Log.d(TAG, "Closing channel");
                mChannel.close();
            }
        } catch(Exception e) {
            Log.e(TAG, "Error closing channel", e);
        }
    }

	/**
     * Process a received Packet
     *
     * @param packet the received Packet
     */
    @Override
	public void processPacket(final Packet packet) {
        // Everything arriving here came over the socket channel, so it is tagged RELIABLE_ORDERED
        // with the peer address. SmartConnection.ackReceived relies on this tag to record the
        // reliable port.
        packet.setSendingAddress(mChannel.socket().getRemoteSocketAddress());
        packet.setReliability(Reliability.RELIABLE_ORDERED);
        if(Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, packet.toString());
        }
        
        // The first device id seen is kept for the disconnect report after the read loop. Ids in
        // later packets are ignored.
        if(this.deviceId == null)
        {
        	this.deviceId = packet.getDeviceId();
        }
        
        mDelegate.processPacket(packet);
    }
    
    void readData() {
        int numRead;
        while(!mClosed) {
            // The buffer is full and no packet could be decoded from it. Growing by at least one
            // byte doubles it, e.g. a full 1024 becomes 2048.
            if(!mBuffer.hasRemaining()) {
                if(!ensureSize(mBuffer.capacity() + 1)) {
                    Log.e(TAG, "Cannot fit reads in buffer, disconnecting");
                    disconnect();
                    break;
                }
            }
            
            // The default of -1 makes a failed or closed read end the loop, just like end of
            // stream.
            numRead = -1;
            try {
                numRead = mChannel.read(mBuffer);
            } catch(AsynchronousCloseException ignore) {
                // the channel was closed while reading
            } catch(IOException e) {
                Log.w(TAG, "Error reading from socket", e);
            }
            if(numRead < 0) {
                break;
            }
            
            // decode is called repeatedly until it returns false. compact then moves any partial
            // packet to the front and returns the buffer to write mode.
            mBuffer.flip();
            while(mDecoder.decode(mBuffer)) {
                // decode any packets in data
            }
            mBuffer.compact();
        }
        // This point is reached on end of stream, a read error, an oversized buffer or close. The
        // disconnect is reported only if some packet supplied a device id.
        dispose();
        
        if(this.deviceId != null)
        {
        	this.mDelegate.disconnectDeviceWithID(this.deviceId);	
        }
    }

    /**
     * send data on the writer thread to prevent blocked writes from halting the read loop
     * sending happens asynchronously
     */
    @Override
	public void sendAsync(final ByteBuffer payload) {
        mWriteExecutor.execute(new SimpleWriteOperation(payload, mChannel));
    }
    
    /**
     * Synchronously send data to the remote end
     */
    @Override
	public void sendSynchronous(final ByteBuffer payload) {
        try {
            // A single write may send only part of the buffer, so writing repeats until nothing
            // remains or write returns a negative count.
            while(mChannel.write(payload) >= 0) {
                if(payload.remaining() <= 0) {
                    // finished writing data
                    break;
                }
            }
        } catch(IOException e) {
            Log.w(TAG, "Failed to send packet", e);
        }
    }

    /**
     * Set the PacketDecoder to use for this RemoteConnection
     */
    @Override
	public void setDecoder(final PacketDecoder decoder) {
        mDecoder = decoder;
    }
    
    /**
     * Set the PacketEncoder to use for this RemoteConnection
     */
    @Override
	public void setEncoder(final PacketEncoder encoder) {
        mEncoder = encoder;
    }

    /**
     * Start reading from the channel on the given executor
     */
    void start(final Executor pool) {
        pool.execute(new ReadWorker());
    }
    
    /**
     * Runs readData on a pool thread and returns only when the connection has ended.
     */
    private class ReadWorker implements Runnable {
        
        @Override
        public void run() {
            readData();
        }
    }
    
    private static class SimpleWriteOperation implements Runnable {
        private final ByteBuffer buffer;
        private final ByteChannel channel;
    
        private SimpleWriteOperation(final ByteBuffer buffer, final ByteChannel channel) {
            this.buffer = buffer;
            this.channel = channel;
        }
    
        @Override
        public void run() {
            try {
                while(channel.write(buffer) >= 0) {
                    if(buffer.remaining() <= 0) {
                        break;
                    }
                }
                // A buffer is recycled only after it has been fully written. When an exception is
                // thrown it is not returned to the pool.
                ByteBufferPool.recycle(buffer);
            } catch(AsynchronousCloseException ignore) {
                // connection has been torn down
            } catch(IOException e) {
                Log.w(TAG, "Failed to send packet", e);
            }
        }
    }

}

/*
 * Sends packets as UDP datagrams from one DatagramSocket bound to a free port. addPacket
 * serializes a packet with BinaryWriter and queues it with its destination Address; run, on its
 * own thread, takes queued buffers one at a time and sends each to the address's hostname and
 * unreliable port. close marks the worker closed, closes the socket, empties the queue and adds a
 * poison marker so a blocked take returns and run exits.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.ByteBufferPool;
import com.dradavex.secondscreen.client.io.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

class UnreliableWorker implements Runnable {
    
    private static final String TAG = "UnreliableWorker";
    
    /**
     * Matched by identity in run, so its null fields are never read.
     */
    private static final AddressedBuffer POISON = new AddressedBuffer(null, null);
    
    private final AtomicBoolean mClosed;
    
    private final LinkedBlockingQueue<AddressedBuffer> writeQueue;
    
    /**
     * Reused for every datagram; only doWritePacket touches it, and only run calls that.
     */
    private final DatagramPacket mPacket;
    /**
     * Touched only by lookupAddress on the writer thread; each hostname is resolved once and kept
     * for the worker's life.
     */
    private final HashMap<String, InetAddress> mAddressCache;
    
    private DatagramSocket mSocket;
    
    UnreliableWorker() {
        mClosed = new AtomicBoolean();
        writeQueue = new LinkedBlockingQueue<AddressedBuffer>();
        
        mPacket = new DatagramPacket(new byte[0], 0);
        
        mAddressCache = new HashMap<String, InetAddress>();
        
        try {
            // Binds any free local port; if this fails, mSocket stays null and only the error is
            // logged.
            mSocket = new DatagramSocket();
            mSocket.setReuseAddress(true);
            Log.i(TAG, "UDP Bound: " + mSocket.getLocalPort());
        } catch (Exception e) {
            Log.e(TAG, "UnreliableWorker failure", e);
        }
    }
    
    private void doWritePacket(final AddressedBuffer addressedBuffer) {
        final Address address = addressedBuffer.address;
        final ByteBuffer buffer = addressedBuffer.buffer;
        try {
            // Sends the bytes from position for remaining bytes of the backing array, so a heap
            // buffer at position 0 with 40 bytes remaining becomes a 40-byte datagram.
            mPacket.setData(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            mPacket.setAddress(lookupAddress(address.getHostname()));
            mPacket.setPort(address.getUnreliablePort());
            // close() may null the socket from another thread; the datagram is then dropped.
            final DatagramSocket socket = mSocket;
            if(socket == null) {
                return;
            }
            socket.send(mPacket);
            
            // A buffer goes back to the pool only after a successful send.
            ByteBufferPool.recycle(buffer);
        } catch(IOException e) {
            Log.w(TAG, "Failed to send: " + addressedBuffer, e);
        }
    }
    
    private InetAddress lookupAddress(final String hostname) throws UnknownHostException {
        InetAddress address = mAddressCache.get(hostname);
        if(address == null) {
            address = InetAddress.getByName(hostname);
            mAddressCache.put(hostname, address);
        }
        return address;
    }
    
    /**
     * Callable from any thread, since the queue is thread-safe; a serialization error is logged
     * and that packet dropped.
     */
    public void addPacket(final Address address, final Packet packet) {
        try {
            final BinaryWriter messageWriter = new BinaryWriter();
            messageWriter.writeObject(packet);
            messageWriter.close();
            
            final ByteBuffer buffer = messageWriter.getBuffer();
            final AddressedBuffer addressedBuffer = new AddressedBuffer(buffer, address);
            writeQueue.add(addressedBuffer);
        } catch(Exception e) {
            Log.e(TAG, "Error queueing unreliable message", e);
        }
    }
    
    void close() {
        mClosed.set(true);
        if(mSocket != null && !mSocket.isClosed()) {
            mSocket.close();
            // Nulling the field lets doWritePacket see the close and drop its datagram.
            mSocket = null;
            Log.d(TAG, "Unreliable socket closed");
        }
        // Unsent datagrams are discarded before the poison is added, so run exits at its next take
        // instead of sending leftovers.
        writeQueue.clear();
        // wake the writer thread so it can exit
        writeQueue.add(POISON);
    }

    int getLocalPort() {
        return mSocket.getLocalPort();
    }

    @Override
    public void run() {
        AddressedBuffer addressedBuffer;
        
        // An interrupt does not end the loop; only mClosed or the poison marker does.
        while(!mClosed.get()) {
            try {
                addressedBuffer = writeQueue.take();
            } catch(InterruptedException e) {
                // keep polling until closed
                Log.w(TAG, "interrupted polling write queue");
                continue;
            }
            // mClosed is checked again after take, so a buffer taken after close is dropped.
            if((addressedBuffer == POISON) || mClosed.get()) {
                break;
            }
            
            doWritePacket(addressedBuffer);
        }
        Log.i(TAG, "Unreliable worker exiting");
    }
    
    private static class AddressedBuffer {
        
        final ByteBuffer buffer;
        
        final Address address;
        
        private AddressedBuffer(final ByteBuffer buffer, final Address destination) {
            this.buffer = buffer;
            this.address = destination;
        }
        
    }

}

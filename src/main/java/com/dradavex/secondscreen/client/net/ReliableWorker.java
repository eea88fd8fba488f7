/*
 * Runs a blocking TCP accept loop on an OS-chosen port, wrapping each accepted socket in a
 * RemoteConnection whose reads run on a cached thread pool. Connections are tracked by remote host
 * name and port through weak references, so addPacket and disconnectFromAddress do nothing when an
 * entry is missing or collected. close() sets the flag, stops the pool and closes the channel; the
 * blocked accept then throws, run leaves its loop and disposes every remaining connection.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.io.Packet;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles a blocking ServerSocketChannel, spawning RemoteConnection workers
 * for each new connection.
 */
class ReliableWorker implements Runnable
{
    private static final String TAG = "ReliableWorker";
    
    /**
     * Set to null by close once the channel closes successfully.
     */
    private ServerSocketChannel mChannel;
    
    private final AtomicBoolean mClosed;

    private final WorkerDelegate mDelegate;
    /**
     * Weak references, so the map alone does not keep a connection alive; entries whose referent
     * is collected remain until removed or disposed.
     */
    private final ConcurrentHashMap<Address, WeakReference<RemoteConnection>> mConnections;
    private final ExecutorService mReadExecutor;
    
    /**
     * Binding port 0 lets the OS pick a free port, which getLocalPort reports. Any setup failure
     * closes the worker and throws IllegalStateException.
     */
    ReliableWorker(WorkerDelegate delegate)
    {
        mClosed = new AtomicBoolean(false);
        mConnections = new ConcurrentHashMap<Address, WeakReference<RemoteConnection>>();
        mDelegate = delegate;
        mReadExecutor = Executors.newCachedThreadPool();
        
        try
        {
            mChannel = ServerSocketChannel.open();
            ServerSocket serverSocket = mChannel.socket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(0));
            Log.i(TAG, "TCP Bound: " + serverSocket.getLocalPort());
        }
        catch (Exception e)
        {
            Log.e(TAG, "ReliableWorker failure", e);
            close();
            throw new IllegalStateException("ReliableWorker failure", e);
        }
    }

    private void dispose()
    {
        for (WeakReference<RemoteConnection> ref : mConnections.values())
        {
            RemoteConnection connection = ref.get();

            if (connection != null)
            {
                connection.dispose();
            }
        }

        mConnections.clear();
    }
    
    private void doAccept()
    {
        SocketChannel socketChannel = null;
        
        try
        {
            // close() may null the channel from another thread; the worker then ends as closed.
            final ServerSocketChannel channel = mChannel;
            if (channel == null)
            {
                return;
            }
            // Blocks until a client connects, or throws once close() shuts the channel.
            socketChannel = channel.accept();
            // Disables Nagle's algorithm so small packets go out at once.
            socketChannel.socket().setTcpNoDelay(true);
            Log.d(TAG, "Reliable socket accepted");
            RemoteConnection connection = new RemoteConnection(socketChannel, mDelegate);
            InetSocketAddress remote = (InetSocketAddress)socketChannel.socket().getRemoteSocketAddress();
            // The key is host name, 0 and remote port; callers of addPacket and
            // disconnectFromAddress must build an equal Address.
            Address address = new Address(remote.getHostName(), 0, remote.getPort());                
            // put replaces any entry already held for this address without disposing the old
            // connection.
            mConnections.put(address, new WeakReference<RemoteConnection>(connection));
            connection.start(mReadExecutor);
        }
        catch (ClosedChannelException e)
        {
            // Also covers an accept interrupted by close(); run then sees mClosed and exits.
            return;
        }
        catch (IOException e)
        {
            Log.w(TAG, "Reliable socket accept failed: ", e);
            try
            {
                if (socketChannel != null)
                {
                    socketChannel.close();
                }
            }
            catch (IOException ignore)
            {
            }
        }
    }
    
    /**
     * A packet for an unknown or collected connection is silently dropped.
     */
    public void addPacket(Address address, Packet packet)
    {
        WeakReference<RemoteConnection> connRef = mConnections.get(address);
        
        if (connRef != null)
        {
            RemoteConnection connection = connRef.get();
        
            if (connection != null)
            {
                connection.addPacket(packet);
            }
        }
    }

    void close()
    {
        mClosed.set(true);
        // shutdownNow interrupts the read tasks running on the pool.
        mReadExecutor.shutdownNow();

        if (mChannel != null && mChannel.isOpen())
        {
            try
            {
                mChannel.close();
                mChannel = null;
                Log.d(TAG, "Reliable socket closed");
            } catch (IOException e)
            {
                Log.e(TAG, "Error closing reliable socket", e);
            }
        }
    }

    public void disconnectFromAddress(Address address)
    {
        WeakReference<RemoteConnection> connRef = mConnections.get(address);

        if (connRef != null)
        {
            RemoteConnection connection = connRef.get();
            
            if (connection != null)
            {
                connection.dispose();
            }

            connRef.clear();
        }
        
        // Two-argument remove only drops the entry if it still maps to this same reference, so one
        // put in the meantime is kept.
        mConnections.remove(address, connRef);
    }

    int getLocalPort()
    {
        // Valid only before close, which sets mChannel to null.
        return mChannel.socket().getLocalPort();
    }

    @Override
    public void run()
    {
        // Each pass blocks in a single accept until the worker is closed.
        while (!mClosed.get())
        {
            doAccept();
        }
        
        dispose();
        
        Log.i(TAG, "Reliable worker exiting");
    }
}

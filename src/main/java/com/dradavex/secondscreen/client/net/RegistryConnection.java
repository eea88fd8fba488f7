/*
 * Keeps a client connected to a registry server over TCP, registers the local device with it and
 * maintains the list of hosts the registry reports. A background RegistryWorker opens the socket,
 * runs a selector loop and posts connection events and parsed packets to an InternalHandler. The
 * first length-prefixed frame from the server is treated as a version handshake, which triggers
 * registration. A successful onRegister reply cancels the register timeout, requests the host list
 * and marks the connection up. Failed connects, lost connections, failed registration and timeouts
 * all go through handleDisconnect, which clears the hosts and schedules a reconnect unless close()
 * was called.
 */
package com.dradavex.secondscreen.client.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradavex.secondscreen.client.HostInfo;
import com.dradavex.secondscreen.client.HostListListener;
import com.dradavex.secondscreen.client.RegistryConnectionListener;
import com.dradavex.secondscreen.client.RpcMethod;
import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.channel.MessageChannel;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.ByteBufferPool;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.model.PingMessage;
import com.dradavex.secondscreen.client.model.RegistryInfo;
import com.dradavex.secondscreen.client.model.TaggedArray;
import com.dradavex.secondscreen.client.util.ExecutorUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class RegistryConnection
{
    /**
     * Delegate for host list changes and for hosts the registry reports as failing to connect;
     * handleDisconnect and the RPC callbacks call it without a null check, so setDelegate must run
     * before connect.
     */
    public interface ChangeListener extends HostListListener
    {
        void handleHostConnectFailed(String host);
    }

/*------------ Constants ------------*/

    private static final String TAG = "Registry";

    /**
     * Milliseconds passed to the blocking socket connect on the worker thread.
     */
    private static final int CONNECT_TIMEOUT = 10000;       // 10 sec
    /**
     * Armed in onConnectComplete; if onRegister(true) has not arrived by then, onRegisterTimedOut
     * drops the connection.
     */
    private static final int REGISTER_TIMEOUT_MS = 15000;   // 15 sec
    /**
     * Delay in milliseconds between pings; each sendPing schedules the next one.
     */
    private static final int PING_INTERVAL = 60000;         // one per minute
    /**
     * Milliseconds after handleDisconnect before connectInternal runs again.
     */
    private static final int RECONNECT_DELAY = 1500;

    // Handler message codes
    private static final int REGISTRY_CONNECTED = 1;
    /**
     * Codes 1 through 5 are posted by the worker thread; 6 through 8 are delayed messages this
     * class sends to itself and removes or tests by code in the schedule and cancel helpers.
     */
    private static final int CONNECT_FAILED = 2;
    private static final int CONNECTION_LOST = 3;
    private static final int GOT_PACKET = 4;
    private static final int GOT_VERSION = 5;
    private static final int RECONNECT = 6;
    private static final int SEND_PING = 7;
    private static final int REGISTER_TIMEOUT = 8;

/*------------ Instance Vars ------------*/

    private final String mHostname;
    private final int mPort;

    /**
     * Unmodifiable view over mHosts, so callers see later changes but cannot edit the list
     * themselves.
     */
    private final List<HostInfo> mReadOnlyHosts;
    /**
     * Holds RegistryInfo objects; the RPC callbacks match entries by slot id, and handleDisconnect
     * empties it.
     */
    private final List<RegistryInfo> mHosts = new ArrayList<RegistryInfo>();
    /**
     * Given RpcHandler as its target; onPacket passes it every incoming Invoke packet.
     */
    private final MessageChannel mMessageChannel;
    private final List<RegistryConnectionListener> mConnectionListeners = new ArrayList<RegistryConnectionListener>();
    private final RegistryConnection.InternalHandler mHandler;

    private ChangeListener mDelegate;
    /**
     * Current socket worker, or null when no connection attempt is active; sendPacket drops
     * packets while it is null.
     */
    private RegistryWorker mWorker;
    private WifiStatus mWifiStatus;
    private Device mLocalDevice;

    /**
     * True only from a successful onRegister until the next disconnect.
     */
    private boolean mConnected = false;
    private String appId;
    /**
     * Set by close and cleared by connectInternal; handleDisconnect reconnects only while it is
     * false.
     */
    private volatile boolean mClosed;

/*------------ Public Methods ------------*/

    public RegistryConnection(String hostname, int port, String appId)
    {
        // The handler is created with no Looper argument, so it uses the Looper of the
        // constructing thread, and that thread must have one.
        mHandler = new InternalHandler(this);
        mHostname = hostname;
        mPort = port;
        this.appId = appId;

        mReadOnlyHosts = Collections.unmodifiableList(mHosts);
        mMessageChannel = new MessageChannel(new RpcHandler());
    }

    public void addConnectionListener(RegistryConnectionListener listener)
    {
        // Duplicates are ignored so each listener is told once per change.
        if (!mConnectionListeners.contains(listener))
        {
            mConnectionListeners.add(listener);
        }
    }

    /**
     * Clearing the handler's reference first makes every message already queued, from the worker
     * or the delayed timers, a no-op. mConnected is set directly rather than through setConnected,
     * so listeners are not notified here.
     */
    public void close()
    {
        mHandler.clear();
        mClosed = true;
        mConnected = false;
        cancelRegisterTimeout();
        cancelReconnect();
        cancelPing();

        if (mWorker != null)
        {
            mWorker.cancel();
            mWorker = null;
        }
    }

    public void connect()
    {
        // Rebinds the handler, undoing the clear done by close, so connect works again after
        // close.
        mHandler.set(this);
        connectInternal();
    }

    public List<HostInfo> getHosts()
    {
        return mReadOnlyHosts;
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public void removeConnectionListener(RegistryConnectionListener listener)
    {
        mConnectionListeners.remove(listener);
    }

    /**
     * Sends the local device's info to the chosen host through registry.relay; the cast requires a
     * RegistryInfo, which every entry returned by getHosts is.
     */
    public void requestConnectionFrom(HostInfo host)
    {
        Invoke invoke = new Invoke("deviceConnectRequested", new Object[]{getInfoForDevice()});
        relay((RegistryInfo)host, invoke);
    }
    
    public void setDelegate(ChangeListener delegate)
    {
        mDelegate = delegate;
    }

    public void setLocalDevice(Device device)
    {
        mLocalDevice = device;
    }

    public void setWifiStatus(WifiStatus wifiStatus)
    {
        mWifiStatus = wifiStatus;
    }

/*------------ Private Methods ------------*/

    private void call(Invoke invoke)
    {
        // Wraps the invoke in a packet and passes it to sendPacket, which stamps the device
        // fields.
        Packet packet = new Packet();
        packet.setChannel(3);
        packet.setMessage(invoke);
        sendPacket(packet);
    }

    /**
     * responseName names the RpcHandler method for the reply: register uses onRegister and list
     * uses onList, while relay passes an empty name.
     */
    private void call(String methodName, String responseName, Object... args)
    {
        Invoke invoke = new Invoke(methodName, args);
        invoke.setReturnMethodName(responseName);
        call(invoke);
    }

    private void cancelPing()
    {
        mHandler.removeMessages(SEND_PING);
    }

    private void cancelReconnect()
    {
        mHandler.removeMessages(RECONNECT);
    }

    private void cancelRegisterTimeout()
    {
        mHandler.removeMessages(REGISTER_TIMEOUT);
    }

    /**
     * Also the RECONNECT target. Clearing mClosed lets a later failure reconnect, and cancelling
     * any pending RECONNECT keeps a queued timer from starting a second worker.
     */
    private void connectInternal()
    {
        mClosed = false;
        cancelReconnect();
        
        // mWifiStatus must be set before connecting. Without wifi this goes through
        // handleDisconnect, which schedules another attempt, so connecting is retried every
        // RECONNECT_DELAY until wifi is up.
        if (!mWifiStatus.isWifiConnected())
        {
            onConnectFailed();
        }
        else
        {
            Log.d(TAG, "Connecting to socket server: " + mHostname + " port: " + mPort);
            // A fresh worker is built for each attempt; the previous one was cancelled and nulled
            // by handleDisconnect or close.
            mWorker = new RegistryWorker(mHostname, mPort, mHandler);
            ExecutorUtils.execute(mWorker);
        }
    }

    /**
     * Requires setLocalDevice to have been called; used both to register and to request host
     * connections.
     */
    private RegistryInfo getInfoForDevice()
    {
        RegistryInfo info = new RegistryInfo();
        info.setDevice(mLocalDevice);
        info.setDeviceAddress(mLocalDevice.getAddress());
        info.setAppId(this.appId);
        return info;
    }

    /**
     * Shared exit path for every failure. The hosts are cleared before the delegate is told, so it
     * sees an empty list. Nulling the worker makes later sendPacket calls no-ops. Ping and
     * register timers are cancelled so they cannot fire against a dead connection.
     */
    private void handleDisconnect()
    {
        Log.d(TAG, "Registry disconnected");
        setConnected(false);
        mHosts.clear();

        if (mWorker != null)
        {
            mWorker.cancel();
            mWorker = null;
        }

        cancelPing();
        cancelRegisterTimeout();

        if (!mClosed)
        {
            // scheduleReconnect ignores the call if a RECONNECT is already pending, so repeated
            // failures do not stack attempts.
            scheduleReconnect();
        }

        mDelegate.onHostListChanged(mReadOnlyHosts);
    }

    private void list()
    {
        Log.d(TAG, "Getting a list");
        // The server's reply runs RpcHandler.onList, which replaces the whole host list.
        call("registry.list", "onList");
    }

    /**
     * The socket is open but not yet registered; registration waits for GOT_VERSION, while pings
     * and the register deadline start now.
     */
    private void onConnectComplete()
    {
        schedulePing();
        mHandler.sendEmptyMessageDelayed(REGISTER_TIMEOUT, REGISTER_TIMEOUT_MS);
        Log.d(TAG, "Connect complete");
    }

    private void onConnectFailed()
    {
        handleDisconnect();
    }

    private void onConnectionLost()
    {
        handleDisconnect();
    }

    /**
     * Only Invoke messages reach the RPC handler; packets carrying any other message type are
     * dropped.
     */
    private void onPacket(Packet packet)
    {
        Object message = packet.getMessage();

        if (message instanceof Invoke)
        {
            mMessageChannel.processPacket(packet);
        }
    }

    /**
     * Runs if REGISTER_TIMEOUT_MS passes without a successful onRegister, and is handled like a
     * lost connection.
     */
    private void onRegisterTimedOut()
    {
        Log.d(TAG, "Registration timed out");
        handleDisconnect();
    }

    /**
     * The handshake carried in the message is not inspected; receiving any handshake is enough to
     * register.
     */
    private void onVersion()
    {
        register();
    }

    private void register()
    {
        Log.d(TAG, "Registering");
        RegistryInfo info = getInfoForDevice();
        call("registry.register", "onRegister", info);
    }

    private void relay(RegistryInfo host, Invoke invoke)
    {
        Log.d(TAG, "Relaying " + invoke.getMethodName());
        call("registry.relay", "", host, invoke);
    }

    /**
     * The hasMessages check keeps at most one pending ping, so calls from both onConnectComplete
     * and sendPing do not double the rate.
     */
    private void schedulePing()
    {
        if (!mHandler.hasMessages(SEND_PING))
        {
            mHandler.sendEmptyMessageDelayed(SEND_PING, PING_INTERVAL);
        }
    }

    private void scheduleReconnect()
    {
        if (!mHandler.hasMessages(RECONNECT))
        {
            mHandler.sendEmptyMessageDelayed(RECONNECT, RECONNECT_DELAY);
        }
    }

    /**
     * Runs on the caller's thread: every outgoing packet is stamped with the local device
     * identity, serialized, then queued to the worker. With no worker the packet is silently
     * dropped.
     */
    private void sendPacket(Packet packet)
    {
        packet.setDeviceId(mLocalDevice.getDeviceId());
        packet.setDeviceName(mLocalDevice.getDeviceName());
        packet.setDeviceType(mLocalDevice.getDeviceType());

        BinaryWriter writer = new BinaryWriter();
        writer.writePacket(packet);
        writer.close();

        if (mWorker != null)
        {
            mWorker.sendBuffer(writer.getBuffer());
        }
    }

    /**
     * Each ping schedules the next, giving one every PING_INTERVAL until cancelPing in
     * handleDisconnect or close breaks the chain.
     */
    private void sendPing()
    {
        Packet packet = new Packet();
        packet.setPacketType(PacketType.PING);
        packet.setMessage(new PingMessage(mLocalDevice.getAddress()));
        sendPacket(packet);
        schedulePing();
    }

    /**
     * Returns early when the state is unchanged, so listeners only ever see transitions.
     */
    private void setConnected(boolean connected)
    {
        if (mConnected == connected)
        {
            return;
        }
        
        mConnected = connected;

        for (RegistryConnectionListener listener : mConnectionListeners)
        {
            listener.onRegistryConnectionChanged(mConnected);
        }
    }

/*------------ Handler ------------*/

    private static class InternalHandler extends Handler
    {
        /**
         * A weak reference, so queued messages do not keep the connection alive; after clear()
         * every message is ignored until set() rebinds it.
         */
        private WeakReference<RegistryConnection> ref;

        InternalHandler(RegistryConnection registryConnection)
        {
            ref = new WeakReference<RegistryConnection>(registryConnection);
        }

        void clear()
        {
            ref.clear();
        }

        @Override
        public void handleMessage(Message msg)
        {
            RegistryConnection registry = ref.get();
            // A cleared or collected connection turns every message, including pending timers,
            // into a no-op.
            if (registry == null) return;

            switch (msg.what)
            {
                case REGISTRY_CONNECTED:
                    registry.onConnectComplete();
                    return;
                case GOT_VERSION:
                    registry.onVersion();
                    return;
                case CONNECT_FAILED:
                    registry.onConnectFailed();
                    return;
                case CONNECTION_LOST:
                    registry.onConnectionLost();
                    return;
                case GOT_PACKET:
                    registry.onPacket((Packet) msg.obj);
                    return;
                case SEND_PING:
                    registry.sendPing();
                    return;
                case REGISTER_TIMEOUT:
                    registry.onRegisterTimedOut();
                    return;
                // RECONNECT is the last case and simply falls out of the switch.
                case RECONNECT:
                    registry.connectInternal();
            }
        }

        void set(RegistryConnection registryConnection)
        {
            ref = new WeakReference<RegistryConnection>(registryConnection);
        }
    }

/*------------ Registry Worker ------------*/

    private static class RegistryWorker implements Runnable
    {
        /**
         * Runs on an executor thread: it resolves the host and connects in blocking mode, then
         * switches to non-blocking and loops on a selector, writing queued buffers and parsing
         * frames from mBuffer. It never calls into RegistryConnection directly; every result is
         * posted to mHandler.
         */
        private static final String TAG = "Registry.Worker";

        private final String mHostname;
        private final int mPort;
        private final Handler mHandler;
        /**
         * Bounded to 20 buffers; sendBuffer uses add, which throws IllegalStateException when the
         * queue is full.
         */
        private final ArrayBlockingQueue<ByteBuffer> mPendingWrites;
        /**
         * Kept in write mode between reads; run flips it for parsing and compacts it afterwards.
         */
        private ByteBuffer mBuffer;
        private SocketChannel mChannel;
        private volatile boolean mCancelled;
        private Selector mSelector;
        /**
         * The first complete frame is the version handshake; every later frame is parsed as a
         * Packet.
         */
        private boolean mVersionChecked;
        /**
         * Set by readPacket on an out-of-range size; run then drops the connection.
         */
        private boolean mMalformed;
        
        public RegistryWorker(String hostname, int port, Handler handler)
        {
            mHostname = hostname;
            mPort = port;
            mHandler = handler;
            mPendingWrites = new ArrayBlockingQueue<ByteBuffer>(20);
        }

        private void closeSocket()
        {
            try
            {
                mChannel.close();
                if (mSelector != null)
                {
                    mSelector.close();
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "Socket channel failed to close");
            }
        }

        /**
         * Returns false on end of stream or an IOException; a read of zero bytes still counts as
         * success.
         */
        private boolean readBytes()
        {
            try
            {
                int numBytes;
                numBytes = mChannel.read(mBuffer);
                
                if (numBytes < 0)
                {
                    return false;
                }
            }
            catch (IOException e)
            {
                return false;
            }
            
            return true;
        }

        /**
         * Each frame is a 4-byte little-endian length followed by that many bytes, with the length
         * excluding itself. The length is peeked and the position restored, so an incomplete frame
         * stays in the buffer for the next read.
         */
        private boolean readPacket()
        {
            ByteBuffer buffer = mBuffer;

            if (buffer.remaining() < 4)
            {
                return false;
            }

            int position = buffer.position();
            int size = buffer.getInt();
            buffer.position(position);

            // The upper bound keeps size + 4 from overflowing in the checks below.
            if (size < 0 || size > Integer.MAX_VALUE - 4)
            {
                Log.w(TAG, "Invalid packet size: " + size);
                mMalformed = true;
                return false;
            }

            // With 10 readable bytes and a size of 8, 10 < 12, so parsing waits; with 12 or more
            // the frame is handled.
            if (buffer.remaining() < size + 4)
            {
                // incomplete packet
                return false;
            }

            if (!mVersionChecked)
            {
                VersionHandshake version = VersionHandshake.fromBuffer(buffer);
                mHandler.sendMessage(mHandler.obtainMessage(GOT_VERSION, version));
                mVersionChecked = true;
                try
                {
                    // Written straight to the channel on the worker thread, not through
                    // mPendingWrites.
                    VersionHandshake.LOCAL_HANDSHAKE.write(mChannel);
                }
                catch (IOException e)
                {
                    Log.e(TAG, "error writing version", e);
                }
            }
            else
            {
                try
                {
                    BinaryReader reader = new BinaryReader(buffer);
                    Packet packet = reader.readPacket();
                    mHandler.sendMessage(mHandler.obtainMessage(GOT_PACKET, packet));
                }
                catch (Exception e)
                {
                    // A frame that fails to parse is logged and skipped, and the stream continues.
                    Log.d(TAG, "Packet parse failed");
                }
            }

            // Jumps to the next frame no matter how many bytes the parser consumed or whether it
            // threw, so one bad frame cannot desynchronize the stream.
            buffer.position(position + size + 4);
            return true;
        }

        /**
         * Called only when the buffer is full in write mode. flip then put copies all held bytes,
         * leaving the new buffer in write mode after them: a full 1024 becomes 2048 with position
         * 1024. The byte order is set again because allocate gives big-endian.
         */
        private void resizeBuffer(int newSize)
        {
            ByteBuffer oldBuffer = mBuffer;
            mBuffer = ByteBuffer.allocate(newSize);
            mBuffer.order(ByteOrder.LITTLE_ENDIAN);
            oldBuffer.flip();
            mBuffer.put(oldBuffer);
        }

        /**
         * Loops until the buffer is fully written, the worker is cancelled or write returns a
         * negative count; a non-blocking write may return zero, which just repeats. The buffer
         * goes back to ByteBufferPool only when no exception is thrown.
         */
        private boolean writeBuffer(ByteBuffer buffer)
        {
            int numBytes;
            try
            {
                do
                {
                    numBytes = mChannel.write(buffer);
                } while (!mCancelled && numBytes >= 0 && buffer.remaining() > 0);
                
                ByteBufferPool.recycle(buffer);
            }
            catch (AsynchronousCloseException e)
            {
                // Raised when cancel closes the channel during a write.
                return false;
            }
            catch (IOException e)
            {
                Log.w(TAG, "Failed to send packet", e);
                return false;
            }
            
            return numBytes >= 0;
        }

        /**
         * Called from the handler side. The flag stops the loop, wakeup releases a blocked select,
         * and closing the channel makes pending IO fail.
         */
        public void cancel()
        {
            mCancelled = true;

            if (mSelector != null)
            {
                mSelector.wakeup();
            }
            
            if (mChannel != null)
            {
                try
                {
                    mChannel.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        @Override
        public void run()
        {
            int numKeys = 0;
            Iterator<SelectionKey> it = null;

            Log.d(TAG, "Registry worker starting");

            InetSocketAddress remoteAddress = null;
            
            try
            {
                // A hostname that does not resolve is reported as CONNECT_FAILED and the worker
                // ends.
                remoteAddress = new InetSocketAddress(InetAddress.getByName(mHostname), mPort);
            }
            catch (UnknownHostException e)
            {
                Log.e(TAG, "Failed to resolve registry hostname " + mHostname, e);
                mHandler.sendEmptyMessage(CONNECT_FAILED);
                return;
            }

            try
            {
                mChannel = SocketChannel.open();
                // The timed connect needs blocking mode; non-blocking mode is set afterwards
                // because a selector only accepts non-blocking channels.
                mChannel.socket().connect(remoteAddress, CONNECT_TIMEOUT);
                mChannel.configureBlocking(false);
            }
            catch (IOException e)
            {
                Log.w(TAG, "Socket channel failed to connect", e);
                mChannel = null;
            }
            catch (AssertionError e)
            {
                Log.w(TAG, "Socket channel failed to connect", e);
                mChannel = null;
            }

            if (mChannel == null)
            {
                mHandler.sendEmptyMessage(CONNECT_FAILED);
                return;
            }
            else
            {
                // Posted before the selector exists; a sendBuffer arriving now only queues, and
                // the queue is drained after the next select returns.
                mHandler.sendMessage(mHandler.obtainMessage(REGISTRY_CONNECTED, mChannel));
            }
            
            try
            {
                mSelector = Selector.open();
                mChannel.register(mSelector, SelectionKey.OP_READ);
            }
            catch (Exception e)
            {
                Log.w(TAG, "Socket channel failed to open", e);
                closeSocket();
                mHandler.sendEmptyMessage(CONNECT_FAILED);
                return;
            }

            // Starts at 1024 bytes and doubles whenever a read finds it full.
            mBuffer = ByteBuffer.allocate(1024);
            mBuffer.order(ByteOrder.LITTLE_ENDIAN);

            while (!mCancelled)
            {
                try
                {
                    // Blocks until the socket is readable or sendBuffer or cancel calls wakeup; a
                    // failing select is treated as zero ready keys.
                    numKeys = mSelector.select();
                }
                catch (Exception e)
                {
                    Log.w(TAG, "Registry selector.select failed: ", e);
                    numKeys = 0;
                }

                ByteBuffer pending;
                // Queued writes are drained on every pass, including wakeups with nothing to read;
                // a failed write ends the worker with CONNECTION_LOST.
                while ((pending = mPendingWrites.poll()) != null)
                {
                    if (!writeBuffer(pending))
                    {
                        closeSocket();
                        mHandler.sendEmptyMessage(CONNECTION_LOST);
                        return;
                    }
                }

                // Zero keys means a wakeup for writes or cancel only, so reading is skipped.
                if (numKeys == 0)
                    continue;

                // Only one channel is registered, so the keys are just cleared; the read below
                // uses mChannel directly.
                it = mSelector.selectedKeys().iterator();
                
                while (it.hasNext())
                {
                    it.next();
                    it.remove();
                }
                
                // Growing only when full guarantees the read has room and lets a frame larger than
                // the buffer accumulate.
                if (mBuffer.remaining() == 0)
                {
                    resizeBuffer(mBuffer.capacity() * 2);
                }
                
                if (!readBytes())
                {
                    closeSocket();
                    mHandler.sendEmptyMessage(CONNECTION_LOST);
                    return;
                }
                
                // Switches to read mode; the loop below consumes every complete frame held.
                mBuffer.flip();
                
                while (readPacket())
                {
                }

                if (mMalformed)
                {
                    closeSocket();
                    mHandler.sendEmptyMessage(CONNECTION_LOST);
                    return;
                }
                
                // Moves any partial frame to the start and returns to write mode for the next
                // read.
                mBuffer.compact();
            }

            // Reached only after cancel; no message is posted because the side that cancelled has
            // already handled the disconnect.
            closeSocket();
            Log.i(TAG, "Registry worker exiting");
        }

        public void sendBuffer(ByteBuffer buffer)
        {
            // Called from other threads; wakeup makes select return so the run loop writes the
            // buffer promptly.
            mPendingWrites.add(buffer);
            
            if (mSelector != null)
            {
                mSelector.wakeup();
            }
        }
    }

/*------------ RPC Remote Method Handler ------------*/
    
    private class RpcHandler implements RpcTarget
    {
        @RpcMethod
        public void connectionFailed(String name)
        {
            Log.d(TAG, "Host connection failed from " + name);
            // Passes the name reported by the registry straight to the delegate.
            mDelegate.handleHostConnectFailed(name);
        }

        @RpcMethod
        public void onHostConnected(RegistryInfo host)
        {
            // Any entry with the same slot id is replaced by the new one; breaking right after
            // remove stops the iteration before it could throw ConcurrentModificationException.
            for (RegistryInfo rInfo : mHosts)
            {
                if (rInfo.getSlotId() == host.getSlotId())
                {
                    mHosts.remove(rInfo);
                    break;
                }
            }

            mHosts.add(host);
            mDelegate.onHostListChanged(mReadOnlyHosts);
        }

        @RpcMethod
        public void onHostDisconnected(RegistryInfo host)
        {
            for (RegistryInfo rInfo : mHosts)
            {
                // Removes the first entry with a matching slot id; an unknown slot id only
                // triggers the notification.
                if (rInfo.getSlotId() == host.getSlotId())
                {
                    mHosts.remove(rInfo);
                    break;
                }
            }

            mDelegate.onHostListChanged(mReadOnlyHosts);
        }

        @RpcMethod
        public void onHostUpdate(RegistryInfo host)
        {
            for (RegistryInfo rInfo : mHosts)
            {
                if (rInfo.getSlotId() == host.getSlotId())
                {
                    // Only the player count is copied, cast to short; other fields of the update
                    // are ignored.
                    rInfo.setCurrentPlayers((short)host.getCurrentPlayers());
                }
            }

            mDelegate.onHostListChanged(mReadOnlyHosts);
        }

        @RpcMethod
        public void onList(TaggedArray hosts)
        {
            Log.d(TAG, "Retrieved host list");
            // A full replacement; each value must be a RegistryInfo or the cast throws.
            mHosts.clear();
            
            for (Object obj : hosts.values)
            {
                mHosts.add((RegistryInfo)obj);
            }
            
            mDelegate.onHostListChanged(mReadOnlyHosts);
        }

        @RpcMethod
        public void onRegister(boolean status)
        {
            if (status)
            {
                Log.d(TAG, "Registration succeeded");
                // The timeout is cancelled first so it cannot fire; then the host list is
                // requested and listeners are told the registry is connected.
                cancelRegisterTimeout();
                list();
                setConnected(true);
            }
            else
            {
                Log.d(TAG, "Registration failed");
                // A rejected registration is handled like a lost connection, so a reconnect
                // follows unless closed.
                handleDisconnect();
            }
        }
    }
}

package com.dradavex.secondscreen.client;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.channel.ChannelSorter;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.channel.MessageChannel;
import com.dradavex.secondscreen.client.channel.MessageSender;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.channel.SdkMessageChannel;
import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.net.RegistryConnection;
import com.dradavex.secondscreen.client.net.SmartConnection;
import com.dradavex.secondscreen.client.net.VersionFailureHandler;
import com.dradavex.secondscreen.client.net.WifiStatus;
import com.dradavex.secondscreen.client.util.DeviceInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The second-screen client as an app uses it: finds hosts through the registry, asks one to
 * connect, and exchanges packets with it over the peer link (TCP, and UDP for unreliable sends).
 *
 * Make it on the main thread. Listeners are called on the main thread, and so are the channels'
 * targets.
 */
public class SecondScreenSession {

    private static final String TAG = "SecondScreenSession";
    private static final String DEVICE_TYPE = "android";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mRegistryHost;
    private final int mRegistryPort;
    private final Device mLocalDevice;
    private final SmartConnection mConnection;
    private final RegistryConnection mRegistry;

    private final ChannelSorter mChannelSorter = new ChannelSorter();
    private final ByteChannel mByteChannel = new ByteChannel();
    private final SdkMessageChannel mSdkMessageChannel = new SdkMessageChannel();
    /** Sends to the connected host; drops the packet while there is none. */
    private final PacketSender mSender = new HostSender();
    private final MessageSender mRpcSender = new MessageSender(mSender);

    private volatile Device mHost;
    private volatile PacketSender mHostSender;
    private HostListListener mHostListListener;
    private DeviceListener mDeviceListener;
    private VersionFailureHandler mVersionFailureHandler;

    /**
     * @param registryHost the registry's host name or address
     * @param registryPort the registry's TCP port
     * @param appId the app whose hosts are listed
     */
    public SecondScreenSession(Context context, String registryHost, int registryPort, String appId) {
        TypeRegistryBuilder.init();
        mRegistryHost = registryHost;
        mRegistryPort = registryPort;

        mLocalDevice = new Device(Build.MODEL, DeviceInfo.getDeviceId(context), DEVICE_TYPE);
        mLocalDevice.setAddress(new Address(null, 0, 0));

        mConnection = new SmartConnection(new HostListener(), mLocalDevice, new VersionListener());
        mChannelSorter.addChannel(ChannelType.MESSAGE, new MessageChannel(new RpcHandler()));
        mChannelSorter.addChannel(ChannelType.SDK_MESSAGE, mSdkMessageChannel);
        mChannelSorter.addChannel(ChannelType.BYTES, mByteChannel);
        mConnection.setPacketHandler(new MainThreadHandler());

        mRegistry = new RegistryConnection(registryHost, registryPort, appId);
        mRegistry.setWifiStatus(WifiStatus.fromContext(context));
        mRegistry.setLocalDevice(mLocalDevice);
        mRegistry.setDelegate(new RegistryListener());
    }

    /**
     * Opens the peer link's ports and connects to the registry, which then lists the hosts.
     */
    public void start() {
        mLocalDevice.getAddress().setHostname(localHostToward(mRegistryHost, mRegistryPort));
        mConnection.start();
        mRegistry.connect();
    }

    public void close() {
        mRegistry.close();
        mConnection.close();
    }

    public List<HostInfo> getHosts() {
        return mRegistry.getHosts();
    }

    /**
     * Asks the host, through the registry, to connect to this device; the DeviceListener is told
     * when it has.
     */
    public void connectTo(HostInfo host) {
        mRegistry.requestionConnectionFrom(host);
    }

    /** Sends invokes to the connected host, reliably and in order. */
    public RpcSender getRpcSender() {
        return mRpcSender;
    }

    /** The target of the host's SDK messages; those that came before it are passed on now. */
    public void setRpcTarget(RpcTarget target) {
        mSdkMessageChannel.setTarget(target);
    }

    public void setHostListListener(HostListListener listener) {
        mHostListListener = listener;
    }

    public void setDeviceListener(DeviceListener listener) {
        mDeviceListener = listener;
    }

    public void setVersionFailureHandler(VersionFailureHandler handler) {
        mVersionFailureHandler = handler;
    }

    public void addRegistryConnectionListener(RegistryConnectionListener listener) {
        mRegistry.addConnectionListener(listener);
    }

    /**
     * The address of this machine on the route to the registry, which is where hosts reach it too.
     */
    private static String localHostToward(String host, int port) {
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(new InetSocketAddress(host, port));
            return probe.getLocalAddress().getHostAddress();
        } catch (Exception e) {
            Log.w(TAG, "No route to " + host, e);
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    private class HostSender implements PacketSender {
        @Override
        public void send(Packet packet) {
            final PacketSender sender = mHostSender;
            if (sender != null) {
                sender.send(packet);
            } else {
                Log.d(TAG, "No host connected, dropping " + packet);
            }
        }
    }

    /** Hands the peer link's packets to the channels on the main thread. */
    private class MainThreadHandler implements PacketHandler {
        @Override
        public void processPacket(final Packet packet) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mChannelSorter.processPacket(packet);
                }
            });
        }
    }

    private class HostListener implements DeviceListener {
        @Override
        public void onDeviceConnected(final Device device) {
            mHostSender = mConnection.createSender(device);
            mHost = device;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Host connected: " + device);
                    if (mDeviceListener != null) {
                        mDeviceListener.onDeviceConnected(device);
                    }
                }
            });
        }

        @Override
        public void onDeviceDisconnected(final Device device) {
            if (mHost == device) {
                mHost = null;
                mHostSender = null;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Host disconnected: " + device);
                    if (mDeviceListener != null) {
                        mDeviceListener.onDeviceDisconnected(device);
                    }
                }
            });
        }
    }

    private class VersionListener implements VersionFailureHandler {
        @Override
        public void deviceWasTooOld() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVersionFailureHandler != null) {
                        mVersionFailureHandler.deviceWasTooOld();
                    }
                }
            });
        }

        @Override
        public void remoteWasTooOld() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVersionFailureHandler != null) {
                        mVersionFailureHandler.remoteWasTooOld();
                    }
                }
            });
        }
    }

    private class RegistryListener implements RegistryConnection.ChangeListener {
        @Override
        public void onHostListChanged(List<HostInfo> hosts) {
            if (mHostListListener != null) {
                mHostListListener.onHostListChanged(hosts);
            }
        }

        @Override
        public void handleHostConnectFailed(String host) {
            Log.w(TAG, "Host " + host + " could not be asked to connect");
        }
    }

    /** The target of the host's invokes on the MESSAGE channel. */
    private class RpcHandler implements RpcTarget {
    }
}

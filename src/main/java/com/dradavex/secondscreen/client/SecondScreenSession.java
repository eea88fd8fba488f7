/*
 * Connects this device to one host at a time and carries traffic both ways. A registry connection
 * lists the app's hosts and passes on connect requests, and a peer connection carries packets to
 * and from the host. Incoming packets are posted to the main thread and sorted by channel type to
 * the invoke, SDK-message and byte channels. Outgoing invokes and input states go through one
 * sender that forwards to the current host's sender, or drops the packet while there is none. Host
 * connect and disconnect callbacks update the volatile host fields at once, then reach the view
 * and listeners on the main thread.
 */
package com.dradavex.secondscreen.client;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.channel.CachedSender;
import com.dradavex.secondscreen.client.channel.ChannelSorter;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.channel.MessageChannel;
import com.dradavex.secondscreen.client.channel.MessageSender;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.channel.SdkMessageChannel;
import com.dradavex.secondscreen.client.channel.SliderHandler;
import com.dradavex.secondscreen.client.controls.basic.DpadHandler;
import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.Acceleration;
import com.dradavex.secondscreen.client.model.DpadState;
import com.dradavex.secondscreen.client.model.SliderState;
import com.dradavex.secondscreen.client.model.TouchSet;
import com.dradavex.secondscreen.client.net.RegistryConnection;
import com.dradavex.secondscreen.client.net.SmartConnection;
import com.dradavex.secondscreen.client.net.VersionFailureHandler;
import com.dradavex.secondscreen.client.net.WifiStatus;
import com.dradavex.secondscreen.client.session.ControlsUrlListener;
import com.dradavex.secondscreen.client.session.InternalSession;
import com.dradavex.secondscreen.client.session.OnTransformedTouchListener;
import com.dradavex.secondscreen.client.util.DeviceInfo;
import com.dradavex.secondscreen.client.util.ExecutorUtils;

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
 *
 * A SecondScreenView given to setView shows the connected host's controls: the session binds it when
 * the host connects and resets it when the host leaves.
 */
public class SecondScreenSession implements InternalSession {

    private static final String TAG = "SecondScreenSession";
    private static final String DEVICE_TYPE = "android";

    /**
     * Callbacks from the peer connection (packets, host changes, version failures) and the result
     * of the address lookup in start are posted through this handler, so they run on the main
     * thread.
     */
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
    /**
     * Invokes built here go out through mSender, so while no host is connected they are dropped
     * rather than queued.
     */
    private final MessageSender mRpcSender = new MessageSender(mSender);

    /**
     * Written by the connection's host callbacks and read from other threads without a lock, hence
     * volatile. HostListener sets mHostSender before mHost, so a reader that sees a host also
     * finds its sender.
     */
    private volatile Device mHost;
    private volatile PacketSender mHostSender;
    private HostListListener mHostListListener;
    private DeviceListener mDeviceListener;
    private VersionFailureHandler mVersionFailureHandler;
    /**
     * Checked by the task posted from start, so a close that comes before the address lookup
     * finishes keeps the registry from connecting.
     */
    private boolean mClosed;
    private RpcTarget mRpcTarget;
    /**
     * While this is non-null it receives the SDK messages, and mRpcTarget is only stored until it
     * is cleared.
     */
    private RpcTarget mMessageToJsListener;

    private final SensorManager mSensorManager;
    private SecondScreenView mView;
    private SecondScreenView mControlsView;
    private ControlsUrlListener mControlsUrlListener;
    private boolean mTouchEnabled;
    private final InputSender mInputSender = new InputSender();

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
        // The hostname starts as null and is filled in by start once the local address on the
        // route to the registry is known.
        mLocalDevice.setAddress(new Address(null, 0, 0));

        mConnection = new SmartConnection(new HostListener(), mLocalDevice, new VersionListener());
        // Packets are sorted by their channel type: invokes on MESSAGE go to RpcHandler, and SDK
        // messages and raw bytes go to their own channels.
        mChannelSorter.addChannel(ChannelType.MESSAGE, new MessageChannel(new RpcHandler()));
        mChannelSorter.addChannel(ChannelType.SDK_MESSAGE, mSdkMessageChannel);
        mChannelSorter.addChannel(ChannelType.BYTES, mByteChannel);
        // Packets are wrapped so that sorting and every channel target run on the main thread, in
        // the order they arrived.
        mConnection.setPacketHandler(new MainThreadHandler());

        mRegistry = new RegistryConnection(registryHost, registryPort, appId);
        mRegistry.setWifiStatus(WifiStatus.fromContext(context));
        mRegistry.setLocalDevice(mLocalDevice);
        mRegistry.setDelegate(new RegistryListener());
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Opens the peer link's ports and connects to the registry, which then lists the hosts. This
     * device's address toward the registry is found off the main thread first.
     */
    public void start() {
        // Cleared so that a session that was closed and is started again can reach the registry.
        mClosed = false;
        mConnection.start();
        // The lookup may resolve the registry's host name, which is network work that Android
        // refuses on the main thread.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String hostname = localHostToward(mRegistryHost, mRegistryPort);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // close may have run while the lookup was in progress; in that case the
                        // address is discarded and no registry connection is made.
                        if (!mClosed) {
                            mLocalDevice.getAddress().setHostname(hostname);
                            mRegistry.connect();
                        }
                    }
                });
            }
        });
    }

    public void close() {
        mClosed = true;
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
        mRegistry.requestConnectionFrom(host);
    }

    /** Sends invokes to the connected host, reliably and in order. */
    public RpcSender getRpcSender() {
        return mRpcSender;
    }

    /**
     * The target of the host's SDK messages; those that came before it are passed on now. While
     * web controls listen, their page takes these messages, and this target again afterwards.
     */
    public void setRpcTarget(RpcTarget target) {
        mRpcTarget = target;
        // The target is installed only if no web page is listening; otherwise
        // setMessageToJsListener(null) installs it later.
        if (mMessageToJsListener == null) {
            mSdkMessageChannel.setTarget(target);
        }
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

    /** The view that shows the host's controls (null for none); on the main thread. */
    public void setView(SecondScreenView view) {
        // Any controls view already shown is reset before the view changes.
        if (mControlsView != null) {
            mControlsView.reset();
        }
        mView = view;
        // Binding happens here only if a host is already connected; otherwise HostListener binds
        // the view when one connects.
        if (view != null && mHost != null) {
            view.bindToSession(this);
        }
    }

    @Override
    public void setControlsView(SecondScreenView view) {
        mControlsView = view;
    }

    @Override
    public void setByteChannelDelegate(ByteChannel.Delegate delegate) {
        mByteChannel.setDelegate(delegate);
    }

    @Override
    public void setControlsUrlListener(ControlsUrlListener listener) {
        mControlsUrlListener = listener;
    }

    @Override
    public void setMessageToJsListener(RpcTarget listener) {
        mMessageToJsListener = listener;
        // Clearing the listener hands the SDK messages back to the app's target, which may itself
        // be null.
        mSdkMessageChannel.setTarget(listener != null ? listener : mRpcTarget);
    }

    @Override
    public void requestControlScheme(int width, int height) {
        // Asks the host, through the MESSAGE channel, for a control scheme sized for a width by
        // height target.
        mRpcSender.sendInvoke("requestControlScheme", width, height);
    }

    @Override
    public void enableAccelerometer(boolean enable) {
        if (enable) {
            // SENSOR_DELAY_GAME sets how often the sensor samples; each sample goes to
            // InputSender.onSensorChanged and then to the host.
            mSensorManager.registerListener(mInputSender, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Removes InputSender from every sensor it listens to.
            mSensorManager.unregisterListener(mInputSender);
        }
    }

    @Override
    public void enableTouch(boolean enable) {
        // Only gates onTransformedTouch; the dpad and slider still send while this is false.
        mTouchEnabled = enable;
    }

    @Override
    public DpadHandler getDpadHandler() {
        return mInputSender;
    }

    @Override
    public SliderHandler getSliderHandler() {
        return mInputSender;
    }

    @Override
    public OnTransformedTouchListener getTouchListener() {
        return mInputSender;
    }

    @Override
    public void sendControlSchemeParsed() {
        mRpcSender.sendInvoke("onControlSchemeParsed");
    }

    @Override
    public void onFailedToLoadControls() {
        mRpcSender.sendInvoke("onFailedToLoadControls");
    }

    /**
     * The address of this machine on the route to the registry, which is where hosts reach it too.
     */
    private static String localHostToward(String host, int port) {
        // Connecting a UDP socket sends nothing; it only picks a route, which fixes the local
        // address reported next.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(new InetSocketAddress(host, port));
            return probe.getLocalAddress().getHostAddress();
        } catch (Exception e) {
            Log.w(TAG, "No route to " + host, e);
            // If the host cannot be resolved or reached, the loopback address is used instead, and
            // hosts off this machine cannot reach it there.
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    private class HostSender implements PacketSender {
        @Override
        public void send(Packet packet) {
            // The field is read once into a local, so a disconnect that clears it between the
            // check and the send cannot leave a null.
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
                    // Packets are sorted here, one posted task per packet.
                    mChannelSorter.processPacket(packet);
                }
            });
        }
    }

    private class HostListener implements DeviceListener {
        @Override
        public void onDeviceConnected(final Device device) {
            // The sender is created before mHost is published; see the field comment on why this
            // order matters.
            mHostSender = mConnection.createSender(device);
            mHost = device;
            // The view and the listener are touched only on the main thread, after the fields
            // above are already set.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Host connected: " + device);
                    if (mView != null) {
                        mView.bindToSession(SecondScreenSession.this);
                    }
                    if (mDeviceListener != null) {
                        mDeviceListener.onDeviceConnected(device);
                    }
                }
            });
        }

        @Override
        public void onDeviceDisconnected(final Device device) {
            // Compared by identity, so a late disconnect of an earlier host does not clear a newer
            // one that replaced it.
            if (mHost == device) {
                mHost = null;
                mHostSender = null;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Host disconnected: " + device);
                    // Any disconnect resets the controls view and turns off accelerometer and
                    // touch input, so nothing keeps sending to a host that is gone.
                    if (mControlsView != null) {
                        mControlsView.reset();
                    }
                    enableAccelerometer(false);
                    enableTouch(false);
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
        /** The host's controls are this web page instead of a scheme. */
        @RpcMethod
        void loadControlsUrl(String url) {
            // With no listener set, the URL is ignored.
            if (mControlsUrlListener != null) {
                mControlsUrlListener.onControlsUrl(url);
            }
        }
    }

    /** Sends the input that the controls switch on to the host, each on its channel. */
    private class InputSender implements SensorEventListener, OnTransformedTouchListener, DpadHandler, SliderHandler {
        /**
         * Each input type has its own channel.
         */
        private final CachedSender<Acceleration> mAccelerationSender = new CachedSender<>(mSender, ChannelType.ACCELERATION);
        private final CachedSender<TouchSet> mTouchSender = new CachedSender<>(mSender, ChannelType.TOUCH);
        private final CachedSender<DpadState> mDpadSender = new CachedSender<>(mSender, ChannelType.DPAD);
        private final CachedSender<SliderState> mSliderSender = new CachedSender<>(mSender, ChannelType.SLIDER);
        /**
         * A scratch buffer reused for every pointer, since mapPoints writes its result back into
         * the array it reads.
         */
        private final float[] mPoint = new float[2];

        InputSender() {
            // Dpad and slider states are made reliable and ordered; acceleration and touch keep
            // the reliability CachedSender gives them.
            mDpadSender.setReliability(Reliability.RELIABLE_ORDERED);
            mSliderSender.setReliability(Reliability.RELIABLE_ORDERED);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            final Acceleration acceleration = new Acceleration();
            // The sensor's values[0], [1] and [2] are taken as the x, y and z acceleration.
            acceleration.x = event.values[0];
            acceleration.y = event.values[1];
            acceleration.z = event.values[2];
            mAccelerationSender.send(acceleration);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onTransformedTouch(MotionEvent event, Matrix toTarget, Point targetSize) {
            if (!mTouchEnabled) {
                return;
            }
            final TouchSet touches = new TouchSet();
            // action is the masked action, such as down, up or move, and actionId is the id of the
            // pointer that action belongs to.
            touches.action = event.getActionMasked();
            touches.actionId = event.getPointerId(event.getActionIndex());
            final int count = event.getPointerCount();
            touches.ids = new int[count];
            touches.x = new float[count];
            touches.y = new float[count];
            // Each pointer is mapped through toTarget into the target's coordinates; ids[i], x[i]
            // and y[i] describe the same pointer.
            for (int i = 0; i < count; i++) {
                mPoint[0] = event.getX(i);
                mPoint[1] = event.getY(i);
                toTarget.mapPoints(mPoint);
                touches.ids[i] = event.getPointerId(i);
                touches.x[i] = mPoint[0];
                touches.y[i] = mPoint[1];
            }
            mTouchSender.send(touches);
        }

        @Override
        public void onDpadChanged(int x, int y) {
            final DpadState state = new DpadState();
            state.x = x;
            state.y = y;
            mDpadSender.send(state);
        }

        /** Sends what a touch changed; a value that came in the host's own scheme is not sent back. */
        @Override
        public void onSliderChanged(float value, boolean fromUpdate, int touchId) {
            // fromUpdate is true when SliderElement.setValue applied a value from the host's
            // scheme.
            if (!fromUpdate) {
                final SliderState state = new SliderState();
                state.value = value;
                state.touchId = touchId;
                mSliderSender.send(state);
            }
        }
    }
}

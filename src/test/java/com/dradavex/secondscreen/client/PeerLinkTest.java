/*
 * Exercises SmartConnection from the device's side, with a GameHost or a raw socket as the other
 * peer. setUp builds the connection with listeners that append connect, disconnect and
 * version-failure events to a shared list, and the tests wait on that list. Each test must call
 * connection.start() before any peer connects, because the peer reads the device's reliable port
 * from the local address. Tests cover RPC, byte and echo traffic in both directions, handshake
 * version rejection, sending after the host has ended the link, and a JSON round trip of the
 * handshake.
 */
package com.dradavex.secondscreen.client;

import static examples.Start.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.channel.CachedSender;
import com.dradavex.secondscreen.client.channel.ChannelSorter;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.channel.MessageChannel;
import com.dradavex.secondscreen.client.channel.MessageSender;
import com.dradavex.secondscreen.client.channel.SdkMessageChannel;
import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.ByteChunk;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.net.SmartConnection;
import com.dradavex.secondscreen.client.net.VersionFailureHandler;
import com.dradavex.secondscreen.client.net.VersionHandshake;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.secondscreen.GameHost;

/** The peer link as a caller joins it: SmartConnection, its channels and a host that connects to it. */
@RunWith(RobolectricTestRunner.class)
public class PeerLinkTest {

    /**
     * Listener callbacks append here from connection threads while the test thread reads the list,
     * hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Device local = new Device("phone", "phone-1", "android");
    private SmartConnection connection;
    private GameHost host;
    /**
     * Written by the connection's listener thread and read by the test thread to build a sender,
     * hence volatile.
     */
    private volatile Device connected;

    @Before
    public void setUp() {
        TypeRegistryBuilder.init();
        // Peers connect to local.getAddress() only after start(), so they rely on the started
        // connection to give this address its listening ports.
        local.setAddress(new Address("127.0.0.1", 0, 0));
        connection = new SmartConnection(new DeviceListener() {
            @Override
            public void onDeviceConnected(Device device) {
                connected = device;
                events.add("connected " + device.getDeviceName());
            }

            @Override
            public void onDeviceDisconnected(Device device) {
                events.add("disconnected " + device.getDeviceName());
            }
        }, local, new VersionFailureHandler() {
            @Override
            public void deviceWasTooOld() {
                events.add("device too old");
            }

            @Override
            public void remoteWasTooOld() {
                events.add("remote too old");
            }
        });
    }

    @After
    public void tearDown() {
        connection.close();
        // Only some tests create a host, so it may still be null here.
        if (host != null) host.stop();
    }

    private void await(String event) throws InterruptedException {
        waitUntil(() -> events.contains(event));
    }

    private Packet next(GameHost host) throws InterruptedException {
        // Returns null after 10 seconds with no packet, so a missing packet fails on the caller's
        // next dereference.
        return host.received.poll(10, TimeUnit.SECONDS);
    }

    public static class Target implements RpcTarget {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @RpcMethod
        public void hello(String who) {
            calls.add("hello " + who);
        }

        @RpcMethod
        public void score(int points) {
            // The host sends 3.0, and it is recorded as "score 3", so the double reaches this int
            // parameter as 3.
            calls.add("score " + points);
        }
    }

    @Test
    public void packetsGoBothWaysOverTcpAndUdp() throws Exception {
        final Target target = new Target();
        final SdkMessageChannel sdk = new SdkMessageChannel();
        sdk.setTarget(target);
        final ByteChannel bytes = new ByteChannel();
        // A one-element array lets the anonymous delegate store the finished buffer for the test
        // thread to read.
        final byte[][] data = new byte[1][];
        bytes.setDelegate(new ByteChannel.Delegate() {
            @Override
            public void onByteChunkComplete(ByteChunk input, byte[] fullBuffer) {
                data[0] = fullBuffer;
            }

            @Override
            public void onByteChunkProgress(ByteChunk chunk) {
            }
        });
        // Routes each incoming packet to the channel registered for its type. It is installed as
        // the handler before start() so that no early packet misses it.
        final ChannelSorter sorter = new ChannelSorter();
        sorter.addChannel(ChannelType.MESSAGE, new MessageChannel(target));
        sorter.addChannel(ChannelType.SDK_MESSAGE, sdk);
        sorter.addChannel(ChannelType.BYTES, bytes);
        connection.setPacketHandler(sorter);
        connection.start();

        host = new GameHost("Arena");
        // connectTo runs on its own daemon thread so the test can wait for the connect event, and
        // a blocked link cannot keep the JVM alive.
        final Thread link = new Thread(() -> host.connectTo(local.getAddress()));
        link.setDaemon(true);
        link.start();
        await("connected Arena");

        host.invoke(GameHost.MESSAGE, "hello", "phone");
        host.invoke(GameHost.SDK_MESSAGE, "score", 3.0);
        host.sendBytes("testXML", "<controls/>".getBytes(), 4);
        // The invokes and the bytes travel on different channels, so the test waits until both
        // have arrived.
        waitUntil(() -> target.calls.size() == 2 && data[0] != null);
        assertEquals(List.of("hello phone", "score 3"), target.calls);
        assertArrayEquals("<controls/>".getBytes(), data[0]);

        host.ping();
        assertEquals(PacketType.ECHO, next(host).getPacketType());

        // The sender targets the device reported by onDeviceConnected, which carries the host's
        // address.
        final PacketSender toHost = connection.createSender(connected);
        new MessageSender(toHost).sendInvoke("pressed", "A");
        Packet packet = next(host);
        // MessageSender packets arrive reliable and ordered, while CachedSender on the SDK channel
        // sends them unreliable.
        assertEquals(Reliability.RELIABLE_ORDERED, packet.getReliability());
        assertEquals("Invoke pressed[A]", packet.getMessage().toString());
        new CachedSender<Invoke>(toHost, ChannelType.SDK_MESSAGE).send(new Invoke("tilt", new Object[]{1}));
        packet = next(host);
        assertEquals(Reliability.UNRELIABLE, packet.getReliability());
        assertEquals("Invoke tilt[1]", packet.getMessage().toString());

        host.leave();
        await("disconnected Arena");
    }

    /**
     * Speaks to the device as a host of version major.minor that also requires that version and never closes the link
     * itself; returns whether the device then ended it.
     */
    private boolean deviceEndsLinkWith(int major, int minor) throws Exception {
        // Major goes in the top byte and minor in the next one: 2.0 becomes 0x02000000 and 0.5
        // becomes 0x00050000.
        final int version = major << 24 | minor << 16;
        try (Socket socket = new Socket("127.0.0.1", local.getAddress().getReliablePort())) {
            socket.setSoTimeout(20000);
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            // The device speaks first, so its whole handshake is consumed before this side
            // answers.
            in.readFully(new byte[VersionHandshake.TOTAL_SIZE]);
            // A little-endian frame: a length that excludes the 4-byte length field itself, then
            // the version twice, as this side's own and as its required one.
            socket.getOutputStream().write(ByteBuffer.allocate(VersionHandshake.TOTAL_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(VersionHandshake.TOTAL_SIZE - 4).putInt(version).putInt(version).array());
            // -1 means the device closed the stream. The 20 s read timeout stops a device that
            // never answers from hanging the test.
            return in.read() == -1;
        }
    }

    @Test
    public void aHostOfAnotherVersionIsDisconnected() throws Exception {
        connection.start();
        // Version 0.5 is below the device's required 0.9; the device's 1.9 is below a required 2.0.
        assertTrue(deviceEndsLinkWith(0, 5));
        await("remote too old");
        assertTrue(deviceEndsLinkWith(2, 0));
        await("device too old");
        // No connect event appears, because neither handshake led to a link.
        assertEquals(List.of("remote too old", "device too old"), events);
    }

    /** The host ends its side of the link; a packet sent on to its address after the device has closed is dropped. */
    @Test
    public void aPacketForALinkTheHostEndedIsDropped() throws Exception {
        connection.start();
        final Device ended = new Device("Arena", "arena-1", "host");
        try (Socket socket = new Socket("127.0.0.1", local.getAddress().getReliablePort())) {
            socket.setSoTimeout(20000);
            // Sends the device's own handshake, so the versions match. shutdownOutput then ends
            // this side of the link.
            socket.getOutputStream().write(VersionHandshake.LOCAL_HANDSHAKE.toByteBuffer().array());
            socket.shutdownOutput();
            final InputStream in = socket.getInputStream();
            // Drains until the device also closes its side.
            while (in.read() != -1) {
                // the device's handshake, then the end of its side
            }
            // The address uses this client socket's local port as its last port, so the later send
            // goes to a port of a link that has already ended.
            ended.setAddress(new Address(socket.getLocalAddress().getHostName(), 0, socket.getLocalPort()));
        }
        // There is no assertion: the test passes as long as sending to the ended link does not
        // throw.
        new MessageSender(connection.createSender(ended)).sendInvoke("pressed", "A");
    }

    @Test
    public void aHandshakeReadsBackFromItsJson() throws Exception {
        final JsonFactory json = new JsonFactory();
        final StringWriter out = new StringWriter();
        try (JsonGenerator generator = json.createGenerator(out)) {
            VersionHandshake.LOCAL_HANDSHAKE.write(generator);
        }
        final JsonParser parser = json.createParser(out.toString());
        // Moves the parser onto the handshake's first token before fromJson reads it.
        parser.nextToken();
        assertEquals(VersionHandshake.LOCAL_HANDSHAKE, VersionHandshake.fromJson(parser));
    }
}

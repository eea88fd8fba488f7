/*
 * Stand-in for a game that hosts second-screen devices (the host program can't be had here). It registers at the
 * registry as device type "host"; on a relayed deviceConnectRequested it connects to the device's TCP port,
 * answers the device's version handshake with its own (ending the link when either side is too old), sends its ACK
 * with its UDP port, counts the player at the registry, answers pings, and prints every packet it receives, over TCP
 * or as a UDP datagram (both also kept in `received`). It can invoke methods on the device, send byte chunks and
 * ping it.
 * Asked for its control scheme (requestControlScheme), it sends controls.xml beside this file as "testXML" chunks,
 * and once the device reports it parsed (onControlSchemeParsed) one update, controls-update.xml, as "updateXML";
 * with a controls URL set it sends loadControlsUrl(url) instead.
 */
package standin.secondscreen;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.AckMessage;
import com.dradavex.secondscreen.client.model.ByteChunk;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.model.PingMessage;
import com.dradavex.secondscreen.client.model.RegistryInfo;
import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameHost {

    /** Channels as the client numbers them. */
    public static final int MESSAGE = 3, BYTES = 5, SDK_MESSAGE = 10;

    public static final Path SCHEME = Path.of("stubs/standin/secondscreen/controls.xml");
    public static final Path SCHEME_UPDATE = Path.of("stubs/standin/secondscreen/controls-update.xml");

    /** Every packet received from a device; its reliability tells TCP (RELIABLE_ORDERED) from UDP. */
    public final BlockingQueue<Packet> received = new LinkedBlockingQueue<>();

    private final Device self;
    private final ByteBuffer handshake;
    private final DatagramSocket udp;
    private Link registry;
    private RegistryInfo info;
    private volatile Link peer;
    private int players;
    private volatile String controlsUrl;

    /** A host of version 1.9.0 that requires 0.9.0. */
    public GameHost(String name) throws IOException {
        Link.registerTypes();
        self = new Device(name, UUID.randomUUID().toString(), "host");
        handshake = Link.handshake(1 << 24 | 9 << 16, 9 << 16);
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        daemon(this::receiveDatagrams, "host-udp");
    }

    /** Connects to the registry (which speaks first) and registers for the app. */
    public void register(String registryHost, int registryPort, String appId) throws IOException {
        registry = new Link(new Socket(registryHost, registryPort), self);
        registry.exchange(VersionHandshake.LOCAL_HANDSHAKE.toByteBuffer(), false);
        info = new RegistryInfo();
        info.setDevice(self);
        info.setDeviceAddress(new Address(udp.getLocalAddress().getHostAddress(), udp.getLocalPort(), 0));
        info.setAppId(appId);
        registry.call("registry.register", "onRegister", info);
        daemon(this::readRegistry, "host-registry");
    }

    private void readRegistry() {
        Packet packet;
        while ((packet = registry.read()) != null) {
            if (!(packet.getMessage() instanceof Invoke)) continue;
            final Invoke invoke = (Invoke) packet.getMessage();
            System.out.println("host " + self.getDeviceName() + ": registry says " + invoke);
            if (invoke.getMethodName().equals("deviceConnectRequested")) {
                final Address device = ((RegistryInfo) invoke.getArgs()[0]).getDeviceAddress();
                daemon(() -> connectTo(device), "host-peer");
            }
        }
    }

    /** Connects to a device's TCP port, handshakes and sends the ACK; then reads until the link ends. */
    public void connectTo(Address device) {
        Link link = null;
        try {
            link = new Link(new Socket(device.getHostname(), device.getReliablePort()), self);
            final VersionHandshake theirs = link.exchange(handshake, false);
            final VersionHandshake ours = VersionHandshake.fromBuffer(handshake.duplicate().order(handshake.order()));
            if (ours.isTooOldFor(theirs) || theirs.isTooOldFor(ours)) {
                System.out.println("host " + self.getDeviceName() + ": version mismatch with " + theirs + ", leaving");
                link.close();
                return;
            }
            peer = link;
            link.send(PacketType.ACK, 0, new AckMessage(
                    new Address(udp.getLocalAddress().getHostAddress(), udp.getLocalPort(), 0), self));
            updatePlayers(1);
            Packet packet;
            while ((packet = link.read()) != null) {
                took(packet, "tcp");
                answerControls(packet);
                if (packet.getPacketType() == PacketType.PING) {
                    packet.setPacketType(PacketType.ECHO);
                    link.send(packet);
                }
            }
            System.out.println("host " + self.getDeviceName() + ": device link ended");
            updatePlayers(-1);
        } catch (IOException e) {
            System.out.println("host " + self.getDeviceName() + ": link failed: " + e);
        } finally {
            if (link != null) link.close();
            if (peer == link) peer = null;
        }
    }

    private synchronized void updatePlayers(int change) throws IOException {
        players += change;
        if (registry != null) {
            info.setCurrentPlayers((short) players);
            registry.call("registry.update", "", info);
        }
    }

    private void receiveDatagrams() {
        final byte[] data = new byte[65536];
        while (!udp.isClosed()) {
            try {
                final DatagramPacket datagram = new DatagramPacket(data, data.length);
                udp.receive(datagram);
                final Packet packet = (Packet) new BinaryReader(ByteBuffer.wrap(data, 0, datagram.getLength())).readObject();
                packet.setReliability(Reliability.UNRELIABLE);
                took(packet, "udp");
            } catch (IOException | RuntimeException e) {
                if (!udp.isClosed()) System.out.println("host " + self.getDeviceName() + ": bad datagram: " + e);
            }
        }
    }

    private void took(Packet packet, String how) {
        System.out.println("host " + self.getDeviceName() + " got (" + how + "): " + packet);
        received.add(packet);
    }

    /** Web controls at this URL (null: the scheme) answer the device's next scheme request. */
    public void setControlsUrl(String url) {
        controlsUrl = url;
    }

    private void answerControls(Packet packet) throws IOException {
        final String method = packet.getMessage() instanceof Invoke ? ((Invoke) packet.getMessage()).getMethodName() : "";
        if (method.equals("requestControlScheme")) {
            if (controlsUrl != null) {
                invoke(MESSAGE, "loadControlsUrl", controlsUrl);
            } else {
                sendBytes("testXML", Files.readAllBytes(SCHEME), 256);
            }
        } else if (method.equals("onControlSchemeParsed") && controlsUrl == null) {
            sendBytes("updateXML", Files.readAllBytes(SCHEME_UPDATE), 256);
        }
    }

    /** Invokes a method on the connected device, over TCP. */
    public void invoke(int channel, String method, Object... args) throws IOException {
        peer.send(PacketType.DATA, channel, new Invoke(method, args));
    }

    /** Sends the data to the connected device as chunks of a byte set. */
    public void sendBytes(String setId, byte[] data, int chunkSize) throws IOException {
        for (int start = 0; start < data.length; start += chunkSize) {
            final ByteChunk chunk = new ByteChunk();
            chunk.setId = setId;
            chunk.totalSize = data.length;
            chunk.startByte = start;
            chunk.chunkSize = Math.min(chunkSize, data.length - start);
            chunk.buffer = Arrays.copyOfRange(data, start, start + chunk.chunkSize);
            peer.send(PacketType.DATA, BYTES, chunk);
        }
    }

    /** Pings the connected device; its ECHO arrives in received. */
    public void ping() throws IOException {
        peer.send(PacketType.PING, 0, new PingMessage(new Address(udp.getLocalAddress().getHostAddress(), udp.getLocalPort(), 0)));
    }

    /** Leaves the device (closes the peer link). */
    public void leave() {
        final Link link = peer;
        if (link != null) link.close();
    }

    /** Leaves the device and the registry. */
    public void stop() {
        leave();
        if (registry != null) registry.close();
        udp.close();
    }

    private static void daemon(Runnable r, String name) {
        final Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}

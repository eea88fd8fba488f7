/*
 * Part of the stand-ins for the second-screen registry and game host (RegistryServer, GameHost): one TCP link
 * spoken with the library's own io classes (frames of a 4-byte little-endian length and a Packet, after the
 * 12-byte version handshakes).
 */
package standin.secondscreen;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.io.TypeRegistry;
import com.dradavex.secondscreen.client.model.Acceleration;
import com.dradavex.secondscreen.client.model.AckMessage;
import com.dradavex.secondscreen.client.model.ByteChunk;
import com.dradavex.secondscreen.client.model.DpadState;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.model.PingMessage;
import com.dradavex.secondscreen.client.model.RegistryInfo;
import com.dradavex.secondscreen.client.model.SliderState;
import com.dradavex.secondscreen.client.model.TaggedArray;
import com.dradavex.secondscreen.client.model.TouchSet;
import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Link {

    final Socket socket;
    final Device self;
    private final DataInputStream in;
    private final OutputStream out;
    private int sequence;

    Link(Socket socket, Device self) throws IOException {
        this.socket = socket;
        this.self = self;
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** The type ids of the messages these stand-ins speak, as a peer of the client keeps them. */
    static void registerTypes() {
        TypeRegistry.registerClass(0, Packet.class);
        TypeRegistry.registerClass(1, Address.class);
        TypeRegistry.registerClass(4, Invoke.class);
        TypeRegistry.registerClass(7, Device.class);
        TypeRegistry.registerClass(9, AckMessage.class);
        TypeRegistry.registerClass(11, PingMessage.class);
        TypeRegistry.registerClass(14, ByteChunk.class);
        TypeRegistry.registerClass(19, RegistryInfo.class);
        TypeRegistry.registerClass(21, TaggedArray.class);
        TypeRegistry.registerClass(5, Acceleration.class);
        TypeRegistry.registerClass(6, TouchSet.class);
        TypeRegistry.registerClass(24, DpadState.class);
        TypeRegistry.registerClass(25, SliderState.class);
    }

    /** 4 bytes of length, then 8: the packed version and the packed required version. */
    static ByteBuffer handshake(int version, int required) {
        return ByteBuffer.allocate(VersionHandshake.TOTAL_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(VersionHandshake.TOTAL_SIZE - 4).putInt(version).putInt(required).flip();
    }

    /** Sends ours and reads theirs, in the given order; returns theirs. */
    VersionHandshake exchange(ByteBuffer ours, boolean speakFirst) throws IOException {
        if (speakFirst) write(ours.duplicate());
        final byte[] theirs = new byte[VersionHandshake.TOTAL_SIZE];
        in.readFully(theirs);
        if (!speakFirst) write(ours.duplicate());
        return VersionHandshake.fromBuffer(ByteBuffer.wrap(theirs).order(ByteOrder.LITTLE_ENDIAN));
    }

    /** The next packet, or null when the link has ended. */
    Packet read() {
        try {
            final byte[] length = new byte[4];
            in.readFully(length);
            final byte[] body = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            in.readFully(body);
            final Packet packet = (Packet) new BinaryReader(ByteBuffer.wrap(body)).readObject();
            packet.setReliability(Reliability.RELIABLE_ORDERED);
            return packet;
        } catch (IOException e) {
            return null;
        }
    }

    void send(PacketType type, int channel, Externalisable message) throws IOException {
        final Packet packet = new Packet();
        packet.setPacketType(type);
        packet.setChannel(channel);
        packet.setMessage(message);
        send(packet);
    }

    void send(Packet packet) throws IOException {
        synchronized (out) {
            packet.setSequence(++sequence);
            packet.setDeviceId(self.getDeviceId());
            packet.setDeviceName(self.getDeviceName());
            packet.setDeviceType(self.getDeviceType());
            final BinaryWriter writer = new BinaryWriter();
            writer.writePacket(packet);
            writer.close();
            write(writer.getBuffer());
        }
    }

    /** Calls a method on the other side (channel 3, MESSAGE). */
    void call(String method, String returnMethod, Object... args) throws IOException {
        final Invoke invoke = new Invoke(method, args);
        invoke.setReturnMethodName(returnMethod);
        send(PacketType.DATA, 3, invoke);
    }

    private void write(ByteBuffer buffer) throws IOException {
        synchronized (out) {
            out.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            out.flush();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}

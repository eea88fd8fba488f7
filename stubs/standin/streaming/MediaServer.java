/*
 * Stand-in for the media server that the streaming source publishes to, which this machine doesn't have. It accepts
 * streams over TCP on 127.0.0.1 (framing: see com.veldano.streaming.source.PublishStream), counts the video and audio
 * packets of each, notes when each arrived, and writes each stream's packets, as received, to <name>.stream in its
 * folder.
 */
package standin.streaming;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaServer {

    public static final int VIDEO = 0;
    public static final int AUDIO = 1;

    /** A received packet: its kind, last-packet flag, timestamp (90 kHz or sample-rate units), data and arrival time. */
    public static class Packet {
        public final int kind;
        public final boolean last;
        public final long timestamp;
        public final byte[] data;
        public final long receivedAtMs;

        Packet(int kind, boolean last, long timestamp, byte[] data) {
            this.kind = kind;
            this.last = last;
            this.timestamp = timestamp;
            this.data = data;
            this.receivedAtMs = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return (kind == VIDEO ? "video" : "audio") + " ts=" + timestamp + " bytes=" + data.length + (last ? "" : " (more)");
        }
    }

    private final Path folder;
    private final ServerSocket server;
    private final Map<String, List<Packet>> streams = new ConcurrentHashMap<>();
    private final Map<String, Boolean> ended = new ConcurrentHashMap<>();

    public MediaServer(Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "media server");
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The packets received so far on the stream, in order of arrival. */
    public List<Packet> packets(String stream) {
        List<Packet> packets = streams.getOrDefault(stream, List.of());
        synchronized (packets) {
            return new ArrayList<>(packets);
        }
    }

    public int count(String stream, int kind) {
        return (int) packets(stream).stream().filter(p -> p.kind == kind).count();
    }

    /** Whether the publisher closed the stream. */
    public boolean ended(String stream) {
        return ended.getOrDefault(stream, false);
    }

    public Path file(String stream) {
        return folder.resolve(stream + ".stream");
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> receive(socket), "media server stream").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receive(Socket socket) {
        String name = null;
        try (socket; DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            name = in.readUTF();
            List<Packet> packets = new ArrayList<>();
            streams.put(name, packets);
            ended.put(name, false);
            try (DataOutputStream file = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file(name))))) {
                file.writeUTF(name);
                while (true) {
                    int kind;
                    try {
                        kind = in.readUnsignedByte();
                    } catch (EOFException end) {
                        break;
                    }
                    boolean last = in.readUnsignedByte() == 1;
                    long timestamp = in.readLong();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    file.writeByte(kind);
                    file.writeByte(last ? 1 : 0);
                    file.writeLong(timestamp);
                    file.writeInt(data.length);
                    file.write(data);
                    synchronized (packets) {
                        packets.add(new Packet(kind, last, timestamp, data));
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("media server: stream " + name + " broke off: " + e.getMessage());
        } finally {
            if (name != null) ended.put(name, true);
        }
    }
}

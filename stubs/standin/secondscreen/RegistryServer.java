/*
 * Stand-in for the second-screen registry server, which can't be had here. It binds 127.0.0.1 (port 0: one the OS
 * picks), speaks first in the version handshake, and answers registry.register (onRegister; an empty app id is
 * refused), registry.list (onList: the hosts of the caller's app), registry.relay (passes the invoke to the host in
 * the named slot, else connectionFailed) and registry.update (a host's player count). Registered devices of an app
 * get onHostConnected, onHostUpdate and onHostDisconnected as its hosts (device type "host") come, change and go.
 */
package standin.secondscreen;

import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketType;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.model.RegistryInfo;
import com.dradavex.secondscreen.client.model.TaggedArray;
import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RegistryServer {

    private final ServerSocket server;
    private final Device self = new Device("registry", "registry", "registry");
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextSlot = new AtomicInteger(1);

    private static class Registration {
        final Link link;
        final RegistryInfo info;

        Registration(Link link, RegistryInfo info) {
            this.link = link;
            this.info = info;
        }

        boolean isHost() {
            return info.getDevice() != null && "host".equals(info.getDevice().getDeviceType());
        }
    }

    /** Listens on 127.0.0.1 at the port, 0 for one the OS picks. */
    public RegistryServer(int port) throws IOException {
        Link.registerTypes();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final Thread accept = new Thread(this::acceptLoop, "registry-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the server and every link, as a registry that goes away. */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Link link : links) link.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                final Thread t = new Thread(() -> serve(socket), "registry-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Link link = null;
        try {
            link = new Link(socket, self);
            links.add(link);
            link.exchange(VersionHandshake.LOCAL_HANDSHAKE.toByteBuffer(), true);
            Packet packet;
            while ((packet = link.read()) != null) {
                if (packet.getMessage() instanceof Invoke) handle(link, (Invoke) packet.getMessage());
            }
        } catch (IOException e) {
            System.out.println("registry: link failed: " + e);
        } finally {
            if (link != null) {
                link.close();
                links.remove(link);
                final Registration gone = find(link);
                if (gone != null) {
                    registrations.remove(gone);
                    System.out.println("registry: " + gone.info.getName() + " left");
                    if (gone.isHost()) tellDevices(gone.info, "onHostDisconnected");
                }
            }
        }
    }

    private void handle(Link link, Invoke invoke) throws IOException {
        final Object[] args = invoke.getArgs();
        final String answer = invoke.getReturnMethodName();
        final Registration caller = find(link);
        switch (invoke.getMethodName()) {
            case "registry.register": {
                final RegistryInfo info = (RegistryInfo) args[0];
                if (info.getAppId() == null || info.getAppId().isEmpty()) {
                    System.out.println("registry: refused " + info.getName() + " (no app id)");
                    reply(link, answer, false);
                    return;
                }
                info.setSlotId(nextSlot.getAndIncrement());
                final Registration registration = new Registration(link, info);
                registrations.add(registration);
                System.out.println("registry: registered " + info.getName() + " in slot " + info.getSlotId());
                reply(link, answer, true);
                if (registration.isHost()) tellDevices(info, "onHostConnected");
                return;
            }
            case "registry.list": {
                final List<Object> hosts = new ArrayList<>();
                for (Registration r : registrations) {
                    if (r.isHost() && caller != null && r.info.getAppId().equals(caller.info.getAppId())) hosts.add(r.info);
                }
                reply(link, answer, new TaggedArray(hosts.toArray()));
                return;
            }
            case "registry.relay": {
                final RegistryInfo target = (RegistryInfo) args[0];
                for (Registration r : registrations) {
                    if (r.info.getSlotId() == target.getSlotId()) {
                        System.out.println("registry: relaying " + args[1] + " to " + r.info.getName());
                        r.link.send(PacketType.DATA, 3, (Invoke) args[1]);
                        return;
                    }
                }
                link.call("connectionFailed", "", target.getName());
                return;
            }
            case "registry.update": {
                if (caller == null) return;
                caller.info.setCurrentPlayers((short) ((RegistryInfo) args[0]).getCurrentPlayers());
                tellDevices(caller.info, "onHostUpdate");
                return;
            }
            default:
                System.out.println("registry: unknown call " + invoke);
        }
    }

    private void reply(Link link, String method, Object value) throws IOException {
        if (method != null && !method.isEmpty()) link.call(method, "", value);
    }

    private Registration find(Link link) {
        for (Registration r : registrations) {
            if (r.link == link) return r;
        }
        return null;
    }

    private void tellDevices(RegistryInfo host, String method) {
        for (Registration r : registrations) {
            if (!r.isHost() && r.info.getAppId().equals(host.getAppId())) {
                try {
                    r.link.call(method, "", host);
                } catch (IOException e) {
                    System.out.println("registry: cannot tell " + r.info.getName() + ": " + e);
                }
            }
        }
    }
}

/*
 * Runs a SecondScreenSession against a local registry and a GameHost registered with it under
 * "quiz". The session's host-list listener turns each list into "name players" strings, and its
 * registry listener keeps a connected flag. The tests poll both, using real sockets and
 * Robolectric's main looper. The tests cover host discovery, reconnecting to the registry,
 * connecting to a host, and releasing a lost registry link's selector.
 */
package com.dradavex.secondscreen.client;

import static examples.Start.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import examples.Start;
import standin.secondscreen.GameHost;
import standin.secondscreen.RegistryServer;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenSessionTest {

    private RegistryServer registry;
    private GameHost host;
    private SecondScreenSession session;
    /**
     * Each update replaces the whole list rather than mutating it, and the field is volatile, so
     * the polling thread always sees a complete list.
     */
    private volatile List<String> hosts = new ArrayList<>();
    private volatile boolean registryConnected;

    @Before
    public void setUp() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Start.useWifi(context);
        // The registry's port is read back through port(). The discovery test reuses it to restart
        // the registry on the port the session already targets.
        registry = new RegistryServer(0);
        host = new GameHost("Arena");
        host.register("127.0.0.1", registry.port(), "quiz");
        session = new SecondScreenSession(context, "127.0.0.1", registry.port(), "quiz");
        session.setHostListListener(list -> {
            final List<String> names = new ArrayList<>();
            // For example, "Arena 0" is the host named Arena with no players.
            for (HostInfo info : list) names.add(info.getName() + " " + info.getCurrentPlayers());
            hosts = names;
        });
        session.addRegistryConnectionListener(connected -> registryConnected = connected);
        session.start();
    }

    @After
    public void tearDown() {
        session.close();
        host.stop();
        registry.stop();
    }

    @Test
    public void discoveryFollowsHostsAndReconnectsToTheRegistry() throws Exception {
        waitUntil(() -> hosts.equals(List.of("Arena 0")));
        assertTrue(registryConnected);

        final GameHost other = new GameHost("Dungeon");
        other.register("127.0.0.1", registry.port(), "quiz");
        waitUntil(() -> hosts.size() == 2);
        other.stop();
        // Stopping the second host removes it from the list that follows.
        waitUntil(() -> hosts.equals(List.of("Arena 0")));

        final int port = registry.port();
        registry.stop();
        // Losing the registry clears the flag and also empties the host list.
        waitUntil(() -> !registryConnected && hosts.isEmpty());
        registry = new RegistryServer(port);
        // Advances the main looper's clock by 1.5 s so that delayed work posted there can run
        // before the wait that follows.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitUntil(() -> registryConnected);
    }

    @Test
    public void aRequestedHostConnectsAndIsReportedWithItsNameAndAddress() throws Exception {
        final List<Device> connected = new ArrayList<>();
        session.setDeviceListener(new DeviceListener() {
            @Override
            public void onDeviceConnected(Device device) {
                connected.add(device);
            }

            @Override
            public void onDeviceDisconnected(Device device) {
            }
        });
        waitUntil(() -> !session.getHosts().isEmpty());
        session.connectTo(session.getHosts().get(0));

        waitUntil(() -> connected.size() == 1);
        final Device device = connected.get(0);
        assertEquals("Arena", device.getDeviceName());
        // The reported host name resolves to a loopback address, and both of its ports are set.
        assertTrue(InetAddress.getByName(device.getAddress().getHostname()).isLoopbackAddress());
        assertTrue(device.getAddress().getReliablePort() > 0 && device.getAddress().getUnreliablePort() > 0);
        // The host's new player count reaches the list.
        waitUntil(() -> hosts.equals(List.of("Arena 1")));
    }

    /**
     * Reads a private field declared on the owner's own runtime class; fields inherited from
     * superclasses are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A registry link that ends releases its selector. */
    @Test
    public void aLostRegistryLinkClosesItsSelector() throws Exception {
        waitUntil(() -> registryConnected);
        // The worker is taken before the registry stops, so the selector checked belongs to the
        // link that is lost.
        final Object worker = field(field(session, "mRegistry"), "mWorker");
        registry.stop();
        waitUntil(() -> !registryConnected);
        assertFalse(((Selector) field(worker, "mSelector")).isOpen());
    }
}

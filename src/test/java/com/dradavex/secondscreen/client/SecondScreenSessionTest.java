package com.dradavex.secondscreen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.secondscreen.GameHost;
import standin.secondscreen.RegistryServer;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenSessionTest {

    private RegistryServer registry;
    private GameHost host;
    private SecondScreenSession session;
    private volatile List<String> hosts = new ArrayList<>();
    private volatile boolean registryConnected;

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // RegistryConnection connects only on Wi-Fi; Robolectric's active network is mobile.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        registry = new RegistryServer(0);
        host = new GameHost("Arena");
        host.register("127.0.0.1", registry.port(), "quiz");
        session = new SecondScreenSession(context, "127.0.0.1", registry.port(), "quiz");
        session.setHostListListener(list -> {
            final List<String> names = new ArrayList<>();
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
        await(() -> hosts.equals(List.of("Arena 0")));
        assertTrue(registryConnected);

        final GameHost other = new GameHost("Dungeon");
        other.register("127.0.0.1", registry.port(), "quiz");
        await(() -> hosts.size() == 2);
        other.stop();
        await(() -> hosts.equals(List.of("Arena 0")));

        final int port = registry.port();
        registry.stop();
        await(() -> !registryConnected && hosts.isEmpty());
        registry = new RegistryServer(port);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        await(() -> registryConnected);
    }

    @Test
    public void aRequestedHostConnectsAndInvokesGoBothWays() throws Exception {
        final List<Device> connected = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        session.setDeviceListener(new DeviceListener() {
            @Override
            public void onDeviceConnected(Device device) {
                connected.add(device);
            }

            @Override
            public void onDeviceDisconnected(Device device) {
                connected.remove(device);
            }
        });
        session.setRpcTarget(new RpcTarget() {
            @RpcMethod
            public void showScore(int points) {
                calls.add("showScore " + points);
            }
        });
        await(() -> !session.getHosts().isEmpty());
        session.connectTo(session.getHosts().get(0));

        await(() -> connected.size() == 1);
        final Device device = connected.get(0);
        assertEquals("Arena", device.getDeviceName());
        assertTrue(device.getAddress().getReliablePort() > 0 && device.getAddress().getUnreliablePort() > 0);
        await(() -> hosts.equals(List.of("Arena 1")));

        session.getRpcSender().sendInvoke("buzz", "red");
        final Object buzz = host.received.poll(10, TimeUnit.SECONDS).getMessage();
        assertEquals("Invoke buzz[red]", String.valueOf(buzz));
        host.invoke(GameHost.SDK_MESSAGE, "showScore", 7.0);
        await(() -> calls.contains("showScore 7"));

        host.leave();
        await(connected::isEmpty);
    }
}

package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradavex.secondscreen.client.HostInfo;
import com.dradavex.secondscreen.client.RpcMethod;
import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.SecondScreenSession;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.secondscreen.GameHost;
import standin.secondscreen.RegistryServer;

/**
 * The second-screen client's start: runs the registry and host stand-ins, lists the host, connects to it and
 * sends one invoke each way, printing what happens.
 */
public class SecondScreenExample {

    private static volatile Device host;
    private static volatile String score;

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The registry is reached only on Wi-Fi; Robolectric's active network is mobile.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RegistryServer registry = new RegistryServer(0);
        GameHost game = new GameHost("Quiz night");
        game.register("127.0.0.1", registry.port(), "quiz");

        SecondScreenSession session = new SecondScreenSession(context, "127.0.0.1", registry.port(), "quiz");
        session.setHostListListener(hosts -> {
            System.out.println("hosts:");
            for (HostInfo info : hosts) System.out.println("  " + info.getName() + ", " + info.getCurrentPlayers() + " players");
        });
        session.setDeviceListener(new DeviceListener() {
            @Override
            public void onDeviceConnected(Device device) {
                System.out.println("connected to " + device.getDeviceName() + " at " + device.getAddress());
                host = device;
            }

            @Override
            public void onDeviceDisconnected(Device device) {
                System.out.println("disconnected from " + device.getDeviceName());
                host = null;
            }
        });
        session.setRpcTarget(new RpcTarget() {
            @RpcMethod
            public void showScore(int points) {
                score = "score " + points;
                System.out.println("the host calls showScore(" + points + ")");
            }
        });
        try {
            session.start();
            waitFor(() -> !session.getHosts().isEmpty());
            session.connectTo(session.getHosts().get(0));
            waitFor(() -> host != null);

            System.out.println("calling buzz(\"red\") on the host");
            session.getRpcSender().sendInvoke("buzz", "red");
            game.received.take();
            game.invoke(GameHost.SDK_MESSAGE, "showScore", 12);
            waitFor(() -> score != null);

            game.leave();
            waitFor(() -> host == null);
        } finally {
            session.close();
            game.stop();
            registry.stop();
        }
    }

    /** Runs the main looper, where the session calls its listeners, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}

/*
 * Runs a RegistryServer and a GameHost registered with it. It then drives a SecondScreenSession
 * bound to a SecondScreenView in a bare activity, through start, host discovery, connection,
 * loading the controls, one invoke each way, drawing and a button press. The session's listeners
 * print what it reports, and the RPC target records the host's call in the shared score field.
 * hostGot drains the host's queue into the shared received buffer. Each wait runs the main looper,
 * where the session's callbacks arrive, and fails after 20 seconds. The finally block closes the
 * session, host and registry even on failure.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dradavex.secondscreen.client.HostInfo;
import com.dradavex.secondscreen.client.RpcMethod;
import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.SecondScreenSession;
import com.dradavex.secondscreen.client.SecondScreenView;
import com.dradavex.secondscreen.client.controls.basic.ControlView;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.device.DeviceListener;
import com.dradavex.secondscreen.client.io.Packet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.secondscreen.GameHost;
import standin.secondscreen.RegistryServer;

/**
 * The second-screen client's start: runs the registry and host stand-ins, lists the host, connects to it, sends one
 * invoke each way, and shows the host's controls in a SecondScreenView: it prints the loading progress, waits for the
 * host's update, saves what the view shows as target/secondscreen-controls.png (a picture under
 * -Drobolectric.graphicsMode=NATIVE) and presses the button; the host prints what it receives.
 */
public class SecondScreenExample {

    /**
     * Keeps every message drained from the host so far. poll removes packets from the queue, so
     * without this buffer a message drained during one check would be lost to the next check.
     */
    private static final StringBuilder received = new StringBuilder();
    /**
     * Written by the showScore callback and read by the waiting loop's condition. volatile makes
     * the write visible to that loop whichever thread runs the callback.
     */
    private static volatile String score;

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Needed before session.start(), because otherwise the session does not reach the
        // registry.
        Start.useWifi(context);
        RegistryServer registry = new RegistryServer(0);
        GameHost game = new GameHost("Quiz night");
        // The address, port and name "quiz" match the session created below, so the session finds
        // this host when it lists hosts.
        game.register("127.0.0.1", registry.port(), "quiz");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecondScreenView view = (SecondScreenView) LayoutInflater.from(activity).inflate(
                com.belvator.parentalcontrol.R.layout.secondscreen_controls, null);
        // The 480 by 320 size matches the bitmap drawn later, and the touch point (96, 230) falls
        // inside it.
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 320));
        SecondScreenSession session = new SecondScreenSession(context, "127.0.0.1", registry.port(), "quiz");
        session.setView(view);
        session.setHostListListener(hosts -> {
            System.out.println("hosts:");
            for (HostInfo info : hosts) System.out.println("  " + info.getName() + ", " + info.getCurrentPlayers() + " players");
        });
        session.setDeviceListener(new DeviceListener() {
            @Override
            public void onDeviceConnected(Device device) {
                System.out.println("connected to " + device.getDeviceName() + " at " + device.getAddress());
            }

            @Override
            public void onDeviceDisconnected(Device device) {
                System.out.println("disconnected from " + device.getDeviceName());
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
            // The host list fills in through callbacks, so the wait must run the looper until at
            // least one host is listed before get(0) is safe.
            Start.waitUntil(() -> !session.getHosts().isEmpty());
            session.connectTo(session.getHosts().get(0));
            // One task of the main looper at a time, so that each chunk's progress shows.
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            int shown = 0;
            // The controls are ready once the view's first child is a ControlView. The deadline
            // gives the same 20 seconds as Start.waitUntil, but fails with IllegalStateException.
            for (long end = System.currentTimeMillis() + 20000; !(view.getChildAt(0) instanceof ControlView); ) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
                // When the looper has nothing queued, a short sleep lets the network side post the
                // next chunk instead of spinning.
                if (main.isIdle()) Thread.sleep(5);
                else main.runOneTask();
                ProgressBar progress = view.findViewById(android.R.id.progress);
                // The line prints only when the progress changes. Because shown starts at 0, no
                // line appears before the first bytes arrive.
                if (progress != null && progress.getSecondaryProgress() != shown) {
                    shown = progress.getSecondaryProgress();
                    System.out.println("loading view: " + shown + " of " + progress.getMax() + " bytes received");
                }
            }
            System.out.println("controls shown");

            System.out.println("calling buzz(\"red\") on the host");
            session.getRpcSender().sendInvoke("buzz", "red");
            // The host records the call's name with its argument in brackets, so buzz("red") shows
            // up as "buzz[red]".
            Start.waitUntil(() -> hostGot(game, "buzz[red]"));
            // The host calls showScore(12) in the other direction, which sets score to "score 12".
            game.invoke(GameHost.SDK_MESSAGE, "showScore", 12);
            Start.waitUntil(() -> score != null);

            // Drawing waits until the host has reported parsing the update, so the saved picture
            // shows the updated controls.
            Start.waitUntil(() -> hostGot(game, "onUpdateParsed"));
            Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/secondscreen-controls.png")) {
                // PNG is lossless, so the quality value 100 is ignored.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/secondscreen-controls.png; pressing the button");
            ControlView controls = (ControlView) view.getChildAt(0);
            long now = SystemClock.uptimeMillis();
            // The press is a down event and an up event at the same point, 100 ms apart, with the
            // same down time. The host reports it as "jump[up]".
            controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 96, 230, 0));
            controls.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 96, 230, 0));
            Start.waitUntil(() -> hostGot(game, "jump[up]"));
        } finally {
            session.close();
            game.stop();
            registry.stop();
        }
    }

    /** Whether a message that the host has received so far holds the text. */
    private static boolean hostGot(GameHost game, String text) {
        // Empties the queue into received before searching, so the search always covers every
        // message received so far.
        for (Packet packet; (packet = game.received.poll()) != null; ) received.append(packet.getMessage()).append('\n');
        return received.toString().contains(text);
    }
}

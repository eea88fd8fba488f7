package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dradavex.secondscreen.client.SecondScreenSession;
import com.dradavex.secondscreen.client.SecondScreenView;
import com.dradavex.secondscreen.client.controls.basic.ControlView;
import com.dradavex.secondscreen.client.io.Packet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.secondscreen.GameHost;
import standin.secondscreen.RegistryServer;

/**
 * The second-screen controls' start: a SecondScreenView in an activity shows the stand-in host's controls. It prints
 * the loading progress, waits for the host's update, saves what the view shows as target/secondscreen-controls.png
 * (a picture under -Drobolectric.graphicsMode=NATIVE) and presses the button; the host prints what it receives.
 */
public class SecondScreenControlsExample {

    private static final StringBuilder received = new StringBuilder();

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The registry is reached only on Wi-Fi; Robolectric's active network is mobile.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RegistryServer registry = new RegistryServer(0);
        GameHost game = new GameHost("Arcade");
        game.register("127.0.0.1", registry.port(), "arcade");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecondScreenView view = (SecondScreenView) LayoutInflater.from(activity).inflate(
                com.belvator.parentalcontrol.R.layout.secondscreen_controls, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 320));
        SecondScreenSession session = new SecondScreenSession(context, "127.0.0.1", registry.port(), "arcade");
        session.setView(view);
        try {
            session.start();
            waitFor(() -> !session.getHosts().isEmpty());
            session.connectTo(session.getHosts().get(0));
            // One task of the main looper at a time, so that each chunk's progress shows.
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            int shown = 0;
            for (long end = System.currentTimeMillis() + 10000; !(view.getChildAt(0) instanceof ControlView); ) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
                if (main.isIdle()) Thread.sleep(5);
                else main.runOneTask();
                ProgressBar progress = view.findViewById(android.R.id.progress);
                if (progress != null && progress.getSecondaryProgress() != shown) {
                    shown = progress.getSecondaryProgress();
                    System.out.println("loading view: " + shown + " of " + progress.getMax() + " bytes received");
                }
            }
            System.out.println("controls shown");
            waitFor(() -> hostGot(game, "onUpdateParsed"));

            Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/secondscreen-controls.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/secondscreen-controls.png; pressing the button");
            ControlView controls = (ControlView) view.getChildAt(0);
            long now = SystemClock.uptimeMillis();
            controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 96, 230, 0));
            controls.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 96, 230, 0));
            waitFor(() -> hostGot(game, "jump[up]"));
        } finally {
            session.close();
            game.stop();
            registry.stop();
        }
    }

    /** Whether a message that the host has received so far holds the text. */
    private static boolean hostGot(GameHost game, String text) {
        for (Packet packet; (packet = game.received.poll()) != null; ) received.append(packet.getMessage()).append('\n');
        return received.toString().contains(text);
    }

    /** Runs the main looper, where the session calls the view, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}

package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * Runs a start class inside Robolectric, which is this app's host here:
 * {@code mvn -B -q test -Dtest=Start -Dstart=CLASS}. The class's main(String[]) starts it; a start that opens a
 * screen does so with {@link #show}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Class.forName(System.getProperty("start")).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    /** Starts the activity with the intent, as the system would, and prints what its screen shows. */
    public static <T extends Activity> T show(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        ShadowLooper.idleMainLooper();
        print(started.getWindow().getDecorView(), "");
        return started;
    }

    /** Prints each shown view that carries text, indented by depth. */
    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : "  (hint: " + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    /** Runs the main looper, where callbacks are delivered, until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Makes Wi-Fi the active network (Robolectric's is mobile; the second-screen registry is reached only on Wi-Fi). */
    public static void useWifi(Context context) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}

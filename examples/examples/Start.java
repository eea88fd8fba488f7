package examples;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
}

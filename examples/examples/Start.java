package examples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a start class inside Robolectric, which is this app's host here:
 * {@code mvn -B -q test -Dtest=Start -Dstart=CLASS}. The class's main(String[]) starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Class.forName(System.getProperty("start")).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }
}

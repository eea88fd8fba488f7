/*
 * Runs a SecondScreenSession whose SecondScreenView shows the controls that a GameHost sends
 * through a local registry. setUp gives the view the scheme's 480 × 320 size and adds an
 * accelerometer, and connect() joins the first listed host. Outgoing traffic is checked by
 * draining the host's received packets into a list of message strings. Inputs are driven through
 * synthetic touches, sensor events and calls on the WebView's callbacks.
 */
package com.dradavex.secondscreen.client;

import static examples.Start.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dradavex.secondscreen.client.controls.basic.ControlView;
import com.dradavex.secondscreen.client.controls.web.WebControls;
import com.dradavex.secondscreen.client.io.Packet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import examples.Start;
import standin.secondscreen.GameHost;
import standin.secondscreen.RegistryServer;

/** The host stand-in's controls in a SecondScreenView of 480 x 320 pixels, the scheme's own size. */
@RunWith(RobolectricTestRunner.class)
public class SecondScreenViewTest {

    /**
     * Keeps every message the host has received, so a later awaitHost can still match a message
     * that was drained earlier.
     */
    private final List<String> received = new ArrayList<>();
    private RegistryServer registry;
    private GameHost host;
    private SecondScreenSession session;
    private SecondScreenView view;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Start.useWifi(context);
        sensors = context.getSystemService(SensorManager.class);
        // The shadow sensor manager starts with no sensors; adding one gives the accelerometer
        // test a sensor to send events from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        registry = new RegistryServer(0);
        host = new GameHost("Arena");
        host.register("127.0.0.1", registry.port(), "quiz");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = (SecondScreenView) LayoutInflater.from(activity).inflate(
                com.belvator.parentalcontrol.R.layout.secondscreen_controls, null);
        // The size requested from the host matches this layout, as "requestControlScheme[480,
        // 320]" shows.
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 320));
        session = new SecondScreenSession(context, "127.0.0.1", registry.port(), "quiz");
        session.setView(view);
        session.start();
    }

    @After
    public void tearDown() {
        session.close();
        host.stop();
        registry.stop();
    }

    /** Connects to the host and returns the loading view's progress bar. */
    private ProgressBar connect() throws Exception {
        waitUntil(() -> !session.getHosts().isEmpty());
        session.connectTo(session.getHosts().get(0));
        // The progress bar is the loading view's; it appears once the connection has begun loading
        // controls.
        waitUntil(() -> view.findViewById(android.R.id.progress) != null);
        return view.findViewById(android.R.id.progress);
    }

    /** Runs the main looper until the host has received a message that starts with the text. */
    private void awaitHost(String text) throws Exception {
        waitUntil(() -> {
            // Drains all packets queued so far on each poll before matching against the
            // accumulated list.
            for (Packet p; (p = host.received.poll()) != null; ) received.add(String.valueOf(p.getMessage()));
            return received.stream().anyMatch(s -> s.startsWith(text));
        });
    }

    private static void touch(ControlView controls, int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state, sent straight to the controls view.
        controls.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void controlsLoadThenPressAndUpdate() throws Exception {
        final ProgressBar progress = connect();
        awaitHost("Invoke requestControlScheme[480, 320]");
        waitUntil(() -> view.getChildAt(0) instanceof ControlView);
        // Once the scheme has loaded, the maximum, secondary progress and progress all equal the
        // scheme file's byte size.
        final int size = (int) Files.size(GameHost.SCHEME);
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getSecondaryProgress());
        assertEquals(size, progress.getProgress());
        awaitHost("Invoke onControlSchemeParsed");

        // The update turns the button at (96, 230) from fire into jump.
        awaitHost("Invoke onUpdateParsed");
        final ControlView controls = (ControlView) view.getChildAt(0);
        // Press and release at the same point. The host must see the updated function name for
        // both.
        touch(controls, MotionEvent.ACTION_DOWN, 96, 230);
        touch(controls, MotionEvent.ACTION_UP, 96, 230);
        awaitHost("Invoke jump[down]");
        awaitHost("Invoke jump[up]");
    }

    @Test
    public void aSchemeThatFailsToParseIsReportedToTheHost() throws Exception {
        connect();
        awaitHost("Invoke onControlSchemeParsed");
        // A root other than controls fails to parse, and the view reports that to the host.
        host.sendBytes("testXML", "<no-controls/>".getBytes(), 64);
        awaitHost("Invoke onFailedToLoadControls");
    }

    @Test
    public void accelerometerTouchSliderAndDpadReachTheHost() throws Exception {
        connect();
        waitUntil(() -> view.getChildAt(0) instanceof ControlView);
        final ControlView controls = (ControlView) view.getChildAt(0);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 9.5f, 1f}).build());
        awaitHost("Acceleration 0.0, 9.5, 1.0");

        // The slider spans x 24..288 at y 96..144; dragged past its end it reads 1.
        touch(controls, MotionEvent.ACTION_DOWN, 90, 120);
        // The first touch down is reported with its pointer index, count, id and position.
        awaitHost("TouchSet action 0 of 0: 0 at 90.0,120.0");
        touch(controls, MotionEvent.ACTION_MOVE, 300, 120);
        touch(controls, MotionEvent.ACTION_UP, 300, 120);
        // The drag ends at x 300, past the slider's end at 288, so the value clamps to 1.0.
        awaitHost("SliderState 1.0 touch 0");

        // The dpad's right cell.
        touch(controls, MotionEvent.ACTION_DOWN, 440, 192);
        awaitHost("DpadState 1, 0");
        touch(controls, MotionEvent.ACTION_UP, 440, 192);
        // Releasing the dpad reports the centre again, 0, 0.
        awaitHost("DpadState 0, 0");
    }

    @Test
    public void webControlsCarryMessagesBothWays() throws Exception {
        final List<Integer> scores = new ArrayList<>();
        // This app target is meant for SDK messages while no view takes them; the end of the test
        // checks that.
        session.setRpcTarget(new RpcTarget() {
            @RpcMethod
            public void showScore(int points) {
                scores.add(points);
            }
        });
        host.setControlsUrl("http://127.0.0.1/controls.html");
        final ProgressBar progress = connect();
        // The web controls are private to the view and are created only after connecting, so the
        // test waits until the field is set.
        final Field field = SecondScreenView.class.getDeclaredField("mWebControls");
        field.setAccessible(true);
        waitUntil(() -> {
            try {
                return field.get(view) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        final WebView web = (WebView) ((WebControls) field.get(view)).getView();
        // With a controls URL set on the host, the view loads that page instead of building native
        // controls.
        assertEquals("http://127.0.0.1/controls.html", shadowOf(web).getLastLoadedUrl());

        // Robolectric loads no page: the WebView's callbacks and the page's calls are made here.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        // The page's load percentage is copied straight into the loading progress bar.
        assertEquals(60, progress.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/controls.html");
        // A finished page makes the WebView the view's first child, in place of the loading view.
        assertEquals(web, view.getChildAt(0));
        // The page's bridge object is registered under "SecondScreen"; its ready() tells the host
        // the controls are parsed.
        final Object page = shadowOf(web).getJavascriptInterface("SecondScreen");
        final Method ready = page.getClass().getMethod("ready");
        ready.setAccessible(true);
        ready.invoke(page);
        awaitHost("Invoke onControlSchemeParsed");

        final Method send = page.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(page, "hello");
        awaitHost("Invoke onMessageFromJs[hello]");
        host.invoke(GameHost.SDK_MESSAGE, "messageToJs", "hi");
        // A host message for the page becomes a call to onMessageToJs with the text passed as a
        // quoted JavaScript string.
        waitUntil(() -> "onMessageToJs(\"hi\")".equals(shadowOf(web).getLastEvaluatedJavascript()));

        // Without the view the app's own target takes the host's SDK messages again.
        session.setView(null);
        // 7.0 sent by the host reaches the int parameter as 7.
        host.invoke(GameHost.SDK_MESSAGE, "showScore", 7.0);
        waitUntil(() -> scores.contains(7));
    }
}

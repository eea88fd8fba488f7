/*
 * Builds ControlViews from parsed 100 × 100 schemes and feeds them touches, recording button and
 * slider callbacks in one list. The tests check how an update treats a button held by its id, and
 * that a held slider keeps its touch.
 */
package com.dradavex.secondscreen.client.controls.basic;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.dradavex.secondscreen.client.controls.parser.ControlSchemeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlViewBuilderTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Records presses and releases by the button's function name, so a renamed button shows up
     * under its new name.
     */
    private final ControlViewBuilder builder = new ControlViewBuilder(RuntimeEnvironment.getApplication(), new ControlInputHandler() {
        @Override
        public void handleButtonDown(String name) {
            calls.add(name + " down");
        }

        @Override
        public void handleButtonUp(String name) {
            calls.add(name + " up");
        }
    });

    /**
     * Wraps the elements in a 100 × 100 controls root; once the view is laid out at that size,
     * bounds fractions become pixels, e.g. 0.5 becomes 50.
     */
    private static byte[] scheme(String elements) {
        return ("<controls width=\"100\" height=\"100\">" + elements + "</controls>").getBytes(StandardCharsets.UTF_8);
    }

    /** An update keeps a held button by its id: a new function name takes over, and a button left out is let go. */
    @Test
    public void updatesChangeAndRemoveAHeldButton() {
        // Records the slider's value and whether the value came from the scheme rather than from a
        // touch.
        builder.setSliderHandler((value, fromUpdate, touchId) -> calls.add("slider " + value + " " + fromUpdate));
        final ControlView view = builder.build(new ControlSchemeParser().parseFromData(scheme(
                "<button id=\"3\" bounds=\"0 0 0.5 0.5\" function=\"fire\"/><slider id=\"4\" bounds=\"0 0.6 1 0.8\" value=\"0.5\"/>")));
        view.layout(0, 0, 100, 100);
        final long now = SystemClock.uptimeMillis();
        // (20, 20) lies inside the button's 0..50 square, so this presses "fire".
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));

        builder.update(new ControlSchemeParser().parseFromData(scheme(
                "<button id=\"3\" bounds=\"0 0 0.5 0.5\" function=\"jump\"/><slider id=\"4\" bounds=\"0 0.6 1 0.8\"/>")));
        builder.update(new ControlSchemeParser().parseFromData(scheme("<slider id=\"4\" bounds=\"0 0.6 1 0.8\"/>")));
        // Trace: building reports the slider's initial 0.5 as coming from the scheme, then the
        // touch presses fire. The first update keeps id 3 but renames it, so fire is released and
        // jump pressed. The second update leaves the button out, so jump is released. Neither
        // update adds a slider entry.
        assertEquals(List.of("slider 0.5 true", "fire down", "fire up", "jump down", "jump up"), calls);
    }

    /** A slider keeps the touch that holds it while the finger moves over another slider. */
    @Test
    public void aHeldSliderKeepsItsTouchOverAnotherSlider() {
        // Values are recorded as rounded percentages, so 0.2 becomes 20.
        builder.setSliderHandler((value, fromUpdate, touchId) -> calls.add("slider " + Math.round(value * 100)));
        final ControlView view = builder.build(new ControlSchemeParser().parseFromData(scheme(
                "<slider id=\"7\" bounds=\"0 0.1 1 0.3\"/><slider id=\"11\" bounds=\"0.5 0.5 1 0.7\"/>")));
        view.layout(0, 0, 100, 100);
        final long now = SystemClock.uptimeMillis();
        // The touch starts at x 20 on slider 7 (y 10..30), giving 20. The move to (80, 60) falls
        // inside slider 11 (x 50..100, y 50..70), but slider 7 keeps the touch and reads 80.
        // Slider 11 never reports.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 60, 0));
        assertEquals(List.of("slider 20", "slider 80"), calls);
    }
}

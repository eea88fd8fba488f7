package com.dradavex.secondscreen.client.controls.parser;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A host's control scheme. The host sends it as UTF-8 XML in the byte set "testXML", and later changes in the set
 * "updateXML":
 * <pre>
 * &lt;controls width="480" height="320" accelerometer="true" touch="false"&gt;
 *   &lt;image id="1" bounds="0 0 1 1" src="(base64 PNG)" sample="nearest"/&gt;
 *   &lt;button id="2" bounds="0.05 0.6 0.3 0.95" function="fire" up="(base64 PNG)" down="(base64 PNG)"/&gt;
 *   &lt;text id="3" bounds="0.05 0.05 0.6 0.15" color="#202020"&gt;Score 0&lt;/text&gt;
 *   &lt;slider id="4" bounds="0.4 0.7 0.9 0.8" value="0.5"/&gt;
 *   &lt;dpad id="5" bounds="0.7 0.2 0.95 0.55"/&gt;
 * &lt;/controls&gt;
 * </pre>
 * width and height are the target size in pixels; accelerometer and touch (default false) switch those inputs on.
 * bounds are "left top right bottom" in the unit square of the target. Each element may carry hidden="true"; sample
 * is nearest or linear (the default). An update lists every element shown after it: one whose id and kind are
 * already shown is changed in place (an image it leaves out stays as it was), the others are new, and the elements
 * it leaves out go.
 */
public class ControlScheme {

    private final int mWidth;
    private final int mHeight;
    private final boolean mAccelerometerEnabled;
    private final boolean mTouchEnabled;
    private final List<Element> mElements = new ArrayList<Element>();

    ControlScheme(int width, int height, boolean accelerometerEnabled, boolean touchEnabled) {
        mWidth = width;
        mHeight = height;
        mAccelerometerEnabled = accelerometerEnabled;
        mTouchEnabled = touchEnabled;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isAccelerometerEnabled() {
        return mAccelerometerEnabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public List<Element> getElements() {
        return mElements;
    }

    /** One element of the scheme; kind is its tag name, and the fields that its kind does not use stay unset. */
    public static class Element {
        public String kind;
        public int id;
        public RectF bounds;
        public boolean hidden;
        public SampleMode sampleMode;
        /** An image's picture, or a button's up image; null keeps the shown one. */
        public Bitmap image;
        public Bitmap downImage;
        public String function;
        public String text;
        public int color;
        /** A slider's value in 0..1; NaN keeps the shown one. */
        public float value;
    }
}

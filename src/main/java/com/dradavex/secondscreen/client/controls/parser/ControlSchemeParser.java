/*
 * Turns control-scheme XML into a ControlScheme with a pull parser. The root tag creates the
 * scheme, and every other start tag becomes an Element. Each such tag's common attributes are read
 * whatever its kind, with images decoded from base64 PNG and a text tag's content read as well.
 * Failures leave as IllegalArgumentException, with other exceptions wrapped, and the optional hook
 * runs after each element.
 */
package com.dradavex.secondscreen.client.controls.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Reads a control scheme in the XML form that {@link ControlScheme} describes. */
public class ControlSchemeParser {

    /** @throws IllegalArgumentException for data that is no control scheme */
    public ControlScheme parseFromData(byte[] data) {
        // Zero limits decode every image at full size, and no hook runs.
        return parse(new ByteArrayInputStream(data), 0, 0, null);
    }

    /**
     * Images are decoded at the smallest power-of-two reduction that still covers maxWidth x maxHeight (0: full size);
     * afterElement runs after each element.
     */
    ControlScheme parse(InputStream in, int maxWidth, int maxHeight, Runnable afterElement) {
        try {
            final XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            ControlScheme scheme = null;
            for (int event = p.next(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (p.getName().equals("controls")) {
                    scheme = new ControlScheme(Integer.parseInt(p.getAttributeValue(null, "width")),
                            Integer.parseInt(p.getAttributeValue(null, "height")),
                            "true".equals(p.getAttributeValue(null, "accelerometer")),
                            "true".equals(p.getAttributeValue(null, "touch")));
                    continue;
                }
                // Any tag other than controls is read as an element; one that comes before
                // controls finds scheme null, and the resulting NullPointerException is wrapped
                // below.
                final ControlScheme.Element e = new ControlScheme.Element();
                e.kind = p.getName();
                e.id = Integer.parseInt(p.getAttributeValue(null, "id"));
                // Trimming and then splitting on whitespace runs gives left, top, right and
                // bottom; fewer than four parts throw ArrayIndexOutOfBoundsException, which is
                // wrapped below.
                final String[] b = p.getAttributeValue(null, "bounds").trim().split("\\s+");
                e.bounds = new RectF(Float.parseFloat(b[0]), Float.parseFloat(b[1]), Float.parseFloat(b[2]), Float.parseFloat(b[3]));
                e.hidden = "true".equals(p.getAttributeValue(null, "hidden"));
                e.sampleMode = "nearest".equals(p.getAttributeValue(null, "sample")) ? SampleMode.NEAREST : SampleMode.LINEAR;
                // A button's up image comes from "up" and every other kind's image from "src"; an
                // absent attribute gives null, which means keep the shown image.
                e.image = decodeImage(p.getAttributeValue(null, e.kind.equals("button") ? "up" : "src"), maxWidth, maxHeight);
                e.downImage = decodeImage(p.getAttributeValue(null, "down"), maxWidth, maxHeight);
                e.function = p.getAttributeValue(null, "function");
                final String color = p.getAttributeValue(null, "color");
                e.color = color == null ? Color.BLACK : Color.parseColor(color);
                final String value = p.getAttributeValue(null, "value");
                // An absent value gives NaN rather than 0, so a slider keeps its shown value.
                e.value = value == null ? Float.NaN : Float.parseFloat(value);
                if (e.kind.equals("text")) {
                    // nextText reads the tag's text and leaves the parser on its end tag.
                    e.text = p.nextText();
                }
                scheme.getElements().add(e);
                if (afterElement != null) {
                    afterElement.run();
                }
            }
            if (scheme == null) {
                throw new IllegalArgumentException("No <controls> element");
            }
            return scheme;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad control scheme", e);
        }
    }

    private static Bitmap decodeImage(String base64, int maxWidth, int maxHeight) {
        if (base64 == null) {
            return null;
        }
        final byte[] png = Base64.decode(base64, Base64.DEFAULT);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png, 0, png.length, options);
        options.inSampleSize = 1;
        // Doubles the reduction while the next halving still covers both limits. For example, a
        // 2000x1200 image with limits 480x320 goes to 2 (1000x600) and stops there, because 4
        // would give a height of 300, under 320.
        while (maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(png, 0, png.length, options);
    }
}

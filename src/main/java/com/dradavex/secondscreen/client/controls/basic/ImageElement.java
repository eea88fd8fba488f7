/*
 * Draws an optional bitmap stretched over its bounds, with filtering chosen by the sample mode.
 * cleanUp drops the bitmap, so nothing is drawn until a new one is set.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dradavex.secondscreen.client.controls.parser.SampleMode;

/** A picture stretched over its bounds. */
class ImageElement implements ControlElement {

    private final int id;
    private final RectF bounds = new RectF();
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private boolean isHidden;

    ImageElement(int id) {
        this.id = id;
    }

    @Override
    public void cleanUp() {
        bitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if(bitmap != null) {
            // A null source rect takes the whole bitmap, scaled to fill bounds without keeping its
            // aspect ratio.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setBounds(RectF newBounds) {
        bounds.set(newBounds);
    }

    void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    void setSampleMode(SampleMode sampleMode) {
        // Only LINEAR turns bitmap filtering on; any other mode, or null, draws without filtering.
        paint.setFilterBitmap(sampleMode == SampleMode.LINEAR);
    }
}

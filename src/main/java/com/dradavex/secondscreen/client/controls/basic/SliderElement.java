package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dradavex.secondscreen.client.channel.SliderHandler;

/**
 * A horizontal slider with a value in 0..1. It takes one touch that is over it, or the touch that moves it, and
 * keeps that touch's id until the touch ends.
 */
class SliderElement implements ControlElement {

    private final int id;
    private final RectF bounds = new RectF();
    private final RectF knob = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderHandler handler;
    private float value;
    private int lastTouchId = -1;
    private boolean touched;
    private boolean changed;
    private boolean wasHeld;
    private boolean isHidden;

    SliderElement(int id) {
        this.id = id;
    }

    @Override
    public void cleanUp() {
    }

    /** @return whether the slider needs to be drawn again; the handler hears of a changed value */
    boolean complete() {
        if(!touched) {
            lastTouchId = -1;
        }
        if(changed) {
            handler.onSliderChanged(value, false, lastTouchId);
        }
        return changed || wasHeld != (lastTouchId >= 0);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(0xff9e9e9e);
        canvas.drawRect(bounds.left, bounds.centerY() - bounds.height() * 0.1f, bounds.right, bounds.centerY() + bounds.height() * 0.1f, paint);
        final float x = bounds.left + value * bounds.width();
        final float half = bounds.height() * 0.15f;
        knob.set(x - half, bounds.top, x + half, bounds.bottom);
        paint.setColor(lastTouchId >= 0 ? 0xffe65100 : 0xff1565c0);
        canvas.drawRect(knob, paint);
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    RectF getDirtyRect() {
        return bounds;
    }

    @Override
    public int getId() {
        return id;
    }

    int getLastTouchId() {
        return lastTouchId;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    /** @return whether the slider took this touch */
    boolean markTouch(int touchId, PointF point) {
        if(touched || (touchId != lastTouchId && !bounds.contains(point.x, point.y))) {
            return false;
        }
        touched = true;
        lastTouchId = touchId;
        final float newValue = Math.max(0f, Math.min(1f, (point.x - bounds.left) / bounds.width()));
        changed = newValue != value;
        value = newValue;
        return true;
    }

    void prepare() {
        wasHeld = lastTouchId >= 0;
        touched = false;
        changed = false;
    }

    void setBounds(RectF newBounds) {
        bounds.set(newBounds);
    }

    void setHandler(SliderHandler handler) {
        this.handler = handler;
    }

    void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /** A value from the host's scheme. */
    void setValue(float newValue) {
        value = newValue;
        handler.onSliderChanged(value, true, lastTouchId);
    }
}

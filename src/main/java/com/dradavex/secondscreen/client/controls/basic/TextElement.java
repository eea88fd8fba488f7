package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A line of text as tall as its bounds, kept in proportion on the target's stretched unit square. */
class TextElement implements ControlElement {

    private final int id;
    private final RectF bounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean isHidden;

    /** @param aspectRatio the target's width over its height */
    TextElement(int id, float aspectRatio) {
        this.id = id;
        paint.setTextScaleX(1f / aspectRatio);
        paint.setTextSize(80f);
    }

    @Override
    public void cleanUp() {
    }

    /** Draws at a size of 80 in a hundredth of the height, as glyphs are placed badly at the unit square's sizes. */
    @Override
    public void draw(Canvas canvas) {
        final float hundredth = bounds.height() / 100f;
        canvas.save();
        canvas.translate(bounds.left, bounds.bottom);
        canvas.scale(hundredth, hundredth);
        canvas.drawText(text, 0, -paint.descent(), paint);
        canvas.restore();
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

    void setBounds(RectF newBounds) {
        bounds.set(newBounds);
    }

    void setColor(int color) {
        paint.setColor(color);
    }

    void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    void setText(String text) {
        this.text = text;
    }
}

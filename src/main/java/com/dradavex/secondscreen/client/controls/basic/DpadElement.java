/*
 * Turns a touch point into a direction with x and y each -1, 0 or 1 and tells the handler whenever
 * that direction changes. draw paints the five cells of the cross grey and the pressed cell
 * orange. cleanUp marks a null touch, which returns the direction to 0, 0.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A dpad: its bounds are a 3 x 3 grid, and a touch points in the direction of its cell from the middle one (the
 * middle one points nowhere).
 */
class DpadElement implements ControlElement, TouchHandler {

    private final int id;
    private final RectF bounds = new RectF();
    private final Paint paint = new Paint();
    private DpadHandler handler;
    private int x;
    private int y;
    private boolean isHidden;

    DpadElement(int id) {
        this.id = id;
    }

    private void drawCell(Canvas canvas, int cellX, int cellY, int color) {
        final float w = bounds.width() / 3f;
        final float h = bounds.height() / 3f;
        // The cell offsets -1..1 become columns and rows 0..2. For example, with bounds from 0 to
        // 90 wide, w is 30 and cellX -1 starts at 0.
        final float left = bounds.left + (cellX + 1) * w;
        final float top = bounds.top + (cellY + 1) * h;
        paint.setColor(color);
        canvas.drawRect(left, top, left + w, top + h, paint);
    }

    @Override
    public void cleanUp() {
        markTouch(null);
    }

    @Override
    public boolean contains(PointF point) {
        return bounds.contains(point.x, point.y);
    }

    @Override
    public void draw(Canvas canvas) {
        for(int i = -1; i <= 1; i++) {
            drawCell(canvas, i, 0, 0xff616161);
            drawCell(canvas, 0, i, 0xff616161);
        }
        // The middle cell, 0, 0, means released and is not highlighted.
        if(x != 0 || y != 0) {
            drawCell(canvas, x, y, 0xffe65100);
        }
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public RectF getDirtyRect() {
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

    @Override
    public boolean markTouch(PointF point) {
        int newX = 0;
        int newY = 0;
        if(point != null) {
            // For example, with left 0 and width 90: x 10 gives (int) 0.33 = 0, so -1; x 45 gives
            // 1, so 0; x 90 gives 3, which min clamps to 2, so 1.
            newX = Math.min(2, (int) (3 * (point.x - bounds.left) / bounds.width())) - 1;
            newY = Math.min(2, (int) (3 * (point.y - bounds.top) / bounds.height())) - 1;
        }
        // Returns whether the direction changed; an unchanged direction sends nothing.
        if(newX == x && newY == y) {
            return false;
        }
        x = newX;
        y = newY;
        // The handler must be set before the direction changes; ControlViewBuilder sets it on
        // every update.
        handler.onDpadChanged(x, y);
        return true;
    }

    void setBounds(RectF newBounds) {
        bounds.set(newBounds);
    }

    void setHandler(DpadHandler handler) {
        this.handler = handler;
    }

    void setHidden(boolean hidden) {
        isHidden = hidden;
    }
}

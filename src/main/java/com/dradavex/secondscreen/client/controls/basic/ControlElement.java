/*
 * Drawable control that ControlView keeps in its list, draws unless hidden and cleans up when it
 * is dropped.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Canvas;
import android.graphics.RectF;

interface ControlElement {
    public void cleanUp();
    public void draw(Canvas canvas);
    public RectF getBounds();
    public int getId();
    public boolean isHidden();
}

package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.PointF;
import android.graphics.RectF;

/** An element that follows one touch: ControlView hands it the touch over it (in the unit square), or null. */
interface TouchHandler {
    public boolean contains(PointF point);
    public RectF getDirtyRect();
    public boolean isHidden();
    /** @return whether the element changed and needs to be drawn again */
    public boolean markTouch(PointF point);
}

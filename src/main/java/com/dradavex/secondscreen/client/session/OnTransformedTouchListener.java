package com.dradavex.secondscreen.client.session;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

/** Hears each touch on a ControlView, with the matrix that maps its points into the target of the given size. */
public interface OnTransformedTouchListener {
    public void onTransformedTouch(MotionEvent event, Matrix toTarget, Point targetSize);
}

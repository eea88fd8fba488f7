package com.dradavex.secondscreen.client.controls.basic;

/** Hears a dpad's direction when it changes: x and y are -1, 0 or 1 (y = 1 is down, 0, 0 is released). */
public interface DpadHandler {
    public void onDpadChanged(int x, int y);
}

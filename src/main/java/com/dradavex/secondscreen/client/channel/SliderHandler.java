/*
 * Callback for a slider value change, with a fromUpdate flag and the id of the touch involved.
 */
package com.dradavex.secondscreen.client.channel;

public interface SliderHandler {
    public void onSliderChanged(float value, boolean fromUpdate, int touchId);
}

package com.dradavex.secondscreen.client.session;

/** Hears, on the main thread, that the host's controls are a web page at this URL. */
public interface ControlsUrlListener {
    public void onControlsUrl(String url);
}

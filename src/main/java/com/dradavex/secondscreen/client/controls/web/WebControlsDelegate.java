package com.dradavex.secondscreen.client.controls.web;

/** Hears, on the main thread, how a WebControls page loads. */
public interface WebControlsDelegate {
    public void onWebControlsLoadFailed();
    /** The page has loaded. */
    public void onWebControlsLoaded();
    /** The page has called SecondScreen.ready(). */
    public void onWebControlsReady();
    /** @param progress percent loaded */
    public void onWebControlsProgress(int progress);
}

package com.dradavex.secondscreen.client.controls.parser;

/** Hears from a ControlSchemeParseTask, on the main thread. */
public interface ParseDelegate {
    /** @param value bytes of the scheme read so far */
    public void setParseProgress(int value);
    public void handleControlScheme(ControlScheme scheme);
    /** The data was no control scheme. */
    public void handleParseFailed();
}

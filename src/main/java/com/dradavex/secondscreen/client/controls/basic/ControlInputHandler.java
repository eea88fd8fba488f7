package com.dradavex.secondscreen.client.controls.basic;

/** Hears a button's function name when it goes down and up. */
public interface ControlInputHandler {
    public void handleButtonDown(String name);
    public void handleButtonUp(String name);
}

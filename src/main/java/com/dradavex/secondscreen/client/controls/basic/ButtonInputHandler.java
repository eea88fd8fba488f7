/*
 * Turns button presses and releases into remote calls named after the button's function, with the
 * argument "down" or "up". A null function name sends nothing.
 */
package com.dradavex.secondscreen.client.controls.basic;

import com.dradavex.secondscreen.client.channel.RpcSender;

public class ButtonInputHandler implements ControlInputHandler {

    private final RpcSender mSender;

    public ButtonInputHandler(RpcSender sender) {
        mSender = sender;
    }

    @Override
    public void handleButtonDown(String name) {
        if(name != null) {
            mSender.sendInvoke(name, "down");
        }
    }

    @Override
    public void handleButtonUp(String name) {
        if(name != null) {
            mSender.sendInvoke(name, "up");
        }
    }
}

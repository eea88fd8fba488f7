package com.dradavex.secondscreen.client.session;

import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.SecondScreenView;
import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.channel.SliderHandler;
import com.dradavex.secondscreen.client.controls.basic.DpadHandler;

/**
 * What a SecondScreenView needs from the session that it is bound to. The session calls the delegate and listeners
 * set here on the main thread.
 */
public interface InternalSession {
    public void setControlsView(SecondScreenView view);
    /** Hears the byte sets ("testXML", "updateXML") that the host sends. */
    public void setByteChannelDelegate(ByteChannel.Delegate delegate);
    public void setControlsUrlListener(ControlsUrlListener listener);
    /** The target of the host's invokes on the SDK message channel. */
    public void setMessageToJsListener(RpcTarget listener);
    /** Asks the host for its control scheme for a view of this size in pixels. */
    public void requestControlScheme(int width, int height);
    public RpcSender getRpcSender();
    public void enableAccelerometer(boolean enable);
    public void enableTouch(boolean enable);
    public DpadHandler getDpadHandler();
    public SliderHandler getSliderHandler();
    public OnTransformedTouchListener getTouchListener();
    /** Tells the host that its controls are shown. */
    public void sendControlSchemeParsed();
    /** Tells the host that its controls could not be shown. */
    public void onFailedToLoadControls();
}

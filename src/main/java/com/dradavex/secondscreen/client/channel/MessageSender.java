/*
 * Sends remote method calls as Invoke messages on one channel, MESSAGE by default, with reliable
 * ordered delivery. sendInvoke sends an empty return method name, while sendInvokeWithReturn names
 * a method for the result.
 */
package com.dradavex.secondscreen.client.channel;

import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.Invoke;

public class MessageSender implements RpcSender {

    private final ChannelSender<Invoke> mSender;

    public MessageSender(PacketSender sender) {
        this(sender, ChannelType.MESSAGE);
    }

    public MessageSender(PacketSender sender, ChannelType channelType) {
        mSender = new ChannelSender<>(sender, channelType);
        // mSender is private and set here only, so every invoke from this sender uses reliable
        // ordered delivery.
        mSender.setReliability(Reliability.RELIABLE_ORDERED);
    }

    private void sendInvokeInternal(String methodName, String returnMethodName, Object[] args) {
        final Invoke invoke = new Invoke(methodName, args);
        invoke.setReturnMethodName(returnMethodName);
        mSender.send(invoke);
    }

    @Override
    public void sendInvoke(String methodName, Object... args) {
        sendInvokeInternal(methodName, "", args);
    }
    
    public void sendInvokeWithReturn(String methodName, String returnMethodName, Object... args) {
        sendInvokeInternal(methodName, returnMethodName, args);
    }

}

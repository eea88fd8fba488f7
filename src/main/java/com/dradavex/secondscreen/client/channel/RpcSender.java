/*
 * Sends a named remote method call with any number of arguments.
 */
package com.dradavex.secondscreen.client.channel;

public interface RpcSender {
    public void sendInvoke(String methodName, Object... args);
}

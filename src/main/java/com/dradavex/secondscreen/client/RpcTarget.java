package com.dradavex.secondscreen.client;

/**
 * Marks an object whose {@link RpcMethod} methods an incoming Invoke may call by name.
 */
public interface RpcTarget {
}

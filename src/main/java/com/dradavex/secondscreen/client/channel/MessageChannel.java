/*
 * Receives Invoke messages and runs each one against a fixed RpcTarget. It uses a method cache
 * that the constructor builds once from the target's runtime class.
 */
package com.dradavex.secondscreen.client.channel;

import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.io.RpcMethodCache;
import com.dradavex.secondscreen.client.model.Invoke;

public class MessageChannel extends AbstractChannel<Invoke>{

    private final RpcTarget mTarget;
    private final RpcMethodCache mMethodCache;

    public MessageChannel(RpcTarget target) {
        super(Invoke.class);
        mTarget = target;
        mMethodCache = new RpcMethodCache(target.getClass());
    }

    @Override
    protected void handleMessage(Invoke input) {
        input.invoke(mTarget, mMethodCache);
    }

}

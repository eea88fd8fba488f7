/*
 * Runs incoming Invoke messages through invokeCoerce against a target that may be set later.
 * Invokes that arrive while there is no target are queued, then replayed in arrival order once a
 * non-null target is set.
 */
package com.dradavex.secondscreen.client.channel;

import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.io.RpcMethodCache;
import com.dradavex.secondscreen.client.model.Invoke;

import java.util.ArrayList;
import java.util.List;

public class SdkMessageChannel extends AbstractChannel<Invoke> {

    private RpcTarget mTarget;
    private RpcMethodCache mMethodCache;
    private final List<Invoke> mPendingInvokes = new ArrayList<>();

    public SdkMessageChannel() {
        super(Invoke.class);
    }

    @Override
    protected void handleMessage(Invoke input) {
        if(mTarget != null) {
            input.invokeCoerce(mTarget, mMethodCache);
        } else {
            mPendingInvokes.add(input);
        }
    }

    public void setTarget(RpcTarget target) {
        mTarget = target;

        // Setting null leaves the old method cache in place. Later invokes queue again until a new
        // target is set.
        if(mTarget != null) {
            mMethodCache = new RpcMethodCache(mTarget.getClass());
            for(Invoke invoke : mPendingInvokes) {
                invoke.invokeCoerce(mTarget, mMethodCache);
            }
            mPendingInvokes.clear();
        }
    }

}

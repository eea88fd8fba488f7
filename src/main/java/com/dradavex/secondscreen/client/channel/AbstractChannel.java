/*
 * Base for channels that accept only one message type. processPacket checks the packet's payload
 * against the class given to the constructor. A match is cast and passed to the subclass's
 * handleMessage; any other payload is logged with both class names and dropped.
 */
package com.dradavex.secondscreen.client.channel;

import android.util.Log;

import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;

abstract class AbstractChannel<T extends Externalisable> implements PacketHandler {

    private static final String TAG = "AbstractChannel";
    
    private final Class<T> mClass;

    AbstractChannel(Class<T> messageClass) {
        mClass = messageClass;
    }

    protected abstract void handleMessage(T input);

    @Override
    @SuppressWarnings("unchecked")
    public void processPacket(Packet packet) {
        final Externalisable msg = packet.getMessage();
        if(mClass.isInstance(msg)) {
            handleMessage((T)msg);
        } else {
            Log.w(TAG, String.format("Unexpected payload: was %s, but expected %s", msg.getClass().getSimpleName(), mClass.getSimpleName()));
        }
    }

}

/*
 * Carries a remote call by method name and runs it on a target by reflection, looking the name up
 * in a method cache. invoke passes the arguments unchanged, while invokeCoerce first converts each
 * numeric argument to its parameter's number type. Both end in call, which logs rather than throws
 * when the arguments do not fit or the method itself throws; a name missing from the cache is
 * logged too. The wire form is method name, return name, count, then each argument as a tagged
 * value.
 */
package com.dradavex.secondscreen.client.model;

import android.util.Log;

import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.RpcMethodCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * A remote call: the name of an {@link com.dradavex.secondscreen.client.RpcMethod} method, its
 * arguments and the name of the method that takes the answer ("" for none).
 */
public class Invoke implements Externalisable {

    private static final String TAG = "Invoke";

    private String mMethodName;
    private String mReturnMethodName = "";
    private Object[] mArgs;

    /**
     * mArgs stays null here until readExternal sets it.
     */
    Invoke() {
    }

    public Invoke(String methodName, Object[] args) {
        mMethodName = methodName;
        // A null argument list becomes an empty array, so a call built without arguments writes a
        // count of 0.
        mArgs = args == null ? new Object[0] : args;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public String getReturnMethodName() {
        return mReturnMethodName;
    }

    public void setReturnMethodName(String returnMethodName) {
        mReturnMethodName = returnMethodName;
    }

    public Object[] getArgs() {
        return mArgs;
    }

    /** Calls the target's method of this name with the arguments as they are. */
    public void invoke(RpcTarget target, RpcMethodCache cache) {
        final Method method = cache.get(mMethodName);
        if (method != null) {
            call(target, method, mArgs);
        } else {
            Log.w(TAG, "No method " + mMethodName + " on " + target.getClass().getSimpleName());
        }
    }

    /**
     * Calls the target's method of this name, first converting each number to the number type of
     * its parameter (a sender may send 3 as a double for a float or int parameter).
     */
    public void invokeCoerce(RpcTarget target, RpcMethodCache cache) {
        final Method method = cache.get(mMethodName);
        if (method == null) {
            Log.w(TAG, "No method " + mMethodName + " on " + target.getClass().getSimpleName());
            return;
        }
        final Class<?>[] types = method.getParameterTypes();
        // Converts a copy so that mArgs keeps the values as received; a shallow clone is enough
        // because only array slots are replaced.
        final Object[] args = mArgs.clone();
        // Stops at the shorter of the two arrays; extra arguments pass unconverted, and a count
        // mismatch is then reported by Method.invoke as IllegalArgumentException, which call logs.
        for (int i = 0; i < args.length && i < types.length; i++) {
            if (args[i] instanceof Number) {
                args[i] = coerce((Number) args[i], types[i]);
            }
        }
        call(target, method, args);
    }

    /**
     * Example: a Double 3.7 becomes Integer 3 for an int parameter (intValue truncates) and Float
     * 3.7f for a float parameter; for a non-numeric parameter type such as Object the Number is
     * returned unchanged.
     */
    private static Object coerce(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        return n;
    }

    private void call(RpcTarget target, Method method, Object[] args) {
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot call " + mMethodName + " with " + Arrays.toString(args), e);
        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the called method, not the reflection wrapper.
            Log.w(TAG, mMethodName + " failed", e.getCause());
        }
    }

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeString(mMethodName);
        out.writeString(mReturnMethodName);
        out.writeInt(mArgs.length);
        for (Object arg : mArgs) {
            out.writeObject(arg);
        }
    }

    @Override
    public void readExternal(BinaryReader in) {
        mMethodName = in.readString();
        mReturnMethodName = in.readString();
        final int count = in.readInt();
        // A negative count fails here, before any array is allocated.
        if (count < 0) {
            throw new IllegalStateException("Bad argument count " + count);
        }
        mArgs = new Object[count];
        for (int i = 0; i < count; i++) {
            mArgs[i] = in.readObject();
        }
    }

    @Override
    public String toString() {
        return "Invoke " + mMethodName + Arrays.deepToString(mArgs);
    }
}

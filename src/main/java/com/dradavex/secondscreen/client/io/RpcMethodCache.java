package com.dradavex.secondscreen.client.io;

import com.dradavex.secondscreen.client.RpcMethod;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Indexes the {@link RpcMethod} methods of a class, its superclasses included, by name.
 */
public class RpcMethodCache {

    private final HashMap<String, Method> mMethods = new HashMap<>();

    public RpcMethodCache(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(RpcMethod.class) && !mMethods.containsKey(method.getName())) {
                    // The target may be a private class, such as RegistryConnection's handler.
                    method.setAccessible(true);
                    mMethods.put(method.getName(), method);
                }
            }
        }
    }

    /** The method of that name, or null. */
    public Method get(String name) {
        return mMethods.get(name);
    }
}

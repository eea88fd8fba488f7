package com.dradavex.secondscreen.client.io;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Pairs numeric type ids with classes: an id read gives its class, a class written gives its
 * first id.
 */
public final class TypeRegistry {

    private static final ConcurrentHashMap<Integer, Class<?>> sClasses = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, Integer> sIds = new ConcurrentHashMap<>();

    private TypeRegistry() {
    }

    public static void registerClass(int id, Class<?> type) {
        sClasses.put(id, type);
        sIds.putIfAbsent(type, id);
    }

    /** The id to write for the class, or -1 when it has none. */
    public static int getId(Class<?> type) {
        final Integer id = sIds.get(type);
        return id == null ? -1 : id;
    }

    /** The class read for the id, or null. */
    public static Class<?> getClass(int id) {
        return sClasses.get(id);
    }
}

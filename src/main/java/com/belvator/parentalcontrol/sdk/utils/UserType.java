package com.belvator.parentalcontrol.sdk.utils;

/**
 * getValue() is what ApplicationSettings stores: 0 child, 1 parent; any other value reads back as UNKNOWN.
 */
public enum UserType {
    CHILD(0), PARENT(1), UNKNOWN(-1);

    private final int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

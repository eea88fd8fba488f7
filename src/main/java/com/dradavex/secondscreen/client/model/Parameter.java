package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/** Registered in TypeRegistryBuilder; no flow sets or reads a field of it yet. */
public class Parameter implements Externalisable {

    @Override
    public void writeExternal(BinaryWriter out) {
    }

    @Override
    public void readExternal(BinaryReader in) {
    }
}

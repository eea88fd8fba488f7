package com.dradavex.secondscreen.client.io;

/**
 * A message that writes and reads its own fields (see package-info for each layout). It needs a
 * no-argument constructor, and its class an id in TypeRegistry.
 */
public interface Externalisable {

    void writeExternal(BinaryWriter out);

    void readExternal(BinaryReader in);
}

package com.dradavex.secondscreen.client.model;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Externalisable;

/**
 * One piece of a byte set (such as "testXML"): chunkSize bytes of buffer belong at startByte of a
 * set of totalSize bytes.
 */
public class ByteChunk implements Externalisable {

    public String setId;
    public int totalSize;
    public int startByte;
    public int chunkSize;
    public byte[] buffer;

    @Override
    public void writeExternal(BinaryWriter out) {
        out.writeString(setId);
        out.writeInt(totalSize);
        out.writeInt(startByte);
        out.writeInt(chunkSize);
        out.writeBytes(buffer);
    }

    @Override
    public void readExternal(BinaryReader in) {
        setId = in.readString();
        totalSize = in.readInt();
        startByte = in.readInt();
        chunkSize = in.readInt();
        buffer = in.readBytes();
    }

    @Override
    public String toString() {
        return "ByteChunk " + setId + " " + startByte + "+" + chunkSize + " of " + totalSize;
    }
}

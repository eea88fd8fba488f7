package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * VersionHandshake
 *
 * Handshake packet for establishing version compatibility
 *
 */
public final class VersionHandshake {

    private static final String TAG = "Handshake";

    /**
     * The layout is three ints: a length prefix, the version and the required version. The prefix
     * counts only the 8 bytes that follow it.
     */
    public static final int TOTAL_SIZE = 12;

    /**
     * Packed as major << 24 | minor << 16 | release. For example, 1.9.0 gives 16,777,216 + 589,824
     * = 17,367,040, and 0.9.0 gives 589,824.
     */
    private static final int VERSION = versionToInt(1, 9, 0);
    private static final int MIN_REQUIRED_VERSION = versionToInt(0, 9, 0);

    public static final VersionHandshake LOCAL_HANDSHAKE = new VersionHandshake(VERSION, MIN_REQUIRED_VERSION);

    private final int version;
    private final int requiredVersion;

    private VersionHandshake(final int version, final int requiredVersion) {
        this.version = version;
        this.requiredVersion = requiredVersion;
    }

    /**
     * Determine if a version satisfies a required version, comparing major and minor parts
     *
     * @param candidateIntegerVersion packed integer representation of the candidate version
     * @param requiredIntegerVersion packed integer representation of the required version
     * @return true if the versions are compatible, false if not
     */
    private static boolean areVersionsCompatible(final int candidateIntegerVersion, final int requiredIntegerVersion) {
        // The release part is ignored. So 1.9.5 satisfies a requirement of 1.9.0, and 1.9.0
        // satisfies 1.9.5.
        int candidateMajor = majorForPackedVersion(candidateIntegerVersion);
        int candidateMinor = minorForPackedVersion(candidateIntegerVersion);

        int incomingMajor = majorForPackedVersion(requiredIntegerVersion);
        int incomingMinor = minorForPackedVersion(requiredIntegerVersion);

        // A higher major always wins, whatever the minor. For example, 1.0 satisfies 0.9, and 1.9
        // satisfies 1.2 but not 1.10.
        return (candidateMajor > incomingMajor) || (candidateMajor == incomingMajor && candidateMinor >= incomingMinor);
    }

    public static VersionHandshake fromBuffer(final ByteBuffer buffer) {
        // Values are read in the buffer's own byte order. The length prefix must be at least 8.
        final int size = buffer.getInt();
        if(size < TOTAL_SIZE - 4) {
            Log.w(TAG, "Handshake size is less than required");
            // A 0.0 handshake requires nothing, but it fails our 0.9 requirement. A short prefix
            // therefore ends in remoteWasTooOld.
            return new VersionHandshake(0, 0);
        }

        final int version = buffer.getInt();
        final int required = buffer.getInt();

        return new VersionHandshake(version, required);

    }

    public static VersionHandshake fromJson(final JsonParser jsonParser) {
        // the parser is at a start array token, so advance to the next token, first value
        try {
            jsonParser.nextToken();
            final int version = jsonParser.getIntValue();

            // advance to the next value and force it to be an int
            jsonParser.nextToken();
            final int required = jsonParser.getIntValue();

            // advance to the end array token
            jsonParser.nextToken();

            return new VersionHandshake(version, required);
        } catch (final Exception e) {
            Log.w(TAG, "Error parsing version json", e);
            return new VersionHandshake(0, 0);
        }

    }

    private static int majorForPackedVersion(final int version) {
        // Shift binds tighter than &, so this is (version >> 24) & 0xFF. The mask removes sign
        // extension for majors of 128 and up.
        return version >> 24 & 0xFF;
    }

    private static int minorForPackedVersion(final int version) {
        return version >> 16 & 0xFF;
    }

    private static int versionToInt(final int major, final int minor, final int release) {
        // Release is not masked, so it must fit in 16 bits. Larger values would spill into the
        // minor part.
        return major << 24 | minor << 16 | release;
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof VersionHandshake)) {
            return false;
        }
        final VersionHandshake other = (VersionHandshake) obj;
        if(requiredVersion != other.requiredVersion) {
            return false;
        }
        if(version != other.version) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + requiredVersion;
        result = prime * result + version;
        return result;
    }

    /**
     * Determine if this handshake's version is too old for the version the given handshake requires
     *
     * @param candidateHandshake the handshake whose required version is checked
     * @return true if the version is too old, false if not
     */
    public boolean isTooOldFor(final VersionHandshake candidateHandshake) {
        // Compares this handshake's version with the minimum that the other handshake requires.
        return !areVersionsCompatible(version, candidateHandshake.requiredVersion);
    }

    /**
     * Generate a ByteBuffer representation of this VersionHandshake
     *
     * @return ByteBuffer
     */
    public ByteBuffer toByteBuffer() {
        final ByteBuffer buffer = ByteBuffer.allocate(TOTAL_SIZE);
        // Little-endian, matching the order RemoteConnection's read buffer uses to decode.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(TOTAL_SIZE - 4);
        buffer.putInt(version);
        buffer.putInt(requiredVersion);
        // Flipped so that callers can write the 12 bytes from position 0 straight away.
        buffer.flip();

        return buffer;
    }

    @Override
    public String toString() {
        return "Handshake [remoteVersion=" + version + ", remoteRequired=" + requiredVersion + "]";
    }

    /**
     * Write out a VersionHandshake to a JsonGenerator
     *
     * @param jsonGenerator the JsonGenerator to write to
     */
    public void write(final JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartArray();
        jsonGenerator.writeNumber(version);
        jsonGenerator.writeNumber(requiredVersion);
        jsonGenerator.writeEndArray();
    }

    /**
     * Write this VersionHandshake to the specified SocketChannel
     *
     * @param socketChannel the SocketChannel to write to
     * @throws IOException if writing to the channel fails
     */
    public void write(final SocketChannel socketChannel) throws IOException {
        socketChannel.write(toByteBuffer());
    }
}

package com.dradavex.secondscreen.client.util.floatconversion;

/**
 * Writes doubles and floats as ASCII straight into a byte buffer: the shortest decimal form that reads back to the
 * same value (as Double.toString and Float.toString give it), at most 26 bytes.
 */
final class RealToString {

    private static final RealToString INSTANCE = new RealToString();

    private RealToString() {
    }

    static RealToString getInstance() {
        return INSTANCE;
    }

    /** Writes d at offset and returns the new end. */
    int convertDouble(double d, byte[] out, int offset) {
        return write(Double.toString(d), out, offset);
    }

    /** Writes f at offset and returns the new end. */
    int convertFloat(float f, byte[] out, int offset) {
        return write(Float.toString(f), out, offset);
    }

    private static int write(String digits, byte[] out, int offset) {
        for (int i = 0; i < digits.length(); i++) {
            out[offset++] = (byte) digits.charAt(i);
        }
        return offset;
    }
}

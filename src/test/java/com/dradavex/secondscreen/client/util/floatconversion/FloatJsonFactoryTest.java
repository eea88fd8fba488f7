/*
 * Writes 500 rounds of doubles and floats through FloatJsonFactory into one JSON array, then
 * parses them back. Every value must return exactly, including values written after the
 * generator's buffer has been flushed.
 */
package com.dradavex.secondscreen.client.util.floatconversion;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class FloatJsonFactoryTest {

    /**
     * Covers a small value that binary floating point cannot hold exactly, a tiny negative
     * exponent, the largest double, the smallest negative subnormal and zero.
     */
    private static final double[] DOUBLES = {0.1, -2.5e-300, Double.MAX_VALUE, -Double.MIN_VALUE, 1234567.0, 0.0};
    private static final float[] FLOATS = {0.1f, -3.4028235e38f, 1.0e-7f, 42f};

    /** Enough values to pass the generator's buffer end several times, so numbers are also written after a flush. */
    @Test
    public void doublesAndFloatsReadBackUnchanged() throws Exception {
        FloatJsonFactory factory = new FloatJsonFactory();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator generator = factory.createGenerator(out);
        generator.writeStartArray();
        // 500 rounds of 10 numbers each make 5000 numbers.
        for (int i = 0; i < 500; i++) {
            for (double d : DOUBLES) generator.writeNumber(d);
            for (float f : FLOATS) generator.writeNumber(f);
        }
        generator.writeEndArray();
        generator.close();

        JsonParser parser = factory.createParser(out.toByteArray());
        parser.nextToken();
        for (int i = 0; i < 500; i++) {
            for (double d : DOUBLES) {
                parser.nextToken();
                // A delta of 0 demands a bit-exact value from the parser.
                assertEquals(d, parser.getDoubleValue(), 0);
            }
            for (float f : FLOATS) {
                parser.nextToken();
                assertEquals(f, parser.getFloatValue(), 0);
            }
        }
    }
}

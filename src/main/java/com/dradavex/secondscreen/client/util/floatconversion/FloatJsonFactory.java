/*
 * Swaps in FloatUTF8JsonGenerator for generators that write UTF-8 to a byte stream, so doubles and
 * floats are formatted by its converter; other output paths keep the default generator.
 */
package com.dradavex.secondscreen.client.util.floatconversion;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.IOContext;

import java.io.IOException;
import java.io.OutputStream;

public class FloatJsonFactory extends JsonFactory {

    @Override
    protected JsonGenerator _createUTF8Generator(OutputStream out, IOContext ctxt) throws IOException
    {
        //noinspection deprecation
        return new FloatUTF8JsonGenerator(ctxt, _generatorFeatures, _objectCodec, out);
    }
}

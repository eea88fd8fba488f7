/*
 * Writes double and float JSON values straight into Jackson's byte buffer through a RealToString
 * converter instead of the default number formatting.
 */
package com.dradavex.secondscreen.client.util.floatconversion;

import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.json.UTF8JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;

class FloatUTF8JsonGenerator extends UTF8JsonGenerator {

    private final RealToString converter;

    public FloatUTF8JsonGenerator(IOContext ctxt, int features, ObjectCodec codec, OutputStream out)
	{
        super( ctxt, features, codec, out );
        converter = RealToString.getInstance();
    }

    @Override
    public void writeNumber( double d ) throws IOException
	{
        // Checks that a value is allowed here and writes any separator before the number.
        _verifyValueWrite( "write number" );
        // What is the max length for doubles? 40 chars?
        if ( ( _outputTail + 26 ) >= _outputEnd )
		{
            _flushBuffer();
        }
        // The converter writes into the buffer from the current tail, and its return value becomes
        // the new tail.
        _outputTail = converter.convertDouble( d, _outputBuffer, _outputTail);
    }

    @Override
    public void writeNumber( float f ) throws IOException
	{
        _verifyValueWrite( "write number" );
        // Flushing when 26 or fewer bytes remain leaves room for the converter's output.
        if ( ( _outputTail + 26 ) >= _outputEnd )
		{
            _flushBuffer();
        }
        _outputTail = converter.convertFloat( f, _outputBuffer, _outputTail);
    }
}

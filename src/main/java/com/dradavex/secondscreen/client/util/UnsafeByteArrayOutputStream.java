/*
 * Extends ByteArrayOutputStream to expose its internal array and to append chars as bytes, keeping
 * only each char's low 8 bits.
 */
package com.dradavex.secondscreen.client.util;

import java.io.ByteArrayOutputStream;

public class UnsafeByteArrayOutputStream
	extends ByteArrayOutputStream {

    public UnsafeByteArrayOutputStream()
    {
        super();
    }

    public UnsafeByteArrayOutputStream( int size )
    {
        super( size );
    }

    private int nextSize( int needed ) {
        // Starting from at least 1 keeps doubling from stalling on an empty buffer; for a length
        // of 32 and a need of 100 it returns 128.
        int size = Math.max( buf.length, 1 );
        while( size < needed )
            size *= 2;
        return size;
    }

    /**
     * Returns the live array, not a copy; only the first size() bytes are valid.
     */
    public byte[] getBuffer()
	{
        return buf;
    }

    public void writeAscii( char[] chars, int offset, int length )
	{
        if( count + length > buf.length ) {
            byte[] newbuf = new byte[ nextSize( count+length ) ];
            System.arraycopy( buf, 0, newbuf, 0, count );
            buf = newbuf;
        }

        int j = 0;
        int k = count;
        while( j < length )
            //noinspection NumericCastThatLosesPrecision
            buf[k++] = (byte)chars[offset+j++];
        count = k;
    }
}

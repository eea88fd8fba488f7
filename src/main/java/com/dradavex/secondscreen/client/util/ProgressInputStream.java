/*
 * Counts the bytes actually read through the wrapped stream, so callers can poll getBytesRead for
 * progress; skipped bytes and end-of-stream returns add nothing.
 */
package com.dradavex.secondscreen.client.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

	private int bytesRead;
	
	public ProgressInputStream(InputStream in) {
		super(in);
	}
	
	public int getBytesRead() {
		return bytesRead;
	}
	
	@Override
	public int read()
		throws IOException {
		
		int amount = super.read();
		
		// a single byte was read unless the end of the stream was reached
		if( amount >= 0 ) {
			bytesRead++;
		}
		
		return amount;
	}
	
	@Override
	public int read(byte[] b)
		throws IOException {
		
		// Reads straight from the wrapped stream because FilterInputStream.read(byte[]) calls the
		// three-argument read, which would count the same bytes twice.
		int amount = in.read(b);
		
		if( amount > 0 ) {
			bytesRead += amount;
		}
		
		return amount;
	}
	
	@Override
	public int read(byte[] b, int off, int len)
		throws IOException {
		
		int amount = super.read(b, off, len);
		
		if( amount > 0 ) {
			bytesRead += amount;
		}
		
		return amount;
	}
}

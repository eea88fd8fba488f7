/*
 * Reads 4 of 10 bytes through read(byte[]) and checks that the byte count reports exactly 4.
 */
package com.dradavex.secondscreen.client.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class ProgressInputStreamTest {

    @Test
    public void aReadIntoAWholeArrayCountsItsBytesOnce() throws Exception {
        final ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[10]));
        assertEquals(4, in.read(new byte[4]));
        assertEquals(4, in.getBytesRead());
    }
}

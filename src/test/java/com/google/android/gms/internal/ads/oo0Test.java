/*
 * Tests oo0, a byte stream over an lo0 source. It opens the source with its po0 only when a() is
 * called, passes reads through, reports the number of bytes read from b(), and closes the source
 * only once. ArraySource fakes the source over an array and counts opens and closes, so the test
 * can check that each happens exactly once.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class oo0Test {

    /** A source over a byte array that counts its opens and closes. */
    static class ArraySource implements lo0 {
        final byte[] data;
        int pos;
        int opens;
        int closes;

        ArraySource(byte[] data) {
            this.data = data;
        }

        @Override
        public void a(po0 spec) {
            opens++;
        }

        @Override
        public int a(byte[] buffer, int offset, int length) {
            // Returns -1 once every byte has been handed out, so the stream reports the end of the
            // data.
            if (pos == data.length) {
                return -1;
            }
            int n = Math.min(length, data.length - pos);
            System.arraycopy(data, pos, buffer, offset, n);
            pos += n;
            return n;
        }

        @Override
        public void close() {
            closes++;
        }
    }

    @Test
    public void readsCountsAndClosesOnce() throws Exception {
        // The first byte is 0xFF, so read() must give 255, its unsigned value, not -1, which would
        // mean end of stream.
        ArraySource source = new ArraySource(new byte[] {(byte) 0xFF, 1, 2, 3, 4});
        // An empty po0, which ArraySource ignores.
        oo0 in = new oo0(source, new po0() { });
        // Constructing the stream does not open the source; a() does.
        assertEquals(0, source.opens);

        in.a();
        assertEquals(255, in.read());
        byte[] buffer = new byte[3];
        assertEquals(3, in.read(buffer));
        assertArrayEquals(new byte[] {1, 2, 3}, buffer);
        // After reading 1 + 3 bytes only byte 4 is left, so asking for 3 yields 1.
        assertEquals(1, in.read(buffer, 0, 3));
        assertEquals(-1, in.read(buffer));
        assertEquals(1, source.opens);
        // b() gives the total number of bytes read: 1 + 3 + 1 = 5.
        assertEquals(5, in.b());

        in.close();
        // The second close must not close the source again.
        in.close();
        assertEquals(1, source.closes);
        try {
            // Reading after close must throw IllegalStateException.
            in.read();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}

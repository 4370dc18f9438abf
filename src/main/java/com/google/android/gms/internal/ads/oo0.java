/*
 * Wraps an lo0 source as an InputStream that opens it with the po0 spec on first use, closes it at
 * most once and counts the bytes delivered. Reads go through read(byte[], int, int), to which the
 * other read overloads delegate.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.io.InputStream;

public final class oo0 extends InputStream {

    private final lo0 b;
    private final po0 c;
    private final byte[] d;
    private boolean e = false;
    private boolean f = false;
    private long g;

    public oo0(lo0 source, po0 spec) {
        this.b = source;
        this.c = spec;
        this.d = new byte[1];
    }

    // opens the source once, on first use
    private void c() throws IOException {
        if (!e) {
            b.a(c);
            e = true;
        }
    }

    public void a() throws IOException {
        c();
    }

    public long b() {
        return g;
    }

    @Override
    public void close() throws IOException {
        if (!f) {
            b.close();
            f = true;
        }
    }

    @Override
    public int read() throws IOException {
        // The & 0xFF turns a byte such as -1 into 255, so only end of stream yields -1.
        return read(d) == -1 ? -1 : d[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        fp0.b(!f);
        c();
        int bytesRead = b.a(buffer, offset, length);
        if (bytesRead == -1) {
            return -1;
        }
        // g counts only bytes actually returned; end of stream adds nothing, and b reports the
        // running total.
        g += bytesRead;
        return bytesRead;
    }

}

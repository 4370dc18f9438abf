// Stand-in for the Google Mobile Ads internal data source that oo0 reads.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public interface lo0 {

    /**
     * Opens the source that spec describes.
     */
    void a(po0 spec) throws IOException;

    /**
     * Reads up to length bytes into buffer at offset; -1 at the end of the data.
     */
    int a(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}

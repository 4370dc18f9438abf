// Stand-in for the Google Mobile Ads internal state check.
package com.google.android.gms.internal.ads;

public final class fp0 {

    /**
     * Throws IllegalStateException when expression is false.
     */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}

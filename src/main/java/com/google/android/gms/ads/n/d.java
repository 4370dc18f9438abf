/*
 * Declares eight callbacks with no result; one takes a b_2, one an int code.
 */
package com.google.android.gms.ads.n;

public interface d {

    void S();

    void T();

    void U();

    void V();

    void W();

    void a(b_2 info);

    void b(int code);

    void p0();
}

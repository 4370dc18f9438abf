/*
 * Declares two accessors: K returns a String and r0 an int.
 */
package com.google.android.gms.ads.n;

public interface b_2 {

    public String K();

    public int r0();
}

// Stand-in for the Google Mobile Ads internal receiver of the "_ai" and "_ac" events.
package com.google.android.gms.internal.ads;

public interface h1 {

    /**
     * Told of an "_ai" event.
     */
    void o2();

    /**
     * Told of an "_ac" event.
     */
    void v2();
}

// Stand-in for the Google Mobile Ads listener of an interstitial's events.
package com.google.android.gms.ads;

/**
 * a(int) is told that a load request failed; the other events never happen here.
 */
public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}

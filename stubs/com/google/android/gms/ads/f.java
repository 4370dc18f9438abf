// Stand-in for the Google Mobile Ads interstitial: it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class f {

    /**
     * The code handed to the listener for each request: there is no ad to fill it.
     */
    static final int NO_FILL = 3;

    private a_2 listener;

    public f(Context context) {
    }

    /**
     * Sets the ad unit id; the stand-in asks no server, so it is not kept.
     */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Every request fails at once and is reported to the listener.
     */
    public void a(c request) {
        if (listener != null) {
            listener.a(NO_FILL);
        }
    }

    /**
     * Whether an ad is loaded: never.
     */
    public boolean b() {
        return false;
    }

    /**
     * Shows the loaded ad; there never is one, so nothing is shown.
     */
    public void c() {
    }
}

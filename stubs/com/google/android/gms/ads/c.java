// Stand-in for the Google Mobile Ads request and its builder.
package com.google.android.gms.ads;

/**
 * A request carries nothing: the stand-in interstitial fails every one.
 */
public class c {

    public static class a_2 {

        /**
         * Names a test device; the stand-in keeps no list of them.
         */
        public a_2 b(String deviceId) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}

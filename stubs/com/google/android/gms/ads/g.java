// Stand-in for the Google Mobile Ads entry point that is initialised once with the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    /**
     * Nothing to set up: no ad is ever loaded here.
     */
    public static void a(Context context, String appId) {
    }
}

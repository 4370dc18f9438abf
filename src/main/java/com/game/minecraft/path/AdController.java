/*
 * Wraps one ad object of type f, built for the given context and ad unit, and gates showing it
 * through a caller-supplied AdListener. The listener is both asked (isAdAllowed) and told
 * (setAdBlocked), so the caller owns the blocking state. show() and load() issue a request when
 * b() returns false, adding the test device id when it is non-empty. The callback registered in
 * the constructor calls c() when d() runs and ads are allowed.
 */
package com.game.minecraft.path;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdController
{
    private com.google.android.gms.ads.f interstitial;
    private String testDeviceId;

    private AdListener listener;

    public AdController(Context context, AdView banner, String appId, String adUnitId, AdListener listener, String testDeviceId)
    {
        this.testDeviceId = testDeviceId;
        this.listener = listener;


        // The app id is passed to g.a before the ad object is created and configured.
        com.google.android.gms.ads.g.a(context, appId);
        interstitial = new com.google.android.gms.ads.f(context);
        interstitial.a(adUnitId);
        interstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {

            }

            @Override
            public void a(int errorCode) {

                // Any error code, whatever its value, marks ads as blocked for the caller.
                AdController.this.listener.setAdBlocked(true);

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

                // Because this callback calls c() itself, a request made by load() as well as by
                // show() ends in c() whenever ads are still allowed.
                if(AdController.this.listener.isAdAllowed())
                {
                    AdController.this.listener.setAdBlocked(false);
                    interstitial.c();
                }

            }

            @Override
            public void e() {

            }
        });

    }

    /**
     * Does nothing while the listener disallows ads. Otherwise it calls c() at once if b() is
     * true, or starts a request and leaves c() to callback d().
     */
    public void show()
    {
        if (listener.isAdAllowed())
        {
            if (interstitial.b()) { //If has already been preloaded
                interstitial.c();
            } else {
                com.google.android.gms.ads.c.a_2 builder = new com.google.android.gms.ads.c.a_2();
                if (testDeviceId != null && !testDeviceId.isEmpty()) {
                    builder.b(testDeviceId);
                }
                com.google.android.gms.ads.c adRequest = builder.a();

                interstitial.a(adRequest);

            }
        }

    }

    public void load()
    {
        // Returning here stops a second request being issued while b() is true.
        if (interstitial.b()) //If has already been preloaded
        {
            return;
        }

        com.google.android.gms.ads.c.a_2 builder = new com.google.android.gms.ads.c.a_2();
        if (testDeviceId != null && !testDeviceId.isEmpty()) {
            builder.b(testDeviceId);
        }
        com.google.android.gms.ads.c adRequest = builder.a();

        interstitial.a(adRequest);
    }

    public boolean isLoaded()
    {
        return interstitial.b();
    }

    public interface AdListener
    {
        void setAdBlocked(boolean blocked);
        boolean isAdAllowed();
    }
}

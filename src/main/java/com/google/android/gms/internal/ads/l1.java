/*
 * Each zza call reads the "ads_id" and "eventName" entries and drops the map unless the id equals
 * the one given at construction. It then dispatches "_ai" to o2 and "_ac" to v2; any other name is
 * ignored.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Forwards the "_ai" and "_ac" events addressed to one ads id to a weakly held h1.
 */
public final class l1 implements com.google.android.gms.ads.internal.gmsg.c0<Object> {
    private final WeakReference<h1> a;
    private final String b;

    public l1(h1 handler, String adsId) {
        // Weak hold: once the h1 is garbage collected, get returns null and matching events are
        // dropped.
        this.a = new WeakReference<>(handler);
        this.b = adsId;
    }

    @Override
    public final void zza(Object unused, Map<String, String> signals) {
        String id = signals.get("ads_id");
        String what = signals.get("eventName");
        if (TextUtils.isEmpty(id) || !b.equals(id)) {
            return;
        }

        if ("_ai".equals(what)) {
            h1 gmsgContext = a.get();
            if (null != gmsgContext) {
                gmsgContext.o2();
            }
        } else if ("_ac".equals(what)) {
            h1 gmsgContext = a.get();
            if (null != gmsgContext) {
                gmsgContext.v2();
            }
        }
    }
}

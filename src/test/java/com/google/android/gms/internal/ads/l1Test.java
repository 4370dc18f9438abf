/*
 * Checks that l1, built with an h1 and an ad id, calls o2 for an "_ai" event and v2 for an "_ac"
 * event only when the event's ads_id equals that id.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class l1Test {

    /**
     * Counts the o2 and v2 calls, so the test can see which events got through.
     */
    static class Counter implements h1 {
        int ai;
        int ac;

        @Override
        public void o2() {
            ai++;
        }

        @Override
        public void v2() {
            ac++;
        }
    }

    private static Map<String, String> event(String adsId, String name) {
        Map<String, String> signals = new HashMap<>();
        // A null adsId leaves the key out, which covers the missing-id case.
        if (adsId != null) {
            signals.put("ads_id", adsId);
        }
        signals.put("eventName", name);
        return signals;
    }

    @Test
    public void forwardsItsOwnEventsOnly() {
        Counter counter = new Counter();
        l1 listener = new l1(counter, "ad-1");

        // The first argument is null, and l1 handles these events without it.
        listener.zza(null, event("ad-1", "_ai"));
        listener.zza(null, event("ad-1", "_ac"));
        listener.zza(null, event("ad-1", "_ac"));
        assertEquals(1, counter.ai);
        assertEquals(2, counter.ac);

        // Another id, an empty id, no id and an unknown event name are all ignored, so the counts
        // stay at 1 and 2.
        listener.zza(null, event("ad-2", "_ai"));
        listener.zza(null, event("", "_ac"));
        listener.zza(null, event(null, "_ai"));
        listener.zza(null, event("ad-1", "_other"));
        assertEquals(1, counter.ai);
        assertEquals(2, counter.ac);
    }
}

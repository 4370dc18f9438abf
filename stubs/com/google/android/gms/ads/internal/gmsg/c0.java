// Stand-in for the Google Mobile Ads internal handler of a named message with its parameters.
package com.google.android.gms.ads.internal.gmsg;

import java.util.Map;

public interface c0<T> {

    void zza(T context, Map<String, String> signals);
}

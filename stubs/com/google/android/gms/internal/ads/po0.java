// Stand-in for the Google Mobile Ads internal description of what a data source is to open.
package com.google.android.gms.internal.ads;

public interface po0 {
}

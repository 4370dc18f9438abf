/*
 * Declares an interface with no members, so any class may implement it.
 */
package com.google.android.gms.ads.n;

public interface c {

}

// Stand-in for the Google Mobile Ads banner view; the game hands none in and calls none of its members.
package com.google.android.gms.ads;

public class AdView {
}

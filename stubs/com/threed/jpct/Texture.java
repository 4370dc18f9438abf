// Stand-in for the jPCT-AE engine class com.threed.jpct.Texture (it draws nothing).
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
	private static boolean mipmapping = true;

	private final boolean useAlpha;
	private boolean keepPixels = true;
	private boolean filtering = true;

	/**
	 * Ignores the bitmap, whereas jPCT takes the texture's pixels from it.
	 */
	public Texture(Bitmap image, boolean useAlpha) {
		this.useAlpha = useAlpha;
	}

	public static void defaultToMipmapping(boolean mipmap) {
		mipmapping = mipmap;
	}

	public void keepPixelData(boolean keep) {
		keepPixels = keep;
	}

	public void setFiltering(boolean filter) {
		filtering = filter;
	}
}

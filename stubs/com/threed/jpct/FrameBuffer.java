// Stand-in for the jPCT-AE engine class com.threed.jpct.FrameBuffer (it draws nothing).
package com.threed.jpct;

public class FrameBuffer {
	final int width;
	final int height;

	public FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * clear, display and both blit methods do nothing here, whereas in jPCT they clear, show and
	 * copy pixels.
	 */
	public void clear() {
	}

	public void display() {
	}

	public void freeMemory() {
	}

	public void dispose() {
	}

	public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight,
			int destWidth, int destHeight, int transValue, boolean additive) {
	}

	public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight,
			int destWidth, int destHeight, int transValue, boolean additive, Object addColor) {
	}
}

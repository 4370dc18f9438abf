// Stand-in for the jPCT-AE engine's obfuscated skybox class com.threed.jpct.a.c (it draws nothing).
package com.threed.jpct.a;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.World;

public class c {
	private final String[] faces;
	private final float size;

	public c(String left, String front, String right, String back, String up, String down, float size) {
		faces = new String[] {left, front, right, back, up, down};
		this.size = size;
	}

	// Draws the box around the world's camera.
	public void a(World world, FrameBuffer buffer) {
	}
}

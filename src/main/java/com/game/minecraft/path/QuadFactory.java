/*
 * Builds a flat, two-sided, textured square as a jPCT Object3D using texture id 0.
 */
package com.game.minecraft.path;

import com.threed.jpct.Object3D;

public class QuadFactory {
	/**
	 * A width x height quad in the xy plane centred on the origin, with triangles facing both
	 * ways so it shows from either side.
	 */
	public static Object3D createQuad(float width, float height) {
		float w = width * 0.5f;
		float h = height * 0.5f;
		float[] vertices = new float[] { -w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0 };
		// v is 0 at the +y edge and 1 at the -y edge.
		float[] uvs = new float[] { 0, 1, 1, 1, 1, 0, 0, 0 };
		// The last six indices repeat the first two triangles in reverse winding, forming the back
		// side.
		int[] indices = new int[] { 0, 1, 2, 0, 2, 3, 2, 1, 0, 3, 2, 0 };
		return new Object3D(vertices, uvs, indices, 0);
	}
}

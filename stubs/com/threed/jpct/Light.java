// Stand-in for the jPCT-AE engine class com.threed.jpct.Light (it draws nothing).
package com.threed.jpct;

public class Light {
	private final World world;
	private final SimpleVector position = new SimpleVector();
	private final SimpleVector intensity = new SimpleVector(255, 255, 255);

	/**
	 * Adds no light to world, unlike jPCT's Light constructor, which creates the light in that
	 * world.
	 */
	public Light(World world) {
		this.world = world;
	}

	public void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public void setIntensity(float r, float g, float b) {
		intensity.set(r, g, b);
	}
}

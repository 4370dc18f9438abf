// Stand-in for the jPCT-AE engine class com.threed.jpct.World (it draws nothing).
package com.threed.jpct;

import java.util.ArrayList;

public class World {
	private final ArrayList<Object3D> objects = new ArrayList<>();
	private Camera camera = new Camera();
	private int ambientR, ambientG, ambientB;

	public void addObject(Object3D obj) {
		objects.add(obj);
	}

	public void removeObject(Object3D obj) {
		objects.remove(obj);
	}

	public void removeAll() {
		objects.clear();
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCameraTo(Camera cam) {
		camera = cam;
	}

	public void setAmbientLight(int r, int g, int b) {
		ambientR = r;
		ambientG = g;
		ambientB = b;
	}

	/**
	 * Renders nothing, whereas jPCT draws the world's objects into the buffer.
	 */
	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}
}

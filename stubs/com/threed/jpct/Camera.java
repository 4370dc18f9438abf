// Stand-in for the jPCT-AE engine class com.threed.jpct.Camera (it draws nothing).
package com.threed.jpct;

public class Camera {
	// Horizontal field of view as jPCT gives it: twice the tangent of half the angle.
	static final float FOV = 1.25f;

	final SimpleVector position = new SimpleVector();
	// Camera axes in world space: x to the right of the screen, y down it, z the look direction.
	final SimpleVector xAxis = new SimpleVector(1, 0, 0);
	final SimpleVector yAxis = new SimpleVector(0, 1, 0);
	final SimpleVector zAxis = new SimpleVector(0, 0, 1);

	public void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public SimpleVector getPosition(SimpleVector toFill) {
		toFill.set(position);
		return toFill;
	}

	// Turns the camera to the target, keeping world +y (jPCT's down) at the bottom of the screen.
	public void lookAt(SimpleVector target) {
		SimpleVector z = new SimpleVector(target.x - position.x, target.y - position.y, target.z - position.z);
		if (z.calcDot(z) == 0) {
			return;
		}
		z.normalize(z);
		SimpleVector x = new SimpleVector(z.z, 0, -z.x); // (0,1,0) x z
		if (x.calcDot(x) < 1e-12f) {
			// looking straight up or down: keep the old side axis, made normal to z
			float d = xAxis.calcDot(z);
			x.set(xAxis.x - z.x * d, xAxis.y - z.y * d, xAxis.z - z.z * d);
			if (x.calcDot(x) < 1e-12f) {
				x.set(1, 0, 0);
			}
		}
		x.normalize(x);
		zAxis.set(z);
		xAxis.set(x);
		yAxis.set(z.y * x.z - z.z * x.y, z.z * x.x - z.x * x.z, z.x * x.y - z.y * x.x); // z x x
	}
}

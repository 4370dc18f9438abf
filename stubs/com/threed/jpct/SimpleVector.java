// Stand-in for the jPCT-AE engine class com.threed.jpct.SimpleVector (it draws nothing).
package com.threed.jpct;

public class SimpleVector {
	public static final SimpleVector ORIGIN = new SimpleVector(0, 0, 0);

	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector s) {
		set(s.x, s.y, s.z);
	}

	public void add(SimpleVector s) {
		x += s.x;
		y += s.y;
		z += s.z;
	}

	public float calcDot(SimpleVector s) {
		return x * s.x + y * s.y + z * s.z;
	}

	public SimpleVector normalize(SimpleVector toFill) {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		if (len == 0) {
			toFill.set(this);
		} else {
			toFill.set(x / len, y / len, z / len);
		}
		return toFill;
	}
}

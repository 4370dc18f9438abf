// Stand-in for the jPCT-AE engine class com.threed.jpct.Mesh (it draws nothing).
package com.threed.jpct;

import java.util.ArrayList;

public class Mesh {
	int triangles;
	private final ArrayList<VertexAttributes> attributes = new ArrayList<>();

	Mesh(int triangles) {
		this.triangles = triangles;
	}

	public void addVertexAttributes(VertexAttributes attrs) {
		attributes.add(attrs);
	}

	public int getTriangleCount() {
		return triangles;
	}
}

// Stand-in for the jPCT-AE engine class com.threed.jpct.VertexAttributes (it draws nothing).
package com.threed.jpct;

public class VertexAttributes {
	private final String name;
	private final float[] data;
	private final int size;

	public VertexAttributes(String name, float[] data, int size) {
		this.name = name;
		this.data = data;
		this.size = size;
	}
}

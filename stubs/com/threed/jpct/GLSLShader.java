// Stand-in for the jPCT-AE engine class com.threed.jpct.GLSLShader (it draws nothing).
package com.threed.jpct;

import java.util.HashMap;

public class GLSLShader {
	private final String vertexSource;
	private final String fragmentSource;
	private final HashMap<String, Object> uniforms = new HashMap<>();

	public GLSLShader(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	public void setUniform(String name, float value) {
		uniforms.put(name, value);
	}
}

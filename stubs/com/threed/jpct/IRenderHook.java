// Stand-in for the jPCT-AE engine interface com.threed.jpct.IRenderHook (it draws nothing).
package com.threed.jpct;

public interface IRenderHook {
	void setCurrentShader(GLSLShader shader);

	void setCurrentObject3D(Object3D obj);

	void beforeRendering(int polyID);

	void afterRendering(int polyID);

	boolean repeatRendering();

	void onDispose();

	void setTransparency(float transparency);
}

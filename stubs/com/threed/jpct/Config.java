// Stand-in for the jPCT-AE engine class com.threed.jpct.Config (it draws nothing).
package com.threed.jpct;

public class Config {
	public static boolean useVBO = true;
	public static float glTransparencyMul = 0.06f;
}

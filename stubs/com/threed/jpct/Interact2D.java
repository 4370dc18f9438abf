// Stand-in for the jPCT-AE engine class com.threed.jpct.Interact2D (it draws nothing).
package com.threed.jpct;

public class Interact2D {
	// World-space direction (unit length) from the camera through screen pixel (x, y) of the buffer.
	public static SimpleVector reproject2D3DWS(Camera camera, FrameBuffer buffer, int x, int y, SimpleVector toFill) {
		float scale = (Camera.FOV / 2f) / (buffer.width / 2f);
		float cx = (x - buffer.width / 2f) * scale;
		float cy = (y - buffer.height / 2f) * scale;
		toFill.set(camera.xAxis.x * cx + camera.yAxis.x * cy + camera.zAxis.x,
				camera.xAxis.y * cx + camera.yAxis.y * cy + camera.zAxis.y,
				camera.xAxis.z * cx + camera.yAxis.z * cy + camera.zAxis.z);
		return toFill.normalize(toFill);
	}
}

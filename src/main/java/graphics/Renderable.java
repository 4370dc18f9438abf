/*
 * Contract for objects that draw into a jPCT FrameBuffer and report whether they are visible.
 */
package graphics;

import com.threed.jpct.FrameBuffer;

public interface Renderable {
	void draw(FrameBuffer buffer);

	public boolean isVisible();
}

/*
 * Sprite that can draw a second texture over its base one. When it is visible and enabled, draw
 * blits the overlay after the base, using the same bounds, size and alpha.
 */
package graphics;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

public class ToggledSprite extends Sprite {
	/**
	 * Starts disabled, so only the base texture draws until setEnabled(true).
	 */
	private boolean enabled = false;
	private Texture overlayTexture;

	public ToggledSprite(int w, int h, int tw, int th, String baseTexName, String overlayTexName) {
		super(w, h, tw, th, baseTexName);
		// overlayTexture is looked up once, so later texture replacement isn't seen here.
		overlayTexture = TextureManager.getInstance().getTexture(overlayTexName);
	}

	@Override
	public void draw(FrameBuffer buffer) {
		super.draw(buffer);
		if (isVisible() && enabled) {
			// The overlay source origin is fixed at 0,0, and the overlay uses the base sprite's
			// texture size.
			buffer.blit(overlayTexture, 0, 0, left, top, textureWidth, textureHeight, width, height, alpha, false, null);
		}
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public boolean isEnabled(){
		return enabled;
	}

}

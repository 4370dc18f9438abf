/*
 * Draws decimal digit strings from a texture strip in which digit i starts at x = i times the
 * glyph width, on row 0. Each digit is blitted stretched to a destination size fixed in the
 * constructor, and the cursor moves right by that width.
 */
package graphics;

import android.graphics.Point;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

public class NumberFont {
	private Texture mTexture;
	private int mGlyphWid, mGlyphHei;
	private int dgtWid, dgtHei;
	private Point[] locations;
	private int alpha;

	public NumberFont(Texture tex, int gWid, int gHei, float scale) {
		this.mTexture = tex;
		this.mGlyphWid = gWid;
		this.mGlyphHei = gHei;
		// The scaled size truncates: scale 1.5 on a 21-pixel glyph gives 31.
		this.dgtWid = (int) (scale * gWid);
		this.dgtHei = (int) (scale * gHei);
		// hold locations for digits;
		locations = new Point[10];
		for (int i = 0; i < locations.length; i++) {
			locations[i] = new Point();
			locations[i].y = 0;
			locations[i].x = i * mGlyphWid;
		}
		alpha = 15;
	}

	public void setAlpha(int n) {
		alpha = n;
	}

	public void drawDigits(String value, int left, int top, FrameBuffer buffer) {
		Point tex;
		for (int i = 0; i < value.length(); i++) {
			// Characters other than 0 to 9 hit continue and do not move the cursor. For example,
			// "1-2" draws its second digit at left + dgtWid.
			int charCode = value.charAt(i);
			switch (charCode) {
			case '0':
				tex = locations[0];
				break;
			case '1':
				tex = locations[1];
				break;
			case '2':
				tex = locations[2];
				break;
			case '3':
				tex = locations[3];
				break;
			case '4':
				tex = locations[4];
				break;
			case '5':
				tex = locations[5];
				break;
			case '6':
				tex = locations[6];
				break;
			case '7':
				tex = locations[7];
				break;
			case '8':
				tex = locations[8];
				break;
			case '9':
				tex = locations[9];
				break;
			default:
				continue;
			}
			// Source y is always 0 because every digit sits on the top row; tex.y is never read.
			buffer.blit(mTexture, tex.x, 0, left, top, mGlyphWid, mGlyphHei, dgtWid, dgtHei, alpha, false);
			left += dgtWid;
		}
	}

}

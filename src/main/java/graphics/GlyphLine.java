/*
 * Mutable list of the glyphs that make up one SpriteGroup frame.
 */
package graphics;

import java.util.ArrayList;

class GlyphLine {
	public ArrayList<Glyph> glyphs;

	public GlyphLine() {
		glyphs = new ArrayList<Glyph>();
	}
}

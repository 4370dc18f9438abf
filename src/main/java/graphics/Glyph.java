/*
 * Plain holder pairing a text sprite with its animator, timeline and vertical advance.
 */
package graphics;

import animation.Animator;
import animation.Timeline;

class Glyph{
	public Sprite sprite;
	public Animator animator;
	public int advance;
	public Timeline track;

}

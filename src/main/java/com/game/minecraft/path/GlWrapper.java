/*
 * Declares one hook that takes a GL and returns the GL to use in its place.
 */
package com.game.minecraft.path;

import javax.microedition.khronos.opengles.GL;

/**
 * Lets EglHelper.createGl hand out a wrapping GL (e.g. for logging) in place of the context's own.
 */
interface GlWrapper {
	GL wrap(GL gl);
}

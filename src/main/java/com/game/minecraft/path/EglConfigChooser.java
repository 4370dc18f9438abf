/*
 * Picks the EGLConfig that EglHelper.start uses for the context and surface.
 */
package com.game.minecraft.path;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}

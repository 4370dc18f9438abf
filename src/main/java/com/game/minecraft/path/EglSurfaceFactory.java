/*
 * Creates an EGL window surface for a native window and destroys it again, as EglHelper does each
 * time createGl binds to a holder.
 */
package com.game.minecraft.path;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

interface EglSurfaceFactory {
	EGLSurface createSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface);
}

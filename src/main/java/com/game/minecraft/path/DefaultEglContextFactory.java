/*
 * Creates and destroys EGL contexts for EglHelper, always asking for an OpenGL ES 2 context that
 * shares with no other context.
 */
package com.game.minecraft.path;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class DefaultEglContextFactory implements EglContextFactory {
	private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig config) {
		// The attribute list is key/value pairs ended by EGL_NONE: the client-version key with the
		// value 2.
		int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
				attrib_list);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}

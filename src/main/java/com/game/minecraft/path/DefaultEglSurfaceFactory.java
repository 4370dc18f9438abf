package com.game.minecraft.path;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultEglSurfaceFactory implements EglSurfaceFactory {

	@Override
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		EGLSurface result = null;
		// retry until the window surface can be created
		while (result == null) {
			try {
				try {
					result = egl.eglCreateWindowSurface(display, config, nativeWindow,
							null);
				} catch (Throwable e) {
					// creation failed, try again after a short pause
				}
				if (result == null)
					Thread.sleep(10);
			} catch (InterruptedException ex) {}
		}
		return result;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}

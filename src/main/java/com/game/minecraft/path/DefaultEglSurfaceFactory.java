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
		Throwable error = null;
		// retry for up to a second until the window surface can be created, or until interrupted
		for (int tries = 0; result == null && tries < 100; tries++) {
			try {
				try {
					result = egl.eglCreateWindowSurface(display, config, nativeWindow,
							null);
				} catch (Throwable e) {
					// creation failed, try again after a short pause
					error = e;
				}
				if (result == null)
					Thread.sleep(10);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (result == null)
			throw new RuntimeException("createWindowSurface failed", error);
		return result;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}

/*
 * Owns the EGL display, config, context and window surface used for OpenGL rendering. start must
 * run first: it gets the display, initializes it, chooses a config and creates the context.
 * createGl then binds a surface for a SurfaceHolder and returns the GL, wrapped if a wrapper was
 * given. swap presents each frame. destroySurface releases the surface, and destroy then tears
 * down the context and the display. The three injected strategies do the actual creation and
 * destruction.
 */
package com.game.minecraft.path;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

class EglHelper {
	
	/**
	 * Stays null until start chooses it; start reads null as the sign that eglInitialize still has
	 * to run.
	 */
	EGLConfig config;
	
	private EglConfigChooser configChooser;
	private EglContextFactory contextFactory;
	private EglSurfaceFactory surfaceFactory;
	
	private GlWrapper wrapper;
	
	private EGL10 egl;
	private EGLDisplay display;
	private EGLSurface surface;
	private EGLContext context;
	
	public EglHelper(
			EglConfigChooser configChooser,
			EglContextFactory contextFactory,
			EglSurfaceFactory surfaceFactory,
			GlWrapper wrapper) {

		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.wrapper = wrapper;
	}
	
	public GL createGl(SurfaceHolder holder) {

		/*
		 * Destroy an existing surface
		 */
		if (surface != null) {
			// EGL_NO_SURFACE is a sentinel, not a real surface, so only real surfaces are unbound
			// and destroyed.
			if (surface != EGL10.EGL_NO_SURFACE) {
				// Unbinding first means the old surface is no longer current when it is destroyed.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				surfaceFactory.destroySurface(egl, display, surface);
			}
		}

		// The holder is passed as the native window; display, config and context must already come
		// from start.
		surface = surfaceFactory.createSurface(egl, display, config, holder);

		if ((surface == null) || (surface == EGL10.EGL_NO_SURFACE)) {
			throw new RuntimeException("createWindowSurface failed");
		}

		// The same surface serves for both drawing and reading.
		if (!egl.eglMakeCurrent(display, surface, surface, context)) {
			throw new RuntimeException("eglMakeCurrent failed.");
		}

		GL gl = context.getGL();
		if (wrapper != null) {
			gl = wrapper.wrap(gl);
		}
		return gl;
	}

	public void destroySurface() {
		if (surface != null) {
			if (surface != EGL10.EGL_NO_SURFACE) {
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				surfaceFactory.destroySurface(egl, display, surface);
				// Clearing the field lets a later createGl skip its destroy step.
				surface = null;
			}
		}
	}

	public void destroy() {
		if (context != null) {
			contextFactory.destroyContext(egl, display, context);
			context = null;
		}
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
			// A terminated display must be initialized again, so start chooses the config anew.
			config = null;
		}
	}

	public void start() {

		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
		}

		if (display == null) {
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		}

		if (config == null) {
			int[] version = new int[2];
			egl.eglInitialize(display, version);
			config = configChooser.chooseConfig(egl, display);
		}

		if (context == null) {
			context = contextFactory.createContext(egl, display, config);
			if ((context == null) || (context == EGL10.EGL_NO_CONTEXT)) {
				throw new RuntimeException("createContext failed");
			}
		}
		
		// Any surface held from before start is forgotten without being destroyed, so call
		// destroySurface before restarting.
		surface = null;
	}
	
	/**
	 * Display the current render surface.
	 * 
	 * @return false if the EGL context was lost
	 */
	public boolean swap() {
		egl.eglSwapBuffers(display, this.surface);
		// Only a lost context reports false; any other error from the swap still returns true.
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}
}

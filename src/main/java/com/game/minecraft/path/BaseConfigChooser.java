/*
 * Picks an EGL framebuffer configuration in two passes. chooseConfig asks EGL for every config
 * matching configSpec, then lets the subclass's selectConfig pick one, and throws if either step
 * yields nothing. ComponentSizeChooser builds the spec from requested component sizes and scores
 * candidates by color distance. Rgb565ConfigChooser reuses that scorer with a looser spec.
 */
package com.game.minecraft.path;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser
implements EglConfigChooser {

	public BaseConfigChooser(int[] configSpec) {
		this.configSpec = configSpec;
	}
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// A null array here only counts the matches; the second call fills an array of that size.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
		EGLConfig config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);

	protected int[] configSpec;

	
	
	public static class ComponentSizeChooser extends
	BaseConfigChooser {
		public ComponentSizeChooser(int redSize, int greenSize, int blueSize,
				int alphaSize, int depthSize, int stencilSize) {
			// EGL treats these sizes as minimums, and the attribute list ends with EGL_NONE.
			super(new int[] { EGL10.EGL_RED_SIZE, redSize,
					EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE,
					blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
					EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE,
					stencilSize, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE });
			mValue = new int[1];
			mRedSize = redSize;
			mGreenSize = greenSize;
			mBlueSize = blueSize;
			mAlphaSize = alphaSize;
			mDepthSize = depthSize;
			mStencilSize = stencilSize;
		}

		@Override
		public EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			EGLConfig closestConfig = null;
			// Only a config whose summed color difference is under 1000 can win; if none does,
			// null is returned and chooseConfig throws.
			int closestDistance = 1000;

			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config,
						EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);
				
				// Depth and stencil must be at least the requested sizes
				if ((d < mDepthSize) || (s < mStencilSize))
					continue;

				// Pick the config closest in color sizes
				int r = findConfigAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);
				int g = findConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = findConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = findConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);

				// Example: wanted 5/6/5/0 against a config of 8/8/8/8 gives 3+2+3+8 = 16; the
				// strict less-than keeps the earliest config on ties.
				int distance = Math.abs(r - mRedSize) + Math.abs(g - mGreenSize)
						+ Math.abs(b - mBlueSize) + Math.abs(a - mAlphaSize);
				if (distance < closestDistance) {
					closestDistance = distance;
					closestConfig = config;
				}
			}
			return closestConfig;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {

			// mValue is a one-element out buffer reused across queries; a failed query yields
			// defaultValue.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		private int[] mValue;
		// Subclasses can adjust these values:
		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
	}

	public static class Rgb565ConfigChooser extends ComponentSizeChooser {
		public Rgb565ConfigChooser(boolean withDepthBuffer) {
			// The spec asks for at least 4 bits per color, no alpha and 16 or 0 depth bits; the
			// fields set below then make the scoring prefer 5/6/5 among those matches.
			super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
			mRedSize = 5;
			mGreenSize = 6;
			mBlueSize = 5;
		}
	}
}

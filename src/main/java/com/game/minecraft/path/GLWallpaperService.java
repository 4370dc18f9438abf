/*
 * Runs each wallpaper engine's drawing on its own thread, which sleeps on its own monitor. The
 * engine's surface callbacks only write GLThread fields and notify it. The thread then decides
 * under the monitor whether to create the EGL surface, report a size or draw, and calls the
 * Renderer outside the monitor. Call setEGLConfigChooser, if at all, before setRenderer, which
 * fixes the config and starts the thread. onSurfaceDestroyed and onDestroy block until the thread
 * has let go of the surface or has ended.
 */
package com.game.minecraft.path;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES, each on its own GL thread through EglHelper.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * The callbacks the GL thread makes, as GLSurfaceView.Renderer has them.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends WallpaperService.Engine {
		/**
		 * Null until set; setRenderer then falls back to an RGB565 chooser.
		 */
		private EglConfigChooser configChooser;
		// Made here but started by setRenderer; until then its calls only keep the surface state.
		private final GLThread thread = new GLThread();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// The engines handle drags in onTouchEvent, which gets events only once they are enabled.
			setTouchEventsEnabled(true);
		}

		public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,
				int alphaSize, int depthSize, int stencilSize) {
			configChooser = new BaseConfigChooser.ComponentSizeChooser(redSize, greenSize,
					blueSize, alphaSize, depthSize, stencilSize);
		}

		public void setRenderer(Renderer renderer) {
			// Call this once only, because a second call would start the same Thread again, which
			// Thread rejects.
			if (configChooser == null) {
				configChooser = new BaseConfigChooser.Rgb565ConfigChooser(true);
			}
			thread.renderer = renderer;
			thread.eglHelper = new EglHelper(configChooser, new DefaultEglContextFactory(),
					new DefaultEglSurfaceFactory(), null);
			thread.start();
		}

		/**
		 * 1 draws continuously, 0 only when the surface is created or changes size.
		 */
		public void setRenderMode(int renderMode) {
			// Notifying wakes a thread that is waiting in mode 0, so switching to mode 1 starts
			// drawing at once.
			synchronized (thread) {
				thread.renderMode = renderMode;
				thread.notifyAll();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			synchronized (thread) {
				thread.holder = holder;
				thread.hasSurface = true;
				thread.notifyAll();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			synchronized (thread) {
				thread.width = width;
				thread.height = height;
				thread.sizeChanged = true;
				thread.notifyAll();
			}
		}

		/**
		 * Returns once the GL thread has let go of the surface.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			synchronized (thread) {
				thread.hasSurface = false;
				thread.notifyAll();
				// Without this wait, the system could take the surface back while EGL still draws
				// into it.
				while (thread.hasEglSurface && !thread.done) {
					try {
						thread.wait();
					} catch (InterruptedException e) {
						// Keeps the interrupt flag set and stops waiting instead of blocking the
						// caller.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			super.onSurfaceDestroyed(holder);
		}

		/**
		 * Stops the GL thread, which releases EGL as it ends.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			synchronized (thread) {
				thread.done = true;
				thread.notifyAll();
			}
			try {
				// join returns at once if setRenderer never started the thread.
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Waits for a surface with a size, then makes the EGL surface and draws into it as the
	 * render mode says. The fields are guarded by this thread object's monitor.
	 */
	static class GLThread extends Thread {
		Renderer renderer;
		EglHelper eglHelper;
		SurfaceHolder holder;
		boolean done;
		boolean hasSurface;
		boolean hasEglSurface;
		boolean sizeChanged;
		int width;
		int height;
		/**
		 * Starts at 1, continuous drawing.
		 */
		int renderMode = 1;

		@Override
		public void run() {
			try {
				GL10 gl = null;
				while (true) {
					boolean create;
					boolean changed;
					int w;
					int h;
					synchronized (this) {
						// Sleeps until there is a sized surface and a reason to draw. For example,
						// in mode 0 after one frame, sizeChanged is false and the EGL surface
						// exists, so the thread waits for the next change.
						while (!done && !(hasSurface && width > 0 && height > 0
								&& (sizeChanged || !hasEglSurface || renderMode == 1))) {
							// Runs only while the thread waits. It frees the EGL surface and wakes
							// onSurfaceDestroyed.
							if (!hasSurface && hasEglSurface) {
								eglHelper.destroySurface();
								hasEglSurface = false;
								notifyAll();
							}
							wait();
						}
						if (done) {
							return;
						}
						// The work is decided under the monitor and copied to locals, so the GL
						// calls below run unlocked and a long frame does not hold up the surface
						// callbacks.
						create = !hasEglSurface;
						// A newly created EGL surface always gets onSurfaceChanged as well, with
						// the latest size.
						changed = sizeChanged || create;
						sizeChanged = false;
						hasEglSurface = true;
						w = width;
						h = height;
					}
					if (create) {
						// eglHelper.start runs only on the first creation; when a lost surface
						// comes back, only createGl runs again on the same helper.
						if (gl == null) {
							eglHelper.start();
						}
						gl = (GL10) eglHelper.createGl(holder);
						renderer.onSurfaceCreated(gl, eglHelper.config);
					}
					if (changed) {
						renderer.onSurfaceChanged(gl, w, h);
					}
					renderer.onDrawFrame(gl);
					eglHelper.swap();
				}
			} catch (InterruptedException e) {
				// ends the thread
			} finally {
				// Runs on every exit, whether done or interrupted, and wakes any caller waiting in
				// onSurfaceDestroyed.
				synchronized (this) {
					eglHelper.destroySurface();
					eglHelper.destroy();
					hasEglSurface = false;
					notifyAll();
				}
			}
		}
	}
}

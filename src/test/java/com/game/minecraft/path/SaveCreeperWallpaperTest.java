/*
 * Drives the live-wallpaper engine under Robolectric as the system would. The service is set up,
 * the engine is created on a device reporting a chosen OpenGL ES version, and then the GL
 * callbacks, touches and visibility changes are called by hand. The simulated clock is moved
 * forward before each onDrawFrame, so time-based animation advances by a known amount. Private
 * engine state (world, blockRenderer, rotation, touchState, dirty, reinitializing) is read by
 * reflection. Scene rebuilds are started by writing the SET key in the signaling preferences, and
 * since they finish on another thread, the tests poll for them.
 */
package com.game.minecraft.path;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SaveCreeperWallpaperTest {
	private SaveCreeperWallpaper service;
	private SaveCreeperWallpaper.WallpaperEngine engine;

	/** Creates the engine as the system does, on a device reporting the given OpenGL ES version. */
	private void create(int glEsVersion) {
		service = Robolectric.setupService(SaveCreeperWallpaper.class);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		// This must come before onCreateEngine and engine.onCreate, because
		// withoutGles2ShowsToastAndKeepsRunning expects the toast right after create, so one of
		// them reads the version. In reqGlEsVersion the major version sits in the upper 16 bits,
		// so 0x20000 means ES 2.0.
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		engine = (SaveCreeperWallpaper.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	/** Plays the GL thread: the surface comes, then one frame. */
	private void surface() {
		// The GL arguments are null because the engine is called directly and no GL context
		// exists.
		engine.onSurfaceCreated(null, null);
		engine.onSurfaceChanged(null, 1080, 1920);
		frame(100);
	}

	private void frame(long ms) {
		// Robolectric's clock stands still unless it is advanced, so each call gives the engine
		// exactly ms of elapsed time, and the rotation assertion depends on that.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		engine.onDrawFrame(null);
	}

	private void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Reads a private engine field by reflection. T comes from the call site, so a wrong type
	 * fails there with a ClassCastException.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(engine, name);
	}

	private SimpleVector camera() {
		// Returns a fresh vector on each call, so a saved position is not changed by later frames.
		SimpleVector v = new SimpleVector();
		((World) field("world")).getCamera().getPosition(v);
		return v;
	}

	/** Waits for a rebuild thread to put a new scene in place of old. */
	private void awaitRebuild(Object old) throws InterruptedException {
		// Polls at most 500 times at 10 ms each, about 5 s, until the renderer object has been
		// replaced and reinitializing is false again. If the rebuild never finished, the asserts
		// below fail.
		for (int i = 0; i < 500 && (field("blockRenderer") == old || (boolean) field("reinitializing")); i++) {
			Thread.sleep(10);
		}
		assertNotSame(old, field("blockRenderer"));
		assertFalse(field("reinitializing"));
	}

	@After
	public void tearDown() {
		// engine is null in tests that never create it, such as the activity test.
		if (engine != null) {
			engine.onDestroy();
		}
	}

	@Test
	public void drawsTitleMapTurningAndDragMovesCameraThenEasesBack() {
		create(0x20000);
		surface();
		// The expected blocks are loaded separately from R.raw.titlemap, because with no
		// wallpaper.map saved the engine shows this map.
		byte[][][] title = new MapIO().loadFromResource(R.raw.titlemap, service).tiles;
		assertArrayEquals(title, ((BlockRenderer) field("blockRenderer")).getBlocks());
		float before = field("rotation");
		// One more 100 ms frame must turn the scene by 0.04.
		frame(100);
		assertEquals(before + 0.04f, (float) field("rotation"), 1e-4f);

		SimpleVector front = camera();
		assertEquals(0, front.x, 1e-3f);
		touch(MotionEvent.ACTION_DOWN, 500, 900);
		touch(MotionEvent.ACTION_MOVE, 700, 1000);
		frame(20);
		SimpleVector dragged = camera();
		// The drag was +200 px in x and +100 px in y. The camera moves right (x > 30) and up,
		// which is negative y in jPCT. Its squared distance from the origin stays within 1 of the
		// start, so it orbits the origin instead of sliding.
		assertTrue(dragged.x > 30 && dragged.y < -10);
		assertEquals(front.calcDot(front), dragged.calcDot(dragged), 1f);
		touch(MotionEvent.ACTION_UP, 700, 1000);
		// After release, one 100 ms frame brings x back by more than 4 units without passing zero.
		frame(100);
		assertTrue(camera().x > 0 && camera().x < dragged.x - 4);
		// Ten more frames, 1 s in total, finish the ease: touchState returns to 0 and the camera
		// is back at its starting x and z.
		for (int i = 0; i < 10; i++) {
			frame(100);
		}
		assertEquals(0, (int) field("touchState"));
		assertEquals(0, camera().x, 1e-3f);
		assertEquals(front.z, camera().z, 1e-3f);
	}

	@Test
	public void prefersSavedWallpaperMap() throws Exception {
		MapData map = new MapData();
		// A 12×6×6 map with a single block set, so it cannot be mistaken for the title map.
		map.sizeX = 12;
		map.sizeY = 6;
		map.sizeZ = 6;
		map.tiles = new byte[12][6][6];
		map.tiles[3][2][0] = 1;
		Context context = RuntimeEnvironment.getApplication();
		// Written to the app's files directory before the engine exists, so the engine finds it
		// when it loads its map.
		try (OutputStream os = context.openFileOutput("wallpaper.map", Context.MODE_PRIVATE)) {
			new MapIO().writeMap(map, os);
		}
		create(0x20000);
		surface();
		assertArrayEquals(map.tiles, ((BlockRenderer) field("blockRenderer")).getBlocks());
	}

	@Test
	public void signalRebuildsSceneDeferredWhileHidden() throws Exception {
		create(0x20000);
		surface();
		Object first = field("blockRenderer");
		service.getSharedPreferences(service.getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE)
				.edit().putLong("SET", 1).commit();
		// Idling the main looper delivers the preference change to the engine's listener.
		shadowOf(Looper.getMainLooper()).idle();
		// Gives any wrongly started rebuild thread time to swap the renderer before the test
		// asserts that none did. While hidden, the engine only marks itself dirty.
		Thread.sleep(100);
		assertSame(first, field("blockRenderer"));
		assertTrue(field("dirty"));

		// Becoming visible while dirty starts the deferred rebuild.
		engine.onVisibilityChanged(true);
		awaitRebuild(first);
		frame(100);

		// Shown: a change rebuilds at once (only the system side can set the visible flag).
		ReflectionHelpers.setField(android.service.wallpaper.WallpaperService.Engine.class, engine, "mReportedVisible", true);
		Object second = field("blockRenderer");
		// A value other than 1, so the commit counts as a change and reaches the listener again.
		service.getSharedPreferences(service.getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE)
				.edit().putLong("SET", 2).commit();
		shadowOf(Looper.getMainLooper()).idle();
		awaitRebuild(second);
	}

	/**
	 * Plays the render thread's surface change, queued at renderLock before trigger starts a
	 * rebuild thread; the rebuild runs after it.
	 */
	private void surfaceChangeDuringRebuild(Runnable trigger) throws Exception {
		// The engine locks the ReentrantLock held by the application, so holding it here stalls
		// both the render thread and the rebuild thread.
		ReentrantLock lock = ((SaveCreeperApp) service.getApplication()).lock;
		Object old = field("blockRenderer");
		lock.lock();
		Thread render = new Thread(() -> engine.onSurfaceChanged(null, 720, 1280));
		render.start();
		Thread.sleep(200);
		trigger.run();
		Thread.sleep(200);
		lock.unlock();
		// A bounded wait, so a deadlock between the surface change and the rebuild fails the test
		// instead of hanging it.
		render.join(5000);
		assertFalse("surface change hangs", render.isAlive());
		lock.lock(); // fair: granted once the rebuild thread is done
		lock.unlock();
		awaitRebuild(old);
	}

	@Test
	public void surfaceChangeDuringRebuildDoesNotDeadlock() throws Exception {
		create(0x20000);
		surface();
		SharedPreferences prefs = service.getSharedPreferences(service.getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE);
		prefs.edit().putLong("SET", 1).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// The first trigger is becoming visible with a pending change.
		surfaceChangeDuringRebuild(() -> engine.onVisibilityChanged(true));
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", true);
		// The second trigger is a change while shown, which rebuilds at once.
		surfaceChangeDuringRebuild(() -> {
			prefs.edit().putLong("SET", 2).commit();
			shadowOf(Looper.getMainLooper()).idle();
		});
	}

	@Test
	public void withoutGles2ShowsToastAndKeepsRunning() {
		// 0x10000 means ES 1.0.
		create(0x10000);
		assertEquals("Unfortunately your device doesn't support OpenGL ES 2.0", ShadowToast.getTextOfLatestToast());
		// No assertion follows: the test passes if these calls, and onDestroy in tearDown, throw
		// nothing on an engine without GL.
		engine.onVisibilityChanged(true);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		engine.onVisibilityChanged(false);
	}

	@Test
	public void infoActivityShowsMainLayout() {
		ShowWallpaperInfoActivity activity = Robolectric.buildActivity(ShowWallpaperInfoActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content frame must hold exactly one view, of the same class as the root of
		// main_activity when inflated here.
		assertEquals(1, content.getChildCount());
		assertEquals(activity.getLayoutInflater().inflate(R.layout.main_activity, null).getClass(), content.getChildAt(0).getClass());
	}
}

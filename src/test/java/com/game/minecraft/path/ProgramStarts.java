/*
 * Drives each program's entry point under Robolectric and prints what it shows, with no
 * assertions: the menu through level select into the game activity, the editor's MainActivity, and
 * the wallpaper service's engine. Each method plays the GL thread itself. It calls
 * onSurfaceChanged with a 480x800 surface, then onDrawFrame repeatedly, passing null where a GL
 * object would go. Background loaders are awaited through waitFor before private fields such as
 * currentLevel or toolbar are read by reflection.
 */
package com.game.minecraft.path;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The README's start commands: each program from its start class in its host, Robolectric, playing
 * the GL thread's part (onSurfaceChanged, a few onDrawFrame calls). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStarts {

	/**
	 * Before each frame it idles the main looper for 100 ms of virtual time, so posted animation
	 * work runs; a count of 12 covers about 1.2 s.
	 */
	private static void frames(android.opengl.GLSurfaceView.Renderer renderer, int count) {
		for (int i = 0; i < count; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			renderer.onDrawFrame(null);
		}
	}

	/**
	 * Polls up to 200 times at 50 ms of real time, about 10 s, using value.equals so a boxed
	 * Integer or Boolean matches the field. If the value never arrives it returns without failing,
	 * and the caller reads whatever state was reached.
	 */
	private static void waitFor(Object target, String field, Object value) throws InterruptedException {
		for (int i = 0; i < 200 && !value.equals(ReflectionHelpers.getField(target, field)); i++)
			Thread.sleep(50);
	}

	@Test
	public void game() throws Exception {
		SaveCreeperMenuActivity menu = Robolectric.buildActivity(SaveCreeperMenuActivity.class).setup().get();
		menu.onSurfaceChanged(null, 480, 800);
		// Menu entries slide in after the surface exists; 1.2 s lets them settle before the tap
		// below.
		frames(menu, 12);
		System.out.println("menu: " + menu.getString(R.string.menu_play) + " / "
				+ menu.getString(R.string.menu_wallpaper) + " / " + menu.getString(R.string.menu_policy));
		// "Play" is the first entry, at (width / 2, height / 4).
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 200, 0));
		// A tap acts only after the entries slide out again, so another 1.2 s passes; the idle
		// then runs the posted dialog show.
		frames(menu, 12);
		shadowOf(Looper.getMainLooper()).idle();
		LevelSelectDlg dlg = (LevelSelectDlg) menu.getSupportFragmentManager().findFragmentByTag("level_select_dlg");
		GridView grid = (GridView) dlg.getView().findViewById(R.id.blocksGrid);
		System.out.println("level select: " + grid.getAdapter().getCount() + " levels");
		// Position 0 picks the first level. The shadow records the started activity instead of
		// launching it, so its intent is taken and built by hand next.
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(menu).getNextStartedActivity();
		SaveCreeperGameActivity game = Robolectric.buildActivity(SaveCreeperGameActivity.class, start).setup().get();
		game.onSurfaceChanged(null, 480, 800);
		// Frames are drawn only after the loader thread has set state to 1.
		waitFor(game, "state", 1);
		frames(game, 12);
		MapData level = ReflectionHelpers.getField(game, "currentLevel");
		// levelIndex counts from zero, so 1 is added for the printout.
		System.out.println("game: level " + ((Integer) ReflectionHelpers.getField(game, "levelIndex") + 1) + ", map "
				+ level.sizeX + "x" + level.sizeY + "x" + level.sizeZ + ", items " + level.items.size()
				+ ", creeper at " + level.endPos.x + "," + level.endPos.y + "," + level.endPos.z);
		System.out.println("tutorial shown: " + (game.getSupportFragmentManager().findFragmentByTag("tutorial_dlg") != null));
	}

	@Test
	public void editor() throws Exception {
		MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
		editor.onSurfaceChanged(null, 480, 800);
		// The editor loads on another thread; its fields are read only once loading reads false.
		waitFor(editor, "loading", false);
		frames(editor, 3);
		DigitDisplay toolbar = ReflectionHelpers.getField(editor, "toolbar");
		StringBuilder tools = new StringBuilder();
		for (int i = 0; i < toolbar.getSlotCount(); i++)
			tools.append(' ').append(toolbar.getSlotTag(i));
		System.out.println("editor: map " + ReflectionHelpers.getField(editor, "mapWidth") + "x"
				+ ReflectionHelpers.getField(editor, "mapHeight") + "x" + ReflectionHelpers.getField(editor, "mapDepth")
				+ ", toolbar slots:" + tools);
		// The PopupMenu, with no anchor, only supplies an empty Menu for onCreateOptionsMenu to
		// fill.
		android.view.Menu options = new android.widget.PopupMenu(editor, null).getMenu();
		editor.onCreateOptionsMenu(options);
		for (int i = 0; i < options.size(); i++)
			System.out.println("menu item: " + options.getItem(i).getTitle());
	}

	@Test
	public void wallpaper() throws Exception {
		SaveCreeperWallpaper service = Robolectric.setupService(SaveCreeperWallpaper.class);
		// The device that hosts it reports OpenGL ES 2.
		android.content.pm.ConfigurationInfo info = new android.content.pm.ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		// The configuration is stored on the shadow ActivityManager before the engine exists, so
		// any version query made during its creation reads it.
		shadowOf((android.app.ActivityManager) service.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(info);
		SaveCreeperWallpaper.WallpaperEngine engine = (SaveCreeperWallpaper.WallpaperEngine) service.onCreateEngine();
		// The engine's lifecycle is replayed by hand in its real order: create, surface created,
		// surface changed.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(null, null);
		engine.onSurfaceChanged(null, 480, 800);
		BlockRenderer terrain = ReflectionHelpers.getField(engine, "blockRenderer");
		System.out.println("wallpaper: title map " + terrain.getBlocks().length + "x" + terrain.getBlocks()[0].length
				+ "x" + terrain.getBlocks()[0][0].length);
		for (int i = 0; i < 3; i++) {
			// The system clock is moved on 500 ms before each frame, so each printout shows the
			// rotation and camera after that much time.
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(500));
			engine.onDrawFrame(null);
			SimpleVector eye = new SimpleVector();
			((World) ReflectionHelpers.getField(engine, "world")).getCamera().getPosition(eye);
			System.out.println("frame " + i + ": turned " + ReflectionHelpers.getField(engine, "rotation")
					+ " rad, camera at " + eye.x + "," + eye.y + "," + eye.z);
		}
	}
}

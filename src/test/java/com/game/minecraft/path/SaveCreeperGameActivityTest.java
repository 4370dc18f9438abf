/*
 * Plays whole levels of the game activity under Robolectric and checks its private state. start
 * writes the chosen level, either a resource index or a saved map's path, to the default
 * preferences. It then builds the activity, and surface plays the GL thread until the loader
 * thread is done and the loading image is hidden. Input is built as MotionEvents. slot taps a
 * toolbox slot. aim drags the orbit camera until a block column is at the screen centre. use and
 * walk then tap that centre. frames moves the main looper 100 ms per drawn frame, so timed effects
 * advance in step. Path search and loading run on real threads and are polled against real-time
 * deadlines.
 */
package com.game.minecraft.path;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import animation.ParticleSystem;
import graphics.Sprite;
import graphics.SpriteGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaveCreeperGameActivityTest {
	// The surface; the level-end test plays on phone sizes.
	private int W = 480, H = 800;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can pause, stop, restart or recreate the activity; after a recreate, game must
	 * be read again from it.
	 */
	private ActivityController<SaveCreeperGameActivity> controller;
	private SaveCreeperGameActivity game;

	/* Reads a private field where nothing public shows the value. */
	private static Object get(Object o, String name) {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass is
		// not found and the test fails with an AssertionError.
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The short pause in every polling loop; an interrupt becomes a test failure.
	 */
	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/* A map like the levels: ground up to layer 3, the creeper at (3,6,4), the goal on (20,6,3). */
	private static MapData map(int... items) {
		// items holds (id, count) pairs; an odd number of values would throw at items[i + 1].
		MapData m = new MapData();
		m.sizeX = 24;
		m.sizeY = 12;
		m.sizeZ = 12;
		m.tiles = new byte[24][12][12];
		// Arrays.fill excludes its end index, so layers 0 to 3 are filled and layer 4 is the first
		// empty one, the layer the creeper stands on.
		for (byte[][] column : m.tiles)
			for (byte[] cell : column)
				Arrays.fill(cell, 0, 4, (byte) 1);
		m.endPos.set(3, 6, 4);
		m.startPos.set(20, 6, 3);
		for (int i = 0; i < items.length; i += 2) {
			Point2 item = new Point2();
			item.id = items[i];
			item.count = items[i + 1];
			m.items.add(item);
		}
		return m;
	}

	/**
	 * Saves the map as test.map in the app's files dir and passes that path as the selected level.
	 */
	private void start(MapData m) {
		File file = new File(ctx.getFilesDir(), "test.map");
		new MapIO().saveToFile(m, file.getPath());
		start(file.getPath());
	}

	/**
	 * commit writes synchronously, so the value is in place before setup runs onCreate.
	 */
	private void start(String level) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(ctx.getString(R.string.SELECTED_LEVEL_PREF), level).commit();
		controller = Robolectric.buildActivity(SaveCreeperGameActivity.class).setup();
		game = controller.get();
		surface();
	}

	/* The GL thread's part: a new surface, then frames until the loader is done and the loading image gone. */
	private void surface() {
		game.onSurfaceChanged(null, W, H);
		// Real time, not the looper's clock, because the loader is a real thread.
		long end = System.currentTimeMillis() + 20000;
		while ((Integer) get(game, "state") == 2) {	// ready: the loader thread still builds the world
			assertTrue("world built", System.currentTimeMillis() < end);
			sleep();
		}
		waitLoaded();
	}

	private void waitLoaded() {
		// The cover is whichever of the root's first two children is the ImageView, so either
		// child order works.
		ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		View cover = root.getChildAt(0) instanceof ImageView ? root.getChildAt(0) : root.getChildAt(1);
		long end = System.currentTimeMillis() + 20000;
		while (cover.getVisibility() == View.VISIBLE) {
			assertTrue("level loads", System.currentTimeMillis() < end);
			sleep();
			// Frames are drawn while waiting, because the frame loop is what hides the cover.
			frames(100);
		}
	}

	/* Plays the GL thread for ms milliseconds, a frame each 100 ms, running the posted work. */
	private void frames(int ms) {
		// ms is taken in 100 ms steps rounded up: frames(150) draws two frames and frames(0) draws
		// none, but the looper is still idled at the end.
		for (int t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			game.onDrawFrame(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void drag(float dx, float dy) {
		// Every drag starts at the centre and moves in a single event, so the whole offset arrives
		// at once.
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		touch(MotionEvent.ACTION_MOVE, W / 2 + dx, H / 2 + dy);
		touch(MotionEvent.ACTION_UP, W / 2 + dx, H / 2 + dy);
	}

	/* Two fingers, the second moving so that their distance goes through the given spans. */
	private void pinch(float... spans) {
		// Both fingers start at (W / 2, 100). Finger 0 stays put and finger 1 moves down, so each
		// span is finger 1's y offset.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = W / 2;
			coords[i].y = 100;
		}
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		int t = 0;
		for (float span : spans) {
			coords[1].y = 100 + span;
			// The first span brings finger 1 down as pointer index 1, encoded in the action's
			// pointer-index bits; later spans are moves, 20 ms apart.
			int action = t == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			game.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		game.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/* Taps toolbox slot i (six slots centred at the bottom of the screen). */
	private void slot(int i) {
		int size = (int) ctx.getResources().getDimension(R.dimen.toolbox_size);
		// Six slots of width size are centred, so slot i's centre is (W - 6 * size) / 2 + size * i
		// + size / 2. For example, with W 480 and size 60, slot 0 is at x 90 and slot 5 at x 390.
		tap((W - size * 6) / 2 + size * i + size / 2, H - size / 2);
	}

	/* With the move tool, drags the camera until the block column (x, y) is straight ahead. */
	private void aim(int x, int y) {
		// Slot 0 is the move tool, so the drag below turns the camera.
		slot(0);
		SimpleVector sphere = camera().getSphere();
		// The sphere's x and y are yaw and pitch, and one full screen width or height of drag
		// turns one radian. The column centre's angles are (x + 0.5) times the cell width and (y +
		// 0.5) times the cell depth, and the difference scaled by W and H is the drag in pixels.
		// The first test bears this out: 48 px of a 480 px width adds 0.1 to yaw.
		drag(((x + 0.5f) * terrain().getCellWidth() - sphere.x) * W, ((y + 0.5f) * terrain().getCellDepth() - sphere.y) * H);
	}

	/* Uses the item of a toolbox slot on the block column (x, y) by a tap at the screen centre. */
	private void use(int slot, int x, int y) {
		aim(x, y);
		slot(slot);
		tap(W / 2, H / 2);
	}

	/*
	 * Where the activity's camera shows the middle of the top of block (x, y, z) on its w x h surface,
	 * found from the camera's own rays through the centre and the pixels beside it.
	 */
	static float[] onScreen(Object activity, BlockRenderer map, int w, int h, int x, int y, int z) {
		// The top of block (x, y, z) sits at polar angle theta from y, azimuth phi from x, and
		// radius 16 + (z + 1) layer heights. It is turned into Cartesian coordinates relative to
		// the eye to give the vector to.
		Camera camera = ((World) get(activity, "world")).getCamera();
		FrameBuffer buffer = (FrameBuffer) get(activity, "frameBuffer");
		double theta = (y + 0.5) * map.getCellDepth(), phi = (x + 0.5) * map.getCellWidth(), r = 16 + (z + 1) * map.getLayerHeight();
		SimpleVector eye = camera.getPosition(new SimpleVector());
		SimpleVector to = new SimpleVector((float) (r * Math.sin(theta) * Math.sin(phi)) - eye.x, (float) (r * Math.cos(theta)) - eye.y,
				(float) (r * Math.sin(theta) * Math.cos(phi)) - eye.z);
		// The world-space direction of the ray through the centre pixel; dots with it measure
		// depth along the view.
		SimpleVector ahead = Interact2D.reproject2D3DWS(camera, buffer, w / 2, h / 2, new SimpleVector());
		float[] point = { w / 2, h / 2 };
		for (int i = 0; i < 2; i++) {
			// the ray one pixel across (i 0) or down (i 1), brought to depth 1: its offset is the pixel's step
			SimpleVector step = Interact2D.reproject2D3DWS(camera, buffer, w / 2 + 1 - i, h / 2 + i, new SimpleVector());
			float depth = step.calcDot(ahead);
			// Dividing by its depth puts the neighbouring ray at depth 1, and subtracting ahead
			// leaves the world offset of one pixel there.
			step.set(step.x / depth - ahead.x, step.y / depth - ahead.y, step.z / depth - ahead.z);
			// Projecting to onto that one-pixel offset and dividing by to's depth along ahead
			// gives how many pixels the point lies from the centre on this axis.
			point[i] += step.calcDot(to) / step.calcDot(step) / to.calcDot(ahead);
		}
		return point;
	}

	/* Sends the creeper to the column (x, y) and waits for the path search. */
	private void walk(int x, int y) {
		aim(x, y);
		walkTo(W / 2, H / 2);
	}

	/* Sends the creeper to the block tapped at the screen point (x, y) and waits for the path search. */
	private void walkTo(float x, float y) {
		// Slot 1 is the tool that sends the creeper to the tapped block.
		slot(1);
		tap(x, y);
		long end = System.currentTimeMillis() + 10000;
		// walking stays true while the path search runs; the wait allows 10 s of real time.
		while ((Boolean) get(game, "walking")) {
			assertTrue("path search ends", System.currentTimeMillis() < end);
			sleep();
		}
	}

	/**
	 * The click runs on the dialog found by its tag; the idle then lets the dismissal and its
	 * follow-up run.
	 */
	private void clickIn(String tag, int id) {
		((DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Taps one of the results overlay's buttons: 4 repeat, 5 menu, 6 next. */
	private void button(int index) {
		// Taps the sprite's centre; hud is null until the results appear, so this works only after
		// them.
		Sprite button = ((LevelMenuOverlay) get(game, "hud")).getButtons()[index];
		tap(button.getLeft() + button.getWidth() / 2, button.getTop() + button.getHeight() / 2);
	}

	private int played(int sound) {
		// The count belongs to that SoundPool instance, so a sound pool created for a new surface
		// starts again from zero.
		SoundPool pool = (SoundPool) get(get(game, "soundPlayer"), "soundPool");
		return shadowOf(pool).getResourcePlaybacks(sound).size();
	}

	private void assertTutorial(int layout) {
		// Dialog and layout are compared through the first text each contains. The OK button must
		// then remove the dialog.
		DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("tutorial_dlg");
		View expected = LayoutInflater.from(ctx).inflate(layout, null);
		assertEquals(title(expected), title(dialog.getView()));
		clickIn("tutorial_dlg", R.id.btnOk);
		assertNull(game.getSupportFragmentManager().findFragmentByTag("tutorial_dlg"));
	}

	/**
	 * Depth-first search for the first TextView's text, which may be a Button, since Button
	 * extends TextView; returns null when there is none.
	 */
	private static CharSequence title(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CharSequence text = title(((ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		return null;
	}

	private DigitDisplay toolbox() {
		return (DigitDisplay) get(game, "toolbox");
	}

	private BlockRenderer terrain() {
		return (BlockRenderer) get(game, "terrain");
	}

	private OrbitCamera camera() {
		return (OrbitCamera) get(game, "camera");
	}

	private BlockPos creeper() {
		return ((PathWalker) get(game, "walker")).getCursor();
	}

	private MapData level() {
		return (MapData) get(game, "currentLevel");
	}

	/**
	 * Loads the level resource anew, as a reference for the terrain after a load or repeat.
	 */
	private byte[][][] level(int raw) {
		return new MapIO().loadFromResource(raw, ctx).tiles;
	}

	@Test
	public void levelLoadsWithItsToolboxAndTheCameraDragsAndZooms() {
		start("0");
		assertTrue(Arrays.deepEquals(level(R.raw.level1), terrain().getBlocks()));
		DigitDisplay tools = toolbox();
		assertEquals(1000, tools.getSlotTag(0));
		assertEquals(1003, tools.getSlotTag(1));
		assertEquals(2, tools.getSlotTag(2));
		assertEquals(2, tools.getSlotValue(2));
		// A null tag marks a slot with nothing in it.
		assertNull(tools.getSlotTag(3));

		SimpleVector sphere = camera().getSphere();
		float yaw = sphere.x, pitch = sphere.y, distance = sphere.z;
		// Worked: 48 / 480 adds 0.1 to yaw and -40 / 800 takes 0.05 from pitch; sphere is the
		// camera's own vector, so it shows the change live.
		drag(48, -40);
		assertEquals(yaw + 0.1f, sphere.x, 1e-4f);
		assertEquals(pitch - 0.05f, sphere.y, 1e-4f);
		// A widening span moves the camera more than 10 closer and a narrowing one moves it back
		// out; the yaw check shows pinching does not turn the camera.
		pinch(200, 240, 400);
		assertTrue(sphere.z < distance - 10);
		distance = sphere.z;
		pinch(400, 360, 200);
		assertTrue(sphere.z > distance + 10);
		assertEquals(yaw + 0.1f, sphere.x, 1e-4f);
	}

	@Test
	public void creeperWalksTheFoundRouteAndAnUnreachableBlockSoundsWrong() {
		start("1");
		walk(1, 9);
		// Halfway through the walk the creeper is at (1, 7, 4); it reaches the column after
		// another 1.5 s.
		frames(1500);
		assertEquals(new BlockPos(1, 7, 4), creeper());
		frames(1500);
		assertEquals(new BlockPos(1, 9, 4), creeper());
		// the goal inside the double wall
		walk(8, 6);
		frames(1000);
		// The unreachable goal plays the wrong-way sound once, and the creeper does not move.
		assertEquals(1, played(R.raw.wrong_way_sfx));
		assertEquals(new BlockPos(1, 9, 4), creeper());
		// zoomed in, a tap near the right edge of the screen walks to the block drawn there
		aim(1, 9);
		pinch(200, 240, 400);
		pinch(200, 240, 400);
		float[] p = onScreen(game, terrain(), W, H, 20, 7, 3);
		assertTrue(p[0] > W * 0.9f);
		walkTo(p[0], p[1]);
		frames(9000);
		assertEquals(new BlockPos(20, 7, 4), creeper());
	}

	@Test
	public void toolsRemoveOnlyTheirBlocksAndGoldAndCoalGiveTheirRewards() {
		// Slots 0 and 1 hold the fixed tools, so item 10006 (count 3) lands in slot 2 and item
		// 10007 (count 1) in slot 3.
		MapData m = map(10006, 3, 10007, 1);
		m.tiles[5][6][4] = 13;
		m.tiles[5][6][5] = 12;
		m.tiles[7][6][4] = 6;
		start(m);
		byte[][][] blocks = terrain().getBlocks();
		DigitDisplay tools = toolbox();
		// The first use takes the upper block at layer 5, counts one collected item, plays the
		// gold sound and lowers slot 2 from 3 to 2.
		use(2, 5, 6);
		assertEquals(0, blocks[5][6][5]);
		assertEquals(1, level().collectedCount);
		assertEquals(1, played(R.raw.found_gold_sfx));
		assertEquals(2, tools.getSlotValue(2));
		// the dust rises from the top of the removed block
		SimpleVector dust = ((ParticleSystem) get(game, "dustEmitter")).getSprite().getTranslation();
		// The assertion takes the radius as 16 + 6 * 4 and the polar angle as 6.5 * π / 12, the
		// same spherical form as onScreen for row 6 at the top of layer 5.
		assertEquals(16 + 6 * 4, Math.sqrt(dust.calcDot(dust)), 1e-3);
		assertEquals(40 * Math.cos(6.5 * Math.PI / 12), dust.y, 1e-3);
		use(2, 5, 6);
		assertEquals(0, blocks[5][6][4]);
		assertEquals(1, played(R.raw.dig_block_sfx2));
		// The second use clears layer 4 and adds a new slot 4 with tag 8 and value 1.
		assertEquals(8, tools.getSlotTag(4));
		assertEquals(1, tools.getSlotValue(4));
		// the shovel can't cut wood
		use(3, 7, 6);
		assertEquals(6, blocks[7][6][4]);
		assertEquals(1, played(R.raw.indestructible_sfx));
		assertEquals(1, tools.getSlotValue(3));
		// The third use empties slot 2. Its tag then reads -1 and its value 0, while an emptied
		// block slot in the next test reads null.
		use(2, 7, 6);
		assertEquals(0, blocks[7][6][4]);
		assertEquals(-1, tools.getSlotTag(2));
		assertEquals(0, tools.getSlotValue(2));
	}

	@Test
	public void aBlockItemGoesInFrontOfTheFirstSolidBlock() {
		start("0");
		byte[][][] blocks = terrain().getBlocks();
		// Level 1's slot 2 holds two blocks of tile 2; one lands at layer 4 of column (3, 9).
		use(2, 3, 9);
		assertEquals(2, blocks[3][9][4]);
		assertEquals(1, toolbox().getSlotValue(2));
		assertEquals(1, played(R.raw.put_block_sfx));
		// the ray ends in the creeper's own cell: nothing is placed there
		use(2, 3, 6);
		assertEquals(0, blocks[3][6][4]);
		assertEquals(1, toolbox().getSlotValue(2));
		// Column (6, 6) already holds a block at layer 4, so the new one lands at layer 5, and the
		// last block clears the slot.
		use(2, 6, 6);
		assertEquals(2, blocks[6][6][5]);
		assertNull(toolbox().getSlotTag(2));
	}

	@Test
	public void fireAndWaterSpreadIntoARemovedBlockAndMeetAsMagma() {
		MapData m = map(10007, 2);
		// two pockets walled with wood: fire beside a dirt block (row 3), fire and water on either side of one (row 8)
		int[][] wood = { { 4, 3 }, { 5, 2 }, { 5, 4 }, { 6, 2 }, { 6, 4 }, { 7, 3 },
				{ 4, 8 }, { 5, 7 }, { 5, 9 }, { 6, 7 }, { 6, 9 }, { 7, 7 }, { 7, 9 }, { 8, 8 } };
		for (int[] w : wood)
			m.tiles[w[0]][w[1]][4] = 6;
		m.tiles[5][3][4] = 26;
		m.tiles[6][3][4] = 2;
		m.tiles[5][8][4] = 26;
		m.tiles[6][8][4] = 2;
		m.tiles[7][8][4] = (byte) 0x81;
		start(m);
		byte[][][] blocks = terrain().getBlocks();
		// With the block at (6, 3) removed, within 800 ms the value 26 from its neighbour at (5,
		// 3) fills the gap.
		use(2, 6, 3);
		assertEquals(0, blocks[6][3][4]);
		frames(800);
		assertEquals(26, blocks[6][3][4]);
		// In row 8 the gap fills with 0x81 from (7, 8), and the 26 at (5, 8) turns into 16.
		use(2, 6, 8);
		frames(800);
		assertEquals((byte) 0x81, blocks[6][8][4]);
		assertEquals(16, blocks[5][8][4]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// texts drawn at their real size
	public void reachingTheGoalShowsTheResultsSavesTheScoreAndTheButtonsAct() {
		ProgressStore progress = new ProgressStore(ctx, ctx.getString(R.string.LEVEL_SCORE_PREF_NAME));
		// Set before start, so the first surface gets this size.
		W = 540;
		H = 960;
		start("2");
		// Round 0 ends with the repeat button and a larger surface; round 1 plays the same level
		// again and leaves through the menu button.
		for (int round = 0; round < 2; round++) {
			// level 3: three gold blocks, two of them in the wall around the goal
			use(2, 6, 6);
			use(2, 6, 6);
			use(2, 4, 4);
			walk(8, 6);
			frames(6000);
			assertEquals(new BlockPos(8, 6, 4), creeper());
			assertEquals(1, played(R.raw.teleport_sfx));	// each surface loads its own sounds
			// The results overlay appears only after a delay, about 3.5 s here.
			assertNull(get(game, "hud"));
			frames(3500);
			assertNotNull(get(game, "hud"));
			assertEquals("3/3", progress.getRecord(2));
			assertTrue(progress.getBestTime(2).matches("00:\\d\\d"));
			// Finishing level index 2 unlocks 4 levels, index plus two.
			assertEquals(4, progress.getUnlockedLevels());
			frames(2000);
			// slid in: the title, both texts and the three buttons on the screen, the buttons side by side
			Sprite[] shown = ((LevelMenuOverlay) get(game, "hud")).getButtons();
			// Buttons 1 to 6 must lie within the surface; 4, 5 and 6 must be in order from left to
			// right without overlap.
			for (int i = 1; i < 7; i++)
				assertTrue(i + " inside", shown[i].getLeft() >= 0 && shown[i].getTop() >= 0
						&& shown[i].getLeft() + shown[i].getWidth() <= W && shown[i].getTop() + shown[i].getHeight() <= H);
			for (int i = 4; i < 6; i++)
				assertTrue(shown[i].getLeft() + shown[i].getWidth() <= shown[i + 1].getLeft());
			if (round == 0) {
				// Repeat reloads level 3 as it was: the tiles, the creeper at (2, 6, 4) and three
				// items in slot 2.
				button(4);
				waitLoaded();
				assertTrue(Arrays.deepEquals(level(R.raw.level3), terrain().getBlocks()));
				assertEquals(new BlockPos(2, 6, 4), creeper());
				assertEquals(3, toolbox().getSlotValue(2));
				// the repeated level on a bigger phone
				W = 720;
				H = 1280;
				// A second surface change at the new size must rebuild the level's drawing, which
				// round 1 then checks again.
				surface();
				frames(100);
			}
		}
		button(5);
		assertTrue(game.isFinishing());
	}

	@Test
	public void afterTheLastLevelTheEndingTextsShow() {
		start("21");
		// the water falls on the fire, and the creeper crosses the magma to the goal
		use(2, 6, 5);
		frames(800);
		// After 800 ms, cell (6, 6, 3) holds 16.
		assertEquals(16, terrain().getBlocks()[6][6][3]);
		walk(8, 6);
		// Enough time for the walk plus the delay before the results.
		frames(12000);
		button(6);
		SpriteGroup ending = (SpriteGroup) get(game, "endingText");
		assertTrue(ending.isVisible());
		// The ending text's texture is registered under the text itself.
		assertTrue(TextureManager.getInstance().containsTexture("CONGRATULATIONS !!!"));
		frames(8000);
		// After 8 s the ending group has moved on to frame 1.
		assertEquals(1, get(ending, "currentFrame"));
		tap(W / 2, H / 2);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backKeyPausesAndThePauseDialogContinuesRepeatsOrQuits() {
		start("0");
		SimpleVector sphere = camera().getSphere();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The idle lets the pause dialog show.
		shadowOf(Looper.getMainLooper()).idle();
		float yaw = sphere.x;
		drag(48, 0);
		// While paused, a drag does not turn the camera.
		assertEquals("paused", yaw, sphere.x, 0);
		long played = (Long) get(game, "elapsedTime");
		// A minute of frames while paused must not be added to elapsedTime.
		frames(60000);
		clickIn("pause_dlg", R.id.btnContinue);
		assertNull(game.getSupportFragmentManager().findFragmentByTag("pause_dlg"));
		drag(48, 0);
		assertEquals(yaw + 0.1f, sphere.x, 1e-4f);
		frames(100);
		// Less than a second was added across the pause, so the paused minute was not counted.
		assertTrue("the pause is not played", (Long) get(game, "elapsedTime") - played < 1000);

		use(2, 3, 9);
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Repeat restores level 1's tiles and slot 2's count of two, undoing the block placed
		// before.
		clickIn("pause_dlg", R.id.btnRepeat);
		waitLoaded();
		assertTrue(Arrays.deepEquals(level(R.raw.level1), terrain().getBlocks()));
		assertEquals(2, toolbox().getSlotValue(2));

		// recreated without its listener, the dialog closes
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// After the recreate the dialog is gone, and the new activity needs its own surface before
		// play.
		controller.recreate();
		game = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(game.getSupportFragmentManager().findFragmentByTag("pause_dlg"));
		surface();

		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		clickIn("pause_dlg", R.id.btnMenu);
		// The pause dialog's menu button finishes the activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void tutorialsShowOnTheirLevels() {
		start("0");
		assertTutorial(R.layout.tutorial1);
		// Choosing slot 2 on level 1 brings up the second tutorial; choosing slot 1 brings up
		// none.
		slot(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTutorial(R.layout.tutorial2);
		slot(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(game.getSupportFragmentManager().findFragmentByTag("tutorial_dlg"));
		// Each pair is a level index and the tutorial layout expected on start; level 3 below
		// shows none.
		int[][] levels = { { 1, R.layout.tutorial2_axe_shovel }, { 2, R.layout.tutorial3_collectible }, { 21, R.layout.tutorial4_fire_water } };
		for (int[] level : levels) {
			start(Integer.toString(level[0]));
			assertTutorial(level[1]);
		}
		start("3");
		assertNull(game.getSupportFragmentManager().findFragmentByTag("tutorial_dlg"));
	}

	@Test
	public void theRunningGameIsSavedAndRestoredAcrossPauseAndRestart() throws Exception {
		start("0");
		use(2, 3, 9);
		walk(5, 6);
		frames(3000);
		assertEquals(new BlockPos(5, 6, 4), creeper());
		// Pausing and stopping writes gameState.map to the files dir. In it, endPos holds the
		// creeper's place and the first item's count is 1 after one use.
		controller.pause().stop();
		MapData saved = new MapIO().readMap(new FileInputStream(new File(ctx.getFilesDir(), "gameState.map")), false);
		assertEquals(2, saved.tiles[3][9][4]);
		assertEquals(new BlockPos(5, 6, 4), saved.endPos);
		assertEquals(1, saved.items.get(0).count);
		// The number of running effects is recorded so the restart can be checked for duplicates.
		int effects = ((List<?>) get(get(game, "updateList"), "items")).size();

		controller.restart().start().resume();
		surface();
		// After the restart exactly one overlay and the same number of effects exist, so nothing
		// was added twice.
		assertEquals("one toolbox", 1, ((List<?>) get(game, "overlays")).size());
		assertEquals(effects, ((List<?>) get(get(game, "updateList"), "items")).size());
		assertEquals(2, terrain().getBlocks()[3][9][4]);
		assertEquals(new BlockPos(5, 6, 4), creeper());
		assertEquals(1, toolbox().getSlotValue(2));
		// The restored level keeps its goal at (10, 6, 4); walking there plays the teleport sound
		// once.
		assertEquals(new BlockPos(10, 6, 4), level().startPos);
		walk(10, 6);
		frames(15000);
		assertEquals(1, played(R.raw.teleport_sfx));

		// a recreated activity restores the save too
		start("0");
		use(2, 3, 8);
		controller.pause().stop();
		// The activity is recreated after it was stopped, and its new instance must show the
		// placed block and the lowered count.
		controller.recreate();
		game = controller.get();
		surface();
		assertEquals(2, terrain().getBlocks()[3][8][4]);
		assertEquals(1, toolbox().getSlotValue(2));
	}

	@Test
	public void theNextLevelStartsAtOnceWhenNoAdLoads() {
		MapData m = map();
		// The goal sits next to the creeper's start, so the level ends after a short walk.
		m.startPos.set(4, 6, 3);
		start(m);
		walk(4, 6);
		frames(6000);
		assertNotNull(get(game, "hud"));
		button(6);
		waitLoaded();
		// Next loads level2 at once: its tiles, and item 10006 in slot 2.
		assertTrue(Arrays.deepEquals(level(R.raw.level2), terrain().getBlocks()));
		assertEquals(10006, toolbox().getSlotTag(2));
	}
}

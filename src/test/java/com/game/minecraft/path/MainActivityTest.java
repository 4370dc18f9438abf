/*
 * Drives the map editor activity under Robolectric the way a user would. surface() stands in for
 * the GL thread and waits for the loader thread. Touches go through the window, so the action
 * bar's offset applies. Toolbar slots and undo are reached by screen position, menus by id, and
 * dialogs by fragment tag. Private fields such as the renderer, camera and threads are read by
 * reflection, and the array from map() is the live map, so edits show at once. dialog() and menu()
 * idle the main looper so that fragment transactions and clicks finish before the next step.
 */
package com.game.minecraft.path;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// 480x800 at density 1: nine 48 px toolbar slots from x 24 along the bottom, undo at the top right.
	private static final int W = 480, H = 800;
	// The camera starts at azimuth 1, polar angle pi/2 + 1: the centre ray meets column 7, row 19 of a 48x24 map.
	private static final int COL = 7, ROW = 19;
	/**
	 * Each test builds a fresh controller in start(). The pause and restart test reuses it to step
	 * the same activity through its lifecycle.
	 */
	private ActivityController<MainActivity> ctl;
	private MainActivity ed;

	private Object get(String name) throws Exception {
		// setAccessible lets the test read the activity's private fields by name. A renamed field
		// throws NoSuchFieldException and fails the test.
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ed);
	}

	/* Plays the GL thread: the surface comes up, the loader thread builds the world, a frame is drawn. */
	private void surface() throws Exception {
		ed.onSurfaceChanged(null, W, H);
		// Polls every 10 ms for up to 2000 rounds, about 20 seconds, until the loader thread
		// clears the loading flag.
		for (int i = 0; i < 2000 && (Boolean) get("loading"); i++) Thread.sleep(10);
		assertFalse("world loaded", (Boolean) get("loading"));
		// One frame is drawn after loading, and the main looper is run, before any test touches
		// the world.
		ed.onDrawFrame(null);
		idle();
	}

	private void start() throws Exception {
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		ed = ctl.get();
		surface();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[][][] map() throws Exception {
		return ((BlockRenderer) get("mapRenderer")).getBlocks();
	}

	private int top(int x, int y) throws Exception {
		byte[] col = map()[x][y];
		// Returns the highest non-empty layer of a column, or -1 when the whole column is empty.
		for (int z = col.length - 1; z >= 0; z--) if (col[z] != 0) return z;
		return -1;
	}

	/* A touch as a device delivers it: through the window, below the action bar that sits over the GL view. */
	private void touch(int action, int x, int y) {
		int[] origin = new int[2];
		// Coordinates are relative to the content view, so its offset in the window is added
		// before the event is sent.
		ed.findViewById(android.R.id.content).getLocationInWindow(origin);
		ed.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + origin[0], y + origin[1], 0));
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void centre() {
		tap(W / 2, H / 2);
	}

	private void slot(int i) {
		// Slot i spans x 24 + 48 * i to 72 + 48 * i; its centre is 48 + 48 * i. The y value is the
		// middle of the 48 px bottom bar.
		tap(48 + 48 * i, H - 24);
	}

	private void undo() {
		tap(W - 20, 20);
	}

	@SuppressWarnings("unchecked")
	private <T> T dialog(String tag) {
		idle();
		// Idling first lets a pending fragment transaction commit, so a dialog that was just
		// opened can be found and a closed one gives null.
		return (T) ed.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private View view(String tag, int id) {
		return ((DialogFragment) dialog(tag)).getView().findViewById(id);
	}

	private void menu(int id) {
		ed.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	/* Clicks the item of the given block id in the open block grid. */
	private void pick(String tag, int id) {
		GridView grid = (GridView) view(tag, R.id.blocksGrid);
		ListAdapter a = grid.getAdapter();
		// Every grid item whose id matches is clicked, so a missing id clicks nothing.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemId(i) == id) grid.performItemClick(a.getView(i, null, grid), i, id);
		idle();
	}

	/* Puts a block id on a toolbar slot through the configure dialog, then selects that slot. */
	private void configure(int i, int id) {
		slot(i);
		// Opening the configure dialog while slot i is selected gives that slot the picked block.
		menu(R.id.menu_configure);
		pick("box_dialog", id);
		// Selecting slot 0 and then slot i again leaves slot i selected after the dialog closes.
		slot(0);
		slot(i);
	}

	private String dir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SaveTheCreeper";
	}

	/* Saves through the file name dialog and reads the file back. */
	private MapData save(String name) {
		menu(R.id.menu_save);
		EditText text = (EditText) view("save_file_dialog", R.id.edFileName);
		// The file name box starts out holding the default path; it is then replaced with the
		// test's own name.
		assertEquals(dir() + "/newMap.map", text.getText().toString());
		text.setText(dir() + "/" + name);
		view("save_file_dialog", R.id.btnOk).performClick();
		idle();
		// The file is read back with loadFromFile; a file that was never written gives null.
		return new MapIO().loadFromFile(dir() + "/" + name, false);
	}

	@Test
	public void startsOnAGeneratedMapWithToolbarAndUndo() throws Exception {
		start();
		byte[][][] m = map();
		// The first map takes the first of LevelList's sizes, which is 48 x 24 x 24 in the loops
		// below.
		assertArrayEquals(LevelList.sizes[0], new int[] { m.length, m[0].length, m[0][0].length });
		// the four rows at either pole are ice (10), the others ground
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 24; y++)
				for (int z = 0; z < 24; z++)
					assertTrue(y + " " + z, m[x][y][z] == 0 || (m[x][y][z] == 10) == (y < 4 || y >= 20));
		int z = top(COL, ROW);
		assertTrue(z > 0 && z < 20);
		centre();	// the move tool edits nothing
		assertEquals(z, top(COL, ROW));
		slot(3);
		centre();
		// Slot 3 places a block on top of the column under the screen centre.
		assertEquals(1, m[COL][ROW][z + 1]);	// grass
		slot(4);
		centre();
		assertEquals(2, m[COL][ROW][z + 2]);	// ground
		slot(1);
		centre();	// the axe
		// The axe removes only the highest block, so the top drops from z + 2 to z + 1.
		assertEquals(z + 1, top(COL, ROW));
		undo();
		// The first undo puts back the block the axe took. The next two undo the two placements,
		// leaving the column as it started.
		assertEquals(2, m[COL][ROW][z + 2]);
		undo();
		undo();
		assertEquals(z, top(COL, ROW));
		slot(2);
		centre();	// fill asks for the block
		assertNotNull(dialog("box_dialog"));
	}

	@Test
	public void newMapDialogGeneratesAMapOfTheChosenSize() throws Exception {
		start();
		menu(R.id.menu_new);
		((SeekBar) view("new_map_dlg", R.id.sbWaterLevel)).setProgress(50);
		// Clicking OK closes the dialog and builds the new map on mapThread. The join waits for it
		// for up to 20 seconds.
		view("new_map_dlg", R.id.btnOk).performClick();	// "normal" size is preselected
		assertNull(dialog("new_map_dlg"));
		((Thread) get("mapThread")).join(20000);
		byte[][][] m = map();
		assertArrayEquals(LevelList.sizes[1], new int[] { m.length, m[0].length, m[0][0].length });
		// water level 50: the cells above the ground up to layer 23 hold water
		int water = 0;
		for (byte[][] plane : m)
			for (byte[] col : plane)
				for (int z = 0; z < col.length; z++)
					if (col[z] == -127) {
						assertTrue(z < 24);
						water++;
					}
		assertTrue(water > 0);
		MapData saved = save("new.map");
		// 96 is the width of the "normal" size, LevelList.sizes[1].
		assertEquals(96, saved.sizeX);
		// One column is compared, and only after the saved file has been read back.
		assertArrayEquals(m[30][24], saved.tiles[30][24]);
	}

	@Test
	public void savesAndLoadsMapFilesThroughTheDialogs() throws Exception {
		start();
		byte[] column = map()[COL][ROW].clone();
		MapData saved = save("mine.map");
		assertArrayEquals(column, saved.tiles[COL][ROW]);
		// Saving into a folder that does not exist writes nothing; the editor shows a toast
		// instead.
		assertNull(save("none/mine.map"));	// no such folder: the editor says so
		assertEquals("Map not saved", ShadowToast.getTextOfLatestToast());
		// A non-map file and a sub-folder are added so the browser's filtering and ordering show
		// in the last list.
		assertTrue(new File(dir(), "notes.txt").createNewFile());
		new File(dir(), "sub").mkdir();
		slot(1);
		centre();	// the axe changes the map after saving
		menu(R.id.menu_load);
		ListView list = (ListView) view("file_browse_dialog", R.id.lvFiles);
		ListAdapter files = list.getAdapter();
		// the browser starts at the root: down folder by folder, then the file
		for (String part : (dir() + "/mine.map").substring(1).split("/")) {
			String[] names = new String[files.getCount()];
			for (int i = 0; i < names.length; i++)
				names[i] = ((TextView) files.getView(i, null, list).findViewById(R.id.edItemText)).getText().toString();
			if (part.equals("mine.map"))	// "..", then folders, then only the .map files
				assertArrayEquals(new String[] { "..", "sub", "mine.map" }, names);
			files.getView(java.util.Arrays.asList(names).indexOf(part), null, list).performClick();
		}
		idle();
		assertNull(dialog("file_browse_dialog"));
		// Loading the file undoes the axe's change, bringing the column back to its saved state.
		assertArrayEquals(column, map()[COL][ROW]);
	}

	@Test
	public void testMapSavesItAndStartsTheGameOnIt() throws Exception {
		start();
		menu(R.id.menu_test);
		String path = dir() + "/newMap.map";
		// Testing the map saves it under the default name and stores that path as the selected
		// level before the game activity starts.
		assertEquals(path, PreferenceManager.getDefaultSharedPreferences(ed).getString(ed.getString(R.string.SELECTED_LEVEL_PREF), null));
		assertArrayEquals(map()[COL][ROW], new MapIO().loadFromFile(path, true).tiles[COL][ROW]);
		Intent game = shadowOf(ed).getNextStartedActivity();
		assertEquals(SaveCreeperGameActivity.class.getName(), game.getComponent().getClassName());
	}

	@Test
	public void configuredSlotPlacesTheChosenBlock() throws Exception {
		start();
		int z = top(COL, ROW);
		// Slot 5 gets block 7 and places it on top of the centre column.
		configure(5, 7);
		centre();
		assertEquals(7, map()[COL][ROW][z + 1]);
		// Setting an id on the axe slot leaves it an axe: the tap removes the top block instead of
		// placing 8.
		configure(1, 8);	// the axe slot keeps its tool
		centre();
		assertEquals(z, top(COL, ROW));
	}

	private ImageListAdapter items() {
		menu(R.id.menu_box_quantity);
		// The quantity dialog reuses the blocksGrid id, and its adapter returns one row per block.
		return (ImageListAdapter) ((GridView) view("box_quantity", R.id.blocksGrid)).getAdapter();
	}

	private void quantity(ImageListAdapter a, int id, String n) {
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemId(i) == id)
				((EditText) a.getView(i, null, null).findViewById(R.id.edQuantity)).setText(n);
	}

	private int quantity(ImageListAdapter a, int id) {
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemId(i) == id)
				return Integer.parseInt(((EditText) a.getView(i, null, null).findViewById(R.id.edQuantity)).getText().toString());
		// -1 means no row in the adapter has this id.
		return -1;
	}

	@Test
	public void levelItemsAreSavedAsTheMapsWaypoints() throws Exception {
		start();
		ImageListAdapter a = items();
		quantity(a, 8, "3");
		quantity(a, 10006, "2");
		view("box_quantity", R.id.btnOk).performClick();
		MapData saved = save("items.map");
		// Only the two ids given a number are saved, in the order shown, each with its count.
		assertEquals(2, saved.items.size());
		assertEquals(8, saved.items.get(0).id);
		assertEquals(3, saved.items.get(0).count);
		assertEquals(10006, saved.items.get(1).id);
		assertEquals(2, saved.items.get(1).count);
		a = items();	// the dialog shows the map's items; 0 drops one
		assertEquals(3, quantity(a, 8));
		assertEquals(2, quantity(a, 10006));
		// Setting a count of 0 removes the item from the map, so only 10006 is saved.
		quantity(a, 8, "0");
		view("box_quantity", R.id.btnOk).performClick();
		saved = save("items.map");
		assertEquals(1, saved.items.size());
		assertEquals(10006, saved.items.get(0).id);
	}

	@Test
	public void holdBreaksAndFillCoversThePlaneAboveTheTappedBlock() throws Exception {
		start();
		byte[][][] m = map();
		int z = top(COL, ROW);
		slot(3);	// a block tool held down breaks the block
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		// Holding the touch for 900 ms of main-looper time, and drawing a frame, turns the block
		// tool's tap into breaking the top block.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		ed.onDrawFrame(null);
		touch(MotionEvent.ACTION_UP, W / 2, H / 2);
		assertEquals(z - 1, top(COL, ROW));
		// the empty cells of plane z joined to the one above the tapped block
		boolean[][] fill = new boolean[48][24];
		ArrayDeque<int[]> todo = new ArrayDeque<int[]>();
		todo.add(new int[] { COL, ROW });
		while (!todo.isEmpty()) {
			int[] c = todo.poll();
			int x = (c[0] + 48) % 48, y = c[1];
			if (y < 0 || y >= 24 || fill[x][y] || m[x][y][z] != 0) continue;
			fill[x][y] = true;
			todo.add(new int[] { x + 1, y });
			todo.add(new int[] { x - 1, y });
			todo.add(new int[] { x, y + 1 });
			todo.add(new int[] { x, y - 1 });
		}
		slot(2);
		centre();
		// Threads are listed before the block is picked so that any new one, the fill's worker,
		// can be joined for up to 10 seconds.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		pick("box_dialog", 7);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!running.contains(t)) t.join(10000);	// the fill's own thread
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 24; y++)
				assertEquals(fill[x][y], m[x][y][z] == 7);
		// the axe near the left edge, on the slanted side of the world, breaks the block drawn there
		int x = COL + 8, y = ROW - 4, onTop = 14;
		for (byte[][] plane : m)
			for (byte[] col : plane)
				java.util.Arrays.fill(col, onTop + 1, col.length, (byte) 0);	// nothing stands in front of it
		m[x][y][onTop] = 2;
		float[] p = SaveCreeperGameActivityTest.onScreen(ed, (BlockRenderer) get("mapRenderer"), W, H, x, y, onTop);
		// A screen x under a sixth of the width puts the tap near the left edge.
		assertTrue(p[0] < W / 6);
		slot(1);
		tap(Math.round(p[0]), Math.round(p[1]));
		assertEquals(0, m[x][y][onTop]);
	}

	@Test
	public void treeGoalAndCreeperStartGoOnTheTappedBlock() throws Exception {
		start();
		slot(1);
		// The axe clears the column, up to 24 taps, until its top is at or below layer 17, so the
		// tree fits: its leaves reach top + 5 = 22 at most.
		for (int i = 0; i < 24 && top(COL, ROW) > 17; i++) centre();	// the axe makes room for a tree
		int z = top(COL, ROW);
		byte[][][] before = new byte[3][][];
		// Columns COL - 1 to COL + 1 are copied cell by cell, for every row, so the undo check can
		// compare them in full.
		for (int x = 0; x < 3; x++) before[x] = clone(map()[COL - 1 + x]);
		configure(5, 1004);
		centre();
		byte[][][] m = map();
		// For a top at z, the trunk (4) fills z + 1 to z + 4, and leaves (-126) sit at z + 5 and
		// spread out from it at z + 4 and z + 3.
		assertEquals(4, m[COL][ROW][z + 1]);	// trunk
		assertEquals(4, m[COL][ROW][z + 4]);
		assertEquals(-126, m[COL][ROW][z + 5]);	// leaves
		assertEquals(-126, m[COL + 1][ROW][z + 4]);
		assertEquals(-126, m[COL - 1][ROW - 1][z + 3]);
		undo();	// the whole tree goes at once
		for (int x = 0; x < 3; x++) for (int y = 0; y < 24; y++) assertArrayEquals(before[x][y], m[COL - 1 + x][y]);
		configure(6, 1005);
		centre();
		configure(7, 1006);
		centre();
		MapData saved = save("markers.map");
		// The goal marker goes on the tapped block itself at layer z. The creeper's start goes on
		// the cell above it.
		assertEquals(new BlockPos(COL, ROW, z), saved.startPos);	// the goal
		assertEquals(new BlockPos(COL, ROW, z + 1), saved.endPos);	// the creeper stands on the block
		// on the slanted side of the world the ray meets a lone block through its side: the tree stands on it
		int x = COL + 8, y = ROW - 4, onTop = 14;
		for (byte[][] plane : m)
			for (byte[] col : plane)
				java.util.Arrays.fill(col, onTop, col.length, (byte) 0);
		m[x][y][onTop] = 2;
		// The point aimed at is projected one layer below the block, so the ray meets the block's
		// side. The tree must still grow on top of that block.
		float[] p = SaveCreeperGameActivityTest.onScreen(ed, (BlockRenderer) get("mapRenderer"), W, H, x, y, onTop - 1);
		slot(5);
		tap(Math.round(p[0]), Math.round(p[1]));
		assertEquals(2, m[x][y][onTop]);
		assertEquals(4, m[x][y][onTop + 1]);
	}

	private static byte[][] clone(byte[][] a) {
		byte[][] c = new byte[a.length][];
		for (int i = 0; i < a.length; i++) c[i] = a[i].clone();
		return c;
	}

	@Test
	public void dragTurnsAndPinchZoomsTheCamera() throws Exception {
		start();
		OrbitCamera camera = (OrbitCamera) get("camera");
		// getSphere holds the azimuth in x, the polar angle in y and the distance in z.
		float yaw = camera.getSphere().x, pitch = camera.getSphere().y, dist = camera.getSphere().z;
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		touch(MotionEvent.ACTION_MOVE, 288, 400);	// a tenth of the width
		touch(MotionEvent.ACTION_UP, 288, 400);
		// Moving 48 px, a tenth of the 480 px width, turns the azimuth by 0.1 and leaves the polar
		// angle as it was.
		assertEquals(yaw + 0.1f, camera.getSphere().x, 1e-4);
		assertEquals(pitch, camera.getSphere().y, 1e-4);
		ScaleGestureDetector pinch = new ScaleGestureDetector(ed, ed);
		shadowOf(pinch).setScaleFactor(1.1f);	// spreading fingers move the camera in
		// onScale is called straight on the activity, its own listener, with a scale factor of
		// 1.1; this moves the camera 3 units closer.
		ed.onScale(pinch);
		assertEquals(dist - 3, camera.getSphere().z, 1e-3);
		// the centre now picks the next column
		int z = top(COL + 1, ROW);
		slot(3);
		centre();
		assertEquals(z + 1, top(COL + 1, ROW));
	}

	@Test
	public void editorStateSurvivesPauseAndRestart() throws Exception {
		start();
		int z = top(COL, ROW);
		slot(3);
		centre();
		ctl.pause().stop();
		// Stopping the activity writes the editor's map to editorState.map in the app's files
		// folder.
		assertTrue(new File(ed.getFilesDir(), "editorState.map").exists());
		ctl.restart().start().resume();
		surface();
		// After the surface comes back, the overlay list must hold exactly one toolbar and one
		// undo button.
		assertEquals(java.util.Arrays.asList(get("toolbar"), get("undoButton")), get("overlays"));	// one toolbar, one undo
		byte[][][] m = map();
		assertEquals(1, m[COL][ROW][z + 1]);
		assertEquals(z + 1, top(COL, ROW));
		slot(1);	// a fresh toolbar works on the restored map
		centre();
		assertEquals(z, top(COL, ROW));
	}
}

package com.game.minecraft.path;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// 480x800 at density 1: toolbar slots of 48 px from x 24 along the bottom; undo button at the top right.
	private static final int W = 480, H = 800;
	// The camera starts at azimuth 1 and polar angle pi/2 + 1: the centre ray meets column 7, row 19 of a 48x24 map.
	private static final int COL = 7, ROW = 19;
	private ActivityController<MainActivity> ctl;
	private MainActivity ed;

	private Object get(String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ed);
	}

	/* Plays the GL thread: the surface comes up, the loader thread builds the world, a frame is drawn. */
	private void surface() throws Exception {
		ed.onSurfaceChanged(null, W, H);
		for (int i = 0; i < 2000 && (Boolean) get("loading"); i++) Thread.sleep(10);
		assertFalse("world loaded", (Boolean) get("loading"));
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
		for (int z = col.length - 1; z >= 0; z--) if (col[z] != 0) return z;
		return -1;
	}

	private void touch(int action, int x, int y) {
		ed.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void centre() {
		tap(W / 2, H / 2);
	}

	private void slot(int i) {
		tap(48 + 48 * i, H - 24);
	}

	private void undo() {
		tap(W - 20, 20);
	}

	private <T> T dialog(String tag) {
		idle();
		return (T) ed.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void menu(int id) {
		ed.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	/* Clicks the grid item of the given block id in the open block dialog. */
	private void pick(String tag, int id) {
		GridView grid = (GridView) ((DialogFragment) dialog(tag)).getView().findViewById(R.id.blocksGrid);
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemId(i) == id) grid.performItemClick(a.getView(i, null, grid), i, id);
		idle();
	}

	private void configure(int i, int id) {
		slot(i);
		menu(R.id.menu_configure);
		pick("box_dialog", id);
		slot(0);
		slot(i);
	}

	@Test
	public void probeTree() throws Exception {
		start();
		byte[][][] m = map();
		int z = top(COL, ROW);
		System.out.println("top " + z + " " + java.util.Arrays.toString(m[COL][ROW]));
		configure(5, 1004);
		centre();
		System.out.println("tree " + java.util.Arrays.toString(m[COL][ROW]));
		System.out.println("tree " + java.util.Arrays.toString(m[COL+1][ROW]));
		System.out.println("tree " + java.util.Arrays.toString(m[COL+1][ROW+1]));
		undo();
		System.out.println("undo " + java.util.Arrays.toString(m[COL][ROW]));
		configure(6, 1005);
		centre();
		MapData st = (MapData) get("editState");
		System.out.println("goal " + st.startPos.x + " " + st.startPos.y + " " + st.startPos.z);
		configure(7, 1006);
		centre();
		System.out.println("start " + st.endPos.x + " " + st.endPos.y + " " + st.endPos.z);
		long t = System.currentTimeMillis();
		slot(2);
		centre();
		pick("box_dialog", 7);
		Thread.sleep(3000);
		int n = 0;
		for (int x = 0; x < 48; x++) for (int y = 0; y < 24; y++) if (m[x][y][z + 1] == 7) n++;
		System.out.println("fill " + n);
	}

	@Test
	public void startsOnAGeneratedMapWithToolbarAndUndo() throws Exception {
		start();
		byte[][][] m = map();
		assertArrayEquals(LevelList.sizes[0], new int[] { m.length, m[0].length, m[0][0].length });
		int z = top(COL, ROW);
		assertTrue(z > 0 && z < 20);
		centre();	// the move tool edits nothing
		assertEquals(z, top(COL, ROW));
		slot(3);
		centre();
		assertEquals(1, m[COL][ROW][z + 1]);	// grass
		slot(4);
		centre();
		assertEquals(2, m[COL][ROW][z + 2]);	// ground
		slot(1);
		centre();	// the axe
		assertEquals(z + 1, top(COL, ROW));
		undo();
		assertEquals(2, m[COL][ROW][z + 2]);
		undo();
		undo();
		assertEquals(z, top(COL, ROW));
		slot(2);
		centre();	// fill asks for the block
		idle();
		assertNotNull(ed.getSupportFragmentManager().findFragmentByTag("box_dialog"));
	}
}

/*
 * Runs PathFinder on small grids. Cells are indexed [x][y][z], a walker stands in an empty cell
 * above a floor block, and x wraps across the seam. findPath returns the route from start to goal
 * as nodes, each linked to the one before it, or null when no route exists. The tests check
 * one-cell steps, the short way across the seam, climbing at most one layer, head room, and which
 * floor ids block the way.
 */
package com.game.minecraft.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathFinderTest {

	/** One column wide corridor along y, floor at z 0, walking at z 1. */
	private static byte[][][] corridor(int rows, int layers) {
		// The grid is a single x column, so routes can only run along y between the start row 0
		// and the last row.
		byte[][][] grid = new byte[1][rows][layers];
		for (int y = 0; y < rows; y++)
			grid[0][y][0] = 1;
		return grid;
	}

	private static PathNode[] route(byte[][][] grid, int sz, int ez) {
		// Starts at (0, 0, sz) and ends in the last row at layer ez.
		return new PathFinder(grid).findPath(0, 0, sz, 0, grid[0].length - 1, ez);
	}

	@Test
	public void routeRunsCellByCellAndTakesTheShortWayAcrossTheXSeam() {
		byte[][][] grid = new byte[10][3][3];
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 3; y++)
				grid[x][y][0] = 1;
		PathNode[] path = new PathFinder(grid).findPath(1, 0, 1, 8, 2, 1);
		// 1 -> 0 -> 9 -> 8 across the seam, then two rows: 6 nodes
		assertEquals(6, path.length);
		assertEquals(1, path[0].x);
		assertEquals(8, path[5].x);
		assertEquals(2, path[5].y);
		for (int i = 1; i < path.length; i++) {
			int dx = Math.abs(path[i].x - path[i - 1].x);
			int dy = Math.abs(path[i].y - path[i - 1].y);
			// A step from column 0 to 9 gives dx 9, which counts as one cell across the seam.
			assertEquals(1, (dx == 9 ? 1 : dx) + dy);
			assertEquals(path[i - 1], path[i].parent);
		}
	}

	@Test
	public void stepsUpOrDownOneLayerButNotTwo() {
		byte[][][] grid = corridor(5, 4);
		// A block at row 2, layer 1, means going up to layer 2 and back down to layer 1.
		grid[0][2][1] = 1;
		PathNode[] path = route(grid, 1, 1);
		assertEquals(5, path.length);
		assertEquals(2, path[2].z);
		assertEquals(1, path[3].z);

		// the goal one layer down
		grid = corridor(5, 4);
		grid[0][0][1] = 1;
		grid[0][1][1] = 1;
		// The route starts on blocks at layer 1, so the walker is at layer 2. It steps down to
		// layer 1 by row 2 and finishes there.
		path = route(grid, 2, 1);
		assertEquals(5, path.length);
		assertEquals(1, path[2].z);

		grid[0][0][1] = 0;
		grid[0][1][1] = 0;
		grid[0][2][1] = 1;
		grid[0][2][2] = 1;
		// A stack two blocks high at row 2 needs a climb of two layers, so no route exists.
		assertNull(route(grid, 1, 1));

		// no head room under a ceiling, but the top layer needs none
		grid = corridor(5, 4);
		grid[0][2][2] = 1;
		// The block at layer 2 over row 2 leaves no room above the walking cell at layer 1.
		assertNull(route(grid, 1, 1));
		// With only two layers, layer 1 is the top layer, and no room is checked above it.
		assertNotNull(route(corridor(5, 2), 1, 1));
	}

	@Test
	public void emptySmoothIceWaterAndFireFloorsStopTheRoute() {
		// Ids 0, 10, water (0x81) and fire (26) in the middle of the floor each cut the corridor.
		for (byte floor : new byte[] { 0, 10, (byte) 0x81, 26 }) {
			byte[][][] grid = corridor(5, 4);
			grid[0][2][0] = floor;
			assertNull("floor " + floor, route(grid, 1, 1));
		}
		byte[][][] grid = corridor(5, 4);
		grid[0][2][0] = 16;
		// Block 16 works as a floor, unlike the ids above.
		assertNotNull(route(grid, 1, 1));
	}
}

/*
 * Runs FluidSpreader (water) and FluidSpreaderAlt (fire) on a real level and on small test arrays.
 * A spreader is attached to a BlockRenderer that wraps the array. collectAdjacent queues the cells
 * around one that just opened, and tick advances time, so a move happens only once enough time has
 * built up. The tests check that falling or spreading fluids move one cell per step, that water
 * meeting fire makes block 16, and that this can open a path for PathFinder.
 */
package com.game.minecraft.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.threed.jpct.World;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FluidSpreaderTest {

	/**
	 * Same renderer setup as in BlockRendererTest, over the array the test passes in.
	 */
	private static BlockRenderer renderer(byte[][][] blocks) {
		return new BlockRenderer(blocks, 64f, 16f, new World(), 6, 6, 6, new UvTable(16, 256, 6, 27),
				"brick_atlas_256", "brick_atlas_transparent_256", new ReentrantLock(), null);
	}

	@Test
	public void waterFallingBesideFireMakesMagmaThatOpensLevel22() {
		// Loading a raw resource needs the application context, which is why the class runs under
		// Robolectric.
		MapData level = new MapIO().loadFromResource(Constants.levels[21], RuntimeEnvironment.getApplication());
		BlockRenderer terrain = renderer(level.tiles);
		FluidSpreader water = new FluidSpreader();
		water.attachWorld(terrain);
		PathFinder finder = new PathFinder(level.tiles);
		BlockPos goal = level.startPos;
		BlockPos start = level.endPos;
		// The route runs from the creeper's start (endPos) to the cell above the goal block
		// (startPos). At first none exists.
		assertNull(finder.findPath(start.x, start.y, start.z, goal.x, goal.y, goal.z + 1));

		// the level's sand plug (6,5,5) holds up water (6,5,4); the door's floor (6,6,3) is fire
		terrain.removeBlock(6, 5, 5);
		water.collectAdjacent(6, 5, 5);
		// 699 is one short of a step, so the fire cell is still untouched.
		water.tick(699);
		assertEquals(26, level.tiles[6][6][3]);
		// One more unit brings the total to 700: the water drops one layer into (6,5,3), and the
		// fire under it becomes 16. Time therefore builds up across tick calls.
		water.tick(1);
		assertEquals((byte) 0x81, level.tiles[6][5][3]);
		assertEquals(16, level.tiles[6][6][3]);
		// Block 16 can be stood on, so the route now exists.
		assertNotNull(finder.findPath(start.x, start.y, start.z, goal.x, goal.y, goal.z + 1));
	}

	@Test
	public void fireSpreadingBesideWaterMakesMagma() {
		byte[][][] blocks = new byte[6][6][6];
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 6; y++)
				blocks[x][y][0] = 21;
		// The fire at (2,2,1) is walled in on three sides and can only spread toward x + 1.
		blocks[2][2][1] = 26;
		blocks[2][1][1] = blocks[2][3][1] = blocks[1][2][1] = 21;
		blocks[3][2][1] = 11;
		blocks[4][2][1] = (byte) 0x81;
		FluidSpreaderAlt fire = new FluidSpreaderAlt();
		// The renderer keeps this same array, so the next line's clearing is seen by the spreader.
		fire.attachWorld(renderer(blocks));
		blocks[3][2][1] = 0;
		// Clearing (3,2,1) leaves a gap between the fire and the water at (4,2,1); collectAdjacent
		// then queues the cells around it.
		fire.collectAdjacent(3, 2, 1);
		fire.tick(700);
		assertEquals(26, blocks[3][2][1]);
		// One step moves fire into the gap, and the water beside it turns into 16.
		assertEquals(16, blocks[4][2][1]);
	}

	/* Floor at layer 0; fluid at (2,5,2) in the last y row over an empty cell, the other kind at (2,4,1). */
	private static byte[][][] lastRow(int fluid, int other) {
		// Row 5 is the last y row, so nothing can move toward y + 1. The block at (1,5,1) rules
		// out x - 1, and the fluid has to fall first before it can move.
		byte[][][] blocks = new byte[6][6][6];
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 6; y++)
				blocks[x][y][0] = 21;
		blocks[2][5][2] = (byte) fluid;
		blocks[2][4][1] = (byte) other;
		blocks[1][5][1] = 21;
		return blocks;
	}

	@Test
	public void fluidsFallIntoAndMoveAlongTheLastRow() {
		byte[][][] blocks = lastRow(0x81, 26);
		FluidSpreader water = new FluidSpreader();
		water.attachWorld(renderer(blocks));
		// (2,4,2) is next to the fluid, so queuing around it reaches the fluid cell.
		water.collectAdjacent(2, 4, 2);
		// First step: the fluid falls into (2,5,1), and the other kind at (2,4,1) next to it
		// becomes 16.
		water.tick(700);
		assertEquals((byte) 0x81, blocks[2][5][1]);
		assertEquals(16, blocks[2][4][1]);
		// Second step: with x - 1 blocked, y + 1 outside the map and (2,4,1) now solid, the fluid
		// moves to x + 1.
		water.tick(700);
		assertEquals((byte) 0x81, blocks[3][5][1]);

		// Same layout with fire and water swapped, so FluidSpreaderAlt must give the mirror
		// result.
		blocks = lastRow(26, 0x81);
		FluidSpreaderAlt fire = new FluidSpreaderAlt();
		fire.attachWorld(renderer(blocks));
		fire.collectAdjacent(2, 4, 2);
		fire.tick(700);
		assertEquals(26, blocks[2][5][1]);
		assertEquals(16, blocks[2][4][1]);
		fire.tick(700);
		assertEquals(26, blocks[3][5][1]);
	}
}

/*
 * Loads every level listed in Constants.levels from its raw resource and checks that the size
 * header matches the tile array. It also checks that the creeper's start (endPos) is an empty cell
 * with an empty cell above and ground below, and that the goal (startPos) is a block that can be
 * stood on with room above it. It also checks a few fixed facts: level 3's collectible count, a
 * route on level 1, and the title map's width.
 */
package com.game.minecraft.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelMapsTest {

	private static boolean standable(byte block) {
		// Empty cells, block 10, water (0x81) and fire (26) stop a route in PathFinderTest, so
		// none of them counts as ground here.
		return block != 0 && block != 10 && block != (byte) 0x81 && block != 26;
	}

	@Test
	public void everyLevelLoadsWithTheCreeperAndTheGoalOnSolidGround() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(22, Constants.levels.length);
		for (int i = 0; i < Constants.levels.length; i++) {
			MapData m = new MapIO().loadFromResource(Constants.levels[i], context);
			String name = "level " + (i + 1);
			// The header sizes must multiply to the same cell count as the loaded array.
			assertEquals(name, m.sizeX * m.sizeY * m.sizeZ, m.tiles.length * m.tiles[0].length * m.tiles[0][0].length);
			byte[][] start = m.tiles[m.endPos.x];
			assertEquals(name, 0, start[m.endPos.y][m.endPos.z]);
			assertEquals(name, 0, start[m.endPos.y][m.endPos.z + 1]);
			// The cell below the creeper's start must be ground.
			assertTrue(name, standable(start[m.endPos.y][m.endPos.z - 1]));
			byte[][] goal = m.tiles[m.startPos.x];
			assertTrue(name, standable(goal[m.startPos.y][m.startPos.z]));
			// The goal is itself a block, and the cell above it, where the creeper ends, must be
			// empty.
			assertEquals(name, 0, goal[m.startPos.y][m.startPos.z + 1]);
			assertNotEquals(m.startPos, m.endPos);
		}
		MapData level3 = new MapIO().loadFromResource(Constants.levels[2], context);
		assertEquals(3, level3.collectibleCount);
		MapData first = new MapIO().loadFromResource(Constants.levels[0], context);
		// The route ends one layer above the goal block, at the cell the creeper stands in.
		assertNotNull(new PathFinder(first.tiles).findPath(first.endPos.x, first.endPos.y, first.endPos.z,
				first.startPos.x, first.startPos.y, first.startPos.z + 1));
		assertEquals(24, new MapIO().loadFromResource(R.raw.titlemap, context).sizeX);
	}
}

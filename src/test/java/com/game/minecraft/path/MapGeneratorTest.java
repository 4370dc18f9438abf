/*
 * Generates the editor's default 48 x 24 x 24 map and checks its layout. Non-polar columns have
 * block 21 at the bottom, 2 in between and 1 on top, with at least two empty layers above. Polar
 * rows hold only ice or empty cells. Heights vary from column to column. It then checks that a
 * water level of 50 fills the lower half of the layers.
 */
package com.game.minecraft.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapGeneratorTest {

	private static int top(byte[] column) {
		int z = column.length - 1;
		// Stops at layer 0 even when that cell is empty, so an empty column reports 0, never -1.
		while (z > 0 && column[z] == 0)
			z--;
		return z;
	}

	@Test
	public void columnsOfGroundUnderGrassIceAtThePolesWaterUpToTheLevel() {
		// the editor's first map: 48 x 24 x 24, rows 0-3 and 20-23 are the polar rows
		byte[][][] m = MapGenerator.generate(48, 24, 24, 64f, 16f, 20, 0, 60, 2);
		assertEquals(48, m.length);
		assertEquals(24, m[0].length);
		int lowest = 24, highest = 0;
		for (int x = 0; x < 48; x++) {
			for (int y = 4; y < 20; y++) {
				byte[] column = m[x][y];
				int top = top(column);
				// two atmosphere layers stay empty
				assertTrue(top < 22);
				assertEquals(21, column[0]);
				assertEquals(1, column[top]);
				for (int z = 1; z < top; z++)
					assertEquals(2, column[z]);
				lowest = Math.min(lowest, top);
				highest = Math.max(highest, top);
			}
			for (int z = 0; z < 24; z++) {
				// Rows 2 and 20 stand for the two polar bands of four rows: only ice (10) or empty
				// cells are allowed there.
				assertTrue(m[x][2][z] == 0 || m[x][2][z] == 10);
				assertTrue(m[x][20][z] == 0 || m[x][20][z] == 10);
			}
		}
		// Different top layers across the map show the ground is not flat.
		assertNotEquals(lowest, highest);

		// water level 50: the lowest 12 layers hold no empty cell
		m = MapGenerator.generate(48, 24, 24, 64f, 16f, 20, 50, 60, 2);
		for (int x = 0; x < 48; x++)
			for (int y = 4; y < 19; y++)
				for (int z = 0; z < 12; z++)
					assertNotEquals(0, m[x][y][z]);
	}
}

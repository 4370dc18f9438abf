/*
 * Writes a MapData with MapIO.writeMap and reads it back with readMap, checking cells, positions,
 * items and counters. The readMap flag decides whether the stored counters are kept or recounted
 * from the cells. The tests also check a hand-built version 1 stream, which has no positions or
 * counters, and that a write failure is thrown to the caller.
 */
package com.game.minecraft.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class MapIOTest {

	@Test
	public void writeThenReadGivesTheMapBackAndReadOnlyRecountsGold() throws Exception {
		MapData map = new MapData();
		map.sizeX = 3;
		map.sizeY = 2;
		map.sizeZ = 4;
		map.tiles = new byte[3][2][4];
		// Two cells hold block 12; the flagged read below counts them as collectibles.
		map.tiles[2][1][3] = 12;
		map.tiles[0][1][2] = 12;
		map.tiles[1][0][0] = (byte) 0x81;
		map.startPos.set(2, 1, 3);
		map.endPos.set(0, 0, 1);
		Point2 item = new Point2();
		item.id = 10006;
		item.count = 3;
		map.items.add(item);
		// These stored counters come back only from the unflagged read.
		map.collectedCount = 1;
		map.collectibleCount = 5;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MapIO().writeMap(map, out);

		// With the flag false, every field comes back exactly as it was written.
		MapData back = new MapIO().readMap(new ByteArrayInputStream(out.toByteArray()), false);
		assertEquals(4, back.sizeZ);
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 2; y++)
				assertArrayEquals(map.tiles[x][y], back.tiles[x][y]);
		assertEquals(map.startPos, back.startPos);
		assertEquals(map.endPos, back.endPos);
		assertEquals(1, back.items.size());
		assertEquals(10006, back.items.get(0).id);
		assertEquals(3, back.items.get(0).count);
		assertEquals(1, back.collectedCount);
		assertEquals(5, back.collectibleCount);

		// With the flag true, the collected count resets to 0, and the collectible count becomes
		// 2: the number of cells holding 12.
		back = new MapIO().readMap(new ByteArrayInputStream(out.toByteArray()), true);
		assertEquals(0, back.collectedCount);
		assertEquals(2, back.collectibleCount);
	}

	@Test
	public void versionOneHasNoPositionsOrScores() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: version byte 1; sizes x 1, y 1, z 2; two cells; an item count of 1; then the
		// item's id 2 and count 4.
		out.writeByte(1);
		out.writeInt(1);
		out.writeInt(1);
		out.writeInt(2);
		out.write(new byte[] { 21, 1 });
		out.writeInt(1);
		out.writeInt(2);
		out.writeInt(4);
		MapData map = new MapIO().readMap(new ByteArrayInputStream(bytes.toByteArray()), false);
		assertEquals(1, map.tiles[0][0][1]);
		// With no positions in the stream, the start stays at its default of (0,0,0).
		assertEquals(new BlockPos(0, 0, 0), map.startPos);
		assertEquals(2, map.items.get(0).id);
		assertEquals(4, map.items.get(0).count);
		assertEquals(0, map.collectedCount);
	}

	@Test(expected = IOException.class)
	public void aFailedWriteReachesTheCaller() throws Exception {
		// The stream rejects every byte. Even an empty MapData writes something, so the
		// IOException reaches the caller.
		new MapIO().writeMap(new MapData(), new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		});
	}
}

/*
 * A mutable grid position that is compared and hashed by its three coordinates, so it works as a
 * key in hash sets and maps.
 */
package com.game.minecraft.path;

/**
 * A cell of the block grid, indexed [x][y][z]. Two positions are equal when their cells are.
 */
public class BlockPos {
	public int x;
	public int y;
	public int z;

	public BlockPos() {
	}

	public BlockPos(int x, int y, int z) {
		set(x, y, z);
	}

	public void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(BlockPos p) {
		set(p.x, p.y, p.z);
	}

	public void copyFrom(BlockPos p) {
		set(p.x, p.y, p.z);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BlockPos))
			return false;
		BlockPos p = (BlockPos) o;
		return p.x == x && p.y == y && p.z == z;
	}

	@Override
	public int hashCode() {
		// Combines the coordinates with the multiplier 31; for example, (1, 2, 3) gives (31 + 2) *
		// 31 + 3 = 1026.
		return (x * 31 + y) * 31 + z;
	}
}

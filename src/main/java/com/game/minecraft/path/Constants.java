/*
 * Holds game-wide constants: the unit sizes of a block model and of a grid cell, and the raw
 * resource ids of the 22 level maps. The menu indexes levels and stored progress by position in
 * levels.
 */
package com.game.minecraft.path;

public class Constants {
	/**
	 * Model size of one block; model parts are built in sixteenths of it.
	 */
	public static final float blockSize = 1f;
	/**
	 * Edge of one grid cell in BlockMesh.addCellBox.
	 */
	public static final float cellSize = 1f;
	/**
	 * The level maps in play order.
	 */
	public static final int[] levels = { R.raw.level1, R.raw.level2, R.raw.level3, R.raw.level4,
			R.raw.level5, R.raw.level6, R.raw.level7, R.raw.level8, R.raw.level9, R.raw.level10,
			R.raw.level11, R.raw.level12, R.raw.level13, R.raw.level14, R.raw.level15,
			R.raw.level16, R.raw.level17, R.raw.level18, R.raw.level19, R.raw.level20,
			R.raw.level21, R.raw.level22 };
}

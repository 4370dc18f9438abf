/*
 * Holds one level: sizes, a byte tile per cell indexed [x][y][z], start and end cells, item pairs
 * and collectible counters.
 */
package com.game.minecraft.path;

import java.util.ArrayList;

public class MapData {

	public int sizeX;
	public int sizeY;
	public int sizeZ;
	public int collectibleCount;
	public int collectedCount;
	public BlockPos startPos;
	public BlockPos endPos;
	public byte tiles[][][];
	public ArrayList<Point2> items;
	public MapData()
	{
		startPos=new BlockPos();
		endPos=new BlockPos();
		items=new ArrayList<Point2>();
	}
}

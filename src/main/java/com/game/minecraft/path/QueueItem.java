/*
 * Collects old cell values during one change and later writes them back through
 * BlockRenderer.setBlock. It then calls applyChanges once, so each touched chunk is rebuilt once.
 */
package com.game.minecraft.path;

import java.util.ArrayList;

/**
 * One undo step: the cells one change overwrote, with the values they held before it.
 */
public class QueueItem
{
	private ArrayList<int[]> cells = new ArrayList<int[]>();
	
	void add(int x, int y, int z, byte old)
	{
		// The byte is sign-extended into the int; for example, id 200 is stored as -56, and the
		// (byte) cast in process gives 200 back.
		cells.add(new int[] { x, y, z, old });
	}
	
	/**
	 * Puts the old cells back, newest first, so a cell the change set twice ends up with the value
	 * it held before the change.
	 */
	public void process(BlockRenderer map)
	{
		ArrayList<TileGrid> changed = new ArrayList<TileGrid>();
		for(int i=cells.size()-1; i>=0; i--)
		{
			int[] c = cells.get(i);
			map.setBlock(c[0], c[1], c[2], (byte) c[3], changed);
		}
		map.applyChanges(changed);
	}
}

/*
 * A plain mutable record. The short constructor leaves cost and estimate at 0 and parent null, as
 * a start node has them.
 */
package com.game.minecraft.path;

/**
 * A search node of PathFinder: cost is the steps from the start, estimate the heuristic to the
 * goal, parent the node it was reached from (null at the start).
 */
public class PathNode {
	public int x;
	public int y;
	public int z;
	public int cost;
	public int estimate;
	public PathNode parent;

	public PathNode(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public PathNode(int x, int y, int z, int cost, PathNode parent, int estimate) {
		this(x, y, z);
		this.cost = cost;
		this.parent = parent;
		this.estimate = estimate;
	}
}

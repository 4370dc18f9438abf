/*
 * Runs an A* search over a 3D byte grid indexed [x][y][z], where z is height and a zero cell is
 * empty; x wraps around and y is bounded. findPath resets the shared open list, closed list and
 * goal. It then repeatedly moves the lowest cost-plus-estimate node to the closed list and expands
 * its four side neighbours one level down, on the same level or one level up. Because this is
 * instance state, one instance runs one search at a time.
 */
package com.game.minecraft.path;

import java.util.ArrayList;
import java.util.LinkedList;

public class PathFinder {
	private LinkedList<PathNode> openList;
	private LinkedList<PathNode> closedList;
	
	private byte[][][] grid;
	private int sizeX;
	private int sizeY;
	private int sizeZ;
	
	private PathNode goal;
	/**
	 * Floor values a walker cannot stand on; 0 is included, so an empty cell beneath a position
	 * blocks it.
	 */
	private ArrayList<Byte> blockedTypes;
	private boolean cancelled;
	
	
	public PathFinder(byte[][][] grid) {
		openList = new LinkedList<PathNode>();
		closedList = new LinkedList<PathNode>();
		sizeX = grid.length;
		sizeY = grid[0].length;
		sizeZ = grid[0][0].length;
		this.grid = grid;
		blockedTypes = new ArrayList<Byte>();
		blockedTypes.add((byte) 0);
		blockedTypes.add((byte) 10);
		blockedTypes.add((byte) 0x81);
		blockedTypes.add((byte) 0x1a);
	}
	
	// Heuristic, distance on x wraps around
	private int heuristic(int sx, int sy, int sz) {
		// Wrapped x distance plus y distance, ignoring z. Example: sizeX 10, goal.x 8 and sx 1
		// give min(7, min(9, 2) + min(8, 1)) = 3, the route 1, 0, 9, 8.
		return Math.min(Math.abs(goal.x - sx), Math.min(sizeX - sx, sizeX - goal.x) + Math.min(goal.x, sx)) + Math.abs(goal.y - sy);
	}

	private PathNode pollLowestCost() {
		// Linear scan for the lowest cost + estimate; ties keep the earlier node. The caller
		// guarantees the open list is not empty.
		PathNode retval = openList.get(0);
		int lowestCost = retval.cost + retval.estimate;
		for(int n = 1; n < openList.size(); n++) {
			PathNode candidate = openList.get(n);
			if(lowestCost > candidate.cost + candidate.estimate) {
				retval = candidate;
				lowestCost = candidate.cost + candidate.estimate;
			}
		}
		openList.remove(retval);
		closedList.add(retval);
		return retval;
	}
	
	private void expandNode(PathNode curNode) {
		int sx;
		int sy;
		int sz;
		
		sz = curNode.z;
		for(int nx = curNode.x - 1; nx <= curNode.x + 1; nx++) {
			for(int ny = curNode.y - 1; ny <= curNode.y + 1; ny++) {
				if(cancelled) {
					return;
				}
				if(nx != curNode.x && ny != curNode.y) {
					continue;
				}
				// x wraps around
				sx = nx < 0 ? sizeX - 1 : nx;
				// x = -1 maps to sizeX - 1 and x = sizeX maps to 0.
				sx = sx >= sizeX ? 0 : sx;
				sy = ny;
				if(sy < 0 || sy >= sizeY) {
					continue;
				}
				if(sx == curNode.x && sy == curNode.y)
					continue;
				
				// Step one level down
				if(sz > 1 && grid[sx][sy][sz] == 0 && grid[sx][sy][sz - 1] == 0 && 
						!isClosed(sx, sy, sz - 1) ) {
					// Descending needs the target cell and the one below it empty, plus a
					// standable floor two below; sz > 1 keeps sz - 2 in range.
					if(!blockedTypes.contains(grid[sx][sy][sz - 2])) {
						PathNode nNode = findOpen(sx, sy, sz - 1);
						if (nNode == null) {
							// Not seen yet: add it to the open list and skip the other moves
							nNode = new PathNode(sx, sy, sz - 1, curNode.cost + 1,
									curNode, heuristic(sx, sy, sz - 1));							
							openList.add(nNode);
							// After a new node is queued, this column's remaining moves are
							// skipped. An already open node only gets a cheaper parent and cost,
							// and its estimate stays unchanged.
							continue;
						} else if (curNode.cost + 1 < nNode.cost) {
							// Already open, but this path is shorter
							nNode.parent = curNode;
							nNode.cost = curNode.cost + 1;
						}
						
					}
				}
				
				// Step on the same level
				if(( (sz < sizeZ - 1) && (grid[sx][sy][sz] == 0) && (grid[sx][sy][sz + 1] == 0) )
						|| (sz == sizeZ - 1 && grid[sx][sy][sz] == 0)) {
					// A same-level move needs headroom at sz + 1 unless sz is the top layer.
					if(!isClosed(sx, sy, sz) ) {
						if(!blockedTypes.contains(grid[sx][sy][sz - 1])) {
							PathNode nNode = findOpen(sx, sy, sz);
							if(nNode == null) {
								// Not seen yet: add it to the open list and skip the other moves
								nNode = new PathNode(sx, sy, sz, curNode.cost + 1,
										curNode, heuristic(sx, sy, sz));
								openList.add(nNode);
								continue;
							} else if(curNode.cost + 1 < nNode.cost) {
								// Already open, but this path is shorter
								nNode.parent = curNode;
								nNode.cost = curNode.cost + 1;
							}
						}
					}
				}
				// Step one level up
				if(( (sz < sizeZ - 2) && (grid[sx][sy][sz + 1] == 0) && (grid[sx][sy][sz + 2] == 0) )
						|| (sz == sizeZ - 2 &&  grid[sx][sy][sz + 1] == 0 )) {
					if(!isClosed(sx, sy, sz + 1) ) {
						// Climbing stands on the neighbour's block at the current level and needs
						// sz + 1 and sz + 2 empty, or only sz + 1 at the second-highest layer.
						if(!blockedTypes.contains(grid[sx][sy][sz])) {
							PathNode nNode = findOpen(sx, sy, sz + 1);
							if(nNode == null) {
								// Not seen yet: add it to the open list
								nNode = new PathNode(sx, sy, sz + 1, curNode.cost + 1,
										curNode, heuristic(sx, sy, sz + 1));
								openList.add(nNode);
							} else if(curNode.cost + 1 < nNode.cost) {
								// Already open, but this path is shorter
								nNode.parent = curNode;
								nNode.cost = curNode.cost + 1;
							}
						}
					}
				}
			}
		}
		
		
	}
	
	private boolean isClosed(int sx, int sy, int sz) {
		for(PathNode nNode: closedList) {
			if(nNode.x == sx && nNode.y == sy && nNode.z == sz)
				return true;
		}
		return false;
	}

	
	private PathNode findOpen(int sx, int sy, int sz) {
		for(PathNode nNode: openList) {
			if(nNode.x == sx && nNode.y == sy && nNode.z == sz)
				return nNode;
		}
		return null;
	}

	// Setter
	public void setGrid(byte[][][] grid) {
		this.grid = grid;
		sizeX = this.grid.length;
		sizeY = this.grid[0].length;
		sizeZ = this.grid[0][0].length;
	}

	public PathNode[] findPath(int sx, int sy, int sz, int ex, int ey, int ez){
		PathNode minNode;
		boolean found;

		minNode = new PathNode(sx, sy, sz);
		goal = new PathNode(ex, ey, ez);
		found = false;
		this.cancelled = false;
		
		this.openList.clear();
		this.closedList.clear();
		
		
		
		this.openList.add(minNode);
		while(this.openList.size() > 0) {
			if(this.cancelled ) {
				return null;
			}
			minNode = this.pollLowestCost();
			if(!(minNode.x == goal.x && minNode.y == goal.y && minNode.z == goal.z)) {
				this.expandNode(minNode);
			} else {
				found = true;
				break;
			}
		}
		if(found) {
			// Counts the parent chain, then fills the array backwards so path[0] is the start;
			// e.g. goal, A, start gives cnt 3 and path = start, A, goal.
			int cnt = 0;
			PathNode curNode = minNode;
			while(curNode != null) {
				curNode = curNode.parent;
				cnt++;
			}
			PathNode[] path = new PathNode[cnt];
			cnt--;
			curNode = minNode;
			while(curNode.parent != null) {
				path[cnt] = curNode;
				curNode = curNode.parent; 
				cnt--;
			}
			path[0] = curNode;
			return path;
		}
		return null;
	}
}

/*
 * Simulates a slow flow of block value 0x81 through the grid that BlockRenderer supplies.
 * collectAdjacent seeds a frontier with the cells holding 0x81 next to a given cell. On each tick
 * that completes 700 ms of accumulated time, every frontier node either drops one cell toward z =
 * 0 if that cell holds 0, or hops to a random sideways neighbour holding 0. It writes 0x81 into
 * its new cell and turns nearby 26 blocks into 16. All writes of a tick are collected in changes
 * and handed to applyChanges once at the end; attachWorld must run before any other call, because
 * it supplies both the renderer and the grid.
 */
package com.game.minecraft.path;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Random;

public class FluidSpreader {
    private BlockRenderer world;
    /**
     * Indexed [x][y][z]; x wraps around at both ends, while y and z stop at the edges.
     */
    private byte[][][] grid;
    private ArrayList<FluidNode> frontier = new ArrayList<FluidNode>();
    private long elapsed;
    private ArrayList<FluidNode> expired = new ArrayList<FluidNode>();
    private Random random;
    /**
     * Scratch buffer reused every tick; four slots cover the most sideways neighbours a node can
     * have (y - 1, y + 1, x - 1, x + 1).
     */
    private BlockPos[] neighbors = new BlockPos[] { new BlockPos(), new BlockPos(), new BlockPos(),
            new BlockPos(), };
    /**
     * Collects every block write of one tick, so the renderer receives them in a single
     * applyChanges call.
     */
    private ArrayList<TileGrid> changes = new ArrayList<TileGrid>();

    public FluidSpreader() {
        // Seeded from uptime, so paths differ between runs.
        random = new Random(SystemClock.elapsedRealtime());
    }

    // turns neighbouring blocks of type 26 into type 16
    private void spreadToNeighbors(BlockPos location, ArrayList<TileGrid> updates) {
        if (location.y - 1 >= 0) {
            if (grid[location.x][location.y - 1][location.z] == (byte) 26) {
                world.setBlock(location.x, location.y - 1, location.z, (byte) 16, updates);
            }
        }
        if (location.y + 1 < grid[0].length) {
            if (grid[location.x][location.y + 1][location.z] == (byte) 26) {
                world.setBlock(location.x, location.y + 1, location.z, (byte) 16, updates);
            }
        }
        // x wraps: from x = 0 the left neighbour is grid.length - 1.
        int minusX = location.x - 1;
        if (minusX < 0) {
            minusX = grid.length - 1;
        }
        if (grid[minusX][location.y][location.z] == (byte) 26) {
            world.setBlock(minusX, location.y, location.z, (byte) 16, updates);
        }
        int plusX = location.x + 1;
        if (plusX >= grid.length) {
            plusX = 0;
        }
        if (grid[plusX][location.y][location.z] == (byte) 26) {
            world.setBlock(plusX, location.y, location.z, (byte) 16, updates);
        }
        // The cell below is checked only when one exists, so the floor row never indexes -1.
        if (location.z > 0) {

            if (grid[location.x][location.y][location.z - 1] == (byte) 26) {
                world.setBlock(location.x, location.y, location.z - 1, (byte) 16, changes);
            }
        }
    }

    public void clearFrontier() {
        frontier.clear();
    }

    public void collectAdjacent(int xGrid, int yGrid, int zGrid) {
        if (zGrid - 1 >= 0) {
            // Checks all six face neighbours; y and z neighbours outside the grid are skipped and
            // x neighbours wrap. Nothing prevents duplicates, so a cell shared by two calls is
            // added twice.
            if (grid[xGrid][yGrid][zGrid - 1] == (byte) 0x81) {
                frontier.add(new FluidNode(xGrid, yGrid, zGrid - 1));
            }
        }
        if (zGrid + 1 < grid[0][0].length) {
            if (grid[xGrid][yGrid][zGrid + 1] == (byte) 0x81) {
                frontier.add(new FluidNode(xGrid, yGrid, zGrid + 1));
            }
        }
        if (yGrid - 1 >= 0) {
            if (grid[xGrid][yGrid - 1][zGrid] == (byte) 0x81) {
                frontier.add(new FluidNode(xGrid, yGrid - 1, zGrid));
            }
        }
        if (yGrid + 1 < grid[0].length) {
            if (grid[xGrid][yGrid + 1][zGrid] == (byte) 0x81) {
                frontier.add(new FluidNode(xGrid, yGrid + 1, zGrid));
            }
        }
        int minusX = xGrid - 1;
        int plusX = xGrid + 1;
        if (minusX < 0) {
            minusX = grid.length - 1;
        }
        if (plusX >= grid.length) {
            plusX = 0;
        }
        if (grid[minusX][yGrid][zGrid] == (byte) 0x81) {
            frontier.add(new FluidNode(minusX, yGrid, zGrid));
        }
        if (grid[plusX][yGrid][zGrid] == (byte) 0x81) {
            frontier.add(new FluidNode(plusX, yGrid, zGrid));
        }
    }

    // moves every frontier node one step once 700 ms have accumulated
    public void tick(long dt) {
        elapsed += dt;
        if (elapsed < 700) {
            return;
        }
        // Reset to zero rather than reduced by 700, so any surplus is dropped: 500 + 400 ms
        // triggers a step and the extra 200 ms is lost.
        elapsed = 0;
        expired.clear();
        changes.clear();

        for (FluidNode cube : frontier) {
            // Falling comes first: a node with an empty (0) cell below moves down one cell and
            // skips the sideways search, and falls don't add to steps.
            if (cube.cell.z > 0) {
                if (grid[cube.cell.x][cube.cell.y][cube.cell.z - 1] == 0) {
                    cube.cell.z = cube.cell.z - 1;
                    world.setBlock(cube.cell.x, cube.cell.y, cube.cell.z,
                            (byte) 0x81, changes
                    );
                    spreadToNeighbors(cube.cell, changes);
                    continue;
                }
            }
            // Only horizontal neighbours holding 0 are candidates, so count ends between 0 and 4.
            int count = 0;
            if (cube.cell.y - 1 >= 0) {
                if (grid[cube.cell.x][cube.cell.y - 1][cube.cell.z] == 0) {
                    neighbors[count++].set(cube.cell.x, cube.cell.y - 1,
                            cube.cell.z);
                }
            }
            if (cube.cell.y + 1 < grid[0].length) {
                if (grid[cube.cell.x][cube.cell.y + 1][cube.cell.z] == 0) {
                    neighbors[count++].set(cube.cell.x, cube.cell.y + 1,
                            cube.cell.z);
                }
            }
            int minusX = cube.cell.x - 1;
            if (minusX < 0) {
                minusX = grid.length - 1;
            }
            if (grid[minusX][cube.cell.y][cube.cell.z] == 0) {
                neighbors[count++].set(minusX, cube.cell.y, cube.cell.z);
            }
            int plusX = cube.cell.x + 1;
            if (plusX >= grid.length) {
                plusX = 0;
            }
            if (grid[plusX][cube.cell.y][cube.cell.z] == 0) {
                neighbors[count++].set(plusX, cube.cell.y, cube.cell.z);
            }
            if (count != 0) {
                // Uniform pick among the candidates; with count 3, each has a one-in-three chance.
                int selected = random.nextInt(count);
                cube.steps++;
                cube.cell.copyFrom(neighbors[selected]);
                world.setBlock(cube.cell.x, cube.cell.y, cube.cell.z, (byte) 0x81,
                        changes
                );
                spreadToNeighbors(cube.cell, changes);
                // If the new cell rests on the floor or on a non-empty block, the node expires
                // once it has made more than 5 sideways moves, that is on its sixth. Otherwise it
                // stays in the frontier and falls on a later tick.
                if (cube.cell.z == 0 ||
                        grid[cube.cell.x][cube.cell.y][cube.cell.z - 1] != 0) {
                        if (cube.steps > 5) {
                            expired.add(cube);
                        }
                        continue;
                }

            } else {
               // A node that can move neither down nor sideways leaves the frontier.
               expired.add(cube);
            }
        }
        // Removal waits until after the loop, because removing from frontier during the for-each
        // would throw ConcurrentModificationException.
        for (FluidNode node: expired) {
            frontier.remove(node);
        }
        world.applyChanges(changes);
    }

    public void attachWorld(BlockRenderer w) {
        world = w;
        // grid keeps the array returned at this moment; every grid read in the other methods uses
        // it.
        grid = world.getBlocks();
    }

    private class FluidNode {
        /**
         * Changed in place as the node moves; steps counts sideways moves only.
         */
        public BlockPos cell;
        public int steps;

        public FluidNode(int x, int y, int z) {
            cell = new BlockPos(x, y, z);
        }
    }
}

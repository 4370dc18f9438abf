/*
 * Runs the same flow simulation as FluidSpreader with the two block values swapped. Nodes are
 * seeded next to cells holding 26, move through cells of value 0, write 26 into each cell they
 * enter, and turn neighbouring 0x81 blocks into 16. collectAdjacent fills the frontier, and tick
 * advances every node once per 700 ms of accumulated time, sending all of that tick's writes to
 * the renderer in one applyChanges call. attachWorld must be called first, because it sets both
 * the renderer and the grid that every other method reads.
 */
package com.game.minecraft.path;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Random;

public class FluidSpreaderAlt {
    private BlockRenderer world;
    /**
     * Indexed [x][y][z]; x wraps at both ends, while y and z stop at the edges.
     */
    private byte[][][] grid;
    private ArrayList<FluidNodeAlt> frontier = new ArrayList<FluidNodeAlt>();
    private long elapsed;
    private ArrayList<FluidNodeAlt> expired = new ArrayList<FluidNodeAlt>();
    private Random random;
    /**
     * Reused scratch slots for the empty sideways neighbours found in one step; at most four can
     * be found.
     */
    private BlockPos[] neighbors = new BlockPos[] { new BlockPos(), new BlockPos(), new BlockPos(),
            new BlockPos(), };
    /**
     * Collects one tick's block writes for the single applyChanges call at the end of tick.
     */
    private ArrayList<TileGrid> changes = new ArrayList<TileGrid>();

    public FluidSpreaderAlt() {
        // Seeded from uptime, so paths differ between runs.
        random = new Random(SystemClock.elapsedRealtime());
    }

    // turns neighbouring blocks of type -127 into type 16
    private void spreadToNeighbors(BlockPos location, ArrayList<TileGrid> updates) {
        if (location.y - 1 >= 0) {
            if (grid[location.x][location.y - 1][location.z] == (byte) (0x81)) {
                world.setBlock(location.x, location.y - 1, location.z,
                        (byte) 16, updates
                );
            }
        }
        if (location.y + 1 < grid[0].length) {
            if (grid[location.x][location.y + 1][location.z] == (byte) (0x81)) {
                world.setBlock(location.x, location.y + 1, location.z,
                        (byte) 16, updates
                );
            }
        }
        // x wraps around: at x = 0 the left neighbour is grid.length - 1, and past the last index
        // the right neighbour is 0.
        int minusX = location.x - 1;
        if (minusX < 0) {
            minusX = grid.length - 1;
        }
        if (grid[minusX][location.y][location.z] == (byte) (0x81)) {
            world.setBlock(minusX, location.y, location.z, (byte) 16, updates);
        }
        int plusX = location.x + 1;
        if (plusX >= grid.length) {
            plusX = 0;
        }
        if (grid[plusX][location.y][location.z] == (byte) (0x81)) {
            world.setBlock(plusX, location.y, location.z, (byte) 16, updates);
        }
        // The cell below is checked only when z > 0, so the floor row never indexes -1.
        if (location.z > 0) {

            if (grid[location.x][location.y][location.z - 1] == (byte) (0x81)) {
                world.setBlock(location.x, location.y, location.z - 1, (byte) 16, changes);
            }
        }
    }

    public void clearFrontier() {
        frontier.clear();
    }

    public void collectAdjacent(int xGrid, int yGrid, int zGrid) {
        // Checks all six face neighbours for value 26; y and z neighbours outside the grid are
        // skipped and x wraps. Nothing checks for duplicates, so a cell next to two seeded
        // positions is added twice.
        if (zGrid - 1 >= 0) {
            if (grid[xGrid][yGrid][zGrid - 1] == (byte) (26)) {
                frontier.add(new FluidNodeAlt(xGrid, yGrid, zGrid - 1));
            }
        }
        if (zGrid + 1 < grid[0][0].length) {
            if (grid[xGrid][yGrid][zGrid + 1] == (byte) (26)) {
                frontier.add(new FluidNodeAlt(xGrid, yGrid, zGrid + 1));
            }
        }
        if (yGrid - 1 >= 0) {
            if (grid[xGrid][yGrid - 1][zGrid] == (byte) (26)) {
                frontier.add(new FluidNodeAlt(xGrid, yGrid - 1, zGrid));
            }
        }
        if (yGrid + 1 < grid[0].length) {
            if (grid[xGrid][yGrid + 1][zGrid] == (byte) (26)) {
                frontier.add(new FluidNodeAlt(xGrid, yGrid + 1, zGrid));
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
        if (grid[minusX][yGrid][zGrid] == (byte) (26)) {
            frontier.add(new FluidNodeAlt(minusX, yGrid, zGrid));
        }
        if (grid[plusX][yGrid][zGrid] == (byte) (26)) {
            frontier.add(new FluidNodeAlt(plusX, yGrid, zGrid));
        }
    }

    // moves every frontier node one step once 700 ms have accumulated
    public void tick(long dt) {
        elapsed += dt;
        if (elapsed < 700) {
            return;
        }
        // Setting elapsed to zero drops any surplus: dt values of 650 and 100 ms give one step and
        // discard the extra 50 ms.
        elapsed = 0;
        expired.clear();
        changes.clear();

        for (FluidNodeAlt cube : frontier) {
            // A node first tries to fall one cell toward z = 0 into an empty (0) cell; a fall
            // skips the sideways search and does not add to steps.
            if (cube.cell.z > 0) {
                if (grid[cube.cell.x][cube.cell.y][cube.cell.z - 1] == 0) {
                    cube.cell.z = cube.cell.z - 1;
                    world.setBlock(cube.cell.x, cube.cell.y, cube.cell.z,
                            (byte) 26, changes
                    );
                    spreadToNeighbors(cube.cell, changes);
                    continue;
                }
            }
            // Sideways candidates are y - 1, y + 1 and the wrapped x - 1 and x + 1 cells that hold
            // 0, so count ranges from 0 to 4.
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
                // Uniform choice; with two candidates, each is picked half the time.
                int selected = random.nextInt(count);
                cube.steps++;
                // The node's own position changes; no write is made to the cell it left.
                cube.cell.copyFrom(neighbors[selected]);
                world.setBlock(cube.cell.x, cube.cell.y, cube.cell.z, (byte) 26,
                        changes
                );
                spreadToNeighbors(cube.cell, changes);
                // When supported (floor or non-empty block below), a node expires once steps
                // exceeds 5, so one that has moved sideways six times stops. If its new cell has
                // empty space below, it stays and falls on the next tick.
                if (cube.cell.z == 0 ||
                        grid[cube.cell.x][cube.cell.y][cube.cell.z - 1] != 0) {

                        if (cube.steps > 5) {
                            expired.add(cube);
                        }
                        continue;
                }

            } else {
               // A node that can't fall and has no empty sideways neighbour is removed from the
               // frontier.
               expired.add(cube);
            }
        }
        // Deferred removal keeps the for-each over frontier from throwing
        // ConcurrentModificationException.
        for (FluidNodeAlt node: expired) {
            frontier.remove(node);
        }
        // Called once per 700 ms step, even when changes is empty.
        world.applyChanges(changes);
    }

    public void attachWorld(BlockRenderer w) {
        world = w;
        // grid keeps the array returned at this moment; every grid read in the other methods uses
        // it.
        grid = world.getBlocks();
    }

    private class FluidNodeAlt {
        /**
         * Updated in place on every move; steps counts sideways moves only, not falls.
         */
        public BlockPos cell;
        public int steps;

        public FluidNodeAlt(int x, int y, int z) {
            cell = new BlockPos(x, y, z);
        }
    }
}

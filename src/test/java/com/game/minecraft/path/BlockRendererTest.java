/*
 * Checks how BlockRenderer turns the shared block array into per-chunk meshes, how edits reach
 * those meshes, and how undo works through BoundedQueue. The helpers find a cell's chunk through
 * setBlock and count triangles, taking a missing mesh as zero. Edits follow a fixed order:
 * setBlock collects the touched chunks, applyChanges rebuilds them, and only refresh makes the new
 * meshes current. Each test fills the array before building the renderer, so the first meshes
 * already show those cells.
 */
package com.game.minecraft.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;

public class BlockRendererTest {

    // 12 columns, 6 rows, 6 layers: two chunks of 6x6x6 side by side.
    private final byte[][][] blocks = new byte[12][6][6];

    /**
     * The 6, 6, 6 arguments split the 12-column array into the two chunks the tests use: columns 0
     * to 5 and columns 6 to 11. The renderer keeps the test's array, so the blocks[...] checks in
     * the tests see its edits.
     */
    private BlockRenderer renderer() {
        return new BlockRenderer(blocks, 64f, 16f, new World(), 6, 6, 6, new UvTable(16, 256, 6, 27),
                "brick_atlas_256", "brick_atlas_transparent_256", new ReentrantLock(), null);
    }

    /** The chunk holding a cell, as setBlock reports it (the cell keeps its value). */
    private TileGrid chunkOf(BlockRenderer r, int x, int y, int z) {
        // Writing back the cell's own value changes no block, but setBlock still lists the chunk
        // that holds the cell. That chunk is taken as the first entry, and the list is never
        // passed to applyChanges.
        ArrayList<TileGrid> list = new ArrayList<TileGrid>();
        r.setBlock(x, y, z, blocks[x][y][z], list);
        return list.get(0);
    }

    private static int triangles(com.threed.jpct.Object3D mesh) {
        // Each drawn face counts as two triangles, so a lone block gives 12 and a missing mesh
        // gives 0.
        return mesh == null ? 0 : mesh.getMesh().getTriangleCount();
    }

    @Test
    public void facesOnlyTowardEmptyOrTransparentCellsAndTransparentIdsInSecondMesh() {
        blocks[2][2][2] = 1;
        blocks[3][2][2] = 2;            // shares one face with (2,2,2)
        blocks[2][3][2] = (byte) 0x81;  // water south of (2,2,2)
        blocks[0][0][0] = 4;            // column 0 touches column 11 across the wrap
        blocks[11][0][0] = 4;
        BlockRenderer r = renderer();

        // Worked count: (2,2,2) and (3,2,2) each hide only their shared face, so 5 + 5; (0,0,0)
        // hides only the face toward column 11, so 5. That is 15 faces, or 30 triangles, and the
        // water cell hides no opaque face.
        TileGrid left = chunkOf(r, 2, 2, 2);
        // opaque: 5 + 5 faces of the pair (the face toward the water stays) + 5 of (0,0,0)
        assertEquals(15 * 2, triangles(left.currentMesh));
        // water: every face but the one toward the opaque block
        assertEquals(5 * 2, triangles(left.transparentMesh));
        // The right chunk holds only (11,0,0). It hides its face toward column 0 across the wrap
        // but keeps the faces on the map's y and z edges, so it has 5 faces. With no transparent
        // cell there, its second mesh stays null.
        TileGrid right = chunkOf(r, 11, 0, 0);
        assertEquals(5 * 2, triangles(right.currentMesh));
        assertNull(right.transparentMesh);
    }

    @Test
    public void changeRebuildsChunkAndNeighbourChunkAfterRefresh() {
        blocks[6][2][2] = 1;
        BlockRenderer r = renderer();
        TileGrid right = chunkOf(r, 6, 2, 2);
        // A lone block at (6,2,2) draws all 6 faces: 12 triangles.
        assertEquals(12, triangles(right.currentMesh));

        ArrayList<TileGrid> changed = new ArrayList<TileGrid>();
        r.setBlock(5, 2, 2, (byte) 1, changed);
        // Column 5 is the last column of the left chunk and touches column 6 in the right one, so
        // setting it lists both chunks.
        assertEquals(2, changed.size());
        r.applyChanges(changed);
        // the new meshes wait until the render thread's refresh
        assertEquals(12, triangles(right.currentMesh));
        r.refresh();
        // The new neighbour hides one face on each side: 5 faces, or 10 triangles, in each chunk.
        assertEquals(10, triangles(right.currentMesh));
        assertEquals(10, triangles(chunkOf(r, 5, 2, 2).currentMesh));

        // removing the only block leaves its chunk without a mesh
        r.removeBlock(5, 2, 2);
        r.refresh();
        assertNull(chunkOf(r, 5, 2, 2).currentMesh);
        assertEquals(12, triangles(right.currentMesh));
    }

    @Test
    public void cellsOutsideTheMapAreIgnored() {
        BlockRenderer r = renderer();
        ArrayList<TileGrid> changed = new ArrayList<TileGrid>();
        // A negative x is dropped, not wrapped round to column 11. y and z outside 0 to 5 are
        // dropped in the same way, and nothing is listed.
        r.setBlock(-1, 2, 2, (byte) 1, changed);
        r.setBlock(2, -1, 2, (byte) 1, changed);
        r.setBlock(2, 6, 2, (byte) 1, changed);
        r.setBlock(2, 2, 6, (byte) 1, changed);
        assertTrue(changed.isEmpty());
        assertFalse(r.placeBlock(12, 0, 0, (byte) 1, false));
        // Layer 6 lies above the top layer, so isSolid reports false there.
        assertFalse(r.isSolid(2, 2, 6));

        // the flag: true sets only an empty cell, false replaces what is there
        assertTrue(r.placeBlock(1, 1, 1, (byte) 0x81, true));
        assertFalse(r.placeBlock(1, 1, 1, (byte) 2, true));
        assertTrue(r.placeBlock(1, 1, 1, (byte) 2, false));
        assertEquals(2, blocks[1][1][1]);
    }

    @Test
    public void heightIsTopOfHighestSolidCellInColumn() {
        blocks[7][4][0] = 1;
        blocks[7][4][3] = 1;
        BlockRenderer r = renderer();
        // The point is given in world units, 7.5 cell widths and 4.5 cell depths, so it falls in
        // column 7, row 4.
        SimpleVector dir = new SimpleVector(7.5f * r.getCellWidth(), 4.5f * r.getCellDepth(), 0);
        // The highest solid cell is layer 3, whatever lies below it. An empty column gives 16 and
        // each layer up to the top of that cell adds 8: 16 + 4 * 8 = 48.
        assertEquals(16f + 4 * 8f, r.getHeightAt(dir), 1e-4f);
        dir.x = 0.5f * r.getCellWidth();
        // Column 0, row 4 has no solid cell, which gives the base height of 16.
        assertEquals(16f, r.getHeightAt(dir), 1e-4f);
    }

    @Test
    public void undoPutsBackTheOldCellsOfEachChange() {
        blocks[3][3][0] = 2;
        BlockRenderer r = renderer();
        BoundedQueue queue = new BoundedQueue(15);
        // Once bound, each placeBlock and each applyChanges batch is stored as one step in the
        // queue.
        r.bindQueue(queue);

        r.placeBlock(3, 3, 1, (byte) 1, false);
        // a batch (like the editor's tree) is one undo step, even when it sets a cell twice
        ArrayList<TileGrid> batch = new ArrayList<TileGrid>();
        r.setBlock(3, 3, 0, (byte) 4, batch);
        r.setBlock(3, 3, 0, (byte) 5, batch);
        r.setBlock(4, 3, 0, (byte) 5, batch);
        r.applyChanges(batch);

        // The first undo removes the whole batch. (3,3,0) goes back to 2, its value before the
        // batch, not to 4 from the batch's first write; (4,3,0) is cleared again; the earlier
        // placeBlock stays.
        queue.processNext(r);
        assertEquals(2, blocks[3][3][0]);
        assertEquals(0, blocks[4][3][0]);
        assertEquals(1, blocks[3][3][1]);
        // The second undo removes the single placeBlock step.
        queue.processNext(r);
        assertEquals(0, blocks[3][3][1]);
        // undoing adds no steps of its own
        queue.processNext(r);
        assertEquals(0, blocks[3][3][1]);
        assertEquals(2, blocks[3][3][0]);
        r.refresh();
        // (3,3,0) is again a lone block in its chunk: 6 faces, 12 triangles.
        assertEquals(12, triangles(chunkOf(r, 3, 3, 0).currentMesh));
    }
}

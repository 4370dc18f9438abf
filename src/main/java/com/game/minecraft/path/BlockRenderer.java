/*
 * Turns a byte grid of block ids into jPCT meshes laid on a sphere and keeps those meshes in step
 * with edits. The constructor splits the map into chunks and builds every chunk. After that,
 * setBlock writes a cell and collects the chunks the write touches, and applyChanges rebuilds them
 * and parks them in rebuilt. On the render thread, refresh then swaps the parked meshes into the
 * world. Rebuilds and swaps run under the shared lock. When an undo queue is bound, each batch of
 * edits between applyChanges calls also becomes one QueueItem.
 */
package com.game.minecraft.path;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

/**
 * The terrain of a level on a sphere. Column x spans the azimuth [x*w, (x+1)*w] from +z toward +x,
 * row y the polar angle [y*d, (y+1)*d] from +y, layer z the radius [inner + z*h, inner + (z+1)*h].
 * The map is split into TileGrid chunks, each drawn as one mesh of opaque blocks and a second mesh
 * of transparent blocks (ids from 128 up) on the transparent atlas.
 */
public class BlockRenderer
{
	// Corners of the six faces in BlockMesh's order (front, right, back, left, bottom, top) and
	// corner order, as (column, layer, row) offsets: x is the column, y the layer, z the row.
	private static final int[][] FACE_CORNERS = {
		{ 0,1,0,	1,1,0,	0,0,0,	1,0,0 },	// north (row side y)
		{ 1,1,0,	1,1,1,	1,0,0,	1,0,1 },	// east (column side x + 1)
		{ 1,1,1,	0,1,1,	1,0,1,	0,0,1 },	// south (row side y + 1)
		{ 0,1,1,	0,1,0,	0,0,1,	0,0,0 },	// west (column side x)
		{ 0,0,0,	1,0,0,	0,0,1,	1,0,1 },	// bottom (inner)
		{ 0,1,1,	1,1,1,	0,1,0,	1,1,0 },	// top (outer)
	};
	
	/**
	 * Indexed [column][row][layer]. Ids are read as unsigned: 0 is empty and 128 to 255 are
	 * transparent.
	 */
	private byte[][][] blocks;
	private float inner;
	private World world;
	/**
	 * Chunk edge lengths, in cells, along each axis.
	 */
	private int chunkX;
	private int chunkY;
	private int chunkZ;
	private UvTable uvs;
	private String atlas;
	private String transparentAtlas;
	private ReentrantLock lock;
	private GLSLShader shader;
	private int sizeX;
	private int sizeY;
	private int sizeZ;
	/**
	 * Radians per column and per row, and radius per layer; for example, 96 columns and 48 rows
	 * give pi/48 for both angles.
	 */
	private float cellWidth;
	private float cellDepth;
	private float layerHeight;
	/**
	 * Indexed by cell index divided by chunk size on each axis, as addChunk looks chunks up.
	 */
	private TileGrid[][][] chunks;
	/**
	 * A dummy parent object that is handed to every chunk's switchMeshes.
	 */
	private Object3D root;
	private ArrayList<TileGrid> rebuilt = new ArrayList<TileGrid>();	// chunks whose meshes wait for refresh
	/**
	 * Receives one item per applyChanges call while bound; it is null when no queue is bound.
	 */
	private BoundedQueue queue;
	private QueueItem pending;		// old cells of the change being collected, while a queue is bound
	/**
	 * Scratch vectors reused for every face, so buildChunk must not run on two threads at once.
	 */
	private CornerVectors corners = new CornerVectors();
	
	public BlockRenderer(byte[][][] blocks, float outer, float inner, World world, int chunkX, int chunkY, int chunkZ, UvTable uvs, String atlas, String transparentAtlas, ReentrantLock lock, GLSLShader shader)
	{
		this.blocks=blocks;
		this.inner=inner;
		this.world=world;
		this.chunkX=chunkX;
		this.chunkY=chunkY;
		this.chunkZ=chunkZ;
		this.uvs=uvs;
		this.atlas=atlas;
		this.transparentAtlas=transparentAtlas;
		this.lock=lock;
		this.shader=shader;
		// Assumes a non-empty, rectangular grid, because the sizes are read from the first row and
		// column only.
		sizeX=blocks.length;
		sizeY=blocks[0].length;
		sizeZ=blocks[0][0].length;
		cellWidth=(float)(Math.PI*2/sizeX);
		cellDepth=(float)(Math.PI/sizeY);
		// For example, inner 10, outer 16 and 24 layers give (16 - 10) / 24 = 0.25 per layer.
		layerHeight=(outer-inner)/sizeZ;
		root=Object3D.createDummyObj();
		
		// Chunks at the far edges are cut to the map size.
		chunks=new TileGrid[(sizeX+chunkX-1)/chunkX][(sizeY+chunkY-1)/chunkY][(sizeZ+chunkZ-1)/chunkZ];
		for(int i=0; i<chunks.length; i++)
		{
			for(int j=0; j<chunks[0].length; j++)
			{
				for(int k=0; k<chunks[0][0].length; k++)
				{
					int ox=i*chunkX, oy=j*chunkY, oz=k*chunkZ;
					// The array was sized by ceiling division; for example, 100 columns in chunks
					// of 16 make 7 chunks, and the last is min(16, 100 - 96) = 4 wide.
					TileGrid g=new TileGrid(ox, oy, oz, Math.min(chunkX, sizeX-ox), Math.min(chunkY, sizeY-oy), Math.min(chunkZ, sizeZ-oz));
					chunks[i][j][k]=g;
					buildChunk(g);
					// the first meshes go into the world at once
					g.switchMeshes(world, root);
				}
			}
		}
	}
	
	public byte[][][] getBlocks()
	{
		return blocks;
	}
	
	public float getCellWidth()
	{
		return cellWidth;
	}
	
	public float getCellDepth()
	{
		return cellDepth;
	}
	
	public float getLayerHeight()
	{
		return layerHeight;
	}
	
	public Object3D getRoot()
	{
		return root;
	}
	
	/**
	 * Clearing pending makes the next recorded edit start a fresh undo item; passing null stops
	 * recording.
	 */
	public void bindQueue(BoundedQueue queue)
	{
		this.queue=queue;
		pending=null;
	}
	
	/**
	 * Cells outside the map count as empty, and columns do not wrap here.
	 */
	public boolean isSolid(int x, int y, int z)
	{
		return inMap(x, y, z) && blocks[x][y][z]!=0;
	}
	
	/**
	 * Radius of the top of the highest solid cell in the column under the direction (sphere.x
	 * azimuth, sphere.y polar angle); the inner radius when the column is empty.
	 */
	public float getHeightAt(SimpleVector sphere)
	{
		// Floor followed by a double modulo wraps any azimuth, negative ones included, into
		// 0..sizeX-1; for example, with 8 columns an azimuth of -0.1 floors to -1, and (-1 % 8 +
		// 8) % 8 = 7.
		int x=((int)Math.floor(sphere.x/cellWidth)%sizeX+sizeX)%sizeX;
		// Rows are clamped instead of wrapped, because the polar angle only runs from pole to
		// pole.
		int y=Math.max(0, Math.min(sizeY-1, (int)(sphere.y/cellDepth)));
		// Scans from the top layer down, so the first solid cell found is the highest one.
		for(int z=sizeZ-1; z>=0; z--)
		{
			if(blocks[x][y][z]!=0)
				return inner+(z+1)*layerHeight;
		}
		return inner;
	}
	
	/**
	 * Sets one cell and rebuilds its chunks at once. onlyIfEmpty true sets the cell only while it
	 * is empty (the editor's flood fill, which fills empty cells); false replaces whatever is
	 * there (a placed block may go into water or fire). Returns true when the cell was set.
	 */
	public boolean placeBlock(int x, int y, int z, byte id, boolean onlyIfEmpty)
	{
		// Holds the lock across the check and the write, so refresh cannot swap meshes in between;
		// applyChanges takes the same lock again, which a ReentrantLock allows.
		lock.lock();
		// For example, onlyIfEmpty true on a cell holding 5 gives false, and nothing changes.
		boolean set=inMap(x, y, z) && !(onlyIfEmpty && blocks[x][y][z]!=0);
		if(set)
		{
			ArrayList<TileGrid> changed=new ArrayList<TileGrid>();
			setBlock(x, y, z, id, changed);
			applyChanges(changed);
		}
		lock.unlock();
		return set;
	}
	
	public void removeBlock(int x, int y, int z)
	{
		placeBlock(x, y, z, (byte)0, false);
	}
	
	/**
	 * Sets a cell and adds its chunk, and the chunk of any neighbour cell across a chunk border, to
	 * changed; applyChanges rebuilds them. Cells outside the map are ignored. Columns wrap around.
	 */
	public void setBlock(int x, int y, int z, byte id, ArrayList<TileGrid> changed)
	{
		if(!inMap(x, y, z))
			return;
		// Records the value being overwritten before the write, so undo has something to restore.
		if(queue!=null)
		{
			if(pending==null)
				pending=new QueueItem();
			pending.add(x, y, z, blocks[x][y][z]);
		}
		blocks[x][y][z]=id;
		// Each neighbour's chunk is added because that neighbour's face toward this cell may open
		// or close; neighbours in the same chunk are kept once by the contains check.
		addChunk(x, y, z, changed);
		addChunk(x-1, y, z, changed);
		addChunk(x+1, y, z, changed);
		addChunk(x, y-1, z, changed);
		addChunk(x, y+1, z, changed);
		addChunk(x, y, z-1, changed);
		addChunk(x, y, z+1, changed);
	}
	
	/**
	 * Rebuilds the chunks under the lock; refresh puts the new meshes into the world. With a queue
	 * bound, the cells set since the last call become one undo item.
	 */
	public void applyChanges(ArrayList<TileGrid> changed)
	{
		// Each listed chunk is rebuilt once per call, and rebuilt holds each chunk only once even
		// if several batches arrive before refresh.
		lock.lock();
		for(TileGrid g : changed)
		{
			buildChunk(g);
			if(!rebuilt.contains(g))
				rebuilt.add(g);
		}
		// Every cell setBlock recorded since the last call goes into one item, so the whole batch
		// undoes in one step.
		if(pending!=null)
		{
			queue.add(pending);
			pending=null;
		}
		lock.unlock();
	}
	
	/**
	 * Swaps the rebuilt meshes into the world; the render thread calls it each frame.
	 */
	public void refresh()
	{
		lock.lock();
		for(TileGrid g : rebuilt)
			g.switchMeshes(world, root);
		// Clearing the list means a swapped chunk is not swapped again until it is rebuilt.
		rebuilt.clear();
		lock.unlock();
	}
	
	public void dispose()
	{
		// Removes every chunk's meshes from the world and drops waiting swaps, so a later refresh
		// has nothing to add.
		for(TileGrid[][] plane : chunks)
			for(TileGrid[] row : plane)
				for(TileGrid g : row)
					g.clearMeshes(world);
		rebuilt.clear();
	}
	
	private boolean inMap(int x, int y, int z)
	{
		return x>=0 && x<sizeX && y>=0 && y<sizeY && z>=0 && z<sizeZ;
	}
	
	private void addChunk(int x, int y, int z, ArrayList<TileGrid> changed)
	{
		// Rows and layers outside the map have no chunk. Columns wrap, so the neighbour of column
		// 0 is column sizeX - 1.
		if(y<0 || y>=sizeY || z<0 || z>=sizeZ)
			return;
		x=(x+sizeX)%sizeX;
		TileGrid g=chunks[x/chunkX][y/chunkY][z/chunkZ];
		if(!changed.contains(g))
			changed.add(g);
	}
	
	// A face is drawn toward an empty or transparent cell; outside the rows and layers is empty.
	private boolean isOpen(int x, int y, int z)
	{
		// Space above the top layer, below the bottom layer and past the poles counts as open, so
		// the map's outer faces are drawn.
		if(y<0 || y>=sizeY || z<0 || z>=sizeZ)
			return true;
		// The & 0xFF reads ids as 0 to 255; without it, ids from 128 up would be negative and
		// would fail the transparency test.
		int id=blocks[(x+sizeX)%sizeX][y][z]&0xFF;
		return id==0 || id>=128;
	}
	
	private static int faceCount(FaceFlags f)
	{
		return (f.north?1:0)+(f.east?1:0)+(f.south?1:0)+(f.west?1:0)+(f.bottom?1:0)+(f.top?1:0);
	}
	
	/**
	 * Builds the chunk's two meshes into nextMesh (opaque) and pendingMesh (transparent); a mesh
	 * without faces stays null.
	 */
	private void buildChunk(TileGrid g)
	{
		// Works in two passes. The first pass sets face flags and counts quads per mesh (index 0
		// opaque, index 1 transparent), so the second pass can fill arrays of exactly the right
		// size.
		int[] quads=new int[2];
		for(int i=0; i<g.sizeX; i++)
		{
			for(int j=0; j<g.sizeY; j++)
			{
				for(int k=0; k<g.sizeZ; k++)
				{
					int x=g.originX+i, y=g.originY+j, z=g.originZ+k;
					int id=blocks[x][y][z]&0xFF;
					FaceFlags f=g.cells[i][j][k];
					// Empty cells get no faces. North looks at row y - 1, matching FACE_CORNERS.
					f.north=id!=0 && isOpen(x, y-1, z);
					f.east=id!=0 && isOpen(x+1, y, z);
					f.south=id!=0 && isOpen(x, y+1, z);
					f.west=id!=0 && isOpen(x-1, y, z);
					f.bottom=id!=0 && isOpen(x, y, z-1);
					f.top=id!=0 && isOpen(x, y, z+1);
					// For example, a lone opaque block with six open neighbours adds 6 quads to
					// quads[0].
					quads[id>=128?1:0]+=faceCount(f);
				}
			}
		}
		
		// Each quad needs 4 corners * 3 floats, 4 * 2 uv floats and 2 triangles * 3 indices.
		float[][] vertices={ new float[quads[0]*12], new float[quads[1]*12] };
		float[][] uv={ new float[quads[0]*8], new float[quads[1]*8] };
		int[][] indices={ new int[quads[0]*6], new int[quads[1]*6] };
		int[] written=new int[2];
		for(int i=0; i<g.sizeX; i++)
		{
			for(int j=0; j<g.sizeY; j++)
			{
				for(int k=0; k<g.sizeZ; k++)
				{
					int x=g.originX+i, y=g.originY+j, z=g.originZ+k;
					int id=blocks[x][y][z]&0xFF;
					if(id==0)
						continue;
					int m=id>=128?1:0;
					// both atlases share one layout, 8 uv floats per face in FACE_CORNERS order
					float[] cellUv=uvs.getUvs(id-128*m);
					FaceFlags f=g.cells[i][j][k];
					boolean[] open={ f.north, f.east, f.south, f.west, f.bottom, f.top };
					for(int face=0; face<6; face++)
					{
						if(!open[face])
							continue;
						int[] c=FACE_CORNERS[face];
						// FACE_CORNERS stores offsets as (column, layer, row), so c[2] feeds the
						// row argument and c[1] the layer argument.
						setCorner(corners.corner0, x+c[0], y+c[2], z+c[1]);
						setCorner(corners.corner1, x+c[3], y+c[5], z+c[4]);
						setCorner(corners.corner2, x+c[6], y+c[8], z+c[7]);
						setCorner(corners.corner3, x+c[9], y+c[11], z+c[10]);
						// written counts quads per mesh. The second pass sees the same open flags
						// as the first, so written ends exactly at quads[m].
						int q=written[m]++;
						float[] v=vertices[m];
						SimpleVector[] cv={ corners.corner0, corners.corner1, corners.corner2, corners.corner3 };
						for(int n=0; n<4; n++)
						{
							v[q*12+n*3]=cv[n].x;	v[q*12+n*3+1]=cv[n].y;	v[q*12+n*3+2]=cv[n].z;
						}
						System.arraycopy(cellUv, face*8, uv[m], q*8, 8);
						// same triangles as BlockMesh: corners (0,3,2) and (0,1,3)
						int[] t=indices[m];
						// For example, the third quad (q = 2) uses vertices 8 to 11 and gets
						// indices 8, 11, 10, 8, 9, 11.
						t[q*6]=4*q;	t[q*6+1]=4*q+3;	t[q*6+2]=4*q+2;	t[q*6+3]=4*q;	t[q*6+4]=4*q+1;	t[q*6+5]=4*q+3;
					}
				}
			}
		}
		
		g.nextMesh=makeMesh(vertices[0], uv[0], indices[0], atlas, false);
		g.pendingMesh=makeMesh(vertices[1], uv[1], indices[1], transparentAtlas, true);
	}
	
	private Object3D makeMesh(float[] vertices, float[] uv, int[] indices, String texture, boolean transparent)
	{
		// A mesh with no faces gives null rather than an empty object.
		if(indices.length==0)
			return null;
		Object3D mesh=new Object3D(vertices, uv, indices, TextureManager.getInstance().getTextureID(texture));
		// Enables jPCT transparency only for the mesh built on the transparent atlas.
		if(transparent)
			mesh.setTransparency(255);
		mesh.setShader(shader);
		mesh.build();
		return mesh;
	}
	
	// Cell corner (column x, row y, layer z) on the sphere, as the callers place objects.
	private void setCorner(SimpleVector v, int x, int y, int z)
	{
		// For example, column 0, a row whose polar angle is pi/2 and layer 0 give (0, about 0,
		// inner), a point on the equator along +z.
		float az=x*cellWidth;
		float polar=y*cellDepth;
		float r=inner+z*layerHeight;
		float horizontal=r*(float)Math.sin(polar);
		v.set(horizontal*(float)Math.sin(az), r*(float)Math.cos(polar), horizontal*(float)Math.cos(az));
	}
}

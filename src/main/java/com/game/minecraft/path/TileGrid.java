/*
 * Holds a box of FaceFlags cells with an origin and size, plus two pairs of jPCT meshes: the live
 * current and transparent meshes, and the prepared next and pending ones. Callers build the
 * prepared meshes, then switchMeshes swaps them in, while clearMeshes frees all four.
 */
package com.game.minecraft.path;

import com.threed.jpct.Object3D;
import com.threed.jpct.World;

public class TileGrid
{
	public FaceFlags[][][] cells;
	public Object3D transparentMesh;	//second mesh in the world, replaced by pendingMesh on switch
	public Object3D currentMesh;	//mesh in the world, replaced by nextMesh on switch
	public Object3D nextMesh;		//prepared mesh to be added to world
	public Object3D pendingMesh;	//prepared mesh to be added to world in place of transparentMesh
	public int originX;
	public int originY;
	public int originZ;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	
	
	public TileGrid(int ox, int oy, int oz, int sx, int sy, int sz)
	{
		this.originX=ox;
		this.originY=oy;
		this.originZ=oz;
		this.sizeX=sx;
		this.sizeY=sy;
		this.sizeZ=sz;
		// Allocates every cell eagerly, so a 16x16x16 grid creates 4096 FaceFlags.
		cells=new FaceFlags[sx][sy][sz];
		for(int x=0; x<sx; x++)
		{
			for(int y=0; y<sy; y++)
			{
				for(int z=0; z<sz; z++)
				{
					cells[x][y][z]=new FaceFlags();
				}
			}
		}
	}
	
    /**
     * Removes the live meshes from the world but not from a parent, and leaves all four fields
     * pointing at the cleared objects.
     */
    public void clearMeshes(World w)
    {
      if(currentMesh!=null)
      {
          w.removeObject(currentMesh);
          currentMesh.clearObject();
      }
      if(transparentMesh!=null)
      {
    	  w.removeObject(transparentMesh);
    	  transparentMesh.clearObject();
      }
      if(nextMesh!=null)
    	  nextMesh.clearObject();
      if(pendingMesh!=null)
    	  pendingMesh.clearObject();
    }
	
    /**
     * Old meshes are removed from world and root and cleared before the prepared ones are added. A
     * null prepared mesh leaves its live slot null, so calling twice without new meshes empties
     * the grid.
     */
    public void switchMeshes(World w, Object3D root)
    {
        if(currentMesh!=null)
        {
            w.removeObject(currentMesh);
            root.removeChild(currentMesh);
            currentMesh.clearObject();
            currentMesh=null;
        }
        if(transparentMesh!=null)
        {
            w.removeObject(transparentMesh);
            root.removeChild(transparentMesh);
            transparentMesh.clearObject();
            transparentMesh=null;
        }
        if(nextMesh!=null)
        {
            w.addObject(nextMesh);
            root.addChild(nextMesh);
            currentMesh=nextMesh;
            nextMesh=null;
        }
        if(pendingMesh!=null)
        {
            w.addObject(pendingMesh);
            root.addChild(pendingMesh);
            transparentMesh=pendingMesh;
            pendingMesh=null;
        }
    }
}

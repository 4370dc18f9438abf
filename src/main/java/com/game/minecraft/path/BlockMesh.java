/*
 * Appends axis-aligned box geometry to caller-owned float and int arrays for indexed triangle
 * drawing. Four public cursors record how far the vertex, index and uv arrays are filled and how
 * many quads exist. Both add methods advance them, so boxes from many calls pack one after another
 * into the same arrays. Each box is six quads in the order front, right, back, left, bottom, top,
 * each with four corners, two triangles and a full 0..1 texture square. Call reset before
 * refilling the arrays from the start.
 */
package com.game.minecraft.path;

public class BlockMesh {
	/**
	 * Quads written so far. Index values are built as 4*quadCount plus a corner number, which
	 * matches vertexPos/3 only while every vertex in the array came from these methods.
	 */
	public int quadCount;
	/**
	 * Next free float slot in vertices; each box advances it by 72 (24 corners of three floats).
	 */
	public int vertexPos;
	/**
	 * Next free slot in indices; each box adds 36 (six quads, six indices each).
	 */
	public int indexPos;
	/**
	 * Next free slot in uv; each box adds 48 (24 corners, two floats each).
	 */
	public int uvPos;
	
	public BlockMesh()
	{
		quadCount=0;	vertexPos=0;	indexPos=0;	uvPos=0;
	}
	
	/**
	 * Only rewinds the cursors; earlier contents of the arrays stay until overwritten.
	 */
	public void reset()
	{
		quadCount=0;	vertexPos=0;	indexPos=0;	uvPos=0;
	}
	
	/**
	 * Builds a box of edge sx, sy, sz placed at grid step dx, dy, dz, so each axis spans s*d to
	 * s+s*d; with sx=2 and dx=3, x runs from 6 to 8. The arrays need room for 72, 36 and 48 more
	 * entries past the cursors, or an ArrayIndexOutOfBoundsException is thrown partway through
	 * with the cursors already advanced.
	 */
	public void addBox(float sx, float sy, float sz, float dx, float dy, float dz, float vertices[], int indices[], float uv[])
	{
		//front
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz*dz;
		//right
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz*dz;	
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		//back
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		//left
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz*dz;
		//bottom
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		//top
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz+sz*dz;
		vertices[vertexPos++]=sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz*dz;
		vertices[vertexPos++]=sx+sx*dx;	vertices[vertexPos++]=sy+sy*dy;	vertices[vertexPos++]=sz*dz;

		// Per quad, triangles 0-3-2 and 0-1-3 split the four corners along the 0-3 diagonal. The
		// base 4*quadCount is taken before the increment, so the second quad (quadCount 1) yields
		// 4,7,6,4,5,7.
		for(int i=0;i<6;i++)
		{
			indices[indexPos++]=0+4*quadCount;	indices[indexPos++]=3+4*quadCount;	indices[indexPos++]=2+4*quadCount;	indices[indexPos++]=0+4*quadCount;	indices[indexPos++]=1+4*quadCount;	indices[indexPos++]=3+4*quadCount;
			quadCount++;

			// Corners get uv (0,1), (1,1), (0,0), (1,0) in vertex order, so every face shows the
			// whole texture once.
			uv[uvPos++]=0;uv[uvPos++]=1;	uv[uvPos++]=1;uv[uvPos++]=1;	uv[uvPos++]=0;uv[uvPos++]=0;	uv[uvPos++]=1;uv[uvPos++]=0;
		}
	}
	
	
	/**
	 * Same layout as addBox for a cube of edge Constants.cellSize at integer cell (cx, cy, cz):
	 * each axis spans cellSize*c to cellSize*(c+1), so cell 2 covers cellSize*2 to cellSize*3.
	 * Array room and cursor advances are the same as for addBox.
	 */
	public void addCellBox(int cx, int cy, int cz, float vertices[], int indices[], float uv[])
	{
		//front
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz;
		//right
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		//back
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		//left
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy;						vertices[vertexPos++]=Constants.cellSize*cz;
		//bottom
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		//top
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz+Constants.cellSize;
		vertices[vertexPos++]=Constants.cellSize*cx;						vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz;
		vertices[vertexPos++]=Constants.cellSize*cx+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cy+Constants.cellSize;	vertices[vertexPos++]=Constants.cellSize*cz;

		// Shares quadCount with addBox, so boxes from both methods index into one vertex array
		// without overlapping.
		for(int i=0;i<6;i++)
		{
			indices[indexPos++]=0+4*quadCount;	indices[indexPos++]=3+4*quadCount;	indices[indexPos++]=2+4*quadCount;	indices[indexPos++]=0+4*quadCount;	indices[indexPos++]=1+4*quadCount;	indices[indexPos++]=3+4*quadCount;
			quadCount++;
			uv[uvPos++]=0;uv[uvPos++]=1;	uv[uvPos++]=1;uv[uvPos++]=1;	uv[uvPos++]=0;uv[uvPos++]=0;	uv[uvPos++]=1;uv[uvPos++]=0;
		}
	}
}

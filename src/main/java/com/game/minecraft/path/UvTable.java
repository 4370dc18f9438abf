package com.game.minecraft.path;

public class UvTable {
	private float[][] uvs;

	public UvTable(int cellSize, int texSize, int nCells, int nFaces) {
		// 48 floats per face, 8 per cell, so nCells may be at most 6.
		uvs = new float[nFaces][12 * 4];

		int px = 0;
		int py = 0;

		for (int s = 0; s < nFaces; s++) {
			int i = 0;
			for (int n = 0; n < nCells; n++) {
				// Inset one texel on each side so sampling stays inside the cell.
				uvs[s][i++] = (px + 1) / (float) texSize;
				uvs[s][i++] = (py + cellSize - 1) / (float) texSize;

				uvs[s][i++] = (px + cellSize - 1) / (float) texSize;
				uvs[s][i++] = (py + cellSize - 1) / (float) texSize;

				uvs[s][i++] = (px + 1) / (float) texSize;
				uvs[s][i++] = (py + 1) / (float) texSize;

				uvs[s][i++] = (px + cellSize - 1) / (float) texSize;
				uvs[s][i++] = (py + 1) / (float) texSize;

				// Cells run left to right and wrap to the next row; px and py carry over, so each
				// face takes the next nCells cells.
				px += cellSize;
				if (px >= texSize) {
					px = 0;
					py += cellSize;
				}
			}
		}
	}

	public float[] getUvs(int face) {
		// face is 1-based; 0 throws.
		return uvs[face - 1];
	}
}

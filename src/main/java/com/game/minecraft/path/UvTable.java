package com.game.minecraft.path;

public class UvTable {
	private float[][] uvs;

	public UvTable(int cellSize, int texSize, int nFaces, int nBlocks) {
		// 48 floats per block, 8 per face, so nFaces may be at most 6.
		uvs = new float[nBlocks][12 * 4];

		int px = 0;
		int py = 0;

		for (int s = 0; s < nBlocks; s++) {
			int i = 0;
			for (int n = 0; n < nFaces; n++) {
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
				// block takes the next nFaces cells.
				px += cellSize;
				if (px >= texSize) {
					px = 0;
					py += cellSize;
				}
			}
		}
	}

	public float[] getUvs(int blockId) {
		// blockId is 1-based; 0 throws.
		return uvs[blockId - 1];
	}
}

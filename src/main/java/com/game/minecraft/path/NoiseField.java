/*
 * Fills one flat array of columns * rows * 3 floats in a single pass, rows outer and columns
 * inner.
 */
package com.game.minecraft.path;

/**
 * Sample points for MapGenerator: one point per cell centre on a sphere, as xyz triples.
 */
public class NoiseField {
	public float[] vertices;

	/**
	 * Column x is the azimuth (x + 0.5) * 2pi / columns and row y the polar angle (y + 0.5) * pi /
	 * rows from +Y; the points run row-major, cell (x, y) at y * columns + x.
	 */
	public static NoiseField sample(int columns, int rows, float radius) {
		NoiseField field = new NoiseField();
		field.vertices = new float[columns * rows * 3];
		int i = 0;
		for (int y = 0; y < rows; y++) {
			// For example, 4 columns and 2 rows put cell (1, 0) at index (0 * 4 + 1) * 3 = 3, with
			// polar angle pi/4 and azimuth 3pi/4.
			double polar = (y + 0.5) * Math.PI / rows;
			for (int x = 0; x < columns; x++) {
				double azimuth = (x + 0.5) * 2 * Math.PI / columns;
				// Uses the same axes as BlockRenderer.setCorner: y along the pole, azimuth from +z
				// toward +x.
				field.vertices[i++] = (float) (radius * Math.sin(polar) * Math.sin(azimuth));
				field.vertices[i++] = (float) (radius * Math.cos(polar));
				field.vertices[i++] = (float) (radius * Math.sin(polar) * Math.cos(azimuth));
			}
		}
		return field;
	}
}

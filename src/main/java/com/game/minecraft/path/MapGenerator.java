/*
 * Builds a maxX × maxY × maxZ block grid in three steps. computeWeights gives each (x, y) column a
 * score from random plane splits of noise-field vertices, and generate turns each score into a
 * column height filled with blocks. The rows within r of each y edge are then set to 10. Finally,
 * carveLayers rewrites the low layers of the remaining rows.
 */
package com.game.minecraft.path;

import android.os.SystemClock;

import com.threed.jpct.SimpleVector;

import java.util.Random;

public class MapGenerator {

	private static void carveLayers(int maxLayers, byte[][][] m, int w, int h,
			int d, int r) {
		// d is the grid depth, so layers is maxLayers percent of it: maxZ 50 and maxLayers 40 give
		// 20.
		int layers = (int) (d / 100.0f * maxLayers);

		for (int y = r; y < h - r; y++)
			for (int x = 0; x < w; x++) {
				// BOTTOM LAYER
				m[x][y][0] = 21;
				m[x][y][1] = 2;
				int layer = 2;

				// Example with layers 20: a column filled up to layer 11 stops the scan at 12,
				// turns layer 11 into 2 and sets layers 12 to 19 to -127. A column filled past
				// layer 19 is left alone.
				while ((layer < layers) && (m[x][y][layer] != 0))
					layer++;
				if (layer < layers)
					m[x][y][layer - 1] = 2; // dig one block away when stopping

				while (layer < layers) {
					m[x][y][layer] = -127; // carve relentlessly
					layer++;
				}
			}
	}

	/**
	 * Each sample draws a random direction and a random sign. Vertices on the positive side of the
	 * plane through the origin, normal to that direction, gain the sign and the rest lose it.
	 * Every weight therefore moves by one per sample from a start of 1000. The seed is the uptime,
	 * so results differ between runs.
	 */
	private static int[] computeWeights(float[] v, int nSamples) {
		Random r = new Random(SystemClock.uptimeMillis());
		int[] weight = new int[v.length / 3];
		for (int i = 0; i < weight.length; i++)
			weight[i] = 1000;

		SimpleVector d = new SimpleVector();
		SimpleVector p = new SimpleVector();
		for (int i = 0; i < nSamples; i++) {
			d.x = r.nextFloat() * 2.0f - 1.0f;
			d.y = r.nextFloat() * 2.0f - 1.0f;
			d.z = r.nextFloat() * 2.0f - 1.0f;

			int inc = (r.nextBoolean()) ? 1 : -1;
			for (int n = 0; n < weight.length; n++) {
				int j = n * 3;
				p.set(v[j], v[j + 1], v[j + 2]);
				float dd = d.calcDot(p);
				if (dd > 0)
					weight[n] += inc;
				else
					weight[n] -= inc;
			}
		}
		return weight;
	}

	public static byte[][][] generate(int maxX, int maxY, int maxZ,
			float maxScale, float minScale, int samples, int maxLayers,
			int reductionPercent, int atmospherePercent) {
		float gScale = maxScale - minScale;
		float grainScale = (reductionPercent * 0.01f) * gScale;

		// There is one weight per vertex, read as weight[y * maxX + x], so the noise field needs
		// at least maxX·maxY vertices.
		int[] weight = computeWeights(NoiseField.sample(maxX, maxY, maxScale).vertices, samples);

		int min = weight[0];
		int max = weight[0];
		for (int i = 1; i < weight.length; i++) {
			if (weight[i] < min)
				min = weight[i];
			if (weight[i] > max)
				max = weight[i];
		}
		// If every weight is equal, spread is 0 and the normalized value is NaN. The int cast then
		// makes every altitude 0, leaving all columns empty.
		float spread = max - min;

		float layerHeight = (gScale) / maxZ;
		float limit = gScale - atmospherePercent * layerHeight;
		
		byte[][][] rtn = new byte[maxX][maxY][maxZ];
		for (int y = 0; y < maxY; y++) 
			for (int x = 0; x < maxX; x++) {
			// A weight at min gives the tallest column. Example: scales 10 and 5, maxZ 50,
			// atmosphere 10 and reduction 20 give layerHeight 0.1, limit 4 and grainScale 1, so
			// altitudes run from 40 down to 30.
			int altitude = (int) ((limit - grainScale
					* ((weight[y * maxX + x] - min) / spread)) / layerHeight);

			int bLayer = 0;
			while (bLayer < altitude)
				rtn[x][y][bLayer++] = 2;

			// The topmost filled layer of each column is set to 1.
			if (altitude > 0)
				rtn[x][y][altitude - 1] = 1;
		}

		// mark the rows near both poles
		int r = (int) (0.5235988f / ((float) Math.PI / maxY));
		// r = 0.5235988·maxY/π, so maxY 60 gives 10 rows at each end; carveLayers skips the same
		// rows.
		for (int y = 0; y < r; y++)
			for (int x = 0; x < maxX; x++)
				for (int z = 0; z < maxZ; z++) {
					if (rtn[x][y][z] != 0)
						rtn[x][y][z] = 10;
					if (rtn[x][maxY - y - 1][z] != 0)
						rtn[x][maxY - y - 1][z] = 10;
				}

		carveLayers(maxLayers, rtn, maxX, maxY, maxZ, r);

		return rtn;
	}
}

/*
 * Columns are always twice the rows, so the cell width 2pi/columns equals the cell depth pi/rows.
 */
package com.game.minecraft.path;

/**
 * Map sizes of the editor's new map dialog, small, normal and big: columns, rows, layers.
 */
public class LevelList {
	public static final int[][] sizes = { { 48, 24, 24 }, { 96, 48, 48 }, { 144, 72, 60 } };
}

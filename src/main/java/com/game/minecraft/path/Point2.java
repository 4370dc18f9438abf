/*
 * Two public ints with no constructor, so both start at 0.
 */
package com.game.minecraft.path;

/**
 * A level item: the block or tool id and how many of it the level gives.
 */
public class Point2 {
	public int id;
	public int count;
}

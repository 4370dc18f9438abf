/*
 * Six per-direction face booleans for one grid cell, all false initially.
 */
package com.game.minecraft.path;

public class FaceFlags
{
	public boolean north;
	public boolean south;
	public boolean east;
	public boolean west;
	public boolean top;
	public boolean bottom;
}

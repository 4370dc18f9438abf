/*
 * Holds four SimpleVector corners, each allocated once in the constructor so callers can fill them
 * in place.
 */
package com.game.minecraft.path;

import com.threed.jpct.SimpleVector;

public class CornerVectors 
{
	public SimpleVector corner0;
	public SimpleVector corner1;
	public SimpleVector corner2;
	public SimpleVector corner3;
	
	public CornerVectors()
	{
		corner0=new SimpleVector();
		corner1=new SimpleVector();
		corner2=new SimpleVector();
		corner3=new SimpleVector();
	}
}

/*
 * Builds the level-completed overlay as seven sprites: a full-screen cover at alpha 127, a title,
 * two text lines from the given strings and three image buttons. The title is sized first, and its
 * height sets the row height, gap and button scale for everything else. Each animated sprite gets
 * one centered timeline whose start offset grows by 300 per row. buttonAt maps touches to the
 * button slots.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.InputStream;

import graphics.Sprite;
import graphics.TextRenderer;
import animation.TimelineFactory;
import animation.UpdateList;

public class LevelMenuOverlay
{
	private Sprite buttons[];
	private Context context;

	
	public LevelMenuOverlay(int width, int height, String rec, String info, Typeface pixel, Context c)
	{
		context=c;
		buttons=new Sprite[7];

		float scale;
		float totalHeight;
		float gap;
		float startY;
		float startXp;
		float startXl;
		float targetZ;
		int delay=300;
		
		//level completed
		Bitmap title;
		title=TextRenderer.renderText(context.getString(R.string.level_cmpleted), 32, 0xffffffff,pixel);
		buttons[1]=Sprite.fromBitmap(title, "level_completed", false);
		// The bitmap is recycled right after fromBitmap, so the sprite must not need it
		// afterwards.
		title.recycle();
		// Fits the title to the screen width minus 20; width 800 and base width 390 give scale 2.
		scale=(float)(width-20)/buttons[1].getBaseWidth();
		buttons[1].setScale(scale, scale, 1);
		// Four rows of title height plus three gaps of a fifth of it, centered vertically: with
		// height 600 and title height 50, totalHeight is 230 and startY is 185.
		totalHeight=buttons[1].getHeight()*4+3*(buttons[1].getHeight()/5);
		gap=buttons[1].getHeight()/5;
		startY=(height-totalHeight)/2;
		startXl=(float)(width-buttons[1].getWidth())/(float)2;
		targetZ=scale*6;
		buttons[1].addTrack(TimelineFactory.createCenteredTimeline(startXl, startY, 1, buttons[1], width, height, targetZ, scale, 500, 0, 3));

		//screen cover
		buttons[0]=Sprite.fromBitmap(loadAsset("textures/gray_tx.png"), "gray_tx", false);
		buttons[0].setSize(width, height);
		buttons[0].setAlpha(127);
		buttons[0].moveTo(0, 0);
		buttons[0].setTracksEnabled(false);

		// Text lines use 70% of the title scale.
		scale*=0.7f;
		
		//treasures
		Bitmap treasures;
		treasures=TextRenderer.renderText(rec, 32, 0xffffffff,pixel);
		buttons[2]=Sprite.fromBitmap(treasures, "treasures_text", false);
		treasures.recycle();
		buttons[2].setScale(scale, scale, 1);
		startXl=(float)(width-buttons[2].getWidth())/(float)2;
		targetZ=scale*6;
		// Rows after the title sit at startY plus h+gap, 2h+gap and 3h+gap; with the numbers above
		// that is 245, 295 and 345.
		buttons[2].addTrack(TimelineFactory.createCenteredTimeline(startXl, startY+buttons[1].getHeight()+gap, 1, buttons[2], width, height, targetZ, scale, 500, delay, 3));
		buttons[2].showTrack(0, false);
	
		//time info
		Bitmap time;
		time=TextRenderer.renderText(info, 32, 0xffffffff,pixel);
		buttons[3]=Sprite.fromBitmap(time, "time_text", false);
		time.recycle();
		buttons[3].setScale(scale, scale, 1);
		startXl=(float)(width-buttons[3].getWidth())/(float)2;
		// Reuses targetZ from the treasures line, since both lines share the reduced scale.
		buttons[3].addTrack(TimelineFactory.createCenteredTimeline(startXl, startY+buttons[1].getHeight()*2+gap, 1, buttons[3], width, height, targetZ, scale, 500, 2*delay, 3));
		buttons[3].showTrack(0, false);
	
		//buttons
		Bitmap b_repeat;
		Bitmap b_menu;
		Bitmap b_next;
		b_repeat=loadAsset("textures/btn_repeat.png");
		buttons[4]=Sprite.fromBitmap(b_repeat, "repeat_btn", false);
		b_repeat.recycle();
		// Each button is scaled so its height equals the title's height, whatever its bitmap size.
		scale=(float)buttons[1].getHeight()/buttons[4].getBaseHeight();
		buttons[4].setScale(scale, scale, 1);
		// Three equal-width buttons with two gaps are centered as a row. The menu position
		// (width-w)/2 and the next position (width+w+2*gap)/2 are the second and third slots of
		// that row when all three widths match.
		startXp=(width-(buttons[4].getWidth()*3+2*gap))/2;
		startY=startY+buttons[1].getHeight()*3+gap;
		targetZ=scale*6f;
		buttons[4].addTrack(TimelineFactory.createCenteredTimeline(startXp, startY, 1, buttons[4], width, height, targetZ, scale, 500, 3*delay, 3));
		buttons[4].showTrack(0, false);
		
		b_menu=loadAsset("textures/btn_menu.png");
		buttons[5]=Sprite.fromBitmap(b_menu, "menu_btn", false);
		b_menu.recycle();
		scale=(float)buttons[1].getHeight()/buttons[5].getBaseHeight();
		buttons[5].setScale(scale, scale, 1);
		startXp=(float)(width-buttons[5].getWidth())/(float)2;
		targetZ=scale*6f;
		buttons[5].addTrack(TimelineFactory.createCenteredTimeline(startXp, startY, 1, buttons[5], width, height, targetZ, scale, 500, 4*delay, 3));
		buttons[5].showTrack(0, false);
	
		b_next=loadAsset("textures/btn_next.png");
		buttons[6]=Sprite.fromBitmap(b_next, "next_btn", false);
		b_next.recycle();
		scale=(float)buttons[1].getHeight()/buttons[6].getBaseHeight();
		buttons[6].setScale(scale, scale, 1);
		startXp=(width+buttons[6].getWidth()+2*gap)/2;
		targetZ=scale*6f;
		buttons[6].addTrack(TimelineFactory.createCenteredTimeline(startXp, startY, 1, buttons[6], width, height, targetZ, scale, 500, 5*delay, 3));
		buttons[6].showTrack(0, false);
		// Shown last: its track starts at six times the scale, and everything above reads its height.
		buttons[1].showTrack(0, false);
	}
	
	/**
	 * Returns null when the asset cannot be opened or decoded, after printing the stack trace; the
	 * stream is closed in every case and close errors are ignored.
	 */
	private Bitmap loadAsset(String name)
	{	
		InputStream is=null;
		Bitmap bmp=null;
		
		try
		{
			is=context.getAssets().open(name);
		    bmp=BitmapFactory.decodeStream(is);
		} 
		catch (Exception pathError) 
		{
			pathError.printStackTrace();
		}
		finally
		{
			try
			{
				if(is!=null)
					is.close();
			}
			catch(Exception e)
			{				
			}
		}
		
		return bmp;
	}

    /**
     * Only slots 4, 5 and 6 are hit-tested, in that order, so a point inside overlapping buttons
     * reports the lower slot; -1 means no button.
     */
    public int buttonAt(int x, int y)
    {
        if(buttons[4].containsPoint(x, y))
        	return 4;
        if(buttons[5].containsPoint(x, y))
        	return 5;
        if(buttons[6].containsPoint(x, y))
        	return 6;
        return -1;
    }
    
    public void releaseTextures()
    {
    	for(Sprite button : buttons)
    		button.releaseTexture();
    }
 
    public void addToScene(UpdateList list)
    {
    	for(Sprite button : buttons)
    		list.add(button);
    }

    public void removeFromScene(UpdateList list)
    {
    	for(Sprite button : buttons)
    		list.remove(button);
    }
    /**
     * Returns the internal array itself, so changes made through it affect the overlay.
     */
    public Sprite[] getButtons() { return buttons; }

}

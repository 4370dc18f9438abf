/*
 * Draws a horizontal row of equally sized toggle sprites laid out left to right from the given
 * position, and highlighted slots also show their number in a bitmap digit font. The selection is
 * marked by enabling one slot's sprite and disabling the rest. Callers select slots by touch point
 * or by index, attach a texture and tag per slot, and set values and highlights that draw reads
 * each frame.
 */
package com.game.minecraft.path;

import android.graphics.Point;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.TextureManager;

import graphics.NumberFont;
import graphics.Renderable;
import graphics.ToggledSprite;

/** 
 * Row of selectable slots, each of which can show a number on top.
 */
public class DigitDisplay implements Renderable {
	
	/**
	 * Per-slot state; text is cached from value so draw does not format the number every frame.
	 */
	private class DigitSlot {
		public boolean highlighted = false;
		public ToggledSprite sprite;
		private int value;
		private String text;
		
		public DigitSlot() {
			text = "0";
		}
		
		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
			this.text = Integer.toString(value);
		}
		
		public String getText() {
			return text;
		}

		

	}
	
	/**
	 * Per-slot caller objects, indexed like slots and cleared to null during layout.
	 */
	private Object[] tags;
	// Atributes
	private DigitSlot[] slots;
	
	private Point position;
	private Point textureSize;
	private Point slotSize;
	private boolean visible;
	private String imageOn;
	private String imageOff;
	private int selectedIndex;
	private int markValue;
	
	private NumberFont digitFont;
	private int digitOffset;
	
	public DigitDisplay(int slots, int x, int y, int slotWidth, int slotHeight, int textureWidth, int textureHeight, String imageOn, String imageOff ) {
		tags = new Object[slots];
		this.slots = new DigitSlot[slots];
		position = new Point();
		position.set(x, y);		
		slotSize = new Point();
		slotSize.set(slotWidth, slotHeight);		
		this.imageOff = imageOff;
		this.imageOn = imageOn;
		textureSize = new Point();
		textureSize.set(textureWidth, textureHeight);
		visible = true;
		selectedIndex = 0;
		markValue = -1;
		// Font scale follows slot height: a 64-pixel slot gives 64 * 0.35 / 16 = 1.4, and a digit
		// inset of (int) 5.6 = 5 pixels.
		float scalef = slotHeight * 0.35f / 16.0f;
		digitOffset = (int) (4.0f * scalef);
		digitFont = new NumberFont(TextureManager.getInstance().getTexture("cyfry_tx"),
				14, 16, scalef);
		digitFont.setAlpha(0xff);
		layoutSlots();
	}
	
	private void layoutSlots() {
		int x = position.x;		
		for(int n = 0; n < slots.length; n++) {
			slots[n] = new DigitSlot();
			slots[n].sprite = new ToggledSprite(slotSize.x, slotSize.y, textureSize.x, textureSize.y, imageOff, imageOn);
			slots[n].sprite.moveTo(x, position.y);
			x = x + slotSize.x;
			tags[n]= null;
		}
		// Slot 0 starts as the selection, matching selectedIndex = 0; this requires at least one
		// slot.
		slots[0].sprite.setEnabled(true);
	}
	
	// Getters
	public int getMarkValue( ) {
		return markValue;
	}
	
	public int getSlotValue(int n) {
		return slots[n].getValue();
	}
	
	// Methods
	
	public int selectSlotAt( int x, int y ) {		
		boolean change = false;
		int n;
		for (n = 0; n < slots.length; n++) {
			ToggledSprite ts = slots[n].sprite;
			// Only a slot that is not already enabled can be hit, so touching the current
			// selection returns -1 and changes nothing.
			if(!ts.isEnabled() && ts.containsPoint(x, y)) {
				selectedIndex = n;
				change = true;
				break;
			}		
		}
		if (change) {
			// Disable all other slots
			for(int m = 0; m < slots.length; m++) {
				if (m ==n)
					continue;
				slots[m].sprite.setEnabled( false );
			}
			// and enable the selected one
			slots[n].sprite.setEnabled( true );
			return n;
		}		
		return -1;
	}
	
	public void setSlot( int n, String image, Object obj ) {
		tags[n] = obj;
		slots[n].sprite.setTexture(image);				
	}
	
	public void setSlotHighlight(int n, boolean mode) {
		slots[n].highlighted = mode;
	}
	
	
	//---------------------------------------- Renderable -----------------------//
	
	@Override
	public void draw( FrameBuffer fb ) {
		ToggledSprite ts;
		DigitSlot ds;
		for(int n = 0; n < slots.length; n++) {
			ds = slots[n];
			ts = ds.sprite;
			ts.draw(fb);
			if(ds.highlighted) {
				// Digits are drawn only for highlighted slots, inset from the slot's top-left
				// corner by digitOffset.
				digitFont.drawDigits(ds.getText(), ts.getLeft() + digitOffset, ts.getTop() + digitOffset, fb);	
			}	
			
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public Object getSlotTag(int n) {
		return tags[n];
	}

	public void setSlotValue(int n, int value) {
		slots[n].setValue(value);
		
	}

	public int getSlotCount() {
		return slots.length;
	}

	/**
	 * Unlike selectSlotAt, this does no hit test and reapplies the state even when n is already
	 * selected.
	 */
	public void selectSlot(int n) {		
		selectedIndex = n;
		// Disable all other slots
		for(int m = 0; m < slots.length; m++) {
			if (m ==n)
				continue;
			slots[m].sprite.setEnabled( false );
		}
		// and enable the selected one
		slots[n].sprite.setEnabled( true );		
	}

	/**
	 * markValue is only stored here and returned by getMarkValue; it starts at -1.
	 */
	public void setMarkValue(int markValue) {
		this.markValue = markValue;
	}
}

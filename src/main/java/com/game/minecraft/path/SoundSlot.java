/*
 * Holds one sound's pool id and its latest stream id.
 */
package com.game.minecraft.path;

class SoundSlot {
	public int streamId;
	public int soundId = -1;
}

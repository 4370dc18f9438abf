/*
 * Loads sounds into a SoundPool under ids the caller picks and plays them at full volume. Each
 * sound's pool id and latest stream id are kept in a SoundSlot.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

public class SoundPlayer {
	private SoundPool soundPool;
	private Context context;
	private boolean enabled;
	private SparseArray<SoundSlot> sounds;

	public SoundPlayer(int nChannels, Context context) {
		// Up to nChannels sounds can play at once on the music stream.
		soundPool = new SoundPool(nChannels, AudioManager.STREAM_MUSIC, 0);
		this.context = context;
		enabled = true;
		sounds = new SparseArray<SoundSlot>();
	}

	public void release() {
		soundPool.release();
	}

	public void load(int id, int res) {
		SoundSlot slot = new SoundSlot();
		// SoundPool loads asynchronously, so a play right after load may not be heard.
		slot.soundId = soundPool.load(context, res, 0);
		sounds.append(id, slot);
	}

	public void play(int id, int loop) {
		if (!enabled)
			return;
		SoundSlot slot = sounds.get(id);
		// loop follows SoundPool, where 0 plays once and -1 repeats. An id that was never loaded
		// leaves slot null and throws.
		slot.streamId = soundPool.play(slot.soundId, 1.0f, 1.0f, 0, loop, 1.0f);
	}
}

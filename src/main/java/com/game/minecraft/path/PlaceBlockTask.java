/*
 * Runs on its own thread and calls fillFromScreen with the listener's stored screen point and the
 * chosen value cast to a byte.
 */
package com.game.minecraft.path;

class PlaceBlockTask implements Runnable {
	final BoxSelectListener listener;
	final int blockType;

	PlaceBlockTask(BoxSelectListener listener,
			int blockType) {
		this.listener = listener;
		this.blockType = blockType;
	}

	@Override
	public void run() {
		listener.activity.fillFromScreen(listener.screenX,
				listener.screenY, (byte) blockType);
	}
}

/*
 * Holds the screen point of a texture-picker touch; once a texture is chosen, it starts a thread
 * that fills from that point with the chosen value.
 */
package com.game.minecraft.path;

class BoxSelectListener implements BoxSelectDlg.ItemClickListener {
	final MainActivity activity;
	final int screenX;
	final int screenY;

	BoxSelectListener(MainActivity activity,
			int screenX, int screenY) {
		this.activity = activity;
		this.screenX = screenX;
		this.screenY = screenY;
	}

	@Override
	public void onSelect(BoxSelectDlg dialog, int position,
			int selected) {
		new Thread(new PlaceBlockTask(this, selected)).start();
	}
}

/*
 * Holds app-wide ad state: isAdAllowed returns the flag that setAdBlocked stores, and the flag
 * starts true when the app is created.
 */
package com.game.minecraft.path;

import android.app.Application;

import java.util.concurrent.locks.ReentrantLock;

public class SaveCreeperApp extends Application implements AdController.AdListener {
	/**
	 * A fair lock hands the lock to waiting threads in arrival order.
	 */
	public ReentrantLock lock = new ReentrantLock( true );
	public boolean enabled;

	@Override
	public void setAdBlocked(boolean value) {
		enabled = value;
	}

	@Override
	public boolean isAdAllowed() {
		return enabled;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		enabled = true;
	}
}

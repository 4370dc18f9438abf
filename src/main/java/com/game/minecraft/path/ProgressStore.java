/*
 * Persists level progress in a private SharedPreferences file. The unlocked count sits under a
 * resource-string key and defaults to 1. Per-level strings are keyed "TI" or "TR" plus the level
 * number, defaulting to "--:--" and "-/-".
 */
package com.game.minecraft.path;

import android.content.Context;
import android.content.SharedPreferences;

public class ProgressStore {

	private SharedPreferences prefs;
	private Context context;
	
	public ProgressStore(Context c, String prefsName)
	{
		context=c;
		prefs=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public int getUnlockedLevels()
	{
		return prefs.getInt(context.getString(R.string.UNLOCKED_LEVELS_PREF), 1);
	}
	
	public String getBestTime(int level)
	{
		return prefs.getString("TI"+Integer.toString(level), "--:--");
	}

	/**
	 * Writes both strings in one commit, which blocks until stored and overwrites earlier values
	 * without comparing them.
	 */
	public void saveTimes(int level, String time, String treasures)
	{
		String suffix=Integer.toString(level);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString("TI"+suffix, time);
		edit.putString("TR"+suffix, treasures);
		edit.commit();
	}
	
	public String getRecord(int level)
	{
		return prefs.getString("TR"+Integer.toString(level), "-/-");
	}
	
	public void setUnlockedLevels(int count)
	{
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt(context.getString(R.string.UNLOCKED_LEVELS_PREF), count);
		edit.commit();
	}
}

/*
 * Feeds a level-select list. Each row shows the level number, a background marking whether the
 * level is unlocked, and the time and treasures strings stored by addLevel, all in a font loaded
 * once from assets.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LevelListAdapter extends BaseAdapter {
	
	public class LevelInfo {
		public String time;
		public String treasures;
	}
	
	private Context context;
	private ArrayList<LevelInfo> items;
	private LayoutInflater inflater;
	/**
	 * Number of levels, counted from the first, drawn as unlocked; it starts at 0, so all levels
	 * appear locked until it is set.
	 */
	private int unlockedCount;
	private Typeface typeface;
	
	public LevelListAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<LevelInfo>();
		inflater = LayoutInflater.from(this.context);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/minecraftia.ttf");
	}
		
	public int getUnlockedCount() {
		return unlockedCount;
	}

	public void setUnlockedCount(int count) {
		this.unlockedCount = count;
	}
	
	public void addLevel(String time, String treasures) {
		LevelInfo nInfo = new LevelInfo();
		nInfo.time = time;
		nInfo.treasures = treasures;
		items.add(nInfo);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are just positions, since LevelInfo carries no id.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		ImageView iv;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.level_item, parent, false);
		}
		tv = (TextView) convertView.findViewById(R.id.tvLevel);
		tv.setTypeface(typeface);
		// Levels are numbered from 1, while positions start at 0.
		tv.setText(Integer.toString(position + 1));
		iv = (ImageView) convertView.findViewById(R.id.imgLevel);
		// For example, with unlockedCount 3, positions 0 to 2 (levels 1 to 3) get the normal
		// background and the rest get the disabled one.
		iv.setImageResource((position < unlockedCount) ? (R.drawable.level_digit_bg) : (R.drawable.level_digit_disabled_bg));
		
		tv = (TextView) convertView.findViewById(R.id.tvTime);
		tv.setTypeface(typeface);
		tv.setText(items.get(position).time);
		
		tv = (TextView) convertView.findViewById(R.id.tvTreasures);
		tv.setTypeface(typeface);
		tv.setText(items.get(position).treasures);
					
		return convertView;
	}

}

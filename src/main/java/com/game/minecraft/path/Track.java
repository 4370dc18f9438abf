/*
 * Slides rows of sprites horizontally. layoutTracks gives every entry's sprite a forward timeline
 * from one sprite width left of x = 0 to its x, plus a reverse one back, each entry starting
 * entryDelay after the previous. startForward or startReverse selects timeline 0 or 1 on the
 * current track. update then advances those sprites and, once the staggered run's end time passes,
 * reports to the listener and goes idle.
 */
package com.game.minecraft.path;

import com.threed.jpct.FrameBuffer;

import graphics.Renderable;
import graphics.Sprite;
import animation.Tickable;
import animation.Timeline;
import animation.TimelineFactory;

import java.util.ArrayList;

public class Track implements Renderable, Tickable {

	public interface TrackListener {
		public void onReverseDone(Track object);
		public void onForwardDone(Track object);
		
	}
	
	private class TrackEntry {
		public int id;
		public int x;
		public int y;
		public Sprite sprite;
	}
	private ArrayList<ArrayList<TrackEntry>> tracks;
	/**
	 * 0 runs forward, 1 runs in reverse, and 2 is idle, which stops update from advancing sprites;
	 * a new Track starts at 0.
	 */
	private int state;
	private int currentTrack;
	private int elapsed;
	private TrackListener listener;
	private int moveDuration;
	/**
	 * Stagger between consecutive entries, in milliseconds: the n-th entry starts at n * 300.
	 */
	private int entryDelay;
	private int endTime;
	public Track() {
		entryDelay = 300;
		tracks = new ArrayList<ArrayList<TrackEntry>>();
	}
	
	public int addTrack() {
		ArrayList<TrackEntry> nt = new ArrayList<TrackEntry>();
		tracks.add(nt);
		return (tracks.size() - 1);
	}
	
	/**
	 * Returns the id of the first entry on the current track whose sprite contains the point, or
	 * -1.
	 */
	public int findEntryAt(int x, int y) {
		ArrayList<TrackEntry> t = tracks.get(currentTrack);
		for(TrackEntry te: t ) {
			if(te.sprite.containsPoint(x, y)) {
				return te.id;
			}
		}
		return -1;
	}
	
	//------------- Tickable------------------//
	
	@Override
	public void update(int deltaMs) {		
		if(state == 2)
			return;
		elapsed = elapsed + deltaMs;
		ArrayList<TrackEntry> t = tracks.get(currentTrack);
		for(TrackEntry te: t ) {
			te.sprite.update(deltaMs);
		}
		// state becomes 2 before the listener hears of the run, so each run is reported once and
		// the listener may start the next run.
		if(elapsed >= endTime) {
			int finished = state;
			state = 2;
			if(listener != null) {
				if(finished == 0)
					listener.onForwardDone(this);
				if(finished == 1)
					listener.onReverseDone(this);
			}
		}
	}
	
	public void addEntry(Sprite spr, int ex, int ey, int track, int id) {
		TrackEntry te = new TrackEntry();
		te.sprite = spr;
		te.id = id;
		te.x = ex;
		te.y = ey;
		tracks.get(track).add(te);
	}

	
	
	//------------------ Renderable ---------//
	@Override
	public void draw(FrameBuffer fb) {
		ArrayList<TrackEntry> t = tracks.get(currentTrack);
		for(TrackEntry te: t ) {
			te.sprite.draw(fb);
		}
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	public void setListener(TrackListener trackListener) {
		listener = trackListener;
	}

	/**
	 * Reverses whichever track the last startForward chose, with the same end time as the forward
	 * run.
	 */
	public void startReverse() {
		ArrayList<TrackEntry> t = tracks.get(currentTrack);
		for(TrackEntry te: t ) {
			// Timeline 1 is the reverse one, added second in layoutTracks.
			te.sprite.showTrack(1, false);
		}
		elapsed = 0;
		endTime = moveDuration + entryDelay * (t.size() - 1);
		state = 1;	
	}

	public void startForward(int track) {
		currentTrack = track;
		ArrayList<TrackEntry> t = tracks.get(currentTrack);
		for(TrackEntry te: t ) {
			te.sprite.showTrack(0, false);
		}
		elapsed = 0;
		// The last entry's offset plus moveDuration. Example: 500 and 4 entries give 500 + 300 * 3
		// = 1400 ms.
		endTime = moveDuration + entryDelay * (t.size() - 1);
		state = 0;	
	}

	/**
	 * Must run after all entries are added and before a start call, since it appends the two
	 * timelines per sprite that the start methods select by index.
	 */
	public void layoutTracks(int moveDuration, int y) {
		this.moveDuration = moveDuration;
		for(ArrayList<TrackEntry> a: tracks) {
			int cnt = 0;
			for(TrackEntry b: a ) {
				float startX = -b.sprite.getWidth();
				Timeline forward = TimelineFactory.createTimeline(startX, b.y, 0.0f, b.x, b.y, 0.0f, moveDuration, cnt * entryDelay, 3);
				Timeline reverse = TimelineFactory.createTimeline(b.x, b.y, 0.0f, startX, b.y, 0.0f, moveDuration, cnt * entryDelay, 2);
				b.sprite.addTrack(forward);
				b.sprite.addTrack(reverse);
				cnt++;
			}
		}
	}

}

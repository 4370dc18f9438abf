/*
 * Shows the menu on a GLSurfaceView, with the activity itself as the renderer, and routes taps,
 * dialog answers and the back key. Frames run on the GL thread and touches on the UI thread, and
 * both build, move and draw the Track of text sprites under the app-wide lock. A tap plays the
 * track in reverse, and when that finishes onReverseDone posts the chosen action to the UI thread.
 * The level dialog and the rate prompt report back through the listener methods.
 */
package com.game.minecraft.path;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.threed.jpct.FrameBuffer;

import graphics.Sprite;
import graphics.TextRenderer;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's start menu: three text entries slide in; a tapped one slides them out and then acts.
 * Entry i is centred at (width / 2, height * (i + 1) / 4).
 */
public class SaveCreeperMenuActivity extends FragmentActivity
implements GLSurfaceView.Renderer, Track.TrackListener, LevelSelectDlg.LevelSelectListener, RateMeDlg.RateMeListener {
	/**
	 * The index of an entry here is the case handled in onReverseDone: 0 is play, 1 wallpaper, 2
	 * policy.
	 */
	private static final int[] ENTRIES = { R.string.menu_play, R.string.menu_wallpaper, R.string.menu_policy };

	private GLSurfaceView glView;
	private FrameBuffer frameBuffer;
	private Track track;
	private ReentrantLock renderLock;
	private Handler handler;
	/**
	 * showEntries resets this, so the first update after a pause does not get the whole gap as its
	 * delta.
	 */
	private long lastFrameTime;
	/* The tapped entry, -1 while none; touches are ignored until the entries slide in again */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the application, so every user of the lock shares one instance.
		renderLock = ((SaveCreeperApp)getApplication()).lock;
		handler = new Handler();
		glView = new GLSurfaceView(this);
		// Asks for an OpenGL ES 2.0 context.
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);
		setContentView(glView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		// track is null until the first surface change; once it exists, coming back to the menu
		// slides the entries in again.
		if (track != null)
			showEntries();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Every size change rebuilds both the FrameBuffer and the Track for the new width and
		// height.
		renderLock.lock();
		if (frameBuffer != null)
			frameBuffer.dispose();
		frameBuffer = new FrameBuffer(width, height);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
		track = new Track();
		track.addTrack();
		for (int i = 0; i < ENTRIES.length; i++) {
			String text = getString(ENTRIES[i]);
			// Text size scales with width, 30 px at 480 wide; for example, 720 wide gives 45 px.
			Bitmap b = TextRenderer.renderText(text, (int)(width / 480F * 30F), 0xffffffff, font);
			Sprite s = Sprite.fromBitmap(b, text, false);
			b.recycle();
			// For example, a height of 1280 centres the entries at 320, 640 and 960.
			track.addEntry(s, (width - s.getWidth()) / 2, height * (i + 1) / 4 - s.getHeight() / 2, 0, i);
		}
		// The first value is the slide time in ms: 500 here, and 1100 ms for all three entries.
		track.layoutTracks(500, 0);
		track.setListener(this);
		showEntries();
		renderLock.unlock();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// There is nothing to draw until onSurfaceChanged has built the track.
		if (track == null)
			return;
		renderLock.lock();
		long crtTime = SystemClock.elapsedRealtime();
		// Advances the slide by the real milliseconds since the last frame.
		track.update((int)(crtTime - lastFrameTime));
		lastFrameTime = crtTime;
		frameBuffer.clear();
		track.draw(frameBuffer);
		frameBuffer.display();
		renderLock.unlock();
	}

	private void showEntries() {
		renderLock.lock();
		// Clearing selected lets touches through again.
		selected = -1;
		lastFrameTime = SystemClock.elapsedRealtime();
		track.startForward(0);
		renderLock.unlock();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (track != null && selected == -1 && evt.getAction() == MotionEvent.ACTION_DOWN) {
			renderLock.lock();
			// findEntryAt gives -1 when the touch misses every entry, so a miss leaves touches
			// enabled.
			selected = track.findEntryAt((int)evt.getX(), (int)evt.getY());
			if (selected != -1)
				track.startReverse();
			renderLock.unlock();
		}
		return super.onTouchEvent(evt);
	}

	@Override
	public void onForwardDone(Track object) {
	}

	/* Runs on the GL thread: the entry acts on the UI thread */
	@Override
	public void onReverseDone(Track object) {
		// selected is copied now because the runnable runs later, on the UI thread where the
		// handler was made.
		final int entry = selected;
		handler.post(new Runnable(){
			@Override
			public void run() {
				switch (entry) {
				case 0:
					ProgressStore store = new ProgressStore(SaveCreeperMenuActivity.this, getString(R.string.LEVEL_SCORE_PREF_NAME));
					LevelListAdapter adapter = new LevelListAdapter(SaveCreeperMenuActivity.this);
					// Loads the best time and record for every level, then the number of unlocked
					// levels.
					for (int i = 0; i < Constants.levels.length; i++)
						adapter.addLevel(store.getBestTime(i), store.getRecord(i));
					adapter.setUnlockedCount(store.getUnlockedLevels());
					LevelSelectDlg.newInstance(SaveCreeperMenuActivity.this, adapter, SaveCreeperMenuActivity.this)
						.show(getSupportFragmentManager(), "level_select_dlg");
					break;
				case 1:
					startActivity(new Intent(SaveCreeperMenuActivity.this, ShowWallpaperInfoActivity.class));
					break;
				case 2:
					startActivity(new Intent(SaveCreeperMenuActivity.this, PolicyViewActivity.class));
					break;
				}
			}
		});
	}

	@Override
	public void onCancelled() {
		// selected is still set after the reverse slide, so the entries must slide in again before
		// taps work.
		showEntries();
	}

	@Override
	public void onLevelSelected(LevelSelectDlg dialog, int level) {
		// The game parses the index back with Integer.parseInt.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putString(getString(R.string.SELECTED_LEVEL_PREF), Integer.toString(level)).commit();
		startActivity(new Intent(this, SaveCreeperGameActivity.class));
	}

	/* The rate prompt comes on the back key until the player answers yes or no */
	@Override
	public void onBackPressed() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.RATE_ANSWERED_PREF), false))
			super.onBackPressed();
		else
			RateMeDlg.newInstance(this, this).show(getSupportFragmentManager(), "rate_dlg");
	}

	private void setRateAnswered() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putBoolean(getString(R.string.RATE_ANSWERED_PREF), true).commit();
	}

	@Override
	public void onYes() {
		setRateAnswered();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@Override
	public void onNo() {
		setRateAnswered();
		// Stores the answer, so later back presses leave at once.
		finish();
	}

	@Override
	public void onLater() {
		// Leaves without storing an answer, so the prompt comes again on a later back press.
		finish();
	}
}

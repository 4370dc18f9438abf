/*
 * Drives the menu activity under Robolectric. start builds it and draws one frame on a 480x800
 * surface. frames moves the main looper 100 ms per drawn frame, and tap touches entry n at (W / 2,
 * H * (n + 1) / 4), so entries 0, 1 and 2 sit at y 200, 400 and 600. Entries slide in after the
 * surface exists, and a tap takes effect only once they have slid out. For that reason open waits
 * 1.2 s before and after the tap. Started activities are not launched; next reads them from the
 * shadow activity.
 */
package com.game.minecraft.path;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaveCreeperMenuActivityTest {
	private static final int W = 480, H = 800;
	private ActivityController<SaveCreeperMenuActivity> controller;
	private SaveCreeperMenuActivity menu;

	private void start() {
		controller = Robolectric.buildActivity(SaveCreeperMenuActivity.class).setup();
		menu = controller.get();
		menu.onSurfaceChanged(null, W, H);
		// The first frame is drawn right away, so the entries begin their slide-in from this
		// point.
		menu.onDrawFrame(null);
	}

	/* Plays the GL thread for ms milliseconds, a frame each 100 ms, then runs the posted work. */
	private void frames(int ms) {
		for (int t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			menu.onDrawFrame(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int entry) {
		// The touch is a single ACTION_DOWN with no UP; the menu reacts to the down alone.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, W / 2, H * (entry + 1) / 4, 0));
	}

	private Intent next() {
		return shadowOf(menu).getNextStartedActivity();
	}

	private void open(int entry) {
		start();
		frames(1200);
		tap(entry);
		frames(1200);
	}

	@Test
	public void aRunStartedWhenTheLastEndsIsPlayedAndReported() {
		start();
		Track track = ReflectionHelpers.getField(menu, "track");
		int[] reversed = new int[1];
		// onForwardDone starts the reverse run from inside the callback, so this checks that a run
		// begun while the last one ends is still played.
		track.setListener(new Track.TrackListener() {
			@Override
			public void onForwardDone(Track object) {
				object.startReverse();
			}

			@Override
			public void onReverseDone(Track object) {
				reversed[0]++;
			}
		});
		track.startForward(0);
		// The first 1200 ms finishes the forward run, which starts the reverse run; only the
		// second update finishes the reverse and calls onReverseDone.
		track.update(1200);
		assertEquals(0, reversed[0]);
		track.update(1200);
		assertEquals(1, reversed[0]);
	}

	@Test
	public void entriesSlideInAndATapActsAfterTheySlideOut() {
		start();
		// This tap falls before the slide-in, so nothing happens.
		tap(1);
		frames(1200);
		assertNull("entries start off screen", next());
		tap(1);
		// Halfway through the slide-out there is still no started activity.
		frames(600);
		assertNull("acts only after sliding out", next());
		frames(600);
		assertEquals(ShowWallpaperInfoActivity.class.getName(), next().getComponent().getClassName());

		// coming back slides them in again
		controller.pause().stop().restart().start().resume();
		frames(1200);
		tap(1);
		frames(1200);
		assertEquals(ShowWallpaperInfoActivity.class.getName(), next().getComponent().getClassName());
	}

	private static String text(View row, int id) {
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	@Test
	public void levelSelectListsProgressRefusesLockedLevelsAndStartsTheGame() {
		// the first level finished, written as the game's showResults writes it (index 0 unlocks 2)
		android.content.Context app = RuntimeEnvironment.getApplication();
		ProgressStore game = new ProgressStore(app, app.getString(R.string.LEVEL_SCORE_PREF_NAME));
		// saveTimes takes the level index, the time text and the treasure text.
		game.saveTimes(0, "01:05", "2/3");
		game.setUnlockedLevels(0 + 2);

		open(0);
		LevelSelectDlg dlg = (LevelSelectDlg)menu.getSupportFragmentManager().findFragmentByTag("level_select_dlg");
		GridView grid = (GridView)dlg.getView().findViewById(R.id.blocksGrid);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(Constants.levels.length, adapter.getCount());
		View row = adapter.getView(0, null, grid);
		assertEquals("01:05", text(row, R.id.tvTime));
		assertEquals("2/3", text(row, R.id.tvTreasures));
		row = adapter.getView(1, null, grid);
		// A level with no stored times shows placeholder texts.
		assertEquals("--:--", text(row, R.id.tvTime));
		assertEquals("-/-", text(row, R.id.tvTreasures));

		// With 2 levels unlocked, index 2 is locked: nothing starts and the dialog stays open.
		grid.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
		assertTrue(dlg.getDialog().isShowing());

		// An unlocked level starts the game and stores its index as text in the selected-level
		// preference.
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SaveCreeperGameActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(menu)
			.getString(menu.getString(R.string.SELECTED_LEVEL_PREF), null));
	}

	/* Presses back; answers the prompt with the button, or returns false when none came. */
	private boolean back(int button) {
		// The idle lets the prompt dialog, tagged rate_dlg, appear if the menu shows one.
		menu.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		RateMeDlg dlg = (RateMeDlg)menu.getSupportFragmentManager().findFragmentByTag("rate_dlg");
		if (dlg == null)
			return false;
		dlg.getView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	@Test
	public void ratePromptAnswers() {
		start();
		// Later closes the menu but keeps the prompt for the next back press.
		assertTrue(back(R.id.btnLater));
		assertTrue(menu.isFinishing());
		start();
		assertTrue("later asks again", back(R.id.btnYes));
		// Yes opens a view intent and leaves the menu open; the prompt does not come back.
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.game.minecraft.path", store.getDataString());
		assertFalse(menu.isFinishing());
		assertFalse("yes asks no more", back(R.id.btnNo));
		assertTrue(menu.isFinishing());

		// Clearing the default preferences forgets the earlier answer, so the prompt shows again.
		PreferenceManager.getDefaultSharedPreferences(menu).edit().clear().commit();
		start();
		assertTrue(back(R.id.btnNo));
		assertTrue(menu.isFinishing());
		start();
		// No is stored as well, so the next back press finishes with no prompt.
		assertFalse("no asks no more", back(R.id.btnNo));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void privacyPolicyShowsItsPageAndCloses() {
		// Entry 2, at y 600, is the privacy policy.
		open(2);
		Intent policy = next();
		assertEquals(PolicyViewActivity.class.getName(), policy.getComponent().getClassName());
		// The page is built from the recorded intent; its close button finishes it.
		PolicyViewActivity page = Robolectric.buildActivity(PolicyViewActivity.class, policy).setup().get();
		WebView web = (WebView)page.findViewById(R.id.policyWebView);
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.btnClosePolicy).performClick();
		assertTrue(page.isFinishing());
	}
}

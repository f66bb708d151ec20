/*
 * Checks the menu and save rules on objects built by Phone.still(), with no game loop running.
 * Touches go straight to a screen's onTouch, and private fields are read through Phone.get. Saves
 * are checked after GamePrefs is reloaded from the application, so the asserts see what a later
 * load sees, not only what is held in memory.
 */
package com.alravik.flickit;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the menus and saves: GamePrefs, LevelGrid, MenuScreen, the level-end screen's ranks, Analytics' names. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	@Before
	public void setUp() {
		// Builds the game's objects for a 480x800 screen, which the touch coordinates below depend
		// on.
		Phone.still();
	}

	@After
	public void tearDown() {
		GameAssets.release();
	}

	/**
	 * Down time and event time are both the current uptime. The event goes to the screen directly,
	 * not through the activity, and is recycled once the screen has handled it.
	 */
	static void touch(Screen screen, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		screen.onTouch(event);
		event.recycle();
	}

	static void tap(Screen screen, float x, float y) {
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
	}

	static void reload() {
		GamePrefs.load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void savesUnlockLevelsOnlyUpwardAndSurviveALoad() {
		// Saving level 3 after level 5 moves the saved level back to 3, but the unlocked count
		// stays at 5.
		GamePrefs.saveGame(5, 2);
		GamePrefs.saveGame(3, 0);
		reload();
		assertEquals(5, GamePrefs.getLevelsUnlocked());
		assertEquals(3, GamePrefs.getSavedLevel());
		assertEquals(0, GamePrefs.getSavedDifficulty());
		GamePrefs.clearSavedGame();
		reload();
		assertFalse(GamePrefs.isSavedGameExists());
		// After clearing, the saved level and difficulty read back as 1, while the unlocked count
		// is kept.
		assertEquals(1, GamePrefs.getSavedLevel());
		assertEquals(1, GamePrefs.getSavedDifficulty());
		assertEquals(5, GamePrefs.getLevelsUnlocked());
	}

	@Test
	public void winningUnlocksLevelSelectAndAllLevelsOnTheNextLoad() {
		GamePrefs.incrementGameCompleted();
		GamePrefs.enableLevelSelect();
		reload();
		assertTrue(GamePrefs.isLevelSelect());
		// One completion with level select enabled gives all 32 levels after the reload.
		assertEquals(32, GamePrefs.getLevelsUnlocked());
		assertEquals(1, GamePrefs.getGameCompletedCount());
	}

	@Test
	public void levelGridSelectsOnlyUnlockedLevels() {
		GamePrefs.saveGame(3, 1);
		LevelGrid grid = new LevelGrid();
		grid.layout(256);
		// cells are 42 x 23, 7 apart across and 6 down, from x 121
		assertTrue(grid.selectAt(121 + 2 * 49 + 5, 260));
		assertEquals(3, grid.activeCell);
		assertFalse(grid.selectAt(121 + 3 * 49 + 5, 260));
		assertFalse(grid.selectAt(121 + 5, 256 + 29 + 5));
		assertEquals(3, grid.activeCell);
	}

	@Test
	public void menuHidesContinueWithoutASaveAndNamesSavesPastLevel32Plainly() {
		MenuScreen menu = new MenuScreen();
		menu.layoutItems(false);
		MenuButton[] main = (MenuButton[]) Phone.get(menu, "mainItems");
		assertFalse(main[0].visible);
		menu.layoutItems(true);
		// layoutItems(true) shows Continue even with no save, naming the default level 1.
		assertEquals("Continue Lvl.1", Phone.get(main[0], "label"));
		GamePrefs.saveGame(101, 1);
		menu.layoutItems(false);
		// A saved level of 101, past level 32, gives the label with no level number.
		assertEquals("Continue", Phone.get(main[0], "label"));
	}

	@Test
	public void challengeIsPickedThenADifficultyClosesTheMenu() {
		GamePrefs.enableLevelSelect();
		MenuScreen menu = new MenuScreen();
		menu.layoutItems(false);
		// The buttons sit at y 532, 603, 674 and 745, 71 apart, on the centre line x 240.
		tap(menu, 240, 674); // Bonus
		tap(menu, 240, 603); // Spore Round 2
		tap(menu, 240, 745); // Go Back: to the challenges
		// Going back from the difficulty choice returns to the challenge list, state 4, not to the
		// main list.
		assertEquals(4, Phone.get(menu, "state"));
		tap(menu, 240, 603);
		tap(menu, 240, 674); // Hard
		assertFalse(menu.visible);
		assertEquals(1, menu.result);
		assertEquals(103, menu.selected);
		assertEquals(2, menu.difficulty);
		menu.layoutItems(false);
		tap(menu, 240, 674); // Bonus
		tap(menu, 240, 603); // Spore Round 2
		tap(menu, 240, 745); // Go Back: to the challenges
		tap(menu, 240, 745); // Go Back: to the main list
		// After stepping back to the main list, the menu key closes the menu with result 0, so the
		// earlier pick does not carry over.
		menu.onKeyUp(KeyEvent.KEYCODE_MENU);
		assertEquals("the pick was cancelled", 0, menu.result);
	}

	@Test
	public void backKeyStepsBackThroughTheMenuAndMenuKeyCloses() {
		MenuScreen menu = new MenuScreen();
		menu.layoutItems(false);
		// Back on the main list returns false, leaving the key to the system.
		assertFalse("back on the main list is the system's", menu.onKey(KeyEvent.KEYCODE_BACK));
		tap(menu, 240, 603); // New Game
		touch(menu, MotionEvent.ACTION_DOWN, 240, 100);
		touch(menu, MotionEvent.ACTION_MOVE, 240, 603);
		touch(menu, MotionEvent.ACTION_UP, 240, 603);
		// The press began at y 100, off every button, so releasing it over New Game selects
		// nothing and the state stays at 1.
		assertEquals("a touch begun off the buttons", 1, Phone.get(menu, "state"));
		tap(menu, 240, 532); // Easy
		assertEquals(3, Phone.get(menu, "state"));
		// onKey only claims the back key; each step back happens on onKeyUp, here from 3 to 1 and
		// then from 1 to 0.
		assertTrue(menu.onKey(KeyEvent.KEYCODE_BACK));
		menu.onKeyUp(KeyEvent.KEYCODE_BACK);
		assertEquals(1, Phone.get(menu, "state"));
		menu.onKeyUp(KeyEvent.KEYCODE_BACK);
		assertEquals(0, Phone.get(menu, "state"));
		assertTrue(menu.onKeyUp(KeyEvent.KEYCODE_MENU));
		assertFalse(menu.visible);
		assertEquals(0, menu.result);
	}

	@Test
	public void rankFollowsMissesAndCombo() {
		ScorePopup popup = new ScorePopup();
		// Each case is {missed, combo, expected rank}. For example, no misses with combo 12 gives
		// rank 3, and 5 misses with combo 5 gives rank 0.
		int[][] cases = { { 0, 12, 3 }, { 3, 24, 3 }, { 5, 5, 0 }, { 2, 5, 1 }, { 0, 5, 2 }, { 4, 12, 1 } };
		for (int[] c : cases) {
			popup.setRank(c[0], c[1]);
			assertEquals(c[0] + " missed, combo " + c[1], c[2], popup.rank);
		}
	}

	@Test
	public void levelCompleteScoresAndATouchHurriesTheRankOnce() {
		LevelCompleteScreen screen = new LevelCompleteScreen();
		screen.setResults(4, 61, 40, 2, 8);
		screen.reset();
		assertEquals("5,000", ((String[]) Phone.get(screen, "rowValues"))[4]);
		ScorePopup popup = (ScorePopup) Phone.get(screen, "scoreAnimator");
		tap(screen, 240, 400);
		// A tap before the rank appears leaves the popup's time at 0.
		assertEquals("not before the rank shows", 0, popup.time);
		// Each update advances 10 ms, until the popup has run past 600.
		while (popup.time <= 600)
			screen.update(0.01f, 10);
		tap(screen, 240, 400);
		long hurried = popup.time;
		// A tap once the rank shows cuts the popup's time below 200. A second tap leaves it
		// unchanged.
		assertTrue(hurried < 200);
		tap(screen, 240, 400);
		assertEquals("only once", hurried, popup.time);
		assertTrue(screen.visible);
		// 200 updates of 10 ms are 2 seconds, enough for the popup to finish.
		for (int i = 0; i < 200; i++)
			screen.update(0.01f, 10);
		assertFalse(popup.visible);
		tap(screen, 240, 400);
		assertFalse("closes once it says touch to continue", screen.visible);
	}

	@Test
	public void analyticsReportsLevelsFrom30OneHigherAndNamesCodes() {
		// The stub's lists are static and outlive each test, so they are emptied first and the
		// indexes below count only these two events.
		FlurryAgent.events.clear();
		FlurryAgent.parameters.clear();
		Analytics.logLevelStart(29, 0);
		Analytics.logGameOver(30, 2);
		assertEquals("29", FlurryAgent.parameters.get(0).get("level"));
		// Level 29 is reported as "29", but level 30 is reported one higher, as "31".
		assertEquals("31", FlurryAgent.parameters.get(1).get("level"));
		assertEquals("Hard", FlurryAgent.parameters.get(1).get("difficulty"));
		assertEquals("Master", Analytics.rankName(3));
		assertEquals("Unknown", Analytics.rankName(4));
		assertEquals("Unknown", Analytics.difficultyName(-1));
	}
}

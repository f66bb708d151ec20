/*
 * End-to-end tests that play the game through a Phone object, whose get reads the engine's fields
 * by name. Taps use the menu's rows on a 480x800 screen, and every wait runs the game for a
 * bounded time and fails the test if its condition never holds. The analytics log is cleared
 * before each test, so event lists and session counts start empty.
 */
package com.alravik.flickit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the game does, played through GameActivity, GameThread and GameEngine. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	// Centres of the menu's rows at 480x800
	static final int X = 240, ROW1 = 532, ROW2 = 603, ROW3 = 674, ROW4 = 745;
	static final long MINUTE = 60000;
	Phone phone;

	@Before
	public void clearEvents() {
		FlurryAgent.events.clear();
		FlurryAgent.parameters.clear();
		FlurryAgent.openSessions = 0;
	}

	@After
	public void close() {
		if (phone != null)
			phone.close();
	}

	/** A save, as a game played before this start left it. */
	static void saved(int level, int difficulty) {
		// Loads the preferences before saving, so the save lands where the next Phone reads it.
		GamePrefs.load(RuntimeEnvironment.getApplication());
		GamePrefs.saveGame(level, difficulty);
	}

	static void prefs(String key, Object value) {
		// Writes straight into the FlickItPrefs preferences. Only Boolean and Integer values are
		// handled; anything else fails the Integer cast.
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("FlickItPrefs", 0).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putInt(key, (Integer) value);
		editor.commit();
	}

	Object screen() {
		return phone.get("screen");
	}

	Object label(Object button) {
		return Phone.get(button, "label");
	}

	MenuButton mainItem(int i) {
		return ((MenuButton[]) Phone.get(phone.get("menu"), "mainItems"))[i];
	}

	/** The last event of that name, with its parameters. */
	static Map<String, String> event(String name) {
		// parameters runs parallel to events, so the same index gives that event's map. A missing
		// event fails with the full list in the message.
		int i = FlurryAgent.events.lastIndexOf(name);
		assertTrue(name + " in " + FlurryAgent.events, i >= 0);
		return FlurryAgent.parameters.get(i);
	}

	void newGame(int difficultyRow) {
		phone.tap(X, ROW2); // New Game
		phone.tap(X, difficultyRow);
		phone.tap(X, ROW3); // Start!
	}

	void skipBanner() {
		// Allows up to 6 s for the banner to clear.
		assertTrue(phone.runUntil(() -> !((Banner) phone.get("banner")).visible, 6000));
	}

	/** Plays on, breaking every block that shows, until a screen comes over the game. */
	void playOut() {
		assertTrue(phone.runUntil(() -> {
			// A radius of 5000 around a far off-screen point covers the whole field, so every
			// block breaks as soon as it shows.
			phone.act(() -> Globals.blocks.tapRadius(-1000, -1000, 5000));
			return screen() != null;
		}, 5 * MINUTE));
	}

	/** Waits for the screen to take input, then touches it. */
	void touchWhen(String flag, float x, float y) {
		// Polls the flag, by field name, on the screen showing now, for up to 20 s.
		Object shown = screen();
		assertTrue(phone.runUntil(() -> (Boolean) Phone.get(shown, flag), 20000));
		phone.tap(x, y);
	}

	@Test
	public void startShowsTheMainMenuOverTheLevelOneBackground() throws Exception {
		phone = new Phone(true);
		// Without a save, Continue is hidden and Bonus is locked and dimmed. A tap on locked Bonus
		// leaves the menu in state 0.
		assertSame(phone.get("menu"), screen());
		assertFalse("Continue without a save", mainItem(0).visible);
		assertEquals("Locked", label(mainItem(2)));
		assertTrue(mainItem(2).isDimmed());
		java.lang.reflect.Field background = GameAssets.class.getDeclaredField("backgroundId");
		background.setAccessible(true);
		assertEquals(R.drawable.bg1, background.getInt(null));
		// The title shows at the top, over the dimmed background.
		int title = phone.pixel(X, 130);
		// The pixel at (240, 130) must be strongly red and blue with little green.
		assertTrue(Color.red(title) > 100 && Color.blue(title) > 150 && Color.green(title) < 60);
		phone.tap(X, ROW3); // Locked Bonus does nothing
		assertSame(phone.get("menu"), screen());
		assertEquals(0, Phone.get(phone.get("menu"), "state"));
	}

	@Test
	public void newGameChoosesDifficultyAndUnlockedLevelThenShowsTheBannerAndPlays() {
		phone = new Phone(false);
		phone.tap(X, ROW2); // New Game
		phone.tap(X, ROW2); // Normal
		// Level 2 is still locked, so Start! begins level 1.
		phone.tap(191, 267); // level 2 in the grid: locked
		phone.tap(X, ROW3); // Start!
		Banner banner = (Banner) phone.get("banner");
		assertTrue(banner.visible);
		assertEquals("Level 1", banner.title);
		assertEquals("Get Ready!", banner.subtitle);
		assertEquals("1", event("Level Start").get("level"));
		assertEquals("Normal", event("Level Start").get("difficulty"));
		skipBanner();
		assertNull(screen());
		// Play has begun within 5 s: the engine runs, the ball rests and the first block is on
		// screen.
		assertTrue(phone.runUntil(() -> Globals.blocks.running && Globals.balls.trails[0].isResting()
				&& ((Creature[]) Phone.get(Globals.blocks, "blocks"))[0].posY > 0, 5000));
	}

	@Test
	public void continuePlaysTheSavedLevelAtTheSavedDifficulty() {
		saved(5, 2);
		phone = new Phone(false);
		assertTrue(mainItem(0).visible);
		// The save at level 5 on Hard (2) labels Continue, which starts there with 5 shots.
		assertEquals("Continue Lvl.5", label(mainItem(0)));
		phone.tap(X, ROW1);
		assertEquals("Level 5", ((Banner) phone.get("banner")).title);
		assertEquals("5", event("Level Start").get("level"));
		assertEquals("Hard", event("Level Start").get("difficulty"));
		assertEquals(5, Globals.balls.shotsLeft);
	}

	@Test
	public void optionsToggleSoundAndVibrationAtOnceAndKeepThem() {
		phone = new Phone(false);
		phone.tap(X, ROW4); // Options
		phone.tap(X, ROW2); // Sound is ON
		phone.tap(X, ROW3); // Vibration is ON
		MenuButton[] options = (MenuButton[]) Phone.get(phone.get("menu"), "optionItems");
		// Both labels flip on the first tap. After closing, the flags are forced back on, and a
		// new Phone reads them as off again from the stored options.
		assertEquals("Sound is OFF", label(options[0]));
		assertEquals("Vibration is OFF", label(options[1]));
		assertFalse(SoundEffects.enabled);
		assertFalse(Haptics.enabled);
		phone.close();
		SoundEffects.enabled = Haptics.enabled = true;
		phone = new Phone(false);
		assertFalse(SoundEffects.enabled);
		assertFalse(Haptics.enabled);
	}

	@Test
	public void playFlicksBallsAtBlocksAndMissesCostShots() {
		phone = new Phone(false);
		newGame(ROW1); // Easy
		// Easy gives 7 shots from a life bar of 8 images.
		assertEquals(7, Globals.balls.shotsLeft);
		assertEquals(8, GameAssets.lifeBar.length);
		skipBanner();
		assertTrue(phone.runUntil(() -> ((Creature[]) Phone.get(Globals.blocks, "blocks"))[0].posY > 150, 10000));
		// a shallow swipe up drags the ball along, and its release launches it
		phone.touch(MotionEvent.ACTION_DOWN, X, 770);
		// Every 20 ms the finger moves 60 px left and 10 px up from (240, 770), which is shallow
		// enough to drag the ball rather than launch it at once.
		for (int i = 1; i <= 2; i++) {
			phone.run(20);
			phone.touch(MotionEvent.ACTION_MOVE, X - 60 * i, 770 - 10 * i);
		}
		assertTrue(Globals.balls.trails[0].dragging);
		phone.run(20);
		phone.touch(MotionEvent.ACTION_UP, X - 180, 740);
		assertTrue(Globals.balls.trails[0].isMoving());
		assertTrue("a block broke", phone.runUntil(() -> Globals.balls.blocksHit > 0, 3000));
		assertTrue("a block passed the line", phone.runUntil(() -> Globals.balls.shotsLeft < 7, MINUTE));
		// Every shot lost is a miss, so misses equal 7 minus the shots left.
		assertEquals("each miss is counted", 7 - Globals.balls.shotsLeft, Globals.balls.getMisses());
		assertTrue("the line flashes", Globals.scrimmage.fadeTimer > 0);
	}

	@Test
	public void comboFillsThePowerUpThatIsTouchedToUseIt() {
		phone = new Phone(false);
		newGame(ROW2);
		skipBanner();
		// A tick of 99 fills the power-up to state 3, and a tap at the top of the screen uses it,
		// leaving state 2.
		phone.act(() -> Globals.powerUp.addTick(99));
		assertEquals(3, Globals.powerUp.state);
		phone.tap(X, 30);
		assertEquals(2, Globals.powerUp.state);
	}

	@Test
	public void barrierHuntsAndDrainsBalls() {
		saved(11, 1);
		phone = new Phone(false);
		phone.tap(X, ROW1);
		skipBanner();
		assertTrue(Globals.barrier.active);
		// Level 11 starts with the barrier. Once the barrier reaches state 1, a flicked ball
		// vanishes and the barrier goes to state 2.
		assertTrue(phone.runUntil(() -> (Integer) Phone.get(Globals.barrier, "state") == 1, 15000));
		phone.run(300);
		phone.flick();
		assertTrue(phone.runUntil(() -> !Globals.balls.trails[0].visible, 3000));
		assertEquals(2, Phone.get(Globals.barrier, "state"));
	}

	@Test
	public void levelCompleteShowsTheStatsThenTheNextLevelIsSavedAndStarted() {
		phone = new Phone(false);
		newGame(ROW1);
		skipBanner();
		playOut();
		LevelCompleteScreen complete = (LevelCompleteScreen) phone.get("complete");
		assertSame(complete, screen());
		String[] values = (String[]) Phone.get(complete, "rowValues");
		// Row 1 of the results shows blocks hit, and the logged ranking matches the screen's rank.
		assertEquals(Integer.toString(Globals.balls.blocksHit), values[1]);
		assertEquals(event("Level Complete").get("ranking"), Analytics.rankName(complete.getRank()));
		touchWhen("showingContinue", X, 400);
		assertEquals("Level 2", ((Banner) phone.get("banner")).title);
		assertEquals(2, GamePrefs.getSavedLevel());
		// Continue starts and saves level 2 on Easy.
		assertEquals(0, GamePrefs.getSavedDifficulty());
	}

	@Test
	public void gameOverWhenShotsRunOutThenContinueRetries() {
		phone = new Phone(false);
		newGame(ROW3); // Hard
		// With no input on Hard, blocks cross the line until the shots run out, within two
		// minutes, and the game-over menu keeps Continue.
		assertTrue(phone.runUntil(() -> screen() != null, 2 * MINUTE));
		assertSame(phone.get("menu"), screen());
		assertEquals(0, Globals.balls.shotsLeft);
		assertEquals("1", event("Game Over").get("level"));
		assertTrue(mainItem(0).visible);
		phone.tap(X, ROW1);
		// Continue retried level 1 at the saved difficulty, so the log reads Level Start, Game
		// Over, Level Start.
		assertEquals(2, FlurryAgent.events.lastIndexOf("Level Start"));
		assertEquals("Hard", event("Level Start").get("difficulty"));
	}

	@Test
	public void menuKeyBackKeyOrPausingOpensTheMenuAndContinueResumes() {
		phone = new Phone(false);
		newGame(ROW2);
		skipBanner();
		phone.run(3000);
		Creature block = ((Creature[]) Phone.get(Globals.blocks, "blocks"))[0];
		// The Menu key, the Back key and pausing the activity each bring up the menu. The block
		// stays still for a second there and falls again after Continue.
		for (Runnable pause : new Runnable[] { () -> phone.key(KeyEvent.KEYCODE_MENU),
				() -> phone.key(KeyEvent.KEYCODE_BACK), () -> phone.controller.pause() }) {
			pause.run();
			phone.run(40);
			assertSame(phone.get("menu"), screen());
			float y = block.posY;
			phone.run(1000);
			assertEquals(y, block.posY, 0);
			phone.tap(X, ROW1); // Continue
			assertNull(screen());
			phone.run(1000);
			assertTrue(block.posY > y);
		}
		// Resuming logs nothing, so only the first Level Start is recorded.
		assertEquals(1, FlurryAgent.events.size());
	}

	@Test
	public void surfaceMadeAgainAfterItEndedGetsTheArtAtScreenSizeAgain() {
		phone = new Phone(true);
		phone.close();
		// A second Phone, made after the first closed, loads the block art again at 90 px wide.
		phone = new Phone(true);
		assertEquals(90, GameAssets.blocks[0].getWidth());
		assertEquals(90, Creature.blockWidth);
	}

	/** Plays level 32 out, then the win screen. */
	void win() {
		// Continues from the save at 32 and clears the level, then passes the results and the end
		// screen.
		phone = new Phone(false);
		phone.tap(X, ROW1);
		skipBanner();
		playOut();
		touchWhen("showingContinue", X, 400);
		assertSame(phone.get("end"), screen());
		touchWhen("canContinue", X, 400);
	}

	@Test
	public void firstWinThanksThenPostCommentOpensTheStoreAndBonusUnlocks() {
		saved(32, 1);
		win();
		assertSame(phone.get("thanks"), screen());
		touchWhen("finished", X, 649); // Post Comment
		// Post Comment opens the store page and logs the comment. The first win logs a count of 1
		// and the unique event, clears the save and unlocks Bonus.
		assertEquals("market://details?id=com.alravik.flickit", shadowOf(phone.activity)
				.getNextStartedActivity().getData().toString());
		assertNotNull(event("User Comment"));
		assertEquals("1", event("Game Complete").get("gameCompletedCount"));
		assertEquals("Normal", event("Game Complete Unique").get("difficulty"));
		assertSame(phone.get("menu"), screen());
		assertFalse(GamePrefs.isSavedGameExists());
		assertEquals("Bonus", label(mainItem(2)));
	}

	@Test
	public void laterWinsThankYouWithBuyFullGame() {
		saved(32, 2);
		// A stored count of 1 makes this the second win. It shows the thank-you screen, whose Buy
		// Full Game opens a view intent, and logs no unique event.
		prefs("gameCompletedCount", 1);
		win();
		assertSame(phone.get("thankYou"), screen());
		touchWhen("buttonsShown", X, 578); // Buy Full Game
		Intent store = shadowOf(phone.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("Hard", event("Buy Game Demo Complete").get("difficulty"));
		assertFalse(FlurryAgent.events.contains("Game Complete Unique"));
		assertSame(phone.get("menu"), screen());
	}

	@Test
	public void bonusChallengesAfterADifficultyThenBackToTheMenu() {
		prefs("levelSelect", true);
		phone = new Phone(false);
		phone.tap(X, ROW3); // Bonus
		phone.tap(X, ROW3); // 2 Ball Challenge
		phone.tap(X, ROW1); // Easy
		assertEquals("DANGER", ((Banner) phone.get("banner")).title);
		// The bonus challenge is a danger level: its banner blinks and two balls start.
		assertEquals("blinking", 1, Phone.get(phone.get("banner"), "phase"));
		assertEquals("102", event("Level Start").get("level")); // 101, reported one higher
		assertEquals(2, Globals.balls.activeCount);
		skipBanner();
		android.media.SoundPool pool = (android.media.SoundPool) Phone.get(GameAssets.sounds, "soundPool");
		// The warning sound plays with a left volume of 0.55.
		assertEquals("the warning, half rate", 0.55f, shadowOf(pool).getResourcePlaybacks(R.raw.warning).get(0).leftVolume, 0);
		assertTrue(phone.runUntil(() -> {
			phone.act(() -> {
				Globals.blocks.tapRadius(-1000, -1000, 5000);
				// Each step taps the blocks and the brute until the results show.
				if (Globals.brute.running && Globals.brute.mode < 3) // not once it is dying
					Globals.brute.onTap(-1000, -1000, 5000);
			});
			return screen() != null;
		}, 5 * MINUTE));
		assertSame(phone.get("complete"), screen());
		touchWhen("showingContinue", X, 400);
		// Bonus levels lie past the last level, so their results lead back to the menu.
		assertSame(phone.get("menu"), screen());
	}

	@Test
	public void analyticsSessionsAndLevelEventsReachFlurry() {
		phone = new Phone(false);
		// Starting opens one analytics session, and pausing then stopping the activity closes it.
		// A new game logs only Level Start.
		assertEquals(1, FlurryAgent.openSessions);
		newGame(ROW2);
		assertEquals(java.util.Arrays.asList("Level Start"), FlurryAgent.events);
		assertEquals("Normal", event("Level Start").get("difficulty"));
		phone.controller.pause().stop();
		assertEquals(0, FlurryAgent.openSessions);
	}

	@Test
	public void adBarShowsInMenusHidesInPlayAndRotatesAtLevelEnd() {
		phone = new Phone(false);
		View ad = phone.activity.adLayout;
		// The ad bar is visible in menus, gone in play and again after Continue, and hidden at the
		// level end, where it has rotated once.
		assertEquals(View.VISIBLE, ad.getVisibility());
		newGame(ROW1);
		phone.run(40);
		assertEquals(View.GONE, ad.getVisibility());
		phone.key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, ad.getVisibility());
		phone.tap(X, ROW1);
		assertEquals(View.GONE, ad.getVisibility());
		skipBanner();
		playOut();
		phone.run(40);
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertEquals(1, phone.activity.adLayout.rotations);
	}
}

/*
 * Runs the game as a state machine: each update goes to exactly one of a screen over the game, the
 * level banner or live play, in that order. Screens close by turning invisible, and closed() then
 * picks the next step: a level, the win screens or the menu. All play objects live in Globals,
 * created once here and shared with LevelScript and the screens. Input goes to whichever part is
 * showing.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game itself: creates the play objects and screens, runs the menu, the levels and the
 * screens between them, and hands input to whichever part shows.
 */
public class GameEngine {
	/** The app's store page, opened by Post Comment and Buy Full Game */
	private static final String STORE_URL = "market://details?id=com.alravik.flickit";
	/**
	 * Levels past this one are the bonus challenges (101 and up), which go back to the menu after
	 * their results; only finishing this level wins.
	 */
	private static final int LAST_LEVEL = 32;
	/** Game speed of the blocks and the boss while the time power-up runs */
	private static final float SLOW_TIME = 0.5f;

	private final GameThread thread;
	private final LevelScript script = new LevelScript();
	private final MenuScreen menu = new MenuScreen();
	private final Banner banner = new Banner();
	private final LevelCompleteScreen complete = new LevelCompleteScreen();
	private final EndScreen end = new EndScreen();
	private final ThanksScreen thanks = new ThanksScreen();
	private final ThankYouScreen thankYou = new ThankYouScreen();

	/** The screen over the game, or null while a level plays */
	private Screen screen;
	/**
	 * level stays 0 until the first level starts, which keeps draw() to the background and field
	 * while the menu shows at launch.
	 */
	private int level, difficulty;
	/** A level has started and not ended, so the menu's Continue resumes it */
	private boolean playing;

	public GameEngine(GameThread thread) {
		this.thread = thread;
		Globals.balls = new TrailManager();
		Globals.blocks = new GameEngine2();
		Globals.powerUp = new Mole();
		Globals.spore = new Puck();
		Globals.barrier = new Bird();
		Globals.scrimmage = new Indicator();
		Globals.brute = new Boss();
		// The boss starts as the brute; LevelScript switches Globals.boss to the spore on levels
		// that use it.
		Globals.boss = Globals.brute;
		Globals.explosions = new EffectPool(32);
		Globals.nitroChance = new ChanceGate();
		Globals.stars = new Starfield();
		Globals.asteroids = new ParticleField();
	}

	/** Each start of the loop lays out the fields for the screen and opens the main menu. */
	public void restart() {
		Globals.stars.createParticles(40);
		Globals.asteroids.spawn(10);
		openMenu(false);
	}

	/** Pauses a level in progress: the menu opens and its Continue resumes the level. */
	public void changeState() {
		// Acts only while a level is under way and the menu is not already up, so repeated Menu
		// keys or pauses do not lay the menu out again.
		if (playing && screen != menu)
			openMenu(true);
	}

	private void openMenu(boolean resume) {
		menu.layoutItems(resume);
		screen = menu;
		// Message 0 is sent for a menu, 1 for play starting or resuming, and 2 for a level end; in
		// GameTest the ad bar is visible, gone and hidden in these three cases.
		thread.handler.sendEmptyMessage(0);
	}

	private void startLevel(int level, int difficulty) {
		this.level = level;
		this.difficulty = difficulty;
		TrailManager balls = Globals.balls;
		// The life bar images for the difficulty set the shots at one fewer than the images, so
		// lifeBar[shotsLeft] runs from full down to the empty image at 0. Easy has 8 images, so it
		// gets 7 shots.
		GameAssets.lifeBar = GameAssets.lifeBars[difficulty];
		balls.setShots(GameAssets.lifeBar.length - 1);
		balls.reset();
		balls.clearRuns();
		Globals.powerUp.reset();
		Globals.powerUp.setDifficulty(difficulty, Globals.scale);
		script.startLevel(level, difficulty);
		banner.title = script.title;
		banner.subtitle = script.readyText;
		banner.show(script.dangerMode);
		playing = true;
		// The level is saved at each start, so after a game over the menu's Continue retries this
		// same level.
		GamePrefs.saveGame(level, difficulty);
		Analytics.logLevelStart(level, difficulty);
		thread.handler.sendEmptyMessage(1);
	}

	private void levelComplete() {
		playing = false;
		TrailManager balls = Globals.balls;
		// Integer division drops the remainder, so 61999 ms reports 61 s.
		long seconds = script.elapsedTime / 1000;
		complete.setResults(level, seconds, balls.blocksHit, balls.getMisses(), balls.getLongestRun());
		complete.reset();
		screen = complete;
		SoundEffects.playLevelComplete();
		Analytics.logLevelComplete(level, difficulty, seconds, balls.blocksHit, balls.getMisses(),
				balls.getLongestRun(), complete.getRank());
		thread.handler.sendEmptyMessage(2);
	}

	private void win() {
		GamePrefs.incrementGameCompleted();
		// The count is read after the increment, so 1 means this is the first win ever.
		int count = GamePrefs.getGameCompletedCount();
		Analytics.logGameComplete(difficulty, count);
		if (count == 1)
			Analytics.logUniqueGameComplete(difficulty);
		GamePrefs.enableLevelSelect();
		GamePrefs.clearSavedGame();
		end.setup(difficulty);
		screen = end;
	}

	private void postComment() {
		Analytics.logUserComment(difficulty, GamePrefs.getGameCompletedCount());
		thread.openUrl(STORE_URL);
	}

	/** Moves on from the screen that has just closed. */
	private void closed(Screen closed) {
		// Cleared first, so a branch that opens nothing leaves the banner or play to run on the
		// next update.
		screen = null;
		if (closed == menu) {
			// Result 1 means a level was chosen. Any other result resumes a paused level, or
			// starts the saved level when none is under way.
			if (menu.result == 1)
				startLevel(menu.selected, menu.difficulty);
			else if (playing)
				thread.handler.sendEmptyMessage(1);
			else
				startLevel(GamePrefs.getSavedLevel(), GamePrefs.getSavedDifficulty());
		} else if (closed == complete) {
			// Finishing level 5 starts 6 and finishing 32 wins. Finishing bonus level 101 falls to
			// the last branch and reopens the menu.
			if (level < LAST_LEVEL)
				startLevel(level + 1, difficulty);
			else if (level == LAST_LEVEL)
				win();
			else
				openMenu(false);
		} else if (closed == end) {
			// The first win gets the thanks screen; later wins get the thank-you screen with its
			// buy choice.
			screen = GamePrefs.getGameCompletedCount() == 1 ? thanks : thankYou;
			screen.reset();
		} else {
			// && binds tighter than ||. Post Comment is selection 0 on the thanks screen but
			// choice 1 on the thank-you screen, and every exit from these two screens ends at the
			// menu.
			if (closed == thanks && thanks.selected == 0 || closed == thankYou && thankYou.choice == 1) {
				postComment();
			} else if (closed == thankYou && thankYou.choice == 0) {
				Analytics.logBuyDemoComplete(difficulty, GamePrefs.getGameCompletedCount());
				thread.openUrl(STORE_URL);
			}
			openMenu(false);
		}
	}

	public void update(float seconds, long millis) {
		if (Globals.stars.active)
			Globals.stars.update(seconds, millis);
		else if (Globals.asteroids.active)
			Globals.asteroids.update(seconds, millis);

		// Nothing in the level moves while a screen or the banner shows, which is how the pause
		// menu freezes play.
		if (screen != null) {
			screen.update(seconds, millis);
			if (!screen.visible)
				closed(screen);
		} else if (banner.visible) {
			banner.update(seconds, millis);
		} else if (playing) {
			play(seconds, millis);
		}
	}

	private void play(float seconds, long millis) {
		// Under slow time the script gets half the game time but the full real time, so a 20 ms
		// frame gives it 10 ms. The balls and the power-up always get the full frame.
		if (Globals.powerUp.isSlowTime())
			script.update(seconds * SLOW_TIME, (long) (millis * SLOW_TIME), millis);
		else
			script.update(seconds, millis, millis);
		Globals.balls.update(seconds, millis, millis);
		Globals.powerUp.update(seconds, millis);
		if (Globals.barrier.active)
			Globals.barrier.update(seconds, millis, millis);
		Globals.scrimmage.update(seconds, millis);
		Globals.explosions.update(seconds, millis, 0, 0);

		// Running out of shots is checked first, so a frame that loses the last shot and clears
		// the level counts as a game over. The save is kept, so Continue retries.
		if (Globals.balls.shotsLeft <= 0) {
			playing = false;
			Analytics.logGameOver(level, difficulty);
			openMenu(false);
		} else if (script.isComplete()) {
			levelComplete();
		}
	}

	public void draw(Canvas canvas) {
		// The surface gives no canvas while it is not ready.
		if (canvas == null)
			return;
		canvas.drawBitmap(GameAssets.background, 0, 0, null);
		if (Globals.stars.active)
			Globals.stars.draw(canvas);
		else if (Globals.asteroids.active)
			Globals.asteroids.draw(canvas);

		if (level != 0) {
			script.draw(canvas);
			if (Globals.barrier.active)
				Globals.barrier.draw(canvas);
			Globals.scrimmage.draw(canvas);
			Globals.balls.drawAll(canvas);
			Globals.powerUp.draw(canvas);
			Globals.explosions.draw(canvas);
			canvas.drawBitmap(GameAssets.lifeBar[Globals.balls.shotsLeft], 8, 8, null);
		}
		if (banner.visible)
			banner.draw(canvas);
		if (screen != null)
			screen.draw(canvas);
	}

	/**
	 * In play: a ready power-up is touched to use it; while the tap-the-blocks power-up runs, taps
	 * above the line hit blocks; below the line the nearest resting ball follows the finger, and an
	 * upward swipe launches it.
	 */
	public boolean onTouch(MotionEvent event) {
		if (screen != null)
			return screen.onTouch(event);
		if (!playing || banner.visible)
			return false;

		int action = event.getAction();
		float x = event.getX(), y = event.getY();
		TrailManager balls = Globals.balls;
		Mole mole = Globals.powerUp;
		// Starts from the ball picked on ACTION_DOWN, so moves and the release keep driving that
		// same ball.
		Ball ball = balls.selected;
		if (action == MotionEvent.ACTION_DOWN) {
			// State 3 is reached when a full combo fills the power-up; touching it then uses it.
			if (mole.state == 3 && mole.hitTest(x, y)) {
				mole.activate();
				return true;
			}
			if (mole.isSpecial() && mole.isBelow(y)) {
				mole.tap(x, y);
				return true;
			}
			ball = mole.isBelow(y) ? null : balls.findNearest(x, y);
		} else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
			return true;
		}
		if (ball == null || (action != MotionEvent.ACTION_DOWN && !ball.dragging))
			return true;

		ball.addMovement(event);
		if (action == MotionEvent.ACTION_UP) {
			ball.launch();
			balls.clearSelection();
		} else if (action == MotionEvent.ACTION_DOWN || ball.canFling()) {
			ball.startDrag(x, y);
		} else {
			// A move that canFling refuses, such as a fast steep upward swipe, launches at once
			// without waiting for the finger to lift, and the selection is not cleared here.
			ball.launch();
		}
		return true;
	}

	public boolean onKeyDown(int key) {
		if (screen != null)
			return screen.onKey(key);
		// Menu and Back are taken on the way down in play so the activity does not act on them;
		// the pause itself comes on the key's release.
		return playing && (key == KeyEvent.KEYCODE_MENU || key == KeyEvent.KEYCODE_BACK);
	}

	public boolean onKeyUp(int key) {
		if (screen != null)
			return screen.onKeyUp(key);
		if (playing && (key == KeyEvent.KEYCODE_MENU || key == KeyEvent.KEYCODE_BACK)) {
			changeState();
			return true;
		}
		return false;
	}
}

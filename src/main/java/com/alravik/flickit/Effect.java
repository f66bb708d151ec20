/*
 * Abstract boss contract: LevelScript picks one subclass as Globals.boss, tunes it with
 * setDifficulty, shows it with setRunning, steps it each frame through update and checks
 * isComplete to end the level.
 */
package com.alravik.flickit;

/**
 * A boss, Boss or Puck: Globals.boss. running is true while it is out: set by levels 10 and 20,
 * and toggled by the '@' script event of levels 101-103. A danger level ends once it isComplete().
 */
public abstract class Effect extends Sprite {
	public boolean running;

	public abstract void update(float elapsedSeconds, long elapsedMillis, long realMillis);

	/** Tunes the boss for the difficulty and the screen's scale. */
	public abstract void setDifficulty(int difficulty, float levelScale);

	/** Sends the boss in from the top (true) or takes it out (false). */
	public abstract void setRunning(boolean running);

	/** True once the boss is beaten. */
	public abstract boolean isComplete();
}

package com.alravik.flickit;

/**
 * Holds the state of the main game flags. 
 *
 */
public class GameFlags {
	public boolean paused;
	public boolean complete;
	public boolean failed;
	public boolean started;
	public boolean muted;
	public int score;
	public float speed;
	
	/**
	 * Reset all flags to neutral.
	 */
	public void reset() {
		paused = false;
		complete = false;
		failed = false;
		started = false;
		muted = false;
		score = 0;
		// speed returns to 1 rather than 0. Every other field goes to false or zero.
		speed = 1;
	}
}

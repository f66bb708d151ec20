package com.alravik.flickit;

/**
 * One queued script event: the row it fires at and what it does (hold the rows, send the barrier,
 * send the boss, switch the nitro chance, or else set the speed).
 */
public class GameFlags {
	public boolean queued;
	public boolean hold;
	public boolean barrier;
	public boolean boss;
	public boolean nitro;
	public int row;
	public float speed;
	
	/**
	 * Reset the event to neutral.
	 */
	public void reset() {
		queued = false;
		hold = false;
		barrier = false;
		boss = false;
		nitro = false;
		row = 0;
		// speed returns to 1 rather than 0. Every other field goes to false or zero.
		speed = 1;
	}
}

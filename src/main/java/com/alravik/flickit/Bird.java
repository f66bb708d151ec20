/*
 * Runs a vertical hazard through a state cycle driven by update(). It trails the first ball's
 * center while a quickening blink counts down, then shows a warning, then drains the visible balls
 * whose vertical span holds its y. After that it resumes hunting, or it climbs off screen if
 * leave() was called. setEnabled() must run before use, since it reads the sprite height and sets
 * the motion limits. The flicker table and its index are static and shared by every instance.
 */
package com.alravik.flickit;

import android.graphics.Canvas;

/**
 * Obstacle that moves vertically toward the first ball, shows a warning,
 * then drains any visible ball it overlaps.
 */
public class Bird {
	// State: TRACKING=1, HUNTING=0, LEAVING=3, DRAIN=2
	private static final int HUNTING = 0;
	private static final int TRACKING = 1;
	private static final int DRAIN = 2;
	private static final int LEAVING = 3;

	private int state;
	private float y;          // vertical center position
	private float upAccel;
	private float downAccel;
	private float velocity;
	private float maxSpeed;
	private float maxUpSpeed;
	private float maxDownSpeed;
	private float limitY;
	private int halfHeight;


	private long baseInterval = 1800L;
	private long stateTimer;
	private long phaseTimer;

	private boolean leaving;
	public boolean active = false;

	private int frame;

	// Electric drain uses pre-generated random flicker frames
	private static int[] randomTable;
	private static int tableIndex;

	/**
	 * Fills the shared flicker table only on the first construction; each entry is a random value
	 * times 10, truncated, and is later used as a zap frame.
	 */
	public Bird() {
		if (randomTable == null) {
			randomTable = new int[100];
			int i = 0;
			while (i < randomTable.length) {
				randomTable[i] = (int)(10.0f * Globals.nextRandom());
				++i;
			}
			tableIndex = 0;
		}
	}

	/**
	 * Loads the countdowns and starting frame for the new state. HUNTING's first blink comes at
	 * 75% of 7250 ms, so phaseTimer starts at 5437.
	 */
	private void setState(int state) {
		this.state = state;

		switch (state) {
			default:
				break;
			case DRAIN:
				stateTimer = baseInterval;
				SoundEffects.playElectricity();
				phaseTimer = 15L;
				frame = randomTable[tableIndex];
				break;
			case TRACKING:
				stateTimer = 3550L;
				phaseTimer = 65L;
				frame = 0;
				break;
			case HUNTING:
				stateTimer = 7250L;
				frame = 0;
				phaseTimer = (long)(stateTimer * 0.75f);
				break;
			case LEAVING:
				frame = 0;
				break;
		}
	}

	/**
	 * A drain in progress is not cut short; the flag is read when the drain timer runs out.
	 */
	public void leave() {
		if (state == DRAIN) {
			leaving = true;
		} else {
			setState(LEAVING);
		}
	}

	public void update(float dt, long dtMs, long totalMs) {
		TrailManager tm = Globals.balls;
		float targetCenterY;

		switch (state) {
			case HUNTING: { // hunting mode
				Ball trail = tm.trails[0];
				targetCenterY = trail.posY + trail.radius;

				stateTimer -= dtMs;
				if (stateTimer <= 0L) {
					setState(TRACKING);
					SoundEffects.playTrackingReady();
				} else if (stateTimer <= phaseTimer) {
					if (frame == 0) {
						frame = 1;
						phaseTimer = stateTimer - 135L;
						SoundEffects.playTrackingBeep();
					} else {
						frame = 0;
						if (stateTimer >= 652L) {
							phaseTimer = (long)(stateTimer * 0.85f);
						} else {
							phaseTimer = stateTimer - 65L;
						}
					}
				}

				// Downward acceleration is 76.5 with a cap of 45, against 850 and 150 upward, so
				// the bird sinks slowly but rises fast.
				if (y < targetCenterY) { // target below bird: accelerate down
					velocity += downAccel * dt;
					maxSpeed = maxDownSpeed;
				} else if (y > targetCenterY) { // target above bird: decelerate up
					velocity += -upAccel * dt;
					maxSpeed = maxUpSpeed;
				}

				if (Math.abs(velocity) > maxSpeed) {
					velocity = Math.signum(velocity) * maxSpeed;
				}

				y += velocity * dt;
				if (y > limitY) {
					y = limitY;
					velocity = 0.0f;
				}
				break;
			}

			case TRACKING: {
				stateTimer -= dtMs;
				if (stateTimer <= 0L) {
					setState(HUNTING);
					SoundEffects.playTrackingOff();
					break;
				}

				// No ball is drained in the first 284 ms of the 3550 ms warning.
				if (stateTimer <= 3266L) {
					int n = tm.activeCount;
					for (int i = 0; i < n; i++) {
						Ball ball = tm.trails[i];
						if (ball.visible && y >= ball.posY && y <= ball.posY + ball.height) {
							// setState(DRAIN) first resets stateTimer to baseInterval, so this
							// ball is released with the full drain duration.
							setState(DRAIN);
							ball.release(stateTimer);
							break;
						}
					}
				}

				phaseTimer -= dtMs;
				if (phaseTimer <= 0L) {
					phaseTimer = 65L;
					frame++;
					if (frame > 2) {
						frame = 0;
					}
				}
				break;
			}

			case DRAIN: {
				stateTimer -= dtMs;
				if (stateTimer > 0L) {
					int n = tm.activeCount;
					for (int i = 0; i < n; i++) {
						Ball ball = tm.trails[i];
						if (ball.visible && y >= ball.posY && y <= ball.posY + ball.height) {
							// Balls that overlap later get only the drain time still left.
							ball.release(stateTimer);
						}
					}
					phaseTimer -= dtMs;
					if (phaseTimer <= 0L) {
						phaseTimer = 15L;
						tableIndex++;
						if (tableIndex >= randomTable.length) {
							tableIndex = 0;
						}
						frame = randomTable[tableIndex];
					}
				} else {
					if (leaving) {
						setState(LEAVING);
					} else {
						setState(HUNTING);
					}
				}
				break;
			}

			case LEAVING: {
				// Climbs at 90 units per second, which is 60% of the upward cap. It goes inactive
				// once the sprite, drawn from y - halfHeight, is fully above the top.
				y -= maxUpSpeed * 0.6f * dt;
				if (y < -halfHeight) {
					active = false;
				}
				break;
			}
		}
	}

	/** Set the drain duration for the given difficulty mode. */
	public void setDifficulty(int difficulty, float scale) {
		// Reset before scaling so repeated calls don't compound; difficulty 0 gives 1699 ms and
		// difficulty 2 gives 1899 ms. Takes effect on the next DRAIN entry.
		baseInterval = 1800L;
		switch (difficulty) {
			default:
				break;
			case 0:
				baseInterval = (long)(baseInterval * 0.944f);
				break;
			case 2:
				baseInterval = (long)(baseInterval * 1.055f);
				break;
		}
	}

	/**
	 * The frame range depends on the state: 0 or 1 while hunting, 0 to 2 while tracking, and table
	 * values while draining. The sprite's left edge is at x 0.
	 */
	public void draw(Canvas canvas) {
		switch (state) {
			case HUNTING:
			case LEAVING:
				canvas.drawBitmap(GameAssets.barriers[frame], 0.0f, y - halfHeight, null);
				break;

			case TRACKING:
				canvas.drawBitmap(GameAssets.barrierWarns[frame], 0.0f, y - halfHeight, null);
				break;

			case DRAIN:
				canvas.drawBitmap(GameAssets.barrierZaps[frame], 0.0f, y - halfHeight, null);
				break;
		}
	}

	public void setEnabled(boolean spawnNow) {
		// Reads the sprite size, so the barrier bitmaps must be loaded before this call.
		halfHeight = GameAssets.barriers[0].getHeight() >> 1;
		active = spawnNow;
		y = -2 * halfHeight;
		upAccel = 850.0f;
		downAccel = 0.09f * upAccel;
		velocity = 0.0f;
		maxUpSpeed = 150.0f;
		maxDownSpeed = 0.3f * maxUpSpeed;
		maxSpeed = maxDownSpeed;
		limitY = Globals.screenHeight - 216.0f;
		setState(HUNTING);
		leaving = false;
	}
}

package com.alravik.flickit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;

/**
 * Boss driven by a state (ZOOM_IN, ATTACK, IDLE, SPAWN, DEAD) plus a separate flashing level
 * transition; while inTransition the state logic and steering are paused.
 */
public class Puck extends Effect {

	public int state;
	private Vector2 velocity = new Vector2();

	private Spawner sequencer = new Spawner(12);
	private EffectPool emitter = new EffectPool(96);

	private int level;

	// Point the puck steers towards.
	private float targetX;
	private float targetY;

	// Steering acceleration.
	private float speed;
	public boolean hasLaunched;

	// Path trail used for drawing Puck's afterimage.
	public PointHistory trail = new PointHistory(3, 12L);

	// Boolean flag to prevent multiple hits from registering.
	private boolean[] hitFlags;

	// Time left in the current state.
	private long stateTimer;
	private long retargetTimer;
	private float friction;
	private float radius;
	private float idleSpeedSq;
	private float edgeMargin;
	private float slowThreshold;
	private long pauseDuration;
	private long pauseLength;
	private long timeLimit;
	private float scale;
	private Paint paint = new Paint();

	// Flashing transition between levels.
	private boolean inTransition;
	private int pauseKind;
	private long flashesLeft;
	private long flashInterval;
	private long flashTimer;
	private float flashAlpha;
	private long pauseTimer;
	private int wavesLeft;
	private int startShots;
	private int totalWaves;
	/**
	 * A float because a tap removes only a fraction of a shot.
	 */
	private float shotsLeft;
	private float hitBonus;
	private int drawOffset;
	
	private void enterState(int newState) {
		this.state = newState;

		switch (newState) {
		case ZOOM_IN:
			stateTimer = 4000L;
			setLevel(BIG);
			// setLevel(BIG) has just made width 150 and radius 75, so x = r * (screenWidth + 600)
			// - 375 for a draw r, and y = -225, above the top edge.
			this.posX = Globals.nextRandom() * (Globals.screenWidth + this.width * 4) - this.width * 2 - this.radius;
			this.posY = -1.5f * this.height;
			pickTarget();
			break;

		case ATTACK:
			// Only the very first attack (full shots, all waves) is forced to pattern 0; later
			// ones use pattern 1 when nextRandom gives at most 0.33.
			if (this.shotsLeft == startShots && wavesLeft == totalWaves) {
				sequencer.configure(0, 20, 4, 5000L);
			} else {
				if (Globals.nextRandom() <= 0.33f)
					sequencer.configure(1, 20, -1, 1000L);
				else
					sequencer.configure(0, 20, 4, 5000L);
			}

			setLevel(BIG);
			pickTarget();
			break;

		case IDLE:
			stateTimer = timeLimit;
			setLevel(NORMAL);
			pickTarget();
			break;

		case SPAWN:
			this.sequencer.reset();
			// The flash ends at BIG, which the SPAWN case in update needs before it bursts.
			startPause(IDLE);
			break;
		}
	}
	
	// Puck effect.
	public Puck() {
	}

	/**
	 * Scale 3 gives speed 390 and idleSpeedSq = 174.9 squared, about 30590.
	 */
	private void setSpeedScale(float scale) {
		this.speed = 130 * scale;

		setIdleSpeed(58.3f * scale);
	}

	// Turn the puck into the desired level.
	private static final int NORMAL = 0;
	private static final int SMALL = 1;
	private static final int BIG = 2;

	/**
	 * SMALL only resizes; friction, speed, pauseLength and edgeMargin keep the previous level's
	 * values.
	 */
	private void setLevel(int newLevel) {
		int oldSize = this.width;
		this.level = newLevel;

		switch (newLevel) {
		case NORMAL:
			this.drawOffset = 5;
			this.width = this.height = 50;
			this.friction = .47f;
			setSpeedScale(this.scale);
			this.pauseLength = 1250L;
			this.edgeMargin = .5f;
			break;
		case SMALL:
			this.drawOffset = 10;
			this.width = this.height = 100;
			break;			
		case BIG:
			this.drawOffset = 15;
			this.width = this.height = 150;
			this.friction = 8f;
			// BIG ignores the accumulated scale, so its speed is always 130.
			setSpeedScale(1.0f);
			this.pauseLength = 3000L;
			this.edgeMargin = .1f;
			break;
		}

		this.radius = this.width / 2;
		
		// Shift by half the size change to keep the center in place, e.g. 150 to 50 moves posX and
		// posY by +50. ZOOM_IN sets the position itself.
		if (this.state != ZOOM_IN) {
			int diff = (oldSize - this.width) / 2;
			this.posX += diff;
			this.posY += diff;
		}
		
		// Refill so the afterimage holds no points from before the resize.
		this.trail.fill(this.posX, this.posY);
	}

	private void pickTarget() {
		// Targets lie in [min, screenWidth - min] with min = radius + width * edgeMargin; for BIG
		// that is 75 + 15 = 90.
		float margin = this.width * this.edgeMargin;
		float min = this.radius + margin;

		float x = this.posX, y = this.posY;
		float newX = 0, newY = 0;

		float maxX = Globals.screenWidth - min;
		float maxY = Globals.scrimmage.bottom - min;

		float minSpawnDistance = this.width * 0.5f;
		float minY;
		// In the BIG state, occasionally pick a target in a band just above the floor.
		if (this.level == BIG && Globals.nextRandom() <= this.slowThreshold) {
			// The band is min tall: for BIG, from bottom - 105 to bottom - 15.
			maxY = Globals.scrimmage.bottom - margin;
			minY = maxY - min;
		} else {
			minY = min;
		}
		
		// In the NORMAL state, usually require a larger distance to the new target.
		if (this.level == NORMAL && Globals.nextRandom() <= 0.66f)
			minSpawnDistance = this.width * 3.0f;
			
		// Squared once so candidates can be compared by squared distance.
		minSpawnDistance *= minSpawnDistance;
		
		// At most four draws, so a target is always set.
		int tries = 0;

		do {
			newX = Globals.nextRandom() * (maxX - min) + min;
			newY = Globals.nextRandom() * (maxY - minY) + minY;

			float dx = x - newX;
			float dy = y - newY;

			// Avoid choosing as destination points that are too close.
			if ((dx * dx + dy * dy) < minSpawnDistance) {
				// If we try too many times, just branch out.
				if (++tries >= 4)
					break;
			} 
			else
				break;

		} while (true);

		this.targetX = newX;
		this.targetY = newY;

		// Time before a new target is picked.
		this.retargetTimer = this.pauseLength;
	}

	// Speed below which the puck may leave the IDLE state, kept squared.
	private void setIdleSpeed(float speed) {
		this.idleSpeedSq = speed * speed;
	}

	// Flash between two levels then switch to the given level.
	private void startPause(int kind) {
		// Skipped when called from enterState(SPAWN), where state is already SPAWN.
		if (this.state != SPAWN)
			SoundEffects.playSporeTransform();
		this.inTransition = true;
		// kind is compared with level constants; IDLE shares the value 2 with BIG, so
		// startPause(IDLE) ends at BIG and startPause(NORMAL) ends at NORMAL.
		this.pauseKind = kind;

		// Starting from SMALL, the eighth tick lands on SMALL again, so the final level is set on
		// the ninth tick, about 1125 after the start.
		this.flashesLeft = 8;
		this.flashInterval = 125L;
		this.flashTimer = this.flashInterval;

		setLevel(SMALL);

		this.emitter.begin(this.posX, this.posY);
	}

	// Simple helper to decide whether the puck has reached its target point.
	private boolean isNearTarget() {
		float margin = this.width * this.edgeMargin;
		// Uses the puck's center against a square of plus or minus margin around the target.
		float x = this.posX + this.radius, y = this.posY + this.radius;
		
		return (x >= this.targetX - margin && x <= this.targetX + margin) && (y >= this.targetY - margin && y <= this.targetY + margin);
	}

	public void addScale(float scale) {
		this.scale += scale;
		this.setSpeedScale(this.scale);
	}
	
	// Alert the puck if a tap happens within it's region.
	public void onTap(float x, float y, float radius) {
		if (this.overlaps(x, y, radius, radius)) {
			// Only the NORMAL-level puck outside a transition takes damage from taps.
			if (this.level == NORMAL && !this.inTransition) {
				this.onShotResult(false, 0f);
				
				// Count taps that hit the puck.
				Globals.balls.blocksHit += 1;
			}
			else
				SoundEffects.playSporeMiss();
		}

		// Pass the tap on to the projectiles.
		this.sequencer.projectiles.onTap(x, y, radius);
	}

	@Override
	public void update(float timeFactor, long time, long totalTime) {
		boolean attacking = false;

		// Falls by the elapsed time, so a 435 hit flash lasts 435 time units.
		if (this.flashAlpha > 0)
			this.flashAlpha -= time;

		if (this.inTransition) {
			this.flashTimer -= time;
			if (this.flashTimer <= 0) {
				this.flashTimer = this.flashInterval;

				int nextLevel;
				
				if (this.level != SMALL) {
					nextLevel = SMALL;
				} else {
					nextLevel = (this.pauseKind == NORMAL) ? BIG : NORMAL;
				}

				// The transition can only end on a non-SMALL level, so the puck never stays
				// shrunk.
				if (--this.flashesLeft <= 0 && nextLevel != SMALL) {
					this.inTransition = false;
					nextLevel = this.pauseKind;

					this.emitter.begin(this.posX, this.posY);
				}
				setLevel(nextLevel);
			}
		} else {
			// Count down the state timer.
			if (this.stateTimer > 0)
				this.stateTimer -= time;

			switch (state) {
			case ZOOM_IN:
				if (this.stateTimer <= 0)
					enterState(ATTACK);
				break;

			case SPAWN:
				// Burst once, then finish when the emitter count reaches 96.
				int availableCount = this.emitter.getAvailable();
				// The burst waits for the transition started by enterState(SPAWN), which ends at
				// BIG.
				if (!this.hasLaunched && this.level == BIG) {
					float radius = this.radius;
					for (int i = 0; i < availableCount; i++) {
						float dist = Globals.nextRandom() * radius;
						// A half-turn angle with a random sign covers the full circle; dist
						// reaches at most one radius from the center.
						float direction = (float) Math.PI * Globals.nextRandom();
						int sign = Globals.nextRandom() > .5f ? 1 : -1;
						float emitterX = this.posX + radius + sign * dist * FloatMath.cos(direction);
						float emitterY = this.posY + radius + dist * sign * FloatMath.sin(direction);
						long acidTimer = (long) (75 + Globals.nextRandom() * 300);
						long acidDelay = (long) (Globals.nextRandom() * 250);

						this.emitter.spawn(ACID, emitterX, emitterY, acidTimer, acidDelay);
					}
					this.hasLaunched = true;
					
					SoundEffects.playSporeExplosion();
				} else if (availableCount == 96 && this.hasLaunched) {
					enterState(DEAD);
				}
				break;

			case ATTACK:
				if (this.sequencer.isEmpty()) {
					// The current wave is done; go idle.
					enterState(IDLE);
					// enterState(IDLE) set NORMAL; startPause shrinks to SMALL and flashes back to
					// NORMAL.
					startPause(NORMAL);
				} else
					attacking = true;
				break;

			case IDLE:
				// Hits push stateTimer back, so steady hits keep the puck in IDLE.
				if (this.stateTimer <= 0 && this.velocity.lengthSquared() <= this.idleSpeedSq) {
					enterState(ATTACK);
					startPause(IDLE);
				}
				break;
			}
		}

		// Movement code.
		float targetAccelX = 0, targetAccelY = 0;

		if (!this.inTransition && (this.state == ATTACK || this.state == IDLE || this.state == ZOOM_IN)) {
			// Calculate target point.
			this.retargetTimer -= time;
			if (isNearTarget() || this.retargetTimer <= 0)
				pickTarget();

			// Calculate targets.
			float radius = this.radius;
			float x = this.posX + radius, y = this.posY + radius;

			// A fixed speed toward the target center on each axis; an exactly aligned axis gets
			// none.
			if (y < this.targetY)
				targetAccelY = this.speed;
			else if (y > this.targetY)
				targetAccelY = -this.speed;

			if (x < this.targetX)
				targetAccelX = this.speed;
			else if (x > this.targetX)
				targetAccelX = -this.speed;
		}

		if (this.state != SPAWN && this.state != DEAD) {
			// Update the projectile sequencer.
			this.sequencer.update(attacking, timeFactor, time);

			// Scan through the balls to check collision with puck.
			Ball[] balls = Globals.balls.trails;
			int count = Globals.balls.activeCount;
			
			// hitFlags holds TrailManager.TRAIL_COUNT entries, so activeCount must not exceed it.
			for (int i = 0; i < count; ++i) {
				Ball ball = balls[i];

				// Stopped or separated balls clear their flag, so one overlap registers once.
				if (!ball.isMoving()) {
					this.hitFlags[i] = false;
					continue;
				}

				if (this.overlapsSprite(ball)) {
					float ballCenterX = ball.posX + ball.radius;
					float ballCenterY = ball.posY + ball.radius;

					float thisCenterX = this.posX + this.radius;
					float thisCenterY = this.posY + this.radius;

					float dx = thisCenterX - ballCenterX;
					float dy = thisCenterY - ballCenterY;
					// Center-to-center distance, tested against the sum of radii.
					float distance = FloatMath.sqrt((dx * dx) + (dy * dy));

					boolean collided = distance <= (ball.radius + this.radius);

					if (collided && !this.hitFlags[i]) {
						float gX = ball.velocity.x, gY = ball.velocity.y;
						float uX = this.velocity.x, uY = this.velocity.y;

						// Normal intersection between circles.
						float nX = dx / distance;
						float nY = dy / distance;

						// Calculate the upright and lateral components.
						float nU = uX * nX + uY * nY;
						float nG = -uX * nY + uY * nX;

						// New speed along the normal vector.
						float newNU = (2 * ((gX * nX) + (gY * nY) - nU)) / (1 + friction) + nU;

						// Set the new X & Y velocity.
						uX = newNU * nX - nG * nY;
						uY = nX * nG + nY * newNU;

						// Apply the impact unless in a transition; while zooming in, only once on screen.
						if ((this.state != ZOOM_IN && !this.inTransition) || (this.state == ZOOM_IN && this.posX >= 0 && this.posX <= Globals.screenWidth && this.posY >= 0 && this.posY <= Globals.screenHeight)) {
							this.velocity.x = uX;
							this.velocity.y = uY;
						}

						if (this.state == IDLE && !this.inTransition) {
							// Calculate how strong we hit it to remove time.
							float speedPercent = (ball.velocity.lengthSquared() - Ball.MIN_FLING_SQ) / (Ball.MAX_FLING_SQ - Ball.MIN_FLING_SQ);
							
							this.onShotResult(true, speedPercent);
							pickTarget();
						} else {
							// Play collision noise.
							SoundEffects.playSporeMiss();

							// Collide with the edge of the ball in the collision rectangle.
							ball.collideRectEdge(this.posX, this.posY, this.width, this.height, !this.hitFlags[i]);
							ball.nudge();
						}
						
						// Mark this ball as hit.
						this.hitFlags[i] = true;
					}
				} else {
					// Collision is over. Reset hit parameter.
					this.hitFlags[i] = false;
				}
			}

			// Apply steering, friction and movement.
			if (!this.inTransition) {
				this.velocity.x += targetAccelX * timeFactor;
				this.velocity.y += targetAccelY * timeFactor;

				// Damping is applied per update and is not scaled by timeFactor.
				this.velocity.x *= 0.994f;
				this.velocity.y *= 0.994f;

				this.posX += this.velocity.x * timeFactor;
				this.posY += this.velocity.y * timeFactor;
			}

			// At most one wall is handled per update; the bottom wall is the line, not the screen
			// height.
			if (this.velocity.x < 0 && this.posX < 0) {
				this.posX = 0;
				this.velocity.x = -this.velocity.x;
			} else if (this.velocity.x > 0 && this.posX + this.width > Globals.screenWidth) {
				this.posX = Globals.screenWidth - this.width;
				this.velocity.x = -this.velocity.x;
			} else if (this.velocity.y < 0 && this.posY < 0) {
				this.posY = 0;
				this.velocity.y = -this.velocity.y;
			} else if (this.velocity.y > 0 && this.posY + this.height > Globals.scrimmage.bottom) {
				this.posY = Globals.scrimmage.bottom - this.height;
				this.velocity.y = -this.velocity.y;
			}
		}

		if (this.state == IDLE) {
			// We only need to care about ideling after a wave.
			if (this.wavesLeft < this.totalWaves) {
				this.pauseTimer -= time;

				if (this.pauseTimer <= 0) {
					this.pauseTimer = this.pauseDuration;

					if (this.flashAlpha <= 0)
						this.flashAlpha = 225;
				}
			}

			// Only the 435 hit flash exceeds 225; the 225 idle pulse shows the flash without
			// particles.
			if (this.flashAlpha > 225) {
				if (Globals.nextRandom() > .5f)
					this.emitter.spawn(ACID, this.posX + this.radius + (32 * Globals.nextRandom() - 16), this.posY + this.radius + (32 * Globals.nextRandom() - 16), 37, 0L);
			}
		}

		if (this.level == NORMAL || this.inTransition)
			this.emitter.update(timeFactor, time, 0, 0);
		else
			this.emitter.update(timeFactor, time, this.posX, this.posY);

		this.trail.pushTimed(this.posX, this.posY, time);
	}

	@Override
	public void setDifficulty(int difficulty, float baseSpeed) {
		// Difficulty 0 gives 51 * baseSpeed, 1 gives 68 * baseSpeed, 2 about 77.5 * baseSpeed.
		float speed = 68.0f * baseSpeed;

		// Reset defaults
		this.hitBonus = 3.0f;
		this.slowThreshold = .7f;
		this.timeLimit = 5000L;
		
		// Load up this level's settings.
		switch (difficulty) {
		case 0: {
			speed *= .75f;
			sequencer.projectiles.setDuration(312L);
			startShots = 3;
			shotsLeft = 3;
			totalWaves = 4;
			wavesLeft = 4;
		}
		break;

		case 1: {
			sequencer.projectiles.setDuration(250L);
			startShots = 4;
			shotsLeft = 4;
			totalWaves = 5;
			wavesLeft = 5;
		}
		break;

		case 2: {
			speed *= 1.14f;
			sequencer.projectiles.setDuration(215L);
			startShots = 5;
			shotsLeft = 5;
			totalWaves = 5;
			wavesLeft = 5;
			// Raises scale without calling setSpeedScale; speed picks it up at the next
			// setLevel(NORMAL) or addScale.
			this.scale += hitBonus;
		}
		break;
		}

		sequencer.setSpeed(speed);
	}

	@Override
	public void draw(Canvas c) {
		if (this.hasLaunched)
			this.emitter.draw(c);
		else {
			Bitmap spore = GameAssets.spores[this.level];

			if (this.level == NORMAL)
				this.emitter.draw(c);

			if (this.level == NORMAL) {
				PointHistory hist = this.trail;
				int count = hist.getCount();
				float[] trailsX = hist.xs;
				float[] trailsY = hist.ys;
				// Afterimages start at alpha 32 and each next point is 11 more opaque.
				int alpha = 32;

				for (int i = 0; i < count; i++) {
					int index = hist.indexAt(i);

					paint.setAlpha(alpha);
					c.drawBitmap(spore, trailsX[index], trailsY[index], paint);
					alpha += 11;
				}
			}

			// Draw spore
			c.drawBitmap(GameAssets.spores[this.level], this.posX - this.drawOffset, this.posY - this.drawOffset, null);

			if (this.level != NORMAL)
				this.emitter.draw(c);

			// Draw hit flash.
			if (this.level == NORMAL && !this.inTransition) {
				if (this.flashAlpha > 0) {
					// A fresh 435 maps to 255 and fades linearly to 0.
					int finalAlpha = (int) ((this.flashAlpha / 435f) * 255);
					finalAlpha = finalAlpha > 255 ? 255 : finalAlpha;

					paint.setAlpha(finalAlpha);
					c.drawBitmap(GameAssets.sporeDamage, this.posX - this.drawOffset, this.posY - this.drawOffset, paint);
				}
			}

			// Draw projectiles
			this.sequencer.projectiles.draw(c);
		}
	}

	@Override
	public void setRunning(boolean active) {
		this.running = active;
		this.hasLaunched = false;
		this.inTransition = false;
		this.flashAlpha = 0;
		this.velocity.y = 0;
		this.velocity.x = 0;
		// Reallocated on each activation, so every flag starts false.
		this.hitFlags = new boolean[TrailManager.TRAIL_COUNT];
		
		// Clear hitFlags array.
		for (int i = 0; i < hitFlags.length; ++i) {
			this.hitFlags[i] = false;
		}

		this.scale = 3.0f;
		this.setSpeedScale(this.scale);
		
		// Places the puck before emitter.begin reads posX and posY.
		enterState(ZOOM_IN);

		// Reset old history
		this.sequencer.reset();

		this.emitter.begin(this.posX, this.posY);
	}

	// Apply the result of an action made by the player Ball.
	public void onShotResult(boolean hit, float percent) {
		if (hit) {
			this.shotsLeft--;
			// Adds 750 at percent 0 up to 1100 at percent 1.
			this.stateTimer += 750 + 350 * percent;
		} else {
			// A tap costs startShots * 0.05, e.g. 0.2 at startShots 4, so 20 taps empty a wave.
			this.shotsLeft -= startShots * .05f;
			this.stateTimer += 55;
		}

		if (shotsLeft <= 0) {
			if (--this.wavesLeft > 0) {
				this.addScale(this.hitBonus);
				this.shotsLeft = this.startShots;
				// e.g. 3 of 4 waves left gives a pulse interval of 750.
				this.pauseTimer = this.pauseDuration = (long) (1000 * ((float) this.wavesLeft / this.totalWaves));
			} else {
				// Last wave cleared: projectiles are dropped and the final burst begins.
				this.sequencer.reset();
				enterState(Puck.SPAWN);
			}
		}

		// Start the hit flash.
		this.flashAlpha = 435;

		SoundEffects.playBruteHit();
	}
	
	@Override
	public boolean isComplete() {
		return this.state == DEAD;
	}

	// Object State
	// Zoomin, attack, idle, spawn, dead
	public static final int ZOOM_IN = 0;
	public static final int ATTACK = 1;
	public static final int IDLE = 2;
	public static final int SPAWN = 3;
	/**
	 * An emitter particle kind passed to spawn, not a state.
	 */
	public static final int ACID = 7;
	public static final int DEAD = 4;
}

/*
 * Tracks a power-up earned by tapping blocks. addTick fills a counter toward threshold, then the
 * mole enters the ready state 3 with a variant taken from a pre-generated sequence. activate moves
 * it to the active state 2 and applies that variant's effect for a fixed time, and deactivate or
 * the timer's end returns it to idle state 0. update drives the ready-state blinking and the
 * active countdown and flashing, and draw picks the bitmap for the state. reset must run before
 * addTick, since it builds the sequence and random tables.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Mole {
	private float moleX, moleY, hintX, hintY;
	private boolean touched, flipped, hintVisible;
	private float hitTop, hitLeft, hitRight, hitBottom;
	private long stateTimer, hideTimer, toggleTimer, alertTime;
	private long phaseTimer, phaseTimer2, blinkTimer;
	public int state;
	private int tapCounter, threshold, size, tapCount, variant;
	/**
	 * The tables and their cursors are static, so every instance shares them and a reset on one
	 * replaces them for all.
	 */
	private static int randomIndex, seqIndex;
	private static int[] sequence;
	private static float[] randoms;
	private boolean toggled;
	private Paint textPaint;
	
	public Mole() {
		size = 28;
		textPaint = new Paint();
		textPaint.setTextSize(38);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setShadowLayer(4.4f, 0f, 0f, Color.BLACK);
	}
	
	private void resetTimers() {
		phaseTimer = 1400;
		phaseTimer2 = 1260;
		hideTimer = 3600;
		flipped = false;
	}
	
	public void generateSequence() {
		int x, i;
		int value, total;
		int from, to, spot;
		
		total = 200;
		sequence = new int[total];
		// Builds 50 groups of four; a drawn value is kept only if it is not already in its group,
		// so each group holds four distinct values in random order.
		for(x = 0; x < total; x += 4) {
			to = x+4;
			from = x;
			spot = from;
			while(spot < to) {
				//generate random Power Up id
				value = (int)(Globals.nextRandom() * 4) + 1; 
				sequence[spot] = value;
				
				//test to make sure value doesn't already exist in range
				for(i = spot-1; i >= from && sequence[i] != value; i--) {}
				
				// i drops below from only when the scan found no duplicate, so spot advances;
				// otherwise the same slot is redrawn.
				if(i < from)
					spot++;
			}
		}
		
		randoms = new float[total];
		for(x = 0; x < total; x++) {
			randoms[x] = Globals.nextRandom();
		}
	}
	
	public void draw(Canvas canvas) {
		if(state != 0) {
			// While active or touched, the touch image is hidden on toggled frames; variant 4 also
			// shows the blinking hint until its second tap.
			if(state == 2 || touched == true) {
				if(toggled == false) {
					canvas.drawBitmap(GameAssets.powerTouch[variant], moleX, moleY, null);
				}
				
				if(variant == 4 && tapCount <= 1 && hintVisible == true) {
					canvas.drawText("Tap the Blocks!", hintX, hintY, textPaint);
				}
			} else {
				// In the ready state the ready image alternates with the blink image as flipped
				// toggles; once phaseTimer runs out, the blink image stays until the cycle
				// restarts.
				if(phaseTimer > 0 && flipped) {
					canvas.drawBitmap(GameAssets.powerReady[variant], moleX, moleY, null);
				} else {
					canvas.drawBitmap(GameAssets.powerBlink[variant], moleX, moleY, null);
				}
			}
		}
	}
	
	public boolean isBelow(float value) {
		return value < Globals.scrimmage.bottom;
	}
	
	public boolean hitTest(float x, float y) {
		if(x <= hitRight && x >= hitLeft && y <= hitBottom && y >= hitTop) {
			touched = true;
		} else {
			touched = false;
		}
		return touched;
		
	}
	
	public void reset() {
		state = 0;
		tapCounter = 0;
		threshold = size;
		int pw = GameAssets.powerBlink[0].getWidth();
		int ph = GameAssets.powerBlink[0].getHeight();
		// The hit box reaches 80% of the icon's size past each edge, e.g. a 40 px icon gives a 104
		// px square.
		int padX = (int) (pw * 0.8f);
		int padY = (int) (ph * 0.8f);
		moleX = (Globals.screenWidth >> 1) - (pw >> 1);
		moleY = 0.02f * Globals.screenHeight;
		hitLeft = moleX - padX;
		hitTop = moleY - padY;
		hitRight = pw + moleX + padX;
		hitBottom = moleY + ph + padY;
		touched = false;
		stateTimer = 0;
		generateSequence();
	    seqIndex = randomIndex = 0;
	    
	    String hint = "Tap the Blocks!";
	    float textWidth = textPaint.measureText(hint);
	    hintX = (Globals.screenWidth - textWidth) / 2;
	    hintY = Globals.screenHeight * 0.4f;
	}
	
	public void tap(float x, float y) {
		tapCount++;
		// The first tap after variant 4 activates only counts; from the second tap on, each tap
		// makes an explosion and hits blocks in a 24 px square centred on the touch.
		if(tapCount > 1) {
			Haptics.vibrateShort();
			SoundEffects.playMissileHit();
			Globals.explosions.spawn(2, x, y, 4, 0);
			
			float startX = x - 12;
			float startY = y - 12;
			Globals.blocks.tapRadius(startX, startY, 24);
			if(Globals.brute.running) {
				Globals.brute.onTap(startX, startY, 24);
			} else if(Globals.spore.running) {
				Globals.spore.onTap(startX, startY, 24);
			}
		}
	}
	
	public void release() {
		tapCounter = 0;
		// Releasing while ready drops the pickup unused; releasing while active ends the effect at
		// once.
		if(state == 3) {
			state = 0;
		} else if(state == 2) {
			deactivate();
		}
	}
	
	public void activate() {
		state = 2;
		touched = false;
		switch(variant) {
			case 0: 
				stateTimer = 1650;
				Globals.balls.resetShots();
				break;
			case 1: 
				stateTimer = 7100;
				SoundEffects.playTickTockUrgent();
	        	break;
			case 2:
				stateTimer = 6275;
				Globals.balls.setFast(true);
				break;
			case 3:
				stateTimer = 7777;
				Globals.balls.spawnFan(2);
				break;
			case 4:
				stateTimer = 3777;
				SoundEffects.playTickTock();
				tapCount = 0;
				hintVisible = true;
				blinkTimer = 185;
				break;
		}
		
		// Flashing starts when 30% of the active time is left, e.g. 7100 ms gives alertTime 2130.
		alertTime = (long) (stateTimer * 0.3f);
		SoundEffects.playUsePowerup();
	}
	
	public void deactivate() {
		// Only variants 2 and 3 change ball state that must be undone here.
		if(variant == 2) {
			Globals.balls.setFast(false);
		} else if(variant == 3) {
			Globals.balls.trimToTarget();
		}
		state = 0;
	}
	
	public boolean isSlowTime() {
		return state == 2 && variant == 1;
	}
	
	public boolean isSpecial() {
		return state == 2 && variant == 4;
	}
	
	public void update(float deltaTime, long timeStamp) {
		if(state == 0) {
			return;
		}
		
		if(state == 3) {
			if(phaseTimer > 0) {
				phaseTimer -= timeStamp;
				
				// phaseTimer2 is the next flip point, kept 140 ms below the current time, so
				// starting from 1400 and 1260 the icon flips every 140 ms for about 1.4 s.
				if(phaseTimer <= phaseTimer2) {
					phaseTimer2 = phaseTimer - 140;
					flipped = !flipped;
				}
			}
			
			hideTimer -= timeStamp;
			if(hideTimer <= 0) {
				// After 3600 ms the blink cycle restarts with flipped false.
				resetTimers();
			}
		} else if(state == 2) {
			stateTimer -= timeStamp;
			if(stateTimer <= 0) {
				deactivate();
			} else if(stateTimer < alertTime) {
				// Inside the alert window, toggled flips every 125 ms.
				toggleTimer -= timeStamp;
				if(toggleTimer <= 0) {
					toggleTimer = 125;
					toggled = !toggled;
				}
			}
			
			if(variant == 4) {
				blinkTimer -= timeStamp;
				if(blinkTimer <= 0) {
					// The hint is hidden for 75 ms after each 185 ms shown.
					if(hintVisible) {
						blinkTimer = 75;
					} else {
						blinkTimer = 185;
					}
					hintVisible = !hintVisible;
				}
			}
		}
	}
	
	public void addTick(int combo) {
		if(state != 0)
			return;
		
		// Each tick adds 1 plus one per 3 combo, e.g. combo 7 adds 3.
		tapCounter += 1 + (combo / 3);
		if(tapCounter >= threshold) {
			tapCounter = 0;
			resetTimers();
			toggled = false;
			state = 3;
			touched = false;
			variant = sequence[seqIndex++];
			// The sequence cursor wraps, so the variants repeat every 200 pickups.
			if(seqIndex >= sequence.length)
				seqIndex = 0;
			
			// With shots at or below half the default, e.g. 5 of 10, the variant becomes 0, which
			// resets shots on activate. This happens when the next randoms entry is below 0.52, or
			// below 0.77 with one shot or none left.
			int halfShots = (int) (Globals.balls.defaultShots * 0.5f);
			if(Globals.balls.shotsLeft <= halfShots) {
				float hi = Globals.balls.shotsLeft <= 1 ? 0.77f : 0.52f;
				if(randoms[randomIndex++] < hi) {
					variant = 0;
				}
				if(randomIndex >= randoms.length)
					randomIndex = 0;
			}
			SoundEffects.playGotPowerup();
		}
	}
	
	/**
	 * Difficulty 0 gives 26 and difficulty 2 gives 30; any other difficulty keeps 28. The
	 * threshold follows the size.
	 */
	public void setDifficulty(int difficulty, float scale) {
		size = 28;
		switch(difficulty) {
		case 0: size = (int) (size * 0.93f); break;
		case 2: size = (int) (size * 1.08f); break;
		}
		threshold = size;
	}
}

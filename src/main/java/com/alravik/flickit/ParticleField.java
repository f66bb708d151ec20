package com.alravik.flickit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Each Body loops from its origin, moving by its speed per timeFactor.
 */
public class ParticleField {

	// Two particle layers: large asteroids and small fragments.

	// Whether the particle field is shown.
	public boolean active;

	private int slowCount;

	private Body[] particles;
	private Paint frontPaint = new Paint();
	private Paint backPaint = new Paint();

	public ParticleField() {
		this.frontPaint.setARGB(225, 50, 14, 4);
		this.backPaint.setARGB(195, 50, 14, 4);

		// setAlpha replaces the alpha given to setARGB, so 205 and 175 are what apply.
		this.frontPaint.setAlpha(205);
		this.backPaint.setAlpha(175);
	}

	// Update.
	public void update(float timeFactor, long time) {
		Body[] particles = this.particles;
		int particleCount = particles.length;
		int slowCount = this.slowCount;
		int screenWidth = Globals.screenWidth;

		// Move the large asteroids.
		for (int i = 0; i < slowCount; i++) {
			Body curParticle = particles[i];

			if (curParticle.x > screenWidth) {
				// Reset loop origin when position is off screen.
				curParticle.x = curParticle.originX;
				curParticle.y = curParticle.originY;
			} else {
				curParticle.x += curParticle.speedX * timeFactor;
				curParticle.y += curParticle.speedY * timeFactor;
			}
		}

		// Move the small fragments.
		for (int i = slowCount; i < particleCount; i++) {
			Body curParticle = particles[i];

			if (curParticle.x > screenWidth) {
				// Reset loop origin when position is off screen.
				curParticle.x = curParticle.originX;
				curParticle.y = curParticle.originY;
			} else {
				curParticle.x += curParticle.speedX * timeFactor;
				curParticle.y += curParticle.speedY * timeFactor;
			}
		}
	}

	// Spawn particles.
	public void spawn(int particleCount) {
		this.particles = new Body[particleCount];
		float screenWidth = Globals.screenWidth;
		float screenHeight = Globals.screenHeight;

		// Setup asteroid origins and speeds.
		float originY = screenHeight * .3f;
		float randomY = .2f * screenHeight;

		for (int i = 0; i < particleCount; i++) {
			Body curParticle = new Body(this);
			this.particles[i] = curParticle;

			curParticle.originX = -32;
			curParticle.originY = originY + randomY * Globals.nextRandom();

			// speedX is 5 + 5r or 10 + 5r; speedY is 2r or 1 + 2r, then given a random sign.
			if (Globals.nextRandom() <= .5f)
				curParticle.speedX = 5 + Globals.nextRandom() * 5;
			else
				curParticle.speedX = 10 + Globals.nextRandom() * 5;

			if (Globals.nextRandom() <= .5f)
				curParticle.speedY = Globals.nextRandom() * 2;
			else
				curParticle.speedY = 1 + Globals.nextRandom() * 2;

			if (Globals.nextRandom() <= .5f)
				curParticle.speedY = -curParticle.speedY;
		}

		// Move the fellas along so they don't look so localized.
		screenWidth = Globals.screenWidth;
		for (int i = 0; i < particleCount; i++) {
			Body curParticle = this.particles[i];

			// Advancing by t spreads start positions across the width: with screenWidth 800 and
			// speedX 10, x reaches at most 768.
			float t = (screenWidth / curParticle.speedX) * Globals.nextRandom();
			curParticle.x = curParticle.originX + curParticle.speedX * t;
			curParticle.y = curParticle.originY + curParticle.speedY * t;
		}

		// Set after the loops; 10 particles give 4 large ones. update and draw need spawn to have
		// run first.
		this.slowCount = (int) (particleCount * .40f);
	}

	// Draw.
	public void draw(Canvas c) {
		Body[] particles = this.particles;
		int particleCount = particles.length;
		int slowCount = this.slowCount;

		Bitmap smallAsteroid = GameAssets.asteroidSmall;
		Bitmap largeAsteroid = GameAssets.asteroidLarge;

		Paint b = this.backPaint;
		Paint f = this.frontPaint;

		// Draw large asteroids first.
		for (int i = 0; i < slowCount; i++) {
			Body p = particles[i];
			c.drawBitmap(largeAsteroid, p.x, p.y, f);
		}

		// Draw small fragments over them.
		for (int i = slowCount; i < particleCount; i++) {
			Body p = particles[i];
			c.drawBitmap(smallAsteroid, p.x, p.y, b);
		}
	}
}

/*
 * Pools projectiles so that spawning never allocates. Each spawn reuses the first dead slot and
 * launches it either straight with acceleration or oscillating. update, onTap and draw visit only
 * the live ones.
 */
package com.alravik.flickit;

import android.graphics.Canvas;

/**
 * Fixed set of projectiles created up front. A spawn takes a free one and is dropped when none is
 * free; only live ones move, take taps and draw.
 */
public class ParticlePool {
	private Projectile[] items;

	public ParticlePool(int count) {
		items = new Projectile[count];
		for (int i = 0; i < count; i++) {
			items[i] = new Projectile();
			items[i].reset();
		}
	}

	private Projectile findFree() {
		// Returns the first dead slot in array order, found by a linear scan over the fixed count.
		for (Projectile item : items) {
			if (!item.alive)
				return item;
		}
		return null;
	}

	public void spawn(float x, float y, float velX, float velY, float accelX, float accelY, float maxSpeed) {
		Projectile item = findFree();
		// A full pool drops the spawn silently; in BossesTest the third spawn into a pool of two
		// is lost.
		if (item != null)
			item.launch(x, y, velX, velY, accelX, accelY, maxSpeed);
	}

	public void spawn(float x, float y, float amplitude, long period, float maxSpeed) {
		Projectile item = findFree();
		if (item != null)
			item.launchOscillating(x, y, amplitude, period, maxSpeed);
	}

	public void update(float elapsedSeconds, long elapsedMillis) {
		for (Projectile item : items) {
			if (item.alive)
				item.update(elapsedSeconds, elapsedMillis);
		}
	}

	public void onTap(float x, float y, float radius) {
		for (Projectile item : items) {
			if (item.alive)
				item.onTap(x, y, radius);
		}
	}

	public void clear() {
		// Resets every slot, live or not.
		for (Projectile item : items)
			item.reset();
	}

	/** Milliseconds between the points of each projectile's smoke trail. */
	public void setDuration(long millis) {
		for (Projectile item : items)
			item.trail.interval = millis;
	}

	public void draw(Canvas canvas) {
		for (Projectile item : items) {
			if (item.alive)
				item.draw(canvas);
		}
	}
}

/*
 * Draws the line marker at the bottom of the field, which blinks while warning is set, plus a
 * fading damage overlay under it. setY must run before draw so both images have their positions.
 * resetFade starts a 250-unit countdown that update reduces by the time argument.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Indicator {
	public boolean lit;
	public int bottom;
	public boolean warning;
	public float fadeTimer;
	
	private int restY;
	private int raisedY;
	
	// Blink timer for lit indicator.
	private long blinkTimer;
	
	private Paint paint = new Paint();
	
	public void resetFade() {
		this.fadeTimer = 250;
	}
	
	/**
	 * While warning the light toggles each time more than 95 accumulates; otherwise it is forced
	 * off.
	 */
	public void update(float timeFactor, long time) {
		if (!this.warning)
			this.lit = false;
		else {
			// Blink the light.
			this.blinkTimer += time;
			if (this.blinkTimer > 95) {
				this.lit = !this.lit;
				this.blinkTimer = 0;
			}
		}
		
		if (this.fadeTimer > 0)
			this.fadeTimer -= time;
	}
	
	public void setY(int y) {
		this.bottom = y;
		// restY puts the bottom of the unlit line image at y, and raisedY lifts the lit image 3 px
		// higher.
		this.restY = y - GameAssets.scrimmageLines[0].getHeight();
		this.raisedY = this.restY - 3;
	}
	
	public void draw(Canvas c) {
		if (this.fadeTimer > 0) {
			// The overlay alpha falls linearly from 195: a fadeTimer of 125 gives 97.
			int alpha = (int)((this.fadeTimer / 250f) * 195);
			paint.setAlpha(alpha);

			c.drawBitmap(GameAssets.scrimmageDamage, 0, this.bottom, paint);
		}
		
		if (!this.lit)
			c.drawBitmap(GameAssets.scrimmageLines[0], 0, this.restY, null);
		else
			c.drawBitmap(GameAssets.scrimmageLines[1], 0, this.raisedY, null);
	}
}

/*
 * Shows a darkened "You Win!" overlay with the title image, four message lines that fade in, and a
 * hint to continue. setup places everything for the current screen size and picks the lines by
 * difficulty. update then raises the line alpha each frame, and once it reaches 255 the screen
 * accepts input. A touch released after that hides the screen by clearing visible.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class EndScreen extends Screen {
	private float titleX;
	private float titleY;
	
	private Paint titlePaint = new Paint();
	private Paint linePaint;
	private Paint hintPaint;
	
	// Alpha for lines to aid them fade in.
	private int alpha;
	
	// Text below image, line by line.
	private String[] lines;
	private int lineCount;
	
	// Line positions.
	private float[] lineX;
	private float[] lineY;
	
	// Set on the first update after the screen is shown.
	private boolean appearing;
	
	// Y position for image.
	private float imageY;
	private boolean canContinue;
	
	private float hintX;
	private float hintY;
	
	public EndScreen() {
		this.titlePaint.setTextSize(55.0f);
		this.titlePaint.setFakeBoldText(true);
		this.titlePaint.setAntiAlias(true);
		this.titlePaint.setARGB(255, 0, 255, 255);
		this.titlePaint.setShadowLayer(4.4f, 0, 0, Color.WHITE);
		
		this.linePaint = new Paint();
		this.linePaint.setTextSize(24.0f);
		this.linePaint.setAntiAlias(true);
		this.linePaint.setARGB(255, 255, 255, 255);
		
		this.hintPaint = new Paint();
		this.hintPaint.setTextSize(27.0f);
		this.hintPaint.setAntiAlias(true);
		this.hintPaint.setARGB(255, 255, 255, 255);
		this.hintPaint.setFakeBoldText(true);
	}
	
	@Override
	public void update(float timeFactor, long time) {
		// setup already sets appearing, so after setup the alpha rises from the very first update.
		// The compound assignment truncates to int: a timeFactor of 0.5 adds 107 rather than
		// 107.5.
		if (!this.appearing) {
			this.appearing = true;
		} else
			this.alpha += 215.0f * timeFactor;
		
		// Cap the alpha and allow continuing once fully faded in.
		if (this.alpha >= 255) {
			this.alpha = 255;
			this.canContinue = true;
		}
		
		// elapsed starts at 6000 from setup and is only ever decreased here.
		if (this.elapsed > 0)
			this.elapsed -= time;
	}
	
	@Override
	public void draw(Canvas c) {
		if (this.appearing) {
			c.drawARGB(180, 0, 0, 0);
			
			c.drawText("You Win!", this.titleX, this.titleY, this.titlePaint);
			c.drawBitmap(GameAssets.title, 0, this.imageY, null);

			for (int i = 0; i < this.lineCount; i++) {
				Paint p = this.linePaint;
				// Only the shared line paint gets the fading alpha, so the title and hint draw at
				// full opacity throughout.
				p.setAlpha(this.alpha);

				c.drawText(this.lines[i], this.lineX[i], this.lineY[i], p);
			}

			if (this.canContinue)
				c.drawText("Touch to continue...", this.hintX, this.hintY, this.hintPaint);
		}
	}
			
	@Override
	public boolean onTouch(MotionEvent event) {
		int action = event.getAction();
		
		// Both down and up are consumed even before the fade finishes, but the vibration and the
		// hiding happen only once canContinue is set.
		if (action == MotionEvent.ACTION_DOWN) {
			if (canContinue)
				Haptics.vibrateShort();
			return true;
		}

		if (action == MotionEvent.ACTION_UP) {
			if (canContinue) {
				// The screen hides on release rather than on press, after the press has already
				// vibrated.
				this.visible = false;
			}
			return true;
		}

		return false;
	}
	
	public void setup(int difficulty) {
		this.visible = true;
		this.canContinue = false;
		this.alpha = 0;
		
		this.appearing = true;
		
		this.elapsed = 6000L;
		
		// Centers the title horizontally: a width of 800 and a text width of 300 give x = 250.
		this.titleX = (Globals.screenWidth - this.titlePaint.measureText("You Win!"))  / 2;
		this.titleY = Globals.screenHeight * .18f;
		this.imageY = Globals.screenHeight * .53f;
		
		this.hintX = (Globals.screenWidth - this.hintPaint.measureText("Touch to continue...")) / 2;
		this.hintY = Globals.screenHeight * .89f;

		// Complete lines...
		this.lineCount = 4;
		lines = new String[lineCount];

		// Lines depend on the difficulty played.
		if (difficulty == 0) {
			lines[0] = "For more challenge,";
			lines[1] = "try playing on Normal.";
			lines[2] = "";
		} else if (difficulty == 1) {
			lines[0] = "For more challenge,";
			lines[1] = "try playing on Hard.";
			lines[2] = "";
		} else if (difficulty == 2) {
			lines[0] = "Congratulations!";
			lines[1] = "You've mastered";
			lines[2] = "Flick It!";
		} else {
			lines[0] = "";
			lines[1] = "";
			lines[2] = "";
		}

		lines[3] = "Thanks for playing";
		
		// Position.
		this.lineX = new float[lineCount];
		this.lineY = new float[lineCount];
		
		float y = Globals.screenHeight * 0.3f;
		
		for (int i = 0; i < this.lineCount; i++) {
			// Lines are spaced 32 px apart starting at 30% of the height: a height of 800 gives
			// 240, 272, 304 and 336.
			this.lineY[i] = y + (i * 32);
			// Blank lines measure zero and sit at half the width, which draws nothing.
			this.lineX[i] = (Globals.screenWidth - this.linePaint.measureText(lines[i])) / 2;
		}
	}
}

/*
 * Plays one explosion animation. start loads a 16-frame sheet of square frames for the effect id,
 * centres it on the point and allocates the rectangles that update and draw use, so it must run
 * first. update waits out the delay, then advances a frame every frameDuration ms and deactivates
 * after the last. draw shows nothing until the delay is over.
 */
package com.alravik.flickit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class SpriteEffect {
	private Bitmap sprite;
	private RectF dstRect;
	private Rect srcRect;
	private long frameDuration, frameTimer, delay;
	private float x, y;
	private int frameCount, frame, size, srcX, srcY;
	public boolean active;
	
	public void reset() {
		
	}
	
	public void update(float deltaTime, long timeStamp, float deltaX, float deltaY) {
		// Effects follow the reference whenever it moves.
		if(deltaX != 0 || deltaY != 0) {
			x += deltaX;
			y += deltaY;
			dstRect.set(x, y, x + size, y + size);
		}
		
		if(delay <= 0) {
			frameTimer -= timeStamp;
			if(frameTimer <= 0) {
				frameTimer = frameDuration;
				frame++;
				if(frame >= frameCount) {
					active = false;
				} else {
					// Frames are read from a 4-column grid, e.g. frame 6 is column 2, row 1.
					srcX = (frame % 4) * size;
					srcY = (frame / 4) * size;
					srcRect.set(srcX, srcY, srcX + size, srcY + size);
				}
			}
		} else {
			delay -= timeStamp;
		}
	}
	
	public void start(int effectID, float pos_X, float pos_Y, long updateTime, long showDelay) {
		active = true;
		frameDuration = updateTime;
		frameTimer = updateTime;
		frame = 0;
		delay = showDelay;
		sprite = GameAssets.explosions[effectID];
		frameCount = 16;
		size = GameAssets.explosionSizes[effectID];
		int halfSize = size >> 1;
		x = pos_X - halfSize;
		y = pos_Y - halfSize;
		srcRect = new Rect(0, 0, size, size);
		dstRect = new RectF(x, y, x + size, y + size);
	}
	
	public void draw(Canvas canvas) {
		if(delay <= 0) {
			canvas.drawBitmap(sprite, srcRect, dstRect, null);
		}
	}

}

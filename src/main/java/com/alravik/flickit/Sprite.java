package com.alravik.flickit;

import android.graphics.Canvas;

public class Sprite {
	public int	index;			// The index of the sprite 
	public float	posX;			// the sprite's position on x axis
	public float	posY;			// the sprite's position on y axis
	public int	width;
	public int height;
	
	/**
	 * Empty hooks that subclasses override as needed.
	 */
	public void reset() {
		
	}
	
	public void update(float deltaTime, long timeStamp) {
		
	}
	
	public void draw(Canvas canvas) {
		
	}
	
	/**
	 * The arguments describe a rectangle. Because the comparisons are strict, rectangles that only
	 * touch at an edge still count as overlapping.
	 */
	public boolean overlaps(float x, float y, float width, float height) {
		float thisX = posX;
		float thisY = posY;
		if (thisX + this.width		< x)			return false;	// target is OUTSIDE to the LEFT of rect
		if (thisX		            > x + width)	return false;	// target is OUTSIDE to the RIGHT of rect
		if (thisY + this.height		< y)			return false;	// target is OUTSIDE to the TOP of rect
		if (thisY		            > y + height)	return false;	// target is OUTSIDE to the BOTTOM of rect
	 
		return true;		// target is inside rect
	}
	
	/**
	 * Same test as overlaps, against another sprite's bounds.
	 */
	public boolean overlapsSprite(Sprite sprite) {
		float x = posX;
		float y = posY;
		float otherX = sprite.posX;
		float otherY = sprite.posY;
		if (x + width 		< otherX)			return false;	// target is OUTSIDE to the LEFT of rect
		if (x			    > otherX + sprite.width)	return false;	// target is OUTSIDE to the RIGHT of rect
		if (y + height		< otherY)			return false;	// target is OUTSIDE to the TOP of rect
		if (y			    > otherY + sprite.height)	return false;	// target is OUTSIDE to the BOTTOM of rect
	 
		return true;		// target is inside rect
	}
}

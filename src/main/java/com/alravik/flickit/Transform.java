/*
 * Mutable holder for a frame number, origin, velocity, scale, visibility and label.
 */
package com.alravik.flickit;

public class Transform {
	public int frame;
	public float originX, originY, velocityX, velocityY, scale, scaleX;
	public boolean visible;
	public String label;
	
}

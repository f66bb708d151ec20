/*
 * Mutable 2D float vector used for velocities, with length and angle helpers.
 */
package com.alravik.flickit;

import android.util.FloatMath;

public class Vector2 {
	public float x = 0;
	public float y = 0;

	public float lengthSquared() {
		return this.x * this.x + this.y * this.y;
	}

	public void setLength(float length) {
		float angle = (float)Math.atan2(this.y, this.x);
		// setLength keeps the sign of each component, so the quadrant is preserved. A zero
		// component stays zero.
		this.x = length * Math.signum(this.x) * Math.abs(FloatMath.cos(angle));
		this.y = length * Math.signum(this.y) * Math.abs(FloatMath.sin(angle));
	}

	public float getLength() {
		return FloatMath.sqrt(this.x * this.x + this.y * this.y);
	}
	
	public void setAngle(float a) {
		float length = getLength();
		this.x = length * (this.x < 0 ? -1 : 1) * Math.abs(FloatMath.cos(a));
		this.y = length * (this.y < 0 ? -1 : 1) * Math.abs(FloatMath.sin(a));
	}
	
	public float getAngle() {
		// atan of y/x returns only angles between -π/2 and π/2, so opposite directions give the
		// same value.
		return (float)Math.atan(this.y / this.x);
	}
}

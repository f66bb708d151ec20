/*
 * Per-frame update and draw hooks that do nothing here.
 */
package com.alravik.flickit;

import android.graphics.Canvas;

public class Layer {
	public void update(float deltaTime, long timeStamp) {
		
	}
	
	public void draw(Canvas canvas) {
		
	}
}

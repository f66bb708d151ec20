/*
 * Shows a rank word centred on screen along a 2000 ms timeline that setRank starts after picking
 * the rank from misses and combo and resetting colours and timers. Each update adds deltaTime to
 * time and runs one phase: an intro lowering the exposed alpha, a shrink to size 84 with the rank
 * sound, a colour blend with a pulsing shadow, then a final shrink and fade before visible turns
 * false. getAlpha and tintFor let other code follow the same timeline.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ScorePopup extends Screen {
	private Paint paint;
	private String text;
	int direction;
	private float textX;
	private float textY;
	public int rank;
	private long duration;
	private long introEnd;
	private long scaleStart;
	private long holdEnd;
	private long colorStart;
	private long colorMid;
	private long colorEnd;
	private long fadeStart;
	public long time;
	private float alpha;
	float pulsePhase;
	float pulseLength;
	float pulseBase;
	float pulseStep;
	int mainColor;
	int shadowColor;
	int glowColor;
	boolean soundPlayed;
	boolean fastForward;
	
	/**
	 * Mixes each channel as color1*delta + color2*(1-delta), truncated; delta 0.5 between red 200
	 * and 100 gives 150.
	 */
	private int blendColor(float delta, int color1, int color2) {
		int a1 = Color.alpha(color1);
		int r1 = Color.red(color1);
		int g1 = Color.green(color1);
		int b1 = Color.blue(color1);

		int a2 = Color.alpha(color2);
		int r2 = Color.red(color2);
		int g2 = Color.green(color2);
		int b2 = Color.blue(color2);

		float inverse	= 1-delta;
		return Color.argb((int)(a1*delta + a2*inverse),
						  (int)(r1*delta + r2*inverse), 
						  (int)(g1*delta + g2*inverse),
						  (int)(b1*delta + b2*inverse));
	}

	private void layoutText(float fontSize) {
		//addScore Text
		paint.setTextSize(fontSize);		
		textX = Globals.screenWidth / 2 - (paint.measureText(text) / 2);
		textY = Globals.screenHeight / 2; 
	}

	private void pulseShadow(float dt, float deltaTime) {
		float mod;
		// Shadow radius ramps from pulseBase by up to pulseStep over 400 ms, then direction flips
		// and the reached value becomes the new base: from 8 it climbs toward 13.25, then falls
		// back toward 8.
		mod = pulseBase + ((pulsePhase / pulseLength) * pulseStep * direction);

		paint.setShadowLayer(mod, 0, 0, shadowColor);
		pulsePhase += deltaTime;
		if (pulsePhase >= pulseLength) {
			direction = -direction;
			pulsePhase = 0;
			pulseBase = mod;
		}
	}
	
	private void setTimeline(long duration) { 
		this.duration = duration;
		// For 2000 ms the marks are 300, 500, 600, 700, 800, 1100 and 1833.
		introEnd = (long)(0.15f * this.duration);
		scaleStart = (long)(0.25f * this.duration);
		holdEnd = (long)(0.30f * this.duration);
		colorStart = (long)(0.35f * this.duration);
		colorMid = (long)(0.40f * this.duration);
		colorEnd = (long)(0.55f * this.duration);
		fadeStart = (long)(0.9167f * this.duration);
	}
	
	public ScorePopup() {
		paint = new Paint();
		paint.setFakeBoldText(false);
		paint.setAntiAlias(true);
	}
	
	@Override
	public void update(float dt, long deltaTime) {
		time += deltaTime;
		if(time>=duration) {
			visible = false;
			return;
		}
		else if(time > fadeStart) {
			// Final phase, 1833 to 2000: at 1916 about half remains, so font size is about 21,
			// paint alpha about 128, and the exposed alpha has risen to about 154.
			float beginAlpha = 55;
			float alphaRange = 200;
			float totalTime = duration - fadeStart;
			float timeScale = (totalTime - (duration - time)) / totalTime;
			alpha = beginAlpha + alphaRange * timeScale;
			float fontScale = (float) Math.pow((duration - time) / totalTime, 2.0);
			layoutText(84 * fontScale);
			paint.setAlpha((int)(255 * ((duration - time) / totalTime)));
		}
		else if (time > colorStart && time < colorEnd)
		{
			// Main to glow between 700 and 800, e.g. halfway at 750, then back over 800 to 1100.
			if (time < colorMid) {
				paint.setColor(blendColor((colorMid - time) / (float)(colorMid - colorStart), mainColor, glowColor));
			}
			else {
				paint.setColor(blendColor((colorEnd - time) / (float)(colorEnd - colorMid), glowColor, mainColor));
			}
			pulseShadow(dt, deltaTime);
		}
		else if (time > holdEnd) {
			pulseShadow(dt, deltaTime);
		}
		else if(time > scaleStart) {
			// Size falls linearly from 500 at 500 ms, e.g. 250 at 550, and holds at 84 from about
			// 584; rank 3 also drops alpha from 55 to 0.
			layoutText(Math.max(84, 500 * ((holdEnd - time) / (float)(holdEnd - scaleStart))));
			if (rank == 3) {
				alpha = 55 * ((holdEnd - time) / (float)(holdEnd - scaleStart));
			}
			if(!soundPlayed) {
				SoundEffects.playScoreRank(rank);
				soundPlayed = true;
			}
		}
		else if (time > introEnd) {
			alpha = 55 + 200 * ((scaleStart - time) / (float)(scaleStart - introEnd));
		}
		else {
			alpha = 255;
		}
	}

	/**
	 * True once the rank shows and until a tap has hurried it, so it is hurried only once.
	 */
	public boolean isFinished() {
		return time > scaleStart && !fastForward;
	}
	public void setRank(int misses, int combo) {
		// Examples: misses 0 with combo 12, or misses 3 with combo 24, gives 3; misses 5 with
		// combo 5 gives 0; misses 2 with combo 5 gives 1; misses 0 with combo 5 gives 2.
		if((misses==0 && combo>=12) || (misses<=3 && combo>=24)) {
			rank=3;
		}
		else if (misses!=0 && (misses>3 || combo<12) && combo<24) {
			if(misses>3 && combo<12) {
				rank=0;
			}
			else {
				rank=1;
			}
		}
		else {
			// Also reached for zero misses with combo under 12, 1 to 3 misses with combo 12 to 23,
			// and over 3 misses with combo 24 or more.
			rank=2;
		}
		
		switch(rank) {
		case 0:
			text = new String("Nice");
			mainColor = Color.argb(255, 35, 147, 255);
			shadowColor = mainColor;
			glowColor = Color.argb(255, 206, 241, 255);
		break;
		case 1:
			text = new String("Great");
			mainColor = Color.argb(255, 0, 255, 0);
			shadowColor = mainColor;
			glowColor = Color.argb(255, 200, 255, 200);
		break;
		case 2:
			text = new String("Perfect!");
			mainColor = Color.argb(255, 255, 255, 0);
			shadowColor = mainColor;
			glowColor = Color.argb(255, 255, 255, 255);
		break;
		case 3:
			text = new String("MASTER");
			mainColor = Color.argb(255, 230, 45, 45);
			shadowColor = mainColor;
			glowColor = Color.argb(255, 255, 180, 85);
		break;
		}
		direction = 1;
		pulsePhase = 0f; 
		pulseLength = 400f;
		pulseBase = 8f;
		pulseStep = 5.25f;
		alpha = 255;
		soundPlayed = false;
		fastForward = false;
		paint.setColor(mainColor);
		paint.setShadowLayer(pulseBase, 0, 0, shadowColor);		
		setTimeline(2000);
		time = 0;
		visible = true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(time > scaleStart)
			canvas.drawText(text, textX, textY, paint);
	}

	public float getAlpha() {
		return alpha;
	}
	
	/**
	 * Ranks 0 and 1 keep the colour. Rank 2 fades white to colour over 500-600 and again over
	 * 600-800; rank 3 fades to white over 500-600, holds it until 1833, then returns by 2000.
	 */
	public int tintFor(int color) {
		
		if(rank==2) {
			if (time > colorMid) {
				return color;
			}
			else if (time > holdEnd){
				float delta = (colorMid - time)/(float)(colorMid - holdEnd);
				return blendColor(delta, Color.WHITE, color);
			}
			else if (time > scaleStart){
				float delta = (holdEnd - time)/(float)(holdEnd - scaleStart);
				return blendColor(delta, Color.WHITE, color);
			}
		}
		else if(rank==3) {
			if(time > duration) {
				return color;
			}
			else if (time > fadeStart){
				float delta = (duration - time)/(float)(duration - fadeStart);
				return blendColor(delta, Color.WHITE, color);
			}
			else if (time > holdEnd){
				return Color.WHITE;
			}
			else if (time > scaleStart){
				float delta = (holdEnd - time)/(float)(holdEnd - scaleStart);
				return blendColor(delta, color, Color.WHITE);
			}
		}
		return color;
	}
	
	public void speedUp() {
		// Time and every mark scale by 0.2, keeping the same position on a 400 ms timeline: time
		// 600 becomes 120, still at holdEnd.
		time = (long) (0.2f * time);
		setTimeline((long)(0.2f * 2000));
		fastForward = true;
	}
}

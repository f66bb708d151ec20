/*
 * Draws a centered title banner that hides itself once a 5000 ms countdown runs out. show picks
 * one of two behaviours: phase 0 fades in a title and subtitle, recolours them, plays the
 * level-start sound, then slides them apart; phase 1 pulses only the title and plays a warning at
 * each dim point. update advances the effect and the countdown, and draw renders the paints it
 * leaves behind.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Banner extends Screen{
	public String title;
	public String subtitle;
	private int phase;
	private Paint titlePaint = new Paint();
	private Paint subtitlePaint; 
	private float titleX, titleY, subtitleX, subtitleY;
	private float pulseAlpha;
	private float pulseDirection;
	
	public Banner(){
		titlePaint.setTextSize(75);
		titlePaint.setAntiAlias(true);
		
		subtitlePaint = new Paint();
		subtitlePaint.setTextSize(30);
		subtitlePaint.setFakeBoldText(true);
		subtitlePaint.setAntiAlias(true);
	}

	@Override
	public void update(float elapsedSeconds, long elapsedMillis) {
		if(phase == 0){//wavey
			// elapsed counts down from 5000, so this is the fade-in window 500 to 1500 ms after
			// show; for example, elapsed 4012.5 gives alpha 245*0.5, about 122.
			if(elapsed < 4500 && elapsed > 3500){
				if(titlePaint.getAlpha()<245){
					int alpha = (int)(245*((4500-elapsed)/975.0f));
					titlePaint.setAlpha(alpha);
					subtitlePaint.setAlpha(alpha);
				}
			}else if(elapsed < 750){//wavey movement
				titleX -= elapsedSeconds*500;
				subtitleX += elapsedSeconds*500;
			}else if(elapsed < 1250){//level start state
				if(subtitlePaint.getAlpha()<255){
					subtitlePaint.setAlpha(255);
					titlePaint.setAlpha(255);
					subtitlePaint.setARGB(255, 55, 255, 55);
					subtitlePaint.setShadowLayer(4.4f, 0, 0, Color.GREEN);
					SoundEffects.playLevelStart();
				}
			}
		}else if(phase == 1){
			//blinking
			pulseAlpha += pulseDirection*495*elapsedSeconds;
			// Alpha bounces between 15 and 255 at 495 per second, about 0.49 s each way; starting
			// from 0, the first update clamps to 15 and plays the warning at once.
			if(pulseAlpha <= 15){
				pulseAlpha = 15;
				pulseDirection = 1;
				SoundEffects.playWarning();
			}else if(pulseAlpha >= 255){
				pulseAlpha = 255;
				pulseDirection = -1;
			}
			titlePaint.setAlpha((int)pulseAlpha);
		}
		elapsed -= elapsedMillis;
		if(elapsed <= 0){
			visible = false;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if(phase == 0){
			canvas.drawText(title, titleX, titleY, titlePaint);
			canvas.drawText(this.subtitle, subtitleX, subtitleY, subtitlePaint);
		}else if(phase == 1){
			canvas.drawText(title, titleX, titleY, titlePaint);
		}
	}
	public void show(int phase){
		this.phase = phase;
		visible = true;
		elapsed = 5000;
		// title and subtitle must be set before this, since both are measured for centering even
		// in phase 1.
		titleX = (Globals.screenWidth - titlePaint.measureText(title))/2.0f;
		subtitleX = (Globals.screenWidth - subtitlePaint.measureText(subtitle))/2.0f;
		titleY = Globals.screenHeight*0.4f;
		subtitleY = titleY + 50;
		if(phase == 0){
			titlePaint.setARGB(0, 255, 255, 255);
			subtitlePaint.setARGB(0, 255, 40, 70);
			titlePaint.clearShadowLayer();
			subtitlePaint.clearShadowLayer();
			titlePaint.setFakeBoldText(false);
		}else if(phase == 1){
			pulseAlpha = 0;
			pulseDirection = 1;
			titlePaint.setARGB(0, 225, 225, 0);
			titlePaint.setShadowLayer(4.4f, 0, 0, Color.argb(255, 235, 45, 35));
			titlePaint.setFakeBoldText(true);
		}
	}
}

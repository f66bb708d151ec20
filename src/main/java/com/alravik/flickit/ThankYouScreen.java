/*
 * Dims the screen, fades in three centred lines of text, then shows three menu buttons. A
 * completed press on a button stores its slot in choice and hides the screen by clearing visible.
 * reset must run first to lay out the text and buttons.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class ThankYouScreen extends Screen {
	
	private String[] lines;
	private int lineCount;
	private float[] lineY, lineX;
	private Paint textPaint, accentPaint;
	private int alpha;
	private boolean buttonsShown;
	
	// 0=buy, 1=comment, 2=main menu
	private MenuButton pressedButton;
	private MenuButton[] buttons;
	public int choice;
	
	public ThankYouScreen() {
		textPaint = new Paint();
		textPaint.setTextSize(24);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(255, 255, 255, 255);
		
		accentPaint = new Paint();
		accentPaint.setTextSize(24);
		accentPaint.setAntiAlias(true);
		accentPaint.setARGB(255, 237, 20, 50);
		accentPaint.setFakeBoldText(true);
		accentPaint.setShadowLayer(4.4f, 0f, 0f, Color.RED);
		
		buttons = new MenuButton[3];
		buttons[0] = new MenuButton(0, "Buy Full Game");
		buttons[1] = new MenuButton(1, "Post Comment");
		buttons[2] = new MenuButton(2, "Main Menu");
	}
	
	@Override
	public void reset() {
		visible = true;
		
		buttonsShown = false;
		alpha = 0;
		
		lineCount = 3;
		lines = new String[lineCount];
		lines[0] = "Thanks for your";
		lines[1] = "support.";
		lines[2] = "<3";
		
		int i = 0;
		lineX = new float[lineCount];
		lineY = new float[lineCount];
		// The lines start 27% down the screen, 32 px apart, each centred by its measured width.
		float startY = Globals.screenHeight * 0.27f;
		for(i = 0; i < lineCount; i++) {
			float textWidth = textPaint.measureText(lines[i]);
			lineX[i] = (Globals.screenWidth - textWidth) / 2;
			lineY[i] = startY + (32 * i);
		}
		
		// The buttons are stacked 71 px apart, starting 248.5 px above the bottom, truncated to
		// int.
		int buttonStartY = (int) (Globals.screenHeight - 248.5);
		for(i = 0; i < buttons.length; i++) {
			buttons[i].layout(buttonStartY + (i * 71));
		}
		pressedButton = null;
		buttons[0].setState(2);
		// choice stays 2 until a button is released.
		choice = 2;
	}
	
	@Override
	public void update(float deltaTime, long timeStamp) {
	    if(buttonsShown == false) {
		    // Alpha climbs at 215 per second, but the compound assignment truncates the sum to int
		    // each frame, e.g. deltaTime 0.016 adds 3 rather than 3.44.
		    alpha += 215 * deltaTime;
		    if(alpha >= 255) {
		    	alpha = 255;
		    	buttonsShown = true;
		    }
	    }
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawARGB(180, 0, 0, 0);
		
		//Draw Text
		Paint p;
		for(int i = 0; i < lineCount; i++) {
			p = textPaint;
			// The last line uses the red accent paint.
			if(i == lineCount - 1)
				p = accentPaint;
		    p.setAlpha(alpha);
		    canvas.drawText(lines[i], lineX[i], lineY[i], p);
		}
		
		if(buttonsShown) {
			for(MenuButton button : buttons) {
				button.draw(canvas);
			}
		}	
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Touches are consumed but ignored until the fade finishes.
		if(buttonsShown == false) 
	    	return true;
	    
	    int action = event.getAction();
	    float touchX = event.getX();
	    float touchY = event.getY();
	    
	    if(action == MotionEvent.ACTION_DOWN) {
	    	for(MenuButton button : buttons) {
	    		if(button.hitTest(touchX, touchY) == true){
	    			pressedButton = button;
	    			return true;
	    		}
	    	}
	    } else if (action == MotionEvent.ACTION_MOVE) {
	    	if(pressedButton != null) {
	    		// Moves only re-test the button chosen on down; the choice fires on up only if
	    		// that button still reports pressed.
	    		pressedButton.hitTest(touchX, touchY);
	    	}
	    } else if (action == MotionEvent.ACTION_UP) {
	    	if(pressedButton != null) {
		    	if(pressedButton.pressed == true) {
		    		pressedButton.release();

		    		switch(pressedButton.slot) {
		    		case 0: 
		    			choice = 0;
		    			visible = false;
					    break;
		    		case 1: 
		    			choice = 1;
		    			visible = false;
					    break;
		    		case 2:
		    			choice = 2;
				    	visible = false;
		    			break;
		    		}
		    	}
	    	}
	    } else {
	    	// Any other action, such as a cancel, drops the pending press.
	    	pressedButton = null;
	    }
	    
	    return true;
	}
}

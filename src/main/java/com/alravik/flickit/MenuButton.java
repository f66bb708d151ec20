package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A simple menu button with a label and three visual states: normal, dimmed and gold, plus a pressed highlight.
 */
public class MenuButton {
	/**
	 * The paints are static and shared by every button, so changing one here or elsewhere changes
	 * how all buttons draw. Only the first constructor call creates them.
	 */
	public static Paint normalPaint;
	public static Paint highlightPaint;
	public static Paint dimPaint;
	public static Paint goldPaint;
	public static Paint alphaPaint;
	
	
	public boolean visible;
	public boolean pressed;
	private String label;
	private int state;
	public int slot;	// use slot to easily identify which button was pressed.
	
	// positioning data
	private int width;
	private int height;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int textX;
	private int textY;
	
	/**
	 * Creates a new button in the given logical slot and with the given label.
	 * @param slot	ID number for the button
	 * @param text	text label to appear on the button
	 */
	public MenuButton(int slot, String text) {
		// initialize the shared paints once.
		if(normalPaint == null) {
			normalPaint = new Paint();
			normalPaint.setTextSize(24);
			normalPaint.setFakeBoldText(true);
			normalPaint.setAntiAlias(true);
			normalPaint.setARGB(160, 255, 255, 255);
		}
		
		if(highlightPaint == null) {
			highlightPaint = new Paint();
			highlightPaint.setTextSize(24);
			highlightPaint.setFakeBoldText(true);
			highlightPaint.setAntiAlias(true);
			highlightPaint.setARGB(160, 0, 255, 0);
			highlightPaint.setShadowLayer(4.4f, 0, 0, Color.GREEN);
		}
		
		if(dimPaint == null) {
			dimPaint = new Paint();
			dimPaint.setTextSize(24);
			dimPaint.setFakeBoldText(true);
			dimPaint.setAntiAlias(true);
			dimPaint.setARGB(80, 255, 255, 255);
		}
		
		if(alphaPaint == null) {
			alphaPaint = new Paint();
			alphaPaint.setAlpha(155);
		}
		
		if(goldPaint == null) {
			goldPaint = new Paint();
			goldPaint.setTextSize(24);
			goldPaint.setFakeBoldText(true);
			goldPaint.setAntiAlias(true);
			goldPaint.setARGB(190, 253, 221, 94);
		}
		
		// set my state
		state = 0;	// normal
		this.slot = slot;
		label = text;
		width = 216;
		height = 54;
	}
	
	/**
	 * Calculate and apply the display properties.  Remaining setup depends on having screen metrics, so it's done at layout-time.
	 * The button is centered horizontally.
	 * @param topCoordinate		vertical position of top edge
	 */
	public void layout(int topCoordinate) {
		// Centres the button horizontally. For example, a 480-px screen gives left = (480 - 216)
		// >> 1 = 132.
		left = (Globals.screenWidth - width) >> 1;
		top = topCoordinate;
		right = left + width;
		bottom = top + height;
		// Centring uses normalPaint for every state. This holds only while all text paints share
		// size 24 and fake bold. A 100-px label gives textX = left + 58.
		textX = left + ((int) (width - MenuButton.normalPaint.measureText(label)) >> 1);
		// The text baseline sits 35 px below the top of the 54-px button.
		textY = top + 35;
		
		// Each layout also clears any press and makes the button visible again.
		pressed = false;
		visible = true;
	}
	
	/**
	 * Draw the button as long as it's visible, dimmed, highlighted or gold depending on its state.
	 * @param canvas	Canvas to draw on
	 */
	public void draw(Canvas canvas) {
		if(visible) {
			Paint p;
			Paint q = null;
			int bkg = 0;
			// The dimmed check comes first, so a pressed dimmed button never shows the highlight.
			// Any state other than 0 or 1 draws as gold.
			if(state == 1) {
				// dimmed
				p = dimPaint;
				q = alphaPaint;
				bkg = 0;
			} else if(pressed) {
				p = highlightPaint;
				bkg = 1;
			} else if(state == 0) {
				p = normalPaint;
				bkg = 0;
			} else {	// gold
				p = goldPaint;
				bkg = 2;
			}
			
			// For every state except dimmed, q is null, so the bitmap is drawn fully opaque.
			// Dimmed draws it through alphaPaint at alpha 155.
			canvas.drawBitmap(GameAssets.buttons[bkg], left, top, q);
			
			
			canvas.drawText(label, textX, textY, p);
		}
	}
	
	/**
	 * Change the label of the button.
	 * @param newLabel		string to put on the button
	 */
	public void setLabel(String newLabel) {
		label = newLabel;
		// Only textX is recomputed. left comes from the last layout() call and is 0 before the
		// first one.
		textX = left + ((int) (width - MenuButton.normalPaint.measureText(label)) >> 1);
	}
	
	/**
	 * Is this button in the dimmed state (state 1)?
	 * @return	true if the button is in state 1
	 */
	public boolean isDimmed() {
		return (state == 1);
	}
	
	/**
	 * Does the given point lie within this button?
	 * As a side effect, this test also sets the pressed state of the button.
	 * @param x		horizontal coordinate
	 * @param y		vertical coordinate
	 * @return		true if the point is within the button area
	 */
	public boolean hitTest(float x, float y) {
		boolean onButton = false;
		// All four edges count as inside. An invisible button never hits, and a miss also clears
		// pressed.
		if(visible && x <= right && x >= left && y <= bottom && y >= top) {
			pressed = true;
			onButton = true;
		} else {
			pressed = false;
		}
		return onButton;
	}
	
	/**
	 * The button has been released.  Give feedback unless the button is dimmed.
	 */
	public void release() {

		// Feedback is skipped only in state 1, but pressed is cleared in every state.
		if(state != 1) {
			Haptics.vibrateShort();
			SoundEffects.playTouchPowerup();
		}
		pressed = false;
	}
	
	/**
	 * Set the state of the button
	 * @param newState		new state of button
	 */
	public void setState(int newState) {
		state = newState;
	}	
}

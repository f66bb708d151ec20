package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.text.DecimalFormat;

/**
 * Displays the score and statistics for a level after player succesfully completes it.
 *
 */
public class LevelCompleteScreen extends Screen {
	// paint for level+complete text
	private Paint titlePaint;
	private Paint labelPaint;
	private Paint rowPaint;
	private Paint valuePaint;
	private Paint missedPaint;
	private Paint bonusPaint;
	private Paint totalPaint;
	
	// layout info for title
	private String levelLabel;
	private float levelX;
	private float levelY;
	private float completeX;
	private float completeY;
	
	// layout info for special instruction
	private float continueX;
	private float continueY;
	
	// the score pop-up thing
	private ScorePopup scoreAnimator;
	
	// the results of the stats
	private String[] rowLabels;
	private String[] rowValues;
	
	// layout info for stats
	private float[] labelX;
	private float[] rowY;
	private float[] valueX;
	
	private int missedCount;
	
	// fade effects
	private int rowAlpha;
	private int row;
	private boolean statsDone;
	private boolean showingContinue;
	private boolean revealing;
	private int background;
	private int dimColor;
	
	
	private long fadeStart;
	
	public LevelCompleteScreen() {
		// init my paints
		titlePaint = new Paint();
		titlePaint.setTextSize(55);
		titlePaint.setAntiAlias(true);
		titlePaint.setARGB(255, 225, 225, 0);
		titlePaint.setShadowLayer(4.4f, 0, 0, Color.argb(255, 255, 255, 0));
		
		labelPaint = new Paint();
		labelPaint.setTextSize(27);
		labelPaint.setAntiAlias(true);
		labelPaint.setARGB(255, 255, 255, 255);
		labelPaint.setFakeBoldText(true);
		
		rowPaint = new Paint();
		rowPaint.setTextSize(24);
		rowPaint.setAntiAlias(true);
		rowPaint.setARGB(255, 173, 207, 247);
		rowPaint.setFakeBoldText(true);
		
		valuePaint = new Paint();
		valuePaint.setTextSize(24);
		valuePaint.setAntiAlias(true);
		valuePaint.setARGB(255, 255, 255, 255);
		
		missedPaint = new Paint();
		missedPaint.setTextSize(24);
		missedPaint.setAntiAlias(true);
		missedPaint.setARGB(255, 237, 52, 59);
		
		bonusPaint = new Paint();
		bonusPaint.setTextSize(26);
		bonusPaint.setAntiAlias(true);
		bonusPaint.setARGB(255, 247, 148, 29);
		bonusPaint.setFakeBoldText(true);
		bonusPaint.setShadowLayer(4.4f, 0, 0, Color.argb(255, 250, 84, 0));
		
		totalPaint = new Paint();
		totalPaint.setTextSize(26);
		totalPaint.setAntiAlias(true);
		totalPaint.setARGB(255, 255, 255, 255);
		totalPaint.setFakeBoldText(true);
		totalPaint.setShadowLayer(4.4f, 0, 0, Color.argb(255, 255, 255, 255));
		
		// init the background
		dimColor = Color.argb(180, 0, 0, 0);
		
		// init the arrays
		rowLabels = new String[5];
		rowValues = new String[5];
		labelX = new float[5];
		rowY = new float[5];
		valueX = new float[5];
		
		// init helper classes
		scoreAnimator = new ScorePopup();
	}
	
	/**
	 * Sets the given alpha in all the text paints.
	 * @param alpha		alpha value, 0 = invisible, 255 = opaque
	 */
	private void applyAlpha(int alpha) {
		titlePaint.setAlpha(alpha);
		titlePaint.setShadowLayer(4.4f, 0, 0, Color.argb(alpha, 255, 255, 0));
		labelPaint.setAlpha(alpha);
		rowPaint.setAlpha(alpha);
		valuePaint.setAlpha(alpha);
		missedPaint.setAlpha(alpha);
		bonusPaint.setAlpha(alpha);
		bonusPaint.setShadowLayer(4.4f, 0, 0, Color.argb(alpha, 250, 84, 0));
		totalPaint.setAlpha(alpha);
		totalPaint.setShadowLayer(4.4f, 0, 0, Color.argb(alpha, 255, 255, 255));
	}
	
	
	/**
	 * Reset the reveal animation and layout of this screen.
	 */
	@Override
	public void reset() {
		visible = true;
		// elapsed counts down in milliseconds. The reveal starts once it falls to fadeStart, which
		// is 1000 ms after reset.
		elapsed = 6000;
		fadeStart = elapsed - 1000;
		continueX = (Globals.screenWidth - labelPaint.measureText("Touch to continue...")) / 2;
		continueY = Globals.screenHeight * 0.89f;
		
		rowLabels[0] = "Total Time";
		rowLabels[1] = "Blocks Hit";
		rowLabels[2] = "Blocks Missed";
		rowLabels[3] = "Highest Combo";
		
		row = 0;
		rowAlpha = 0;
		revealing = false;
		showingContinue = false;
		statsDone = false;
		
		// set background color to the dim color
		background = dimColor;
		
		// reset the alpha on all paints
		applyAlpha(255);
	}
	
	/**
	 * See if the player pressed to continue after level completion.
	 * @param evt		the touch event
	 * @return 			true if the event was a press or release
	 */
	@Override
	public boolean onTouch(MotionEvent evt) {
		//player wants to continue
		boolean handled = false;
		int action = evt.getAction();
		// Every down or up event is consumed, even when it triggers nothing.
		if(action == MotionEvent.ACTION_DOWN) {
			handled = true;
			if(showingContinue) {
				Haptics.vibrateShort();
			} else if(scoreAnimator.visible && scoreAnimator.isFinished()) {
				Haptics.vibrateShort();
			}
		} else if(action == MotionEvent.ACTION_UP) {
			handled = true;
			// The screen only closes on release after the continue prompt shows. Before that, a
			// release while the pop-up is active and finished only speeds it up.
			if(showingContinue) {
				visible = false;
			} else if(scoreAnimator.visible && scoreAnimator.isFinished()) {
				scoreAnimator.speedUp();
			}
		}
		
		return handled;
	}
	
	/**
	 * Set up the stats of this completed level to be displayed.
	 * @param levelNumber	number of level (used for title text)
	 * @param timer			total time
	 * @param hitCount		number of blocks hit
	 * @param missCount		number of blocks missed
	 * @param comboLength	highest combo
	 */
	public void setResults(int levelNumber, long timer, int hitCount, int missCount, int comboLength) {
		missedCount = missCount;
		
		// set layout and text values
		if(levelNumber <= 32) {
			// Levels above 32 show "LEVEL" without a number.
			levelLabel = "LEVEL " + levelNumber;
		} else {
			levelLabel = "LEVEL";
		}
		
		levelX = (Globals.screenWidth - titlePaint.measureText(levelLabel)) / 2;
		levelY = Globals.screenHeight * 0.22f;
		
		completeX = (Globals.screenWidth - titlePaint.measureText("COMPLETE")) / 2;
		completeY = levelY + 50;
		
		// The score label is set here rather than in reset(). draw() also relies on levelLabel and
		// the row layout, so this must run before the reveal begins.
		rowLabels[4] = "Score";
		rowValues[0] = timer + " secs";
		rowValues[1] = Integer.toString(hitCount);
		rowValues[2] = Integer.toString(missCount);
		rowValues[3] = comboLength + "x";
		
		// calculate the score value
		DecimalFormat myFormatter = new DecimalFormat("###,###,##0");
		// The arithmetic is int and may go negative. For example, 40 hits, 2 misses and an 8x
		// combo give 4000 - 1000 + 2000 = 5000, shown as "5,000".
		rowValues[4] = myFormatter.format((hitCount * 100) - (missCount * 500) + (comboLength * 250));
		
		float startY = Globals.screenHeight * 0.40f;
		float startLabelX = Globals.screenWidth * 0.08f;
		float endValueX = Globals.screenWidth * 0.92f;
		
		for(int i = 0; i < 5; i++) {
			rowY[i] = startY + (i * 35);
			labelX[i] = startLabelX;
			// Values are right-aligned to 92% of the screen width. The score row is measured with
			// totalPaint because that is the paint it is drawn with.
			valueX[i] = endValueX - valuePaint.measureText(rowValues[i]);
			if(i == 4) {
				rowY[i] += 5;		// shift the score row down slightly from the other values
				valueX[i] = endValueX - totalPaint.measureText(rowValues[i]);
			}
		}
		
		// init the pop-up thing
		scoreAnimator.setRank(missCount, comboLength);
	}
	
	/**
	 * Update the state of the level-end stats panel animation.
	 * @param secondsElapsed		time step in seconds
	 * @param millisElapsed			time step in milliseconds
	 */
	@Override
	public void update(float secondsElapsed, long millisElapsed) {
		if(!revealing) {
			if(elapsed <= fadeStart) {
				revealing = true;
			}
		} else if(row < 5) {
			// fade in new text
			rowAlpha += 444 * secondsElapsed;
			if(rowAlpha >= 255) {
				++row;
				rowAlpha = 0;
			}
		} else if(!statsDone && row >= 5) {
			statsDone = true;
		} else if(statsDone && !scoreAnimator.visible) {
			// force all alphas to opaque and background to dim
			applyAlpha(255);
			background = dimColor;
			showingContinue = true;
		}
		
		// are we animating the score pop-up?
		if(statsDone && scoreAnimator.visible) {
			scoreAnimator.update(secondsElapsed, millisElapsed);
			applyAlpha((int) scoreAnimator.getAlpha());
			background = scoreAnimator.tintFor(dimColor);
		}
		
		// update the elapsed time on me
		if(elapsed > 0) {
			elapsed -= millisElapsed;
		}
	}
	
	/**
	 * Draw the level-complete stats panel on the canvas.
	 * @param canvas		graphics context to draw on
	 */
	@Override
	public void draw(Canvas canvas) {
		if(revealing) {
			// first, draw the background
			canvas.drawColor(background);
			
			// draw the title
			canvas.drawText(levelLabel, levelX, levelY, titlePaint);
			canvas.drawText("COMPLETE", completeX, completeY, titlePaint);
			
			// draw the stats panel
			Paint p;
			Paint q;
			
			// row is the row currently fading in. It becomes 5 once all rows are shown.
			for(int i = 0; i < 5 && i <= row; i++) {
				// choose the label and value paint
				p = i == 4 ? bonusPaint : rowPaint;
				q = valuePaint;
				// The missed count turns red only when at least one block was missed.
				if(i == 2 && missedCount > 0) {
					q = missedPaint;
				} else if(i == 4) {
					q = totalPaint;
				}
				
				// are we still revealing the text?
				if(!statsDone) {
					if(i == row) {
						// currently revealing this row
						p.setAlpha(rowAlpha);
						q.setAlpha(rowAlpha);
					} else {
						// row is fully revealed
						p.setAlpha(255);
						q.setAlpha(255);
					}
				}
				
				// draw each text row
				canvas.drawText(rowLabels[i], labelX[i], rowY[i], p);
				canvas.drawText(rowValues[i], valueX[i], rowY[i], q);
			}
			
			// draw the score thing
			if(statsDone && scoreAnimator.visible) {
				scoreAnimator.draw(canvas);
			}
			
			if(showingContinue) {
				// draw the special instruction
				canvas.drawText("Touch to continue...", continueX, continueY, labelPaint);
			}
		}
	}
	
	/**
	 * Returns the rank computed by the score pop-up.
	 * @return	the score pop-up's rank
	 */
	public int getRank() {
		return scoreAnimator.rank;
	}
}

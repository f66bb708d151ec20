/*
 * Level-selection grid. layout computes rectangles for 32 cells in rows of five, storing each
 * cell's corners, label position and unlock state in a Transform. draw and selectAt read those
 * same fields. Touches inside the grid move a highlighted selection, and lifting the finger
 * confirms it with a vibration and sound when it has changed.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

// Selection grid
public class LevelGrid {
  private Paint fillPaint;
  private Paint lockedPaint;
  private Paint selectedPaint;
  private Paint labelPaint;
  private Paint disabledPaint;

  /**
   * 1-based level number of the selected cell; starts at 1.
   */
  public int activeCell;
  private int selectedIndex;

  /**
   * Each Transform serves as one cell: originX/originY is the top-left, velocityX/velocityY the
   * bottom-right, scaleX and scale the label position, visible marks it as unlocked, and frame 1
   * gives the lock color.
   */
  private Transform[] cells = new Transform[32];
  /**
   * Changes only on ACTION_UP, so the feedback plays once per new selection.
   */
  private int confirmedIndex;
  private int cols, rows;
  private int gridWidth, gridHeight;

  private float originX, originY;
  
  public LevelGrid() {
    for (int i = 0; i < cells.length; i++) cells[i] = new Transform();

    fillPaint = new Paint();
    fillPaint.setARGB(120, 0xa8, 0xe2, 0xfa);
    lockedPaint = new Paint();
    lockedPaint.setARGB(120, 0xf0, 110, 169);
    disabledPaint = new Paint();
    disabledPaint.setARGB(60, 0xcc, 0xee, 0xfc);
    selectedPaint = new Paint();
    selectedPaint.setARGB(120, 0, 255, 0);
    selectedPaint.setShadowLayer(4.4f, 0, 0, Color.GREEN);
    labelPaint = new Paint();
    labelPaint.setARGB(180, 0, 0, 0);
    labelPaint.setTextSize(19f);
    labelPaint.setAntiAlias(true);

    confirmedIndex = 0;
    selectedIndex = 0;
    activeCell = 1;
  }

  public void layout(int top) {
    rows = 7;
    cols = 5;
    int cellHeight = 23;
    int paddingX = 7;
    int paddingY = 6;
    int txtY = 20;
    int width = 42;
    // Screens 480 px tall or less get a tighter grid and smaller labels.
    if (Globals.screenHeight <= 480) {
      cellHeight = 20;
      paddingX = 5;
      paddingY = 5;
      txtY = 17;
      labelPaint.setTextSize(18f);
    }
    
    // 5 cells across and 7 down. This gives 5×42 + 4×7 = 238 wide and 7×23 + 6×6 = 197 high, or
    // 230 by 170 on small screens.
    gridWidth = cols * width + (cols - 1) * paddingX;
    gridHeight = rows * cellHeight + (rows - 1) * paddingY;
    // Centered horizontally; the top edge comes from the caller.
    originX = (Globals.screenWidth - gridWidth) >> 1;
    originY = top;

    final float startX = originX;
    float tlX = startX;
    float tlY = originY;
    int count = GamePrefs.getLevelsUnlocked();
    int c = 0;
    // The loops visit 35 slots but stop at the 32 cells, so the last row holds two.
    for (int j = 0; j < rows; j++) {
      for (int i = 0; i < cols; i++) {
        if (c >= cells.length) break;
        Transform trn = cells[c++];

        // c is already incremented, so this compares the 1-based level number with the unlocked
        // count: with 4 unlocked, cells 0 to 3 are visible.
        if (c <= count) trn.visible = true;
        else trn.visible = false;

        trn.frame = 0;
        trn.originX = tlX;
        trn.originY = tlY;
        trn.velocityX = width + tlX;
        trn.velocityY = cellHeight + tlY;
        trn.label = Integer.toString(c);
        float txtW = labelPaint.measureText(trn.label);
        // A 20 px label in a 42 px cell starts 11 px in from the left edge.
        trn.scaleX = (((int)(width - txtW)) >> 1) + tlX;
        trn.scale = txtY + tlY;

        tlX += width + paddingX;
      }
      tlX = startX;
      tlY += cellHeight + paddingY;
    }
    // Add locks where necessary
    cells[9].frame = 1;
    cells[19].frame = 1;
  }

  public void draw(Canvas canvas) {
    int len = cells.length;
    for (int i = 0; i < len; i++) {
      Transform trn = cells[i];
      // Selection wins over the disabled and lock colors.
      Paint fill
          = selectedIndex == i ? selectedPaint : (
              !trn.visible? disabledPaint: (
          trn.frame == 1?lockedPaint: fillPaint));

      // Every cell is drawn, including the ones not yet unlocked.
      canvas.drawRect(trn.originX, trn.originY, trn.velocityX, trn.velocityY, fill);
      canvas.drawText(trn.label, trn.scaleX, trn.scale, labelPaint);
    }
  }

  public boolean onTouch(MotionEvent event) {
    boolean handled = false;
    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();
    // Touches outside the grid's bounds return false and leave the selection alone.
    if (x <= originX + gridWidth && x >= originX &&
        y <= originY + gridHeight && y >= originY) {
      handled = true;
      switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
          selectAt(x, y);
          break;
        case MotionEvent.ACTION_UP:
          if (confirmedIndex != selectedIndex) {
            confirmedIndex = selectedIndex;
            Haptics.vibrateShort();
            SoundEffects.playTouchPowerup();
          }
          break;
      }
    }
    return handled;
  }
  
  public boolean selectAt(float x, float y) {
    int len = cells.length;
    boolean handled = false;
    // Only unlocked cells can be picked; a touch in the padding between cells leaves the selection
    // unchanged.
    for (int i = 0; i < len; i++) {
      Transform trn = cells[i];
      if (trn.visible &&
          x <= trn.velocityX && x >= trn.originX &&
          y <= trn.velocityY && y >= trn.originY) {

        selectedIndex = i;
        activeCell = i + 1;
        handled = true;
        break;
      }
    }
    return handled;
  }
}

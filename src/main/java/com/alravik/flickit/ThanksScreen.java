/*
 * Shows a fading-in thank-you message with two buttons. reset lays out three centered lines and
 * the buttons. update raises the text's alpha until it is fully opaque, and only then are the
 * buttons drawn and touches handled. Releasing a still-pressed button records its slot in selected
 * and hides the screen.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class ThanksScreen extends Screen{
  
  private Paint textPaint;
  private Paint accentPaint;
  /**
   * Shared by all three lines; rises from 0 to 255 in update.
   */
  private int alpha;
  private int lineCount;
  private String[] lines;
  private float[] lineX;
  private float[] lineY;

  private MenuButton pressedItem;
  private MenuButton[] items;
  private boolean finished;
  public int selected;

  public ThanksScreen() {
    textPaint = new Paint();
    textPaint.setTextSize(24f);
    textPaint.setAntiAlias(true);
    textPaint.setARGB(0xff, 255, 255, 255);

    accentPaint = new Paint();
    accentPaint.setTextSize(24f);
    accentPaint.setAntiAlias(true);
    accentPaint.setARGB(0xff, 0xed, 20, 50);
    accentPaint.setFakeBoldText(true);
    accentPaint.setShadowLayer(4.4f, 0, 0, Color.RED);

    // Button controls
    items = new MenuButton[2];
    items[0] = new MenuButton(0, "Post Comment");
    items[1] = new MenuButton(1, "No Thanks");
  }

  @Override
  public void reset() {
    visible = true;
    finished = false;
    alpha = 0;
    lineCount = 3;
    lines = new String[lineCount];
    lines[0] = "Thanks for your";
    lines[1] = "support.";
    lines[2] = "<3";

    lineX = new float[lineCount];
    lineY = new float[lineCount];
    float startY = Globals.screenHeight * 0.33f;

    // layout lines
    for (int i = 0; i < lineCount; i++) {
      String text = lines[i];
      float width = textPaint.measureText(text);
      float txtX = (Globals.screenWidth - width) / 2.f;
      // Lines sit 32 px apart, starting a third of the way down.
      lineY[i] = (i * 32) + startY;
      lineX[i] = txtX;
    }

    // layout menu items
    int top = (int)(Globals.screenHeight - 177.5);
    for (int i = 0; i < items.length; i++) {
      items[i].layout(i * 71 + top);
    }

    pressedItem = null;
    items[0].setState(2);
    // Starts at 1, the same value the second button sets.
    selected = 1;
  }

  @Override
  public void update(float dt, long t) {
    if (!finished) {
      // The int += float narrows each step: a dt of 0.016 adds 3.44, truncated to 3, so the fade
      // takes about 85 frames, and a dt below 1/215 adds nothing.
      alpha += dt * 215;
      if (alpha >= 255) {
        alpha = 255;
        finished = true;
      }
    }
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawARGB(180, 0, 0, 0);

    {
      int len = lineCount;
      final Paint txtPaint = textPaint;
      final Paint accentPaint = this.accentPaint;
      for (int i = 0; i < len; i++) {
        // The last line uses the accent paint.
        Paint paint = i == len - 1 ? accentPaint : txtPaint;
        paint.setAlpha(alpha);
        canvas.drawText(lines[i], lineX[i], lineY[i], paint);
      }
    }

    // The buttons appear only once the fade completes.
    if (finished) {
      for (MenuButton item: items) item.draw(canvas);
    }
  }

  @Override
  public boolean onTouch(MotionEvent event) {
    // Touches are swallowed while the text fades in.
    if (!finished) return true;
    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        for (MenuButton item: items) {
          if (item.hitTest(x, y)) {
            pressedItem = item;
            break;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Only the item pressed on ACTION_DOWN is rechecked as the finger moves.
        if (pressedItem != null) pressedItem.hitTest(x, y);
        break;
      case MotionEvent.ACTION_UP:
        // Acts only if the item still reports pressed after the latest hitTest.
        if (pressedItem != null && pressedItem.pressed) {
          pressedItem.release();
          switch (pressedItem.slot) {
            case 0:
              selected = 0;
              visible = false;
              break;
            case 1:
              selected = 1;
              visible = false;
              break;
          }
        }
        break;
      // Any other action, such as a cancel, drops the pressed item.
      default:
        pressedItem = null;
    }
    return true;
  }
}

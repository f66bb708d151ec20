package com.alravik.flickit;

import android.graphics.Canvas;
import android.view.MotionEvent;

// Base class for screens; subclasses override the callbacks they need.
public class Screen {
   public boolean visible;

   protected long elapsed;

   public void update(float seconds, long millis) { }

   public void draw(Canvas canvas) {}

   /**
    * Input handlers return false by default; a subclass overrides them to report the event as
    * handled.
    */
   public boolean onKey(int keyCode) { return false; }

   public boolean onTouch(MotionEvent event) { return false; }

   public boolean onKeyUp(int keyCode) { return false; }

   public void reset() {}
}

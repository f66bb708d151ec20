/*
 * Keeps a fixed set of explosion effects that are reused rather than reallocated. begin
 * deactivates them all and records a reference point. spawn starts an inactive effect. update
 * shifts the active effects by how far the reference moved, advances them, and recounts count from
 * those still active. draw paints only the active effects.
 */
package com.alravik.flickit;

import android.graphics.Canvas;

public class EffectPool {
    private int capacity, count;
    private float lastX, lastY;
    private SpriteEffect[] items;
   
    public EffectPool(int capacity) {
        int i = 0;
        this.capacity = capacity;
        items = new SpriteEffect[capacity];
        for(i = 0; i < capacity; i++) {
               items[i] = new SpriteEffect();
               items[i].reset();
        }
    }
   
    public int getAvailable() {
        return capacity - count;
    }
   
    /**
     * x and y are a reference position. Each update shifts active effects by how
     * far it moved since the last call.
     */
    public void begin(float x, float y) {
        count = 0;
        //reset
        for(SpriteEffect item : items) {
            item.active = false;
        }
       
        lastX = x;
        lastY = y;
    }
   
    public void update(float deltaTime, long timeStamp, float x, float y) {
        // count is rebuilt here from the effects still active, because each effect switches itself
        // off when its last frame has passed.
        if(count > 0) {
            count = 0;
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            for(int i = 0; i < capacity; i++) {
                SpriteEffect item = items[i];
                if(item.active == true) {
                    count++;
                    item.update(deltaTime, timeStamp, deltaX, deltaY);
                }
            }
        }
        lastX = x;
        lastY = y;
    }
   
    public void spawn(int effectID, float pos_X, float pos_Y, long updateTime, long showDelay) {
       // When count says every effect is in use, the spawn is dropped.
       if(count >= capacity)
              return;
       
       count++;
       SpriteEffect pick = null;
       // The scan does not stop early, so it keeps the last inactive entry it finds.
       for(int i = 0; i < capacity; i++) {
              SpriteEffect item = items[i];
              if(item.active == false) {
                     pick = item;
              }
       }
       if(pick != null) {
              pick.start(effectID, pos_X, pos_Y, updateTime, showDelay);
       }
   }
   
    public void draw(Canvas canvas) {
        if(count > 0) {
            for(int i = 0; i < capacity; i++) {
                SpriteEffect item = items[i];
                if(item.active) {
                    item.draw(canvas);
                }
            }
        }
    }
}

/*
 * Owns a fixed set of four balls, of which the first activeCount are live. Updates and drawing
 * touch only those, while resets and timers sweep all four. start() lays the live balls out across
 * the width, spawnFan() clones ball 0's motion into free slots at plus and minus 12 degrees, and
 * findNearest() picks which resting ball a touch grabs. It also tallies shots left, misses, blocks
 * hit and the longest flip run.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.util.FloatMath;

public class TrailManager {
   public static int TRAIL_COUNT = 4;
   public Ball[] trails = new Ball[TRAIL_COUNT];
   public int shotsLeft = 6;
   public int defaultShots = 6;
   public int targetCount;

   public int activeCount;
   /**
    * Scratch vector reused by spawnTrail() for the rotated velocity.
    */
   private Vector2 tmp;
   private int misses;

   public int longestRun;
   public int blocksHit;

   // The currently selected ball for touch handling
   public Ball selected;

   public void prepareAll() {
      for (int i = 0; i < TRAIL_COUNT; i++) {
         trails[i].resetPosition();
      }
   }

   public void finishAll() {
      for (int i = 0; i < TRAIL_COUNT; i++) {
         trails[i].resetTimer();
      }
   }

   public void resetShots() {
      shotsLeft = defaultShots;
   }

   // Spawn two trails fanned out from trail 0's motion, add to the active set.
   public void spawnFan(int length) {
      // 0.20943952 radians is 12 degrees. Each call stops once all four slots are live, so from
      // one ball this gives three.
      spawnTrail(0.20943952f);
      spawnTrail(-0.20943952f);
   }

   // Remove one trail from the active set (keeps minimum of 1).
   private void removeTrail() {
      // Never drops the last ball; the freed slot is always the highest active one.
      if (activeCount > 1) {
         activeCount--;
         trails[activeCount].active = false;
      }
   }

   // Trim trails down to targetCount.
   public void trimToTarget() {
      while (activeCount > targetCount) {
         removeTrail();
      }
   }

   // Clone-with-rotation: create a new trail mirroring trail[0]'s motion at
   // angle `ag`, positioned at trail[0]'s location.
   private void spawnTrail(float ag) {
      if (activeCount >= TRAIL_COUNT) {
         return;
      }

      float velX = trails[0].velocity.x;
      float velY = trails[0].velocity.y;

      // Initial paused state (stored as (0, length))
      if (trails[0].index == 0) {
         velY = trails[0].flingSpeed;
         velX = 0.0f;
      }

      // Rotates the velocity by ag with the standard 2D rotation, then rescales it to ball 0's
      // fling speed, so only the direction changes.
      tmp.x = (FloatMath.cos(ag) * velX - FloatMath.sin(ag) * velY);
      tmp.y = (FloatMath.cos(ag) * velY + FloatMath.sin(ag) * velX);
      tmp.setLength(trails[0].flingSpeed);

      int slot = activeCount;
      trails[slot].active = true;
      trails[slot].velocity.x = tmp.x;
      trails[slot].velocity.y = tmp.y;
      trails[slot].index = 1;
      trails[slot].posX = trails[0].posX;
      trails[slot].posY = trails[0].posY;
      // Deceleration is split per axis in proportion to the new velocity, so the clone slows along
      // its own path.
      trails[slot].decel.x = Math.abs(tmp.x) * trails[0].friction;
      trails[slot].decel.y = Math.abs(tmp.y) * trails[0].friction;

      // The slot's previous count is folded into longestRun before it is cleared, so it is not
      // lost.
      if (trails[slot].flipCount > longestRun) {
         longestRun = trails[slot].flipCount;
      }
      trails[slot].bounceCount = 0;
      trails[slot].flipCount = 0;
      trails[slot].trail.fill(trails[slot].posX, trails[slot].posY);
      trails[slot].resetTimer();
      activeCount++;
   }

   public void start(int ball_count) {
      if (ball_count > TRAIL_COUNT) {
         ball_count = TRAIL_COUNT;
      }
      targetCount = ball_count;
      activeCount = ball_count;
      longestRun = 0;
      blocksHit = 0;
      misses = 0;
      int i = 0;

      while (i < TRAIL_COUNT) {
         trails[i].reset();
         // Slots beyond the requested count are marked flicked after their reset.
         if (i > ball_count - 1) {
            trails[i].markFlicked();
         }
         i++;
      }

      if (ball_count > 1) {
         // Places live balls at the centers of equal columns: width 480 with 2 balls gives x 120
         // and 360. A single ball keeps its reset position.
         int ls = Globals.screenWidth / ball_count;
         int start_x = ls >> 1;

         for (i = 0; i < ball_count; i++) {
            trails[i].startDrag(start_x, 0.0f);
            start_x += ls;
         }
      }

      clearSelection();
   }

   public void consumeShot() {
      misses++;
      shotsLeft--;
      // Shots floor at 0, but misses counts every call.
      if (shotsLeft < 0) {
         shotsLeft = 0;
      }
      SoundEffects.queuePlayerHit(shotsLeft);
   }

   public void drawAll(Canvas canvas) {
      // Draw in reverse order so trail 0 draws on top
      for (int i = activeCount - 1; i >= 0; i--) {
         trails[i].draw(canvas);
      }
   }

   // Apply a uniform scale to all trails.
   public void updateAll(float scale) {
      for (int i = 0; i < TRAIL_COUNT; i++) {
         trails[i].setScale(scale);
      }
   }


   public void update(float seconds, long dt, long gt) {
      for (int i = 0; i < activeCount; i++) {
         trails[i].update(seconds, dt, gt);
      }
   }

   public Ball findNearest(float x, float y) {
      float min_dist = Float.MAX_VALUE;
      Ball found = null;
      Ball candidate;
      float dx; // Search only resting balls
      int dy;
      // A ball already being dragged keeps the touch wherever it lands.
      if (selected != null && selected.dragging) {
         return selected;
      } else if (activeCount == 1) {
         // With one ball, a ball that is not resting gives null and leaves selected unchanged.
         if (trails[0].isResting()) {
            selected = trails[0];
            return trails[0];
         }
      } else {
         for (int i = 0; i < activeCount; i++) {
            candidate = trails[i];
            if (candidate.isResting()) {
               dy = candidate.radius;
               // Manhattan distance from the touch to (posX - radius, posY - radius). The nearest
               // resting ball wins and becomes selected; if none rests, null is returned.
               dx = Math.abs(x - candidate.posX + dy);
               float dist = dx + Math.abs(dy + (y - candidate.posY));
               if (dist < min_dist) {
                  found = candidate;
                  min_dist = dist;
                  selected = candidate;
               }
            }
         }
      }

      return found;
   }

   public void stopAll() {
      for (int i = 0; i < TRAIL_COUNT; i++) {
         trails[i].layout();
      }
   }

   public void clearSelection() {
      for (int i = 0; i < TRAIL_COUNT; i++) {
         trails[i].dragging = false;
      }
      selected = null;
   }

   public void reset() {
      start(1);
   }


   public void setFast(boolean fast) {
      for (int i = 0; i < activeCount; i++) {
         trails[i].setFast(fast);
      }
   }

   public int getMisses() {
      return misses;
   }

   public int getLongestRun() {
      // Folds the current flipCount values into longestRun first, so the result covers runs still
      // under way.
      for (int i = 0; i < TRAIL_COUNT; i++) {
         if (trails[i].flipCount > longestRun) {
            longestRun = trails[i].flipCount;
         }
      }
      return longestRun;
   }

   public void clearRuns() {
      for (int i = 0; i < TRAIL_COUNT; i++) {
         trails[i].flipCount = 0;
      }
      longestRun = 0;
      blocksHit = 0;
      misses = 0;
   }

   public void setShots(int shots) {
      // Also becomes the value that resetShots() restores.
      defaultShots = shots;
      shotsLeft = shots;
   }

   public TrailManager() {
      for (int trail = 0; trail < TRAIL_COUNT; trail++) {
         trails[trail] = new Ball();
      }
      tmp = new Vector2();
   }
}

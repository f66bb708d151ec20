/*
 * Releases projectiles into a pool in batches. configure() sets the pattern and queues the first
 * batch. Each attacking update() either fires the whole pending batch at once or, once the
 * interval has run down, queues the next batch until the total is used up. The pool keeps moving
 * its projectiles even when not attacking.
 */
package com.alravik.flickit;

public class Spawner {
   public static float scaleFactor = 1.85f;
   public ParticlePool projectiles;
   private int mode;
   private float chance;
   private float speed;
   private long timer;
   private long interval;
   private int spawnPerWave;
   private int pending;
   private int remaining;

   /**
    * Maps nextRandom r to 2 * value * r - value, so r of 0.5 gives 0 and r of 0 gives -value.
    */
   public float randomRange(float value) {
      return 2.0f * value * Globals.nextRandom() - value;
   }

   public void setSpeed(float value) { this.speed = value; }
   public void reset() { projectiles.clear(); }

   public void update(boolean attacking, float delta, long d) {
      projectiles.update(delta, d);
      if (!attacking) return;

      timer -= d;
      if (pending > 0) {
         // Mode 0 spreads the batch evenly. With width 480 and 4 pending, slot is 120, and the
         // spawn x values, once the 25 offset is taken off, are 0, 120, 240 and 360.
         int slot = (mode == 0) ? (Globals.screenWidth / pending) : 0;
         int x = 25;
         SoundEffects.playBruteShoot();
         for (int i = pending; i > 0; i--) {
            pending--;
            remaining--;
            float baseSpeed = speed;
            float px;
            float y;
            float xVel;

            switch (mode) {
               default:
                  px = Globals.nextRandom() * Globals.screenWidth;
                  xVel = randomRange(0.33f * speed);
                  y = -50.0f;
                  break;
               case 0:
                  y = -50.0f - 1.0f * Globals.nextRandom() * 50.0f;
                  xVel = randomRange(0.1f * speed);
                  px = x;
                  x += slot;
                  break;
            }

            int special = 0;
            // Within chance, half the shots go fast at 1.85 times speed with two to three times
            // the sideways drift, and the other half take the special spawn. All other shots
            // replace any mode 1 drift with plus or minus 0.1 speed.
            if (Globals.nextRandom() <= chance) {
               if (Globals.nextRandom() <= 0.5f) {
                  baseSpeed = Spawner.scaleFactor * speed;
                  xVel *= 2.0f + Globals.nextRandom();
               } else {
                  special = 1;
               }
            } else {
               xVel = randomRange(0.1f * speed);
            }

            float yVel = baseSpeed + randomRange(24.0f);

            if (special == 0) {
               projectiles.spawn(px - 25.0f, y, xVel, yVel, 0.0f, 0.0f, baseSpeed);
            } else {
               float boostedSpeed = scaleFactor * speed;
               projectiles.spawn(px - 25.0f, y, 0.5f, 3600L, boostedSpeed);
            }
         }
      } else if (timer <= 0L && remaining > 0) {
         timer = interval;
         pending = Math.min(spawnPerWave, remaining);
      }
   }

   /**
    * @param mode     spawn mode (0 = spread across the width in waves, 1 = one at a time at random positions)
    * @param count    total projectiles
    * @param waves    number of waves (mode 0)
    * @param interval time between waves
    */
   public void configure(int mode, int count, int waves, long interval) {
      switch (mode) {
         default:
            break;
         case 0:
            chance = 0.25f;
            this.interval = interval;
            timer = interval;
            this.mode = 0;
            // Integer division drops any remainder: 10 projectiles in 3 waves gives 3 per wave and
            // 9 in total.
            pending = spawnPerWave = count / waves;
            remaining = spawnPerWave * waves;
            break;
         case 1:
            chance = 0.9f;
            this.interval = interval;
            timer = interval;
            this.mode = 1;
            spawnPerWave = 1;
            pending = 1;
            remaining = count;
            break;
      }
   }

   /**
    * Counts only unspawned shots; projectiles already in the pool may still be moving.
    */
   public boolean isEmpty() { return remaining <= 0; }

   public Spawner(int count) {
      projectiles = new ParticlePool(count);
   }
}

package com.alravik.flickit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Background star field — two layers.
 * Layer split determined by backCount; each layer uses its own sprite.
 */
public class Starfield {
   private Paint paintDim;
   private Paint paintSoft;
   private Pointer[] particles;
   private int backCount;
   public boolean active;

   /**
    * Give each star a random speed in one of two bands derived from the given speed.
    */
   public void scatter(float speed) {
      // There are two bands: speed 4 gives 4..6 or 8..10 per unit of dt.
      float bgSpeed = speed * 2.0f;
      float variance = speed / 2.0f;
      int count = particles.length;

      for (int i = 0; i < count; ++i) {
         Pointer star = particles[i];
         if (Globals.nextRandom() <= 0.5f) {
            star.speed = speed + Globals.nextRandom() * variance;
         } else {
            star.speed = bgSpeed + Globals.nextRandom() * variance;
         }
      }
   }

   public void update(float dt, long dtMs) {
      Pointer[] stars = particles;
      int count = stars.length;
      int split = backCount;
      int screenBottom = Globals.screenHeight;

      // Back layer
      for (int i = 0; i < split; ++i) {
         Pointer star = stars[i];
         // A star past the bottom wraps to just above the top and does not move that frame.
         if (star.y > screenBottom) {
            star.y = -3.0f;
         } else {
            star.y += star.speed * dt;
         }
      }

      // Front layer
      for (int i = split; i < count; ++i) {
         Pointer star = stars[i];
         if (star.y > screenBottom) {
            star.y = -2.0f;
         } else {
            star.y += star.speed * dt;
         }
      }
   }

   public void draw(Canvas canvas) {
      Pointer[] stars = particles;
      int count = stars.length;
      int split = backCount;
      Bitmap bgStar = GameAssets.starLarge;
      Bitmap fgStar = GameAssets.starSmall;
      Paint dimPaint = paintDim;
      Paint visPaint = paintSoft;

      for (int i = 0; i < split; ++i) {
         Pointer star = stars[i];
         // Rows where (int)y % 4 is 0 use the dimmer paint, so stars flicker as they fall.
         canvas.drawBitmap(bgStar, star.x, star.y, ((int)star.y % 4) == 0 ? dimPaint : visPaint);
      }

      for (int i = split; i < count; ++i) {
         Pointer star = stars[i];
         canvas.drawBitmap(fgStar, star.x, star.y, ((int)star.y % 4) == 0 ? dimPaint : visPaint);
      }
   }

   public void createParticles(int count) {
      particles = new Pointer[count];
      // 5% inset on each side: width 480 keeps x within 24..456.
      float inset = 0.05f * Globals.screenWidth;

      for (int i = 0; i < count; ++i) {
         particles[i] = new Pointer(this);

         Pointer star = particles[i];

         star.x = inset + Globals.nextRandom() * (Globals.screenWidth - 2.0f * inset);
         star.y = Globals.nextRandom() * Globals.screenHeight;
      }

      scatter(4.0f);
      // The first 20% of stars form the back layer with the large sprite; count 10 gives 2.
      backCount = (int) (0.2f * count);
   }

   public Starfield() {
      paintDim = new Paint();
      // Two alpha levels; stars alternate between them by y position
      paintDim.setAlpha(155);
      paintSoft = new Paint();
      paintSoft.setAlpha(195);
   }
}

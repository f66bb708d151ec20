/*
 * Simulates the player's flicked orb as a state machine kept in the inherited index field. Touch
 * events feed the shared VelocityTracker; startDrag pins the ball to the rest line, launch turns
 * the tracked gesture into a clamped velocity plus a per-axis deceleration, and update advances
 * braking, flying and snap-back while moving the ball and recording its trail. The collide methods
 * and clampToBounds reflect velocity off rectangles and screen edges and count bounces, which
 * snap-back depends on. reset sets the size, friction and rest lines that the other methods read.
 */
package com.alravik.flickit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class Ball extends Sprite {

  // ball states:
  // 0 = at rest
  // 1 = braking after a fling
  // 2 = flying at fling speed
  // 3 = snapping back to rest

  public static final float MIN_FLING_SQ = (float) Math.pow(444.0, 2.0);
  public static final float MAX_FLING_SQ = (float) Math.pow(1337.0, 2.0);
  public static final float SNAP_SQ = (float) Math.pow(222.0, 2.0);
  public static final float TAP_SPEED_SQ = (float) Math.pow(100.0, 2.0);
  /**
   * Squared tap radius around the ball's center, about 4199 px².
   */
  public static final float HIT_RADIUS_SQ = (float) Math.pow(64.79999542236328, 2.0);

  /**
   * Half of the 36 px size that reset sets; posX and posY are the top-left corner, so the center
   * is the position plus radius.
   */
  public int radius;
  /**
   * Counts wall, ceiling and rect bounces since launch zeroed it; a flying ball only snaps back
   * once this is above zero.
   */
  public int bounceCount;
  /**
   * Past positions drawn behind a moving ball: three normally, four after a maximum-speed launch.
   */
  public PointHistory trail;
  // inputs
  public boolean dragging;

  /**
   * A falling ball must pass this line to start snapping back, and below it the ball also counts
   * as resting.
   */
  private int hiddenY;
  private int restY;

  // private helpers
  private Vector2 flingVelocity = new Vector2();
  private Paint paint;
  /**
   * Chooses the bitmap from each asset array: 0 normal, 1 fast, 2 after markFlicked.
   */
  private int frameIndex;
  /**
   * Added to both x and y, so the resting bitmaps stay centered on the ball as long as they are
   * square.
   */
  private int offsetX; // render
  private boolean fast;

  /**
   * Pixels per second, matching the 1000 ms unit given to the tracker.
   */
  public Vector2 velocity = new Vector2();
  /**
   * Per-axis amount taken off the velocity's magnitude each second while braking.
   */
  public Vector2 decel = new Vector2();
  /**
   * Creature hits in the current flight; launch saves it as the longest run before zeroing it.
   */
  public int flipCount;

  public boolean visible;

  public float flingSpeed;
  public float flingSpeedSq;
  public float maxFlingSpeed;
  public float maxFlingSpeedSq;
  public float snapSpeed;
  public float snapSpeedSq;
  public float friction;
  public float slideFriction;
  public float bounceFactor;
  public float fastFriction;

  /**
   * While positive, update counts this down by the elapsed time and holds the ball still.
   */
  private long pauseUntil; // pause before next fire
  public boolean active;

  /**
   * Defaults match setScale(1). friction stays zero until reset or setFast assigns it.
   */
  public Ball() {
    trail = new PointHistory(10, 12L);
    paint = new Paint();
    flingSpeed = 444.0f;
    flingSpeedSq = MIN_FLING_SQ;
    maxFlingSpeed = 1337.0f;
    maxFlingSpeedSq = MAX_FLING_SQ;
    snapSpeed = 222.0f;
    snapSpeedSq = SNAP_SQ;
    slideFriction = 0.6f;
    bounceFactor = 0.34f;
    fastFriction = 0.083f;
  }

  /**
   * Speeds grow with scale and the frictions shrink by the mirrored factor. At scale 1.1, invScale
   * is 0.9, flingSpeed 488.4, maxFlingSpeed 1470.7, snapSpeed 244.2 and slideFriction 0.54. The
   * live friction field keeps its old value until reset or setFast copies one of the new
   * frictions.
   */
  public void setScale(float scale) {
    final float invScale = 2.0f - scale;
    this.flingSpeed = 444.0f * scale;
    this.flingSpeedSq = (float) Math.pow(flingSpeed, 2);
    this.maxFlingSpeed = 1337.0f * scale;
    this.maxFlingSpeedSq = (float) Math.pow(maxFlingSpeed, 2);
    this.snapSpeed = flingSpeed / 2;
    this.snapSpeedSq = (float) Math.pow(snapSpeed, 2);

    this.slideFriction = 0.6f * invScale;
    this.bounceFactor = 0.34f * invScale;
    this.fastFriction = invScale * 0.083f;
  }

  @Override
  public void reset() {
    index = 0;
    frameIndex = 0;
    height = 36;
    width = 36;
    radius = 18;
    // With a 48 px target bitmap this is 18 - 24 = -6, so the target sits 6 px up and left and
    // shares the ball's center.
    offsetX = radius - (GameAssets.orbTargets[0].getWidth() >> 1);
    friction = slideFriction;
    fast = false;
    visible = true;
    pauseUntil = 0;
    trail.setCount(3);
    layout();

    dragging = false;
    active = true;
  }

  public void layout() {
    // The scrimmage line is set at 3 ball heights up, hiddenY a quarter height above it and restY
    // 1.75 heights below it. On an 800 px screen that gives 692, 683 and 755.
    restY = (int) (Globals.screenHeight - height * 1.25f);
    hiddenY = (int) (Globals.screenHeight - height * 3.25f);
    // Place level
    Globals.scrimmage.setY((int) (Globals.screenHeight - height * 3f));
    // Centers the ball on the new rest line in state 0.
    resetPosition();
  }

  public void startDrag(float posX, float posY) {
    // Only x follows the touch, centered on it; the ball stays on the rest line.
    this.posX = posX - radius;
    this.posY = restY;
    this.dragging = true;
  }

  public void nudge() {
    if (!fast) {
      // Keeps the direction but resets the speed to flingSpeed; a fast ball is left alone.
      velocity.setLength(flingSpeed);
    }
  }

  public void addMovement(MotionEvent event) {
    // isTapped, canFling and launch all read this one shared tracker, so every touch event of the
    // gesture has to pass through here.
    GameAssets.velocityTracker.addMovement(event);
  }

  public boolean isTapped(float x, float y) {
    float dx = (posX + radius - x);
    float dy = (posY + radius - y);
    // A point 50 px right of and 40 px below the center gives 2500 + 1600 = 4100, inside the 4199
    // limit.
    if (dx * dx + dy * dy < HIT_RADIUS_SQ) {
      VelocityTracker tracker = GameAssets.velocityTracker;
      tracker.computeCurrentVelocity(1000);
      float speedX = tracker.getXVelocity();
      float speedY = tracker.getYVelocity();
      // A tap also needs the finger nearly still, under 100 px/s.
      if (speedX * speedX + speedY * speedY < TAP_SPEED_SQ) return true;
    }
    return false;
  }

  public boolean canFling() {
    // Enforce restrictions before firing
    if (index == 0) {
      VelocityTracker tracker = GameAssets.velocityTracker;
      tracker.computeCurrentVelocity(1000);
      this.flingVelocity.x = tracker.getXVelocity();
      this.flingVelocity.y = tracker.getYVelocity();

      float velSq = this.flingVelocity.lengthSquared();
      float velAngle = Math.abs(this.flingVelocity.getAngle());
      // The result is false only for motion at least at tap speed, moving upward (screen y grows
      // downward) and at least 24 degrees (0.419 rad) in angle magnitude; any other reading gives
      // true.
      if (velSq >= TAP_SPEED_SQ &&
          this.flingVelocity.y < 0 &&
          velAngle >= 0.41887903f)
        return false;
      return true;
    }
    return false;
  }

  public void launch() {
    VelocityTracker tracker = GameAssets.velocityTracker;
    tracker.computeCurrentVelocity(1000);
    this.flingVelocity.x = tracker.getXVelocity();
    this.flingVelocity.y = tracker.getYVelocity();

    // Clearing the tracker makes the next gesture start with no history.
    tracker.clear();

    dragging = false;

    // flipCount still holds the previous flight's hits here; it is zeroed at the end of a launch
    // that fires.
    if (flipCount > Globals.balls.longestRun) {
      Globals.balls.longestRun = flipCount;
    }

    // Check to fire
    float velSq = this.flingVelocity.lengthSquared();
    // Slow or non-upward releases return here with dragging already cleared and the state
    // unchanged.
    if (velSq < TAP_SPEED_SQ ||
        this.flingVelocity.y >= 0.f)
      return;

    // Clamp velocity for brake
    float baseFriction = this.friction;
    this.index = 1;
    // Speed is clamped into [flingSpeed, maxFlingSpeed]. While fast the shot always goes at
    // maximum speed, with a longer trail.
    if (fast || velSq > maxFlingSpeedSq) {
      this.flingVelocity.setLength(maxFlingSpeed);
      trail.setCount(4);
    } else if (velSq < flingSpeedSq) {
      this.flingVelocity.setLength(flingSpeed);
    }
    // Clamp angle and adjust friction
    float aimAngle = Math.abs(this.flingVelocity.getAngle());
    // mag is the squared speed after clamping, so magFactor below is at most about 1.
    final float mag = this.flingVelocity.lengthSquared();
    // Shallower aims are raised to 24 degrees.
    if (aimAngle < 0.41887903f) this.flingVelocity.setAngle(0.41887903f);
    // Steep shots above 70 degrees can get lower friction. At 1337 px/s and 80 degrees, a
    // magFactor of 1 and an angleFactor of 0.889 give 0.34 / 0.889 = 0.38, below slideFriction
    // 0.6, so the ball brakes for longer. At 444 px/s the product is about 0.098 and the result
    // 3.5, so 0.6 is kept.
    if (!fast && aimAngle > 1.2217305f) {
      final float magFactor = mag / maxFlingSpeedSq;
      final float angleFactor = aimAngle / 1.5707964f;
      final float frict = 1.0f / (angleFactor * magFactor) * bounceFactor;
      baseFriction = Math.min(frict, baseFriction );
    }
    velocity.x = this.flingVelocity.x;
    velocity.y = this.flingVelocity.y;
    // Each axis loses speed in proportion to its own size, so braking shrinks the velocity without
    // turning it.
    decel.x = Math.abs(velocity.x) * baseFriction;
    decel.y = baseFriction * Math.abs(velocity.y);

    bounceCount = 0;
    flipCount = 0;
    // The trail starts collapsed onto the launch point.
    trail.fill(posX, posY);
    resetTimer();
  }

  /**
   * Making a moving ball fast throws it back into braking at maximum speed. Either way, the
   * deceleration is recomputed from the new friction.
   */
  public void setFast(boolean fast) {
    this.fast = fast;
    if (fast) {
      this.friction = this.fastFriction;
      // Switches the drawn bitmaps to the fast set.
      frameIndex = 1;
      resetTimer();
    } else {
      this.friction = this.slideFriction;
      frameIndex = 0;
    }
    // A ball in state 0 keeps its velocity and decel; only friction changes.
    if (isMoving()) { // apply new friction to move
      if (fast) {
        index = 1;
        velocity.setLength(maxFlingSpeed);
      }
      decel.x = Math.abs(velocity.x) * friction;
      decel.y = Math.abs(velocity.y) * friction;
    }
  }

  public void onTouch(Creature creature) {
    // process hits
    int state = creature.state;
    if (state == 10 && creature.phase != 0) {
      return;
    }
    // get type
    final int collision = collideRect(
        creature.posX, creature.posY, creature.width, creature.height, true);
    if (collision > 0) {
      creature.hit();

      // States 8, 9 and 10 play their own sounds but add no flip or power-up tick.
      if (state != 8 && state != 9 && state != 10) {
        flipCount++;
        Globals.powerUp.addTick(flipCount);
      }

      switch (state) {
        // Hits in states 0, 2 and 5 pass the run length to the sound; states not listed here make
        // no sound.
        case 0:
          SoundEffects.playBlockHit(flipCount);
          break;
        case 2:
        case 5:
          SoundEffects.playStrongBlockHit(flipCount);
          break;
        case 3:
          SoundEffects.playFastBlockHit();
          break;
        case 6:
          SoundEffects.playNitroBlockHit();
          break;
        case 8:
        case 10:
          SoundEffects.activateCrystal();
          break;
        case 9:
          SoundEffects.activateMetal();
          break;
      }
    }
  }

  // Returns the side hit: 1 top, 2 left, 3 bottom, 4 right, 0 none
  public int collideRect(
      float rx, float ry, float w, float h,
      boolean bounce) {
    final float posX = this.posX;
    final float posY = this.posY;
    final int r = this.radius;
    final float cx = r + posX, cy = r + posY;
    float right = rx + w;
    float bottom = ry + h;
    // outsideX and outsideY test the ball's top-left corner rather than its center.
    boolean outsideX = !(posX > rx && posX < right);
    boolean outsideY = !(posY > ry && posY < bottom);
    // No overlap test is made; the result depends only on where the center and the corner lie
    // relative to the rect.
    int hit = 0;

    // Case 1: Center is inside. Bounce in the y direction

    if (cx > rx && cx < right && cy > ry && cy < bottom) {
      // Always bounce down
      velocity.y = Math.abs(velocity.y);
      hit = 3;
    }

    // Case 2: Forward face
    // Point is within x range
    else if (cx > rx && cx < right) {
      // Front hit
      if (outsideY) {
        // A center over the rect whose top-left corner is outside its y span counts as a top hit
        // and sends the ball up.
        velocity.y = -Math.abs(velocity.y);
        hit = 1;
      } else { // Bottom hit
        velocity.y = Math.abs(velocity.y);
        hit = 3;
      }
    }

    // Case 3: side face
    // point is within y range
    else if (cy > ry && cy < bottom) {
      // Hit in y range, horizontal bounce
      if (outsideX) {
        hit = 2;
        velocity.x = -Math.abs(velocity.x);
      } else {
        hit = 4;
        velocity.x = Math.abs(velocity.x);
      }
    }
    // Case 4: corner
    // If moving too slow, assume Y
    else if (Math.abs(velocity.x) <= 72.0f) {
      if (outsideY) { // hit top
        velocity.y = -Math.abs(velocity.y);
        hit = 1;
      } else {
        velocity.y = Math.abs(velocity.y);
        hit = 3;
      }
    }
    // bounce only controls the vibration; bounceCount rises on any hit.
    if (hit > 0) {
      bounceCount++;
      if (bounce) Haptics.vibrateShort();
    }
    return hit;
  }


  /** Use for rects that can bounce in place */
  public int collideRectBounce(
      float rx, float ry, float w, float h,
      boolean bounce) {
    final float posX = this.posX;
    final float posY = this.posY;
    final int r = this.radius;
    final float cx = r + posX, cy = r + posY;
    float right = rx + w;
    float bottom = ry + h;
    float rcx = w / 2 + rx;
    float rcy = h / 2 + ry;
    boolean outsideX = !(posX > rx && posX < right);
    boolean outsideY = !(posY > ry && posY < bottom);
    // Every branch below picks a side, so unlike collideRect this method always returns 1 to 4 and
    // counts a bounce.
    int hit = 0;

    // Case 1: center is inside
    if (cx > rx && cx < right && cy > ry && cy < bottom) {
      // Raw distances from the rect's center are compared, unscaled by its size. In a 100×20 rect
      // at the origin, a center at (90, 12) gives dx 40 and dy 2, so the ball bounces right (4).
      float dx = Math.abs(cx - rcx);
      float dy = Math.abs(cy - rcy);
      // Side bounce
      if (dy > dx) {
        if (cy < rcy) {
          hit = 1; // hit top
          velocity.y = -Math.abs(velocity.y);
        } else {
          hit = 3;
          velocity.y = Math.abs(velocity.y);
        }
      } // front face bounce
      else if (cx < rcx) {
        hit = 2;
        velocity.x = -Math.abs(velocity.x);
      } else {
        hit = 4;
        velocity.x = Math.abs(velocity.x);
      }
    }
    // Case 2: Forward face
    // Point is within x range
    else if (cx > rx && cx < right) {
      // Front hit. Usually bounce up
      if (outsideY) {
        hit = 1;
        velocity.y = -Math.abs(velocity.y);
      } else {
        hit = 3;
        velocity.y = Math.abs(velocity.y);
      }
    }
    // Case 3: side face
    // point is within y range
    else if (cy > ry && cy < bottom) {
      // Hit in y range, horizontal bounce
      if (outsideX) {
        hit = 2;
        velocity.x = -Math.abs(velocity.x);
      } else {
        hit = 4;
        velocity.x = Math.abs(velocity.x);
      }
    }
    // Case 4: corner
    // If moving too slow, assume Y
    else if (Math.abs(velocity.x) <= 72.0f) {
      if (outsideY) { // hit top
        hit = 1;
        velocity.y = -Math.abs(velocity.y);
      } else {
        hit = 3;
        velocity.y = Math.abs(velocity.y);
      }
    } else {
      // Assume side with smallest intersection
      if (Math.abs(cx - rcx) < Math.abs(cy - rcy)) {
        if (cx < rcx) {
          hit = 2;
          velocity.x = -Math.abs(velocity.x);
        } else {
          hit = 4;
          velocity.x = Math.abs(velocity.x);
        }
      } else {
        if (cy < rcy) { // top
          hit = 1;
          velocity.y = -Math.abs(velocity.y);
        } else {
          hit = 3;
          velocity.y = Math.abs(velocity.y);
        }
      }
    }
    if (hit > 0) {
      bounceCount++;
      if (bounce) Haptics.vibrateShort();
    }
    return hit;
  }

  public int collideRectEdge(
      float rx, float ry, float w, float h,
      boolean bounce) {

    final float posX = this.posX;
    final float posY = this.posY;
    final int r = this.radius;
    final float cx = posX + r;
    final float cy = posY + r;
    float right = rx + w;
    float bottom = ry + h;
    // 1 top 2 left 3 bottom 4 right
    int best = 4;
    // Distances are measured to each edge's full line. Strict comparisons keep the earlier edge on
    // ties, in the order right, left, top, bottom. For a rect (0, 0, 100, 40) and a center at (30,
    // 5), the distances 70, 30, 5 and 35 pick top (1).
    float minD = Math.abs(cx - right);
    float d = Math.abs(cx - rx);
    if (d < minD) {
      minD = d;
      best = 2;
    }
    d = Math.abs(cy - ry); // top
    if (d < minD) {
      minD = d;
      best = 1;
    }
    d = Math.abs(cy - bottom);
    if (d < minD) {
      minD = d;
      best = 3;
    }
    // Bounce away from the nearest edge
    switch (best) {
      case 1: // top
        velocity.y = -Math.abs(velocity.y);
        break;
      case 2: // left
        velocity.x = -Math.abs(velocity.x);
        break;
      case 3:
        velocity.y = Math.abs(velocity.y);
        break;
      case 4:
        velocity.x = Math.abs(velocity.x);
        break;
    }

    // best is always 1 to 4 here, so every call counts a bounce.
    if (best > 0) {
      bounceCount++;
      if (bounce) Haptics.vibrateShort();
    }
    return best;
  }

  public void clampToBounds() {
    int state = index;
    // Edges reflect velocity by negating it rather than forcing a sign, and vibrate only in states
    // 1 and 2.
    if (this.posX < 0) {
      this.posX = 0;
      velocity.x = -velocity.x;
      if (state != 0 && state != 3) {
        Haptics.vibrateShort();
      }
    } else if (this.posX + width > Globals.screenWidth) {
      this.posX = Globals.screenWidth - width;
      velocity.x = -velocity.x;
      if (state != 0 && state != 3) {
        Haptics.vibrateShort();
      }
    }

    if (this.posY < 0) {
      this.posY = 0;
      velocity.y = -velocity.y;
      if (state != 0 && state != 3) {
        Haptics.vibrateShort();
      }
      // Ceiling counts as a bounce
      bounceCount++;
    } else if (this.posY + height > Globals.screenHeight) {
      this.posY = Globals.screenHeight - height;
      velocity.y = -velocity.y;
      if (state != 0 && state != 3) Haptics.vibrateShort();
    }
  }

  public void resetPosition() {
    // startDrag also sets dragging, which reset clears afterwards.
    startDrag(Globals.screenWidth >> 1, -1);
    index = 0;
  }

  public boolean isResting() {
    int state = index;
    // Also true for a flying ball below hiddenY, so draw shows the target bitmap there.
    return (state == 0 || state == 3 || posY > hiddenY);
  }

  public boolean isMoving() {
    int state = index;
    return (state == 1 || state == 2 || state == 3);
  }

  public void resetTimer() {
    visible = true;
    pauseUntil = 0;
  }

  public void update(float dt, long time, long elapsed) {
    // handle state change

    int state = index;
    switch (state) {
      case 1: {
        final float vx = velocity.x, vy = velocity.y;
        // Subtracts decel times dt from each magnitude while keeping its sign.
        velocity.x = (Math.abs(vx) - decel.x * dt) * Math.signum(vx);
        velocity.y = (Math.abs(vy) - decel.y * dt) * Math.signum(vy);
        // clamp velocity and convert to launching
        if (velocity.lengthSquared() <= flingSpeedSq) {
          index = 2;
          velocity.setLength(flingSpeed);
          trail.setCount(3);
          state = 2;
        }
      }
      break;
      case 2: {
        // Start snapping back once falling past hiddenY after a bounce
        if (velocity.y > 0 && posY > hiddenY && bounceCount > 0) {
          index = 3;
          // setLength keeps the downward direction while slowing to snapSpeed.
          velocity.setLength(snapSpeed);
          state = 3;
        }
        break;
      }
      case 3: { // auto snap down
        // At a snapSpeed of 222 and a dt of 1/60, each step is about 3.7 px, small enough not to
        // skip the open 8 px window around restY.
        if (posY > restY - 4
            && posY < restY + 4) {
          posY = restY;
          state = 0;
          index = 0;
          velocity.y = velocity.x = 0;
        }
        break;
      }
    }

    // Position and trail freeze while the pause counts down; a ball in state 0 never moves.
    if (pauseUntil > 0) {
      pauseUntil -= elapsed;
    } else if (state != 0) {
      trail.pushTimed(posX, posY, time);
      posX += velocity.x * dt;
      posY += velocity.y * dt;
    }
    // Runs every frame, even when paused or at rest.
    clampToBounds();
  }

  public void release(long time) {
    // Fast balls ignore release. Otherwise the ball is hidden, held for the given time and sent
    // downward at flingSpeed.
    if (!fast) {
      visible = false;
      pauseUntil = time;
      trail.fill(posX, posY);
      // Guarantees bounceCount > 0, so the flight can snap back once below hiddenY.
      if (bounceCount == 0) {
        bounceCount = 1;
      }
      index = 2;
      velocity.setLength(flingSpeed); // move down
      velocity.y = Math.abs(velocity.y);
      Haptics.vibrateLong();
    }
  }

  public void snapTo(float x, float y) {
    // Ends any flight at once; startDrag then places the ball on the rest line under x and marks
    // it as dragged.
    this.index = 0;
    startDrag(x, y);
  }

  public void markFlicked() {
    // Stays until setFast or reset rewrites frameIndex.
    frameIndex = 2;
  }

  // Render
  @Override
  public void draw(Canvas canvas) {
    Paint paint = this.paint;
    int state = this.index;
    float px = posX, py = posY;
    int frame = frameIndex;
    Bitmap orb = GameAssets.orbs[frame];
    // The trail is drawn only while moving, at the recorded top-left positions without offsetX.
    if (state == 1 || state == 2 || state == 3) {
      PointHistory trail = this.trail;

      int len = trail.getCount();
      final float[] xs = trail.xs;
      final float[] ys = trail.ys;
      int alpha = 32;

      for (int i = 0; i < len; i++) {
        int idx = trail.indexAt(i);
        px = xs[idx];
        py = ys[idx];
        paint.setAlpha(alpha);
        // draw trail
        canvas.drawBitmap(orb, px, py, paint);
        // Alpha rises 32, 43, 54 for three points and reaches 65 for four.
        alpha += 11;
      }
    }
    // Resting includes state 0 under the finger, which is shown with the touch bitmap.
    if (isResting()) {
      if (dragging) {
        canvas.drawBitmap(GameAssets.orbTouches[frame],
            posX + offsetX, posY + offsetX, null);
      } else canvas.drawBitmap(GameAssets.orbTargets[frame],
          posX + offsetX, posY + offsetX, null);
    } else {
      canvas.drawBitmap(orb, posX, posY, null);
    }
  }
}

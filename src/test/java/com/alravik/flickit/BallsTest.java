/*
 * Unit tests of one ball and the trail manager, each starting from reset balls and trail 0.
 * Launches are driven by synthetic swipes fed into the shared velocity tracker. Ball.index gives
 * the launch state: 0 at rest, 1 just launched, 2 flying at fling speed.
 */
package com.alravik.flickit;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the balls: Ball's launch limits, bounces and states; TrailManager's fan and trim. */
@RunWith(RobolectricTestRunner.class)
public class BallsTest {
	TrailManager game;
	Ball ball;

	@Before
	public void setUp() {
		Phone.still();
		game = Globals.balls;
		game.reset();
		ball = game.trails[0];
	}

	@After
	public void tearDown() {
		GameAssets.release();
	}

	/** A finger moving at the given speed, in pixels per second, into the velocity tracker. */
	void swipe(float speedX, float speedY) {
		VelocityTracker tracker = GameAssets.velocityTracker;
		tracker.clear();
		long start = SystemClock.uptimeMillis();
		// Six events 10 ms apart, each moving speed/100 px, which makes speed px per second. With
		// speedY -3000 the finger moves 30 px up per event from (240, 700).
		for (int i = 0; i <= 5; i++) {
			MotionEvent event = MotionEvent.obtain(start, start + i * 10,
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					240 + speedX * i / 100, 700 + speedY * i / 100, 0);
			tracker.addMovement(event);
			event.recycle();
		}
	}

	float speed() {
		return ball.velocity.getLength();
	}

	@Test
	public void slowOrDownwardSwipesDoNotLaunch() {
		// A 50 px/s upward swipe is too slow and a downward swipe is refused, so the ball stays at
		// rest.
		swipe(0, -50);
		ball.launch();
		assertEquals(0, ball.index);
		swipe(0, 3000);
		ball.launch();
		assertEquals(0, ball.index);
		assertFalse(ball.dragging);
	}

	@Test
	public void launchSpeedIsClampedBetweenFlingAndMaximum() {
		// 6000 px/s is cut to maxFlingSpeed, and 250 px/s is raised to flingSpeed while keeping
		// the upward direction.
		swipe(0, -6000);
		ball.launch();
		assertEquals(1, ball.index);
		assertEquals(ball.maxFlingSpeed, speed(), 1);
		ball.reset();
		swipe(0, -250);
		ball.launch();
		assertEquals(ball.flingSpeed, speed(), 1);
		assertTrue(ball.velocity.y < 0);
	}

	@Test
	public void shallowLaunchIsRaisedTo24Degrees() {
		swipe(3000, -300);
		ball.launch();
		// 0.41887903 rad is 24 degrees. The 3000 by -300 swipe is about 5.7 degrees, so it is
		// lifted to 24 and keeps its signs.
		assertEquals(0.41887903, Math.abs(Math.atan(ball.velocity.y / ball.velocity.x)), 0.001);
		assertTrue(ball.velocity.x > 0 && ball.velocity.y < 0);
	}

	@Test
	public void onlyAFastSteepUpwardSwipeOfARestingBallIsRefusedAsADrag() {
		swipe(0, -3000);
		assertFalse(ball.canFling());
		swipe(3000, 0);
		assertTrue(ball.canFling());
		swipe(0, -3000);
		ball.launch();
		swipe(3000, 0);
		assertFalse("a moving ball", ball.canFling());
	}

	@Test
	public void launchedBallBrakesToFlingSpeedBouncesAndSnapsBackToRest() {
		swipe(0, -6000);
		ball.launch();
		boolean flying = false;
		// At most 1000 frames of 10 ms, which is 10 s, for the ball to fly, bounce and return to
		// index 0.
		for (int i = 0; i < 1000 && ball.index != 0; i++) {
			game.update(0.01f, 10, 10);
			if (ball.index == 2 && !flying) {
				flying = true;
				assertEquals(ball.flingSpeed, speed(), 1);
			}
		}
		assertTrue(flying);
		assertTrue("the ceiling counts as a bounce", ball.bounceCount > 0);
		assertEquals(0, ball.index);
		assertTrue(ball.isResting());
	}

	@Test
	public void ballBouncesOffTheFaceItHits() {
		ball.velocity.x = 100;
		ball.velocity.y = -400;
		ball.posX = 100;
		ball.posY = 200;
		// The rect is 90, 150, 90, 60 in every call. The return value names the face struck (3
		// from below, 2 from the left, 1 the top), and each bounce adds to bounceCount.
		assertEquals("from below", 3, ball.collideRect(90, 150, 90, 60, false));
		assertTrue(ball.velocity.y > 0);
		ball.posX = 60;
		ball.posY = 160;
		assertEquals("from the left", 2, ball.collideRect(90, 150, 90, 60, false));
		assertTrue(ball.velocity.x < 0);
		assertEquals(2, ball.bounceCount);
		// inside a rect that bounces in place, by the nearer face
		ball.posX = 135 - ball.radius;
		// Offset by the radius, the point (135, 160) lies in the rect's upper half and (100, 180)
		// in its left half, so the top and then the left face bounce.
		ball.posY = 160 - ball.radius;
		ball.velocity.y = 400;
		assertEquals("upper half: top", 1, ball.collideRectBounce(90, 150, 90, 60, false));
		assertTrue(ball.velocity.y < 0);
		ball.posX = 100 - ball.radius;
		ball.posY = 180 - ball.radius;
		ball.velocity.x = 100;
		assertEquals("left half: left", 2, ball.collideRectBounce(90, 150, 90, 60, false));
		assertTrue(ball.velocity.x < 0);
	}

	@Test
	public void velocityKeepsZeroAndTurnsOffAnAxis() {
		Vector2 velocity = new Vector2();
		// setLength on a zero vector leaves it zero, while setAngle keeps the length of 300.
		velocity.setLength(300);
		assertEquals(0, velocity.getLength(), 0);
		velocity.y = -300;
		velocity.setAngle(0.41887903f);
		assertEquals(300, velocity.getLength(), 0.01);
		assertEquals(0.41887903, Math.abs(Math.atan(velocity.y / velocity.x)), 0.001);
	}

	@Test
	public void threeBallsFanOutFromTheFirstAndTrimBack() {
		// The first ball flies up at index 2. Each fan adds two balls at flingSpeed, 0.2094 rad
		// (12 degrees) either side of vertical, and the count caps at four.
		ball.index = 2;
		ball.velocity.y = -1000;
		game.spawnFan(2);
		assertEquals(3, game.activeCount);
		for (int i = 1; i <= 2; i++) {
			Vector2 velocity = game.trails[i].velocity;
			assertEquals("at fling speed", ball.flingSpeed, velocity.getLength(), 1);
			assertEquals(0.20943952, Math.abs(Math.atan(velocity.x / velocity.y)), 0.001);
		}
		assertTrue(game.trails[1].velocity.x * game.trails[2].velocity.x < 0);
		game.spawnFan(2);
		assertEquals("at most four", 4, game.activeCount);
		game.trimToTarget();
		assertEquals(1, game.activeCount);
	}

	@Test
	public void severalBallsAreSpreadAcrossTheWidth() {
		// Three balls start at x 62 and 382, and a request for nine still gives four.
		game.start(3);
		assertEquals(80 - 18, game.trails[0].posX, 0);
		assertEquals(400 - 18, game.trails[2].posX, 0);
		game.start(9);
		assertEquals(4, game.activeCount);
	}
}

/*
 * Drives GameActivity the way a phone host would. It builds the activity, gives it a proxy surface
 * holder, and then steps Robolectric's main-looper clock in slices of up to 40 ms, waiting each
 * time for the game thread to finish a frame at the new time. Touches and keys go through the
 * activity between those steps. Reads of the drawn bitmap and actions done through act() take the
 * holder's lock, the same lock run() waits on after each frame. A failure on the game thread is
 * stored and rethrown on the test thread by run() or close(). The static helpers serve rule tests
 * that need no loop: still() builds the objects without starting the loop, and get/set reach
 * private fields through reflection.
 */
package com.alravik.flickit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, for the tests and the start command: builds GameActivity through Robolectric,
 * hands it a 480x800 surface (drawn into a bitmap when asked for, or giving no canvas), lets the
 * real game loop run while Robolectric's clock advances, and delivers touches and keys through
 * the activity.
 */
public class Phone {
	public static final int WIDTH = 480, HEIGHT = 800;

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final Bitmap screen;
	private final SurfaceHolder holder;
	/**
	 * Written by the game thread's exception handler and read by the test thread, hence volatile.
	 */
	private volatile Throwable crash;

	public Phone(boolean drawn) {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		screen = drawn ? Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888) : null;
		final Canvas canvas = drawn ? new Canvas(screen) : null;
		// Every method of the holder returns null, except lockCanvas, which returns the bitmap's
		// canvas, or null when the phone is not drawn.
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		activity.surfaceCreated(holder);
		// Stores a failure of the loop so that run() and close() can rethrow it here.
		activity.thread.setUncaughtExceptionHandler((thread, error) -> crash = error);
		activity.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		// Lets the first frame run at the new size.
		run(40);
	}

	/** Runs the game for the given time, one frame per 40 ms at most, as the loop caps it. */
	public void run(long millis) {
		// The time is cut into 40 ms slices. For example, run(100) idles 40, then 40, then 20 ms.
		for (long left = millis; left > 0; left -= 40) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(40, left)));
			long now = SystemClock.uptimeMillis();
			// Spins until the loop has taken a frame stamped with the clock's new time, failing as
			// soon as the loop has crashed.
			while (activity.thread.lastFrameTime != now) {
				if (crash != null)
					throw new AssertionError("the game loop failed", crash);
				Thread.yield();
			}
			synchronized (holder) {
				// the frame that has seen this time has also drawn
			}
		}
		// Runs any main-looper tasks still queued, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the game until done holds, for at most the given time; says whether it holds. */
	public boolean runUntil(java.util.function.BooleanSupplier done, long maxMillis) {
		// done is tested before each 40 ms step and once more for the result. With maxMillis 100,
		// at most three steps run.
		for (long time = 0; time < maxMillis && !done.getAsBoolean(); time += 40)
			run(40);
		return done.getAsBoolean();
	}

	/** Does something to the game between two frames. */
	public void act(Runnable action) {
		// Runs under the holder lock, so the action is not interleaved with a frame that holds
		// that lock.
		synchronized (holder) {
			action.run();
		}
	}

	/** Swipes up from the resting ball at the bottom centre. */
	public void flick() {
		// Presses at y 770, moves to 740, 690 and 640 with 20 ms of game time before each move,
		// then lifts at 590.
		touch(MotionEvent.ACTION_DOWN, WIDTH / 2, 770);
		for (int y = 740; y > 600; y -= 50) {
			run(20);
			touch(MotionEvent.ACTION_MOVE, WIDTH / 2, y);
		}
		run(20);
		touch(MotionEvent.ACTION_UP, WIDTH / 2, 590);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Unlike MenusTest.touch, the event goes through the activity, as a real touch would.
		activity.onTouchEvent(event);
		event.recycle();
	}

	/** Touch down and up at one point, with a frame between. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(20);
		touch(MotionEvent.ACTION_UP, x, y);
		run(40);
	}

	public void key(int keyCode) {
		// Down and up are sent back to back, and the frame after them sees both.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(40);
	}

	public int pixel(int x, int y) {
		synchronized (holder) {
			// Works only on a phone made with drawn true; otherwise screen is null.
			return screen.getPixel(x, y);
		}
	}

	public void savePng(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			synchronized (holder) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * The game's objects for a 480x800 screen, made as the activity makes them, with no loop
	 * running: for the tests of the rules.
	 */
	public static GameThread still() {
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> null);
		// The thread is built and sized but never started, so no frames run.
		GameThread thread = new GameThread(RuntimeEnvironment.getApplication(), holder);
		thread.resize(WIDTH, HEIGHT);
		return thread;
	}

	/** The engine's field of that name, or the named field of the given object. */
	public Object get(String name) {
		return get(get(activity.thread, "game"), name);
	}

	/** A field of the object, or a static field where the target is a class. */
	public static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static java.lang.reflect.Field field(Object target, String name) throws NoSuchFieldException {
		// A Class target reads a static field. getDeclaredField finds only fields declared on that
		// exact class, not on its superclasses.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		java.lang.reflect.Field field = type.getDeclaredField(name);
		// Opens private fields to the test.
		field.setAccessible(true);
		return field;
	}

	/** Ends the surface, which stops the game loop. */
	public void close() {
		// Any failure the loop had, including one during shutdown, is rethrown here.
		activity.surfaceDestroyed(holder);
		if (crash != null)
			throw new AssertionError("the game loop failed", crash);
	}
}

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

/**
 * The host's part, for the tests and the start command: builds GameActivity through Robolectric,
 * hands it a 480x800 surface (drawn into a bitmap when asked for, or giving no canvas), lets the
 * real game loop run while Robolectric's clock advances, and delivers touches and keys through
 * the activity.
 */
public class Phone {
	public static final int WIDTH = 480, HEIGHT = 800;

	public final GameActivity activity;
	public final Bitmap screen;
	private final SurfaceHolder holder;

	public Phone(boolean drawn) {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		screen = drawn ? Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888) : null;
		final Canvas canvas = drawn ? new Canvas(screen) : null;
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		activity.surfaceCreated(holder);
		activity.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		run(40);
	}

	/** Runs the game for the given time, one frame per 40 ms at most, as the loop caps it. */
	public void run(long millis) {
		for (long left = millis; left > 0; left -= 40) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(40, left)));
			long now = SystemClock.uptimeMillis();
			while (activity.thread.lastFrameTime != now)
				Thread.yield();
			synchronized (holder) {
				// the frame that has seen this time has also drawn
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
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
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(40);
	}

	public int pixel(int x, int y) {
		synchronized (holder) {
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

	/** Ends the surface, which stops the game loop. */
	public void close() {
		activity.surfaceDestroyed(holder);
	}
}

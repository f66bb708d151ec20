/*
 * Hosts the game. onCreate stacks a SurfaceView under the AdWhirl bar, and the surface callbacks
 * create, size, start and stop a GameThread that draws on that surface. Lifecycle, touch and key
 * events go to that thread once it exists. The one GameHandler, built with this activity, is
 * handed to every new thread.
 */
package com.alravik.flickit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;

/**
 * The launcher activity: a full-screen surface that the game thread draws on, with the ad bar
 * over its bottom edge.
 */
public class GameActivity extends Activity implements SurfaceHolder.Callback {
	public AdWhirlLayout adLayout;
	public GameThread thread;
	private GameHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new GameHandler(this);

		SurfaceView surface = new SurfaceView(this);
		surface.getHolder().addCallback(this);
		adLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");

		FrameLayout layout = new FrameLayout(this);
		layout.addView(surface);
		layout.addView(adLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made for each surface, since surfaceDestroyed ends the old one by
		// joining it and a Java thread cannot be started twice.
		thread = new GameThread(this, holder);
		thread.handler = handler;
	}

	/** The game restarts from its size, so the loop starts only once the size is given. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.resize(width, height);
		// surfaceChanged can come again for the same surface with a new size; the thread is then
		// only resized, never started a second time.
		if (!thread.isAlive()) {
			thread.setRunning(true);
			thread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.halt();
		// Loops on join until the thread has really ended, so it never draws on a holder whose
		// surface is gone.
		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again until the thread has ended
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Hooks.onStart();
		Analytics.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Hooks.onStop();
		Analytics.endSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// thread stays null until the first surfaceCreated; the touch and key handlers below keep
		// the same guard.
		if (thread != null)
			thread.pause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread != null && thread.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (thread != null && thread.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (thread != null && thread.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	/** Shows the ad bar in menus; in play it leaves the screen. */
	public void showAd(boolean show) {
		adLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void hideAd() {
		adLayout.setVisibility(View.INVISIBLE);
	}
}

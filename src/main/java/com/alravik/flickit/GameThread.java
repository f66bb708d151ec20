package com.alravik.flickit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The actual game render thread, in which all the updating and drawing takes place.
 * 
 * Encapsulates the game logic layer.
 *
 */
public class GameThread extends Thread {
	/** The drawing surface */
	private SurfaceHolder holder;

	/** The game engine that drives the animation */
	private GameEngine game;

	/** Whether the animation is running or not */
	private boolean running = false;
	
	/** Time of last frame */
	public long lastFrameTime;

	private Context context;

	/** The activity's handler, for the ad messages the game sends */
	GameHandler handler;

	public GameThread(Context context, SurfaceHolder surfaceHolder) {
		// get handles to some important objects
		holder = surfaceHolder;
		this.context = context;

		// load assets (includes preparing all paints)
		GameAssets.load(context);
		GamePrefs.load(context);

		game = new GameEngine(this);
	}


	/**
	 * Pause the game loop
	 */
	public void pause() {
		// Every entry point locks holder, so state changes and input never interleave with a
		// frame's update and draw.
		synchronized (holder) {
			game.changeState();
		}
	}

	/**
	 * Pass the new surface size on to the global screen metrics.
	 */
	public void resize(int width, int height) {
		synchronized (holder) {
			Globals.onSizeChanged(width, height);
		}
	}

	/**
	 * The actual game run-loop
	 */
	@Override public void run() {
		while (running) {
			Canvas c = null;
			try {
				c = holder.lockCanvas(null);
				synchronized (holder) {
					// halt() may have released the assets while this frame waited for the lock.
					if (!running) break;
					update(game);
					game.draw(c);
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Yielding between frames lets other threads take the holder lock.
			Thread.yield();
		}
	}

	public void openUrl(String url) {
		synchronized (holder) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(webIntent);
		}
	}

	/**
	 * Start or stop the game loop; starting also restarts the game.
	 * 
	 * @param b whether the loop should run
	 */
	public void setRunning(boolean b) {
		synchronized (holder) {
			running = b;
			
			if(running) {
				// Each start, including a resume, restarts the game.
				game.restart();
			}
		}

	}
	
	/**
	 * Key press handler, passing the key on to the game.
	 * 
	 * @param keyCode
	 * @param msg
	 * @return true for the search key, otherwise the game's result
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		synchronized (holder) {
			if(keyCode == KeyEvent.KEYCODE_SEARCH) {
				// always consume this
				return true;
			}
			return game.onKeyDown(keyCode);
		}
	}

	/**
	 * Key release handler, passing the key on to the game.
	 * 
	 * @param keyCode
	 *            - the keyboard button just released
	 * @param msg
	 *            - the Event object
	 * @return true for the search key, otherwise the game's result
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		synchronized (holder) {
			if(keyCode == KeyEvent.KEYCODE_SEARCH) {
				// always consume this
				return true;
			}

			return game.onKeyUp(keyCode);
		}
	}

	/**
	 * Handles touches on touch screen.
	 * @param event
	 *            - the MotionEvent object
	 */
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (holder) {
			return game.onTouch(event);
		}
	}
	
	
    /**
     * Stop the animation
     */
    public void halt() {
        synchronized (holder) {
            // Java locks are re-entrant, so setRunning can take the same holder lock again here.
            // Assets are released after the loop flag clears.
            setRunning(false);
            GameAssets.release();
        }
    }

	/**
	 * The update handler, passing the rest of work off to the GameEngine.
	 * 
	 * @param game
	 */
	private void update(GameEngine game) {
		// lastFrameTime starts at 0, so the first delta is huge and gets capped below.
		long now = SystemClock.uptimeMillis();
		long delta = now - lastFrameTime;
		lastFrameTime = now;
		
		// lock high-end when animation takes too long
		if(delta > 40) {
			delta = 40;
		}

		// if we have more than 10ms, do each full tick then one extra for leftovers.
		long leftovers = delta % 10;
		int deltaTicks = (int) (delta / 10);
		for (int i = 0; i < deltaTicks; i++) {
			game.update(0.01f, 10);
		}
		if(leftovers > 0) {
			game.update((float) leftovers / 1000, leftovers);
		}

		// play any sounds that need it
		SoundEffects.updateTimers(delta);
	}

}

package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdWhirl ad-mediation bar, which no registry serves: a plain grey strip that
 * fetches and shows no ad. rotateThreadedNow() only counts the rotations asked of it.
 */
public class AdWhirlLayout extends FrameLayout {
	public int rotations;

	/**
	 * The key is ignored; the real layout fetches its ad settings with it.
	 */
	public AdWhirlLayout(Activity context, String key) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void rotateThreadedNow() {
		rotations++;
	}
}

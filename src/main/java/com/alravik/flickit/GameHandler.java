/*
 * Turns integer message codes into ad actions on the activity, run on the looper of the thread
 * that built the handler: 0 calls showAd(true), 1 calls showAd(false), 2 rotates and then hides
 * the ad.
 */
package com.alravik.flickit;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// Need handler for callbacks to the UI thread
class GameHandler extends Handler {
	final GameActivity activity;
    GameHandler(GameActivity activity) {
    	super();
    	this.activity = activity;
    }
    @Override
    public void handleMessage(Message mesg) {
        switch (mesg.what) {
        case 0:
            activity.showAd(true);
            break;
        case 1:
            activity.showAd(false);
            break;
        case 2:
            // Skipped when no ad layout exists or it is already INVISIBLE.
            if (activity.adLayout != null && activity.adLayout.getVisibility() != View.INVISIBLE) {
                activity.adLayout.rotateThreadedNow();
                activity.hideAd();
            }
            break;
        }
    }
}

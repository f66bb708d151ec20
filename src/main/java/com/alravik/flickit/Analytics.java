/*
 * Reports gameplay and purchase-prompt events to Flurry Analytics through static methods, so no
 * instance is needed. startSession and endSession bracket a Flurry session for a context. Each log
 * method builds a new String-to-String map, turns integer codes into text with difficultyName or
 * rankName, converts other numbers with Integer.toString, and sends one named event. The
 * game-over, level-complete and level-start events shift level numbers from 30 upward by one
 * before sending.
 */
package com.alravik.flickit;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	public static void startSession(Context context) {
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}
	public static void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}
	
	public static void logUniqueGameComplete(int difficulty) {
		Map<String, String> data = new HashMap<String, String>();
        data.put("difficulty", difficultyName(difficulty));
        FlurryAgent.onEvent("Game Complete Unique", data);
	}
	/**
	 * Example: level 29 is sent as "29" and level 30 as "31", so "30" never appears in these
	 * events; an unknown difficulty such as 5 is sent as "Unknown".
	 */
	public static void logGameOver(int level, int difficulty) {
        //Levels from 30 on are reported one higher
		level = (level >= 30) ? level + 1 : level;
        
        Map<String, String> data = new HashMap<String, String>();
        data.put("difficulty", difficultyName(difficulty));
        data.put("level", Integer.toString(level));
        FlurryAgent.onEvent("Game Over", data);
	}
	/**
	 * Ranking passes through rankName, so ranking 3 with difficulty 2 at level 31 is sent as
	 * "Master", "Hard" and "32"; the miss count goes under the key blocksMiss.
	 */
	public static void logLevelComplete(int level, int difficulty, long elapsed, int blocksHit, int miss, int combo, int ranking) {
        //Levels from 30 on are reported one higher
		level = (level >= 30) ? level + 1 : level;
        
        Map<String, String> data = new HashMap<String, String>();
        data.put("difficulty", difficultyName(difficulty));
        data.put("level", Integer.toString(level));
        data.put("blocksMiss", Integer.toString(miss));
        data.put("highCombo", Integer.toString(combo));
        data.put("ranking", rankName(ranking));
        FlurryAgent.onEvent("Level Complete", data);
	}
	/**
	 * Uses the same level shift as the game-over and level-complete events, so all three report
	 * one level under the same number.
	 */
	public static void logLevelStart(int level, int difficulty) {
        //Levels from 30 on are reported one higher
		level = (level >= 30) ? level + 1 : level;
        
        //Flurry Level Start
        Map<String, String> data = new HashMap<String, String>();
        data.put("difficulty", difficultyName(difficulty));
        data.put("level", Integer.toString(level));
        FlurryAgent.onEvent("Level Start", data);
	}

	public static void logGameComplete(int difficulty, int uniqueGameCount) {
        Map<String, String>  gameComplete = new HashMap<String, String>();
        gameComplete.put("difficulty", difficultyName(difficulty));
        gameComplete.put("gameCompletedCount", Integer.toString(uniqueGameCount));
        FlurryAgent.onEvent("Game Complete", gameComplete);
	}
	
	public static void logUserComment(int difficulty, int uniqueGameCount) {
        Map<String, String> userComment = new HashMap<String, String>();
        userComment.put("difficulty", difficultyName(difficulty));
        userComment.put("gameCompletedCount", Integer.toString(uniqueGameCount));
        FlurryAgent.onEvent("User Comment", userComment);		
	}
	
	/**
	 * The only event here without a difficulty field; both counts are sent as decimal strings.
	 */
	public static void logBuyMainMenu(int levelSelectCount, int uniqueGameCount) {
        Map<String, String> userClick = new HashMap<String, String>();
        userClick.put("levelsUnlocked", Integer.toString(levelSelectCount));
        userClick.put("gameCompletedCount", Integer.toString(uniqueGameCount));
        FlurryAgent.onEvent("Buy Game Main Menu", userClick);
	}

	public static void logBuyDemoComplete(int difficulty, int gameCompletedCount) {
        Map<String, String> demoOver = new HashMap<String, String>();
        demoOver.put("difficulty", difficultyName(difficulty));
        demoOver.put("gameCompletedCount", Integer.toString(gameCompletedCount));
        FlurryAgent.onEvent("Buy Game Demo Complete", demoOver);
	}

	/**
	 * Codes 0 to 3 map to Nice, Great, Perfect and Master; any other value, negative included,
	 * falls through the switch to "Unknown".
	 */
	public static String rankName(int rank) {
		switch(rank) {
		case 0: return "Nice";
		case 1: return "Great";
		case 2: return "Perfect";
		case 3: return "Master";
		}
		return "Unknown";
	}

	/**
	 * Codes 0 to 2 map to Easy, Normal and Hard; anything else, e.g. 3, gives "Unknown".
	 */
	public static String difficultyName(int difficulty) {
		switch(difficulty) {
		case 0: return "Easy";
		case 1: return "Normal";
		case 2: return "Hard";
		}
		return "Unknown";
	}


}

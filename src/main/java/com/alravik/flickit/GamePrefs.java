/*
 * Keeps settings, the resume point and unlock progress in one private SharedPreferences file, with
 * a static copy of each value for the getters. load() must run before any other call, because it
 * stores the Context that every writer uses. Each writer commits synchronously and then updates
 * the matching static. Unlock progress only rises: a saved level above it raises it, and level
 * select raises it to 32 at load.
 */
package com.alravik.flickit;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {
	private static boolean levelSelect;

	private static int gameCompletedCount;
	private static int levelsUnlocked;

	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static final String PREFS_NAME = "FlickItPrefs";

	/** Persist total levels unlocked (used as level select gate). */
	private static void saveLevelsUnlocked(int levelsUnlocked) {
		// commit() writes synchronously before the cache is updated.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("levelsUnlocked", levelsUnlocked);
		editor.commit();
		GamePrefs.levelsUnlocked = levelsUnlocked;
	}

	/** Save current game state for resume. */
	public static void saveGame(int levelNumber, int difficulty) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("savedGameExists", true);
		editor.putInt("levelNumber", levelNumber);
		editor.putInt("difficulty", difficulty);
		editor.commit();
		GamePrefs.savedLevel = levelNumber;
		GamePrefs.savedDifficulty = difficulty;
		savedGameExists = true;

		// Reaching a level beyond the unlock count raises the count to that level; a lower level
		// never lowers it.
		if (levelNumber > levelsUnlocked) {
			saveLevelsUnlocked(levelNumber);
		}
	}

	private static boolean savedGameExists;
	private static int savedLevel;
	private static int savedDifficulty;

	private static Context context;


	/**
	 * When nothing is stored, the defaults are: no saved game, level 1, difficulty 1, zero
	 * completions, and sound and vibration on.
	 */
	public static void load(Context ctx) {
		context = ctx;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		savedGameExists = prefs.getBoolean("savedGameExists", false);
		savedLevel = prefs.getInt("levelNumber", 1);
		savedDifficulty = prefs.getInt("difficulty", 1);
		gameCompletedCount = prefs.getInt("gameCompletedCount", 0);
		levelSelect = prefs.getBoolean("levelSelect", false);
		levelsUnlocked = prefs.getInt("levelsUnlocked", 1);

		// Both branches write back to storage during load, not just to the cache.
		if (levelSelect) { // Level select unlocked - set all levels unlocked
			saveLevelsUnlocked(32);
		} else if (savedLevel > levelsUnlocked) {
			saveLevelsUnlocked(savedLevel);
		}

		soundEnabled = prefs.getBoolean("soundEnabled", true);
		vibrationEnabled = prefs.getBoolean("vibrationEnabled", true);

		// Each load pushes the stored switches into the sound and haptics flags.
		SoundEffects.enabled = soundEnabled;
		Haptics.enabled = vibrationEnabled;
	}

	public static void saveSettings(boolean sound, boolean vibration) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("soundEnabled", sound);
		editor.putBoolean("vibrationEnabled", vibration);
		editor.commit();

		soundEnabled = sound;
		vibrationEnabled = vibration;
		SoundEffects.enabled = sound;
		Haptics.enabled = vibration;
	}

	public static boolean isSavedGameExists() { return savedGameExists; }
	public static int getSavedLevel() { return savedLevel; }
	public static int getSavedDifficulty() { return savedDifficulty; }

	public static boolean isSoundEnabled() { return soundEnabled; }
	public static boolean isVibrationEnabled() { return vibrationEnabled; }

	public static int getLevelsUnlocked() { return levelsUnlocked; }


	/** Remove the saved game. */
	public static void clearSavedGame() {
		// The cache falls back to the same level and difficulty defaults that load() uses;
		// levelsUnlocked is left as it is.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.remove("savedGameExists");
		editor.remove("levelNumber");
		editor.remove("difficulty");
		editor.commit();
		savedGameExists = false;
		savedLevel = 1;
		savedDifficulty = 1;
	}


	public static int getGameCompletedCount() { return gameCompletedCount; }


	public static boolean isLevelSelect() {
		return levelSelect;
	}

	/** Enable level select. */
	public static void enableLevelSelect() {
		// Only the flag is stored here; levelsUnlocked is raised to 32 at the next load().
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("levelSelect", true);
		editor.commit();
		levelSelect = true;
	}

	/** Increment game completion counter. */
	public static void incrementGameCompleted() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The static count is bumped before the write, so it changes even if commit() returns
		// false.
		gameCompletedCount++;
		editor.putInt("gameCompletedCount", gameCompletedCount);
		editor.commit();
	}

}

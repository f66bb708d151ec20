/*
 * Process-wide static state that any class can read: screen size, the derived scale, one Random,
 * and a reference to each game object. onSizeChanged is the only method shown that writes the size
 * and scale fields.
 */
package com.alravik.flickit;

import java.util.Random;

public class Globals {
    // Dimensions
    public static int screenWidth;
    public static int screenHeight;
    // Random float between 0 and 1
    public static Random random = new Random();

    /**
     * Passed to every trail through balls.updateAll each time the size changes.
     */
    public static float scale;

    public static float nextRandom() {
        return random.nextFloat();
    }

    public static TrailManager balls;

    public static GameEngine2 blocks;
    public static Mole powerUp;
    public static Puck spore;
    public static Bird barrier;
    public static Indicator scrimmage;
    public static Effect boss;
    public static Boss brute;
    public static EffectPool explosions;
    public static ChanceGate nitroChance;
    public static Starfield stars;
    public static ParticleField asteroids;

    /**
     * Scale is 1.1 above 480 px tall, 0.9 below, and 1 at exactly 480. Assets are rescaled only
     * above 480. `balls` must already be assigned.
     */
    public static void onSizeChanged(int w, int h) {
        if (h > 480) {
            scale = 1.1f;
        } else if (h < 480) {
            scale = 0.9f;
        } else scale = 1f;
        screenWidth = w;
        screenHeight = h;
        if (screenHeight > 480) {
            GameAssets.scaleForScreen(w, h);
        }
        int level = GamePrefs.getSavedLevel();
        GameAssets.selectBackground(level);
        // Trails receive the new scale before stopAll runs.
        balls.updateAll(scale);
        balls.stopAll();
    }
}

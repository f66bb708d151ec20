package com.alravik.flickit;

import java.util.Random;

public class Globals {
    // Dimensions
    public static int screenWidth;
    public static int screenHeight;
    // Random float between 0 and 1
    public static Random random = new Random();

    public static float scale;

    public static float nextRandom() {
        return random.nextFloat();
    }

    public static TrailManager game;

    public static GameEngine2 scores;
    public static Mole stats;
    public static Puck sprites;
    public static Bird counter;
    public static Indicator levels;
    public static Effect tracker;
    public static Boss timer;
    public static EffectPool music;
    public static ChanceGate renderer;
    public static Starfield input;
    public static ParticleField thanks;

    /**
     * Scale is 1.1 above 480 px tall, 0.9 below, and 1 at exactly 480. Assets are rescaled only
     * above 480. `game` must already be assigned.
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
        game.updateAll(scale);
        game.stopAll();
    }
}

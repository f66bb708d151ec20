/*
 * Loads, resizes and frees the game's bitmaps, sound effects, vibrator and velocity tracker,
 * keeping them all in static fields that the rest of the game reads directly. load() decodes
 * everything once, guarded by the loaded flag, and builds the rotated missile frames and the
 * pre-drawn life bars. scaleForScreen() then resizes most sprites to the screen width, once per
 * load, and selectBackground() decodes the per-level backdrop and toggles Globals.stars and
 * Globals.asteroids. load() must come first, because the other methods read fields it fills.
 * release() recycles everything and clears both flags, so the next load() starts over.
 */
package com.alravik.flickit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Vibrator;
import android.view.VelocityTracker;

public class GameAssets {

	/**
	 * Captured by load() and read by selectBackground(), which therefore needs at least one
	 * earlier load() to have a Resources to decode from.
	 */
	private static Resources r;
	/**
	 * Fetched from the system service in load(); release() cancels any running vibration before
	 * dropping the reference.
	 */
	public static Vibrator vibrator = null;
	/**
	 * Set only after every asset in load() is built, so a load() that throws partway leaves it
	 * false and the next call starts again from scratch.
	 */
	private static boolean loaded = false;
	/**
	 * Keeps a repeated scaleForScreen() from scaling the same sprites a second time, which would
	 * multiply the ratio again.
	 */
	private static boolean scaled = false;

	/**
	 * Each side is multiplied by its own factor and then truncated toward zero, so a 45 px side at
	 * 1.5 becomes 67 px, not 68. Filtering is on, which smooths the resampled pixels. Callers
	 * store the returned bitmap in place of the one they passed in.
	 */
	public static Bitmap scaleBitmap(Bitmap b, float x, float y) {
		return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * x),
				(int) (b.getHeight() * y), true);
	}

	// Bitmap
	public static VelocityTracker velocityTracker;
	public static Bitmap background;
	/**
	 * Frames and variants picked by index elsewhere. bombBlocks has six slots but only four
	 * decoded images: slots 4 and 5 point back at slots 2 and 1.
	 */
	public static Bitmap[] blocks, strongBlocks, metalBlocks, flamingBlocks,
			nitroBlocks, bombBlocks;
	public static Bitmap crystalBlock, metalBlock, bombPreview;
	public static Bitmap[] scrimmageLines;
	public static Bitmap scrimmageDamage;
	public static Bitmap[] barriers;
	public static Bitmap[] barrierWarns, barrierZaps;
	public static Bitmap[] missiles;
	public static Bitmap missileSmoke;
	public static Bitmap[] explosions;
	/**
	 * Paired by index with explosions: slots 0, 1 and 7 hold 64 and the rest hold 128.
	 */
	public static int[] explosionSizes;
	public static Bitmap starSmall, starLarge, asteroidSmall, asteroidLarge;
	public static Bitmap[] brutes, spores;
	public static Bitmap bruteDamage, sporeDamage;
	public static Bitmap[] orbs, orbTargets, orbTouches, powerBlink,
			powerTouch, powerReady;
	public static Bitmap[] buttons;
	/**
	 * Three pre-drawn sets with 7, 6 and 5 cells. Within a set, the index is the number of full
	 * cells, from 0 up to the cell count.
	 */
	public static Bitmap[][] lifeBars;
	/**
	 * Points at the six-cell set; load() reassigns it on every call, even when the assets are
	 * already loaded.
	 */
	public static Bitmap[] lifeBar;
	public static Bitmap title;

	// Sounds
	public static SoundPlayer sounds;

	/**
	 * Expects a completed load(): every field is dereferenced without a null check, so calling
	 * this before load(), or twice in a row, fails with a NullPointerException on velocityTracker.
	 */
	public static void release() {
		velocityTracker.recycle();
		velocityTracker = null;

		vibrator.cancel();
		vibrator = null;

		background.recycle();
		background = null;

		for (int i = 0; i < blocks.length; i++) {
			blocks[i].recycle();
			blocks[i] = null;
		}

		for (int i = 0; i < strongBlocks.length; i++) {
			strongBlocks[i].recycle();
			strongBlocks[i] = null;
		}

		for (int i = 0; i < metalBlocks.length; i++) {
			metalBlocks[i].recycle();
			metalBlocks[i] = null;
		}

		for (int i = 0; i < flamingBlocks.length; i++) {
			flamingBlocks[i].recycle();
			flamingBlocks[i] = null;
		}

		for (int i = 0; i < nitroBlocks.length; i++) {
			nitroBlocks[i].recycle();
			nitroBlocks[i] = null;
		}

		for (int i = 0; i < bombBlocks.length; i++) {
			if (bombBlocks[i] != null) {
				bombBlocks[i].recycle();
				bombBlocks[i] = null;
			}
		}

		crystalBlock.recycle();
		crystalBlock = null;

		metalBlock.recycle();
		metalBlock = null;

		for (int i = 0; i < barriers.length; i++) {
			barriers[i].recycle();
			barriers[i] = null;
		}

		for (int i = 0; i < barrierWarns.length; i++) {
			barrierWarns[i].recycle();
			barrierWarns[i] = null;
		}

		for (int i = 0; i < barrierZaps.length; i++) {
			barrierZaps[i].recycle();
			barrierZaps[i] = null;
		}

		for (int i = 0; i < missiles.length; i++) {
			missiles[i].recycle();
			missiles[i] = null;
		}

		missileSmoke.recycle();
		missileSmoke = null;

		for (int i = 0; i < explosions.length; i++) {
			explosions[i].recycle();
			explosions[i] = null;
		}

		starSmall.recycle();
		starSmall = null;

		starLarge.recycle();
		starLarge = null;

		asteroidSmall.recycle();
		asteroidSmall = null;

		asteroidLarge.recycle();
		asteroidLarge = null;

		for (int i = 0; i < brutes.length; i++) {
			brutes[i].recycle();
			brutes[i] = null;
		}

		bruteDamage.recycle();
		bruteDamage = null;

		for (int i = 0; i < spores.length; i++) {
			spores[i].recycle();
			spores[i] = null;
		}

		sporeDamage.recycle();
		sporeDamage = null;

		for (int i = 0; i < orbs.length; i++) {
			orbs[i].recycle();
			orbs[i] = null;
		}

		for (int i = 0; i < orbTargets.length; i++) {
			orbTargets[i].recycle();
			orbTargets[i] = null;
		}

		for (int i = 0; i < orbTouches.length; i++) {
			orbTouches[i].recycle();
			orbTouches[i] = null;
		}

		for (int i = 0; i < powerBlink.length; i++) {
			powerBlink[i].recycle();
			powerBlink[i] = null;
		}

		for (int i = 0; i < powerTouch.length; i++) {
			powerTouch[i].recycle();
			powerTouch[i] = null;
		}

		for (int i = 0; i < powerReady.length; i++) {
			powerReady[i].recycle();
			powerReady[i] = null;
		}

		// Recycles every fill level of all three sets before dropping the outer array itself.
		for (int i = 0; i < lifeBars.length; i++) {
			Bitmap[] lifeBarSet = lifeBars[i];
			for (int j = 0; j < lifeBarSet.length; j++) {
				lifeBarSet[j].recycle();
				lifeBarSet[j] = null;
			}
		}
		lifeBars = null;

		for (int i = 0; i < scrimmageLines.length; i++) {
			scrimmageLines[i].recycle();
			scrimmageLines[i] = null;
		}

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].recycle();
			buttons[i] = null;
		}

		scrimmageDamage.recycle();
		scrimmageDamage = null;

		title.recycle();
		title = null;

		// Sound resources are freed through the player, whose release logic lives in SoundPlayer.
		sounds.release();
		loaded = false;
		// The next load() decodes the art at its drawn size again, so it is scaled again too.
		scaled = false;
	}

	/**
	 * Together with backgroundId, this forms the cache key that tells selectBackground() whether
	 * the current background bitmap can be reused.
	 */
	private static int cachedHeight;
	private static int backgroundId;

	/**
	 * Picks the backdrop by level. Levels up to 3, including zero and negatives, use bg1, and
	 * anything past 32 falls back to bg7. Globals.asteroids is switched on only for 4-6, 14-16 and
	 * 24-26; every other level switches on Globals.stars instead. Both are cleared first so only
	 * one stays active.
	 */
	public static void selectBackground(int level) {

		// Backdrops decode as RGB_565, with no alpha channel, unlike the ARGB_4444 sprites made in
		// load().
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Resources r = GameAssets.r;

		// Either effect object may not exist yet, so each active flag is touched only when its
		// object is present.
		if (Globals.stars != null)
			Globals.stars.active = false;

		if (Globals.asteroids != null)
			Globals.asteroids.active = false;

		int which;

		if (level <= 3) {
			which = R.drawable.bg1;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level >= 4 && level <= 6) {
			which = R.drawable.bg2;
			if (Globals.asteroids != null)
				Globals.asteroids.active = true;
		} else if (level >= 7 && level <= 9) {
			which = R.drawable.bg3;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level == 10) {
			// Level 10, level 20 and anything above 32 all resolve to bg7. Moving between those
			// levels keeps the cached bitmap, provided the screen height is unchanged.
			which = R.drawable.bg7;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level >= 11 && level <= 13) {
			which = R.drawable.bg4;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level >= 14 && level <= 16) {
			which = R.drawable.bg5;
			if (Globals.asteroids != null)
				Globals.asteroids.active = true;
		} else if (level >= 17 && level <= 19) {
			which = R.drawable.bg6;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level == 20) {
			which = R.drawable.bg7;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level >= 21 && level <= 23) {
			which = R.drawable.bg8;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level >= 24 && level <= 26) {
			which = R.drawable.bg9;
			if (Globals.asteroids != null)
				Globals.asteroids.active = true;
		} else if (level >= 27 && level <= 29) {
			which = R.drawable.bg10;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else if (level >= 30 && level <= 32) {
			which = R.drawable.bg11;
			if (Globals.stars != null)
				Globals.stars.active = true;
		} else {
			which = R.drawable.bg7;
			if (Globals.stars != null)
				Globals.stars.active = true;
		}

		// The bitmap is decoded again only when the chosen resource differs, nothing is cached, or
		// the screen height has changed since the last decode. For example, going from level 4 to
		// level 5 keeps bg2 without decoding.
		if (which != backgroundId || background == null
				|| cachedHeight != Globals.screenHeight) {
			cachedHeight = Globals.screenHeight;
			backgroundId = which;
			// The old backdrop is freed before the new one is decoded, so the two full-screen
			// bitmaps never sit in memory at the same time.
			if (background != null) {
				background.recycle();
				background = null;
			}

			background = BitmapFactory.decodeResource(r, which, options);
			// Screens 480 px tall or shorter draw the backdrop at its decoded size; taller screens
			// stretch it to the exact screen width and height.
			if (Globals.screenHeight > 480)
				background = Bitmap.createScaledBitmap(background,
						Globals.screenWidth, Globals.screenHeight, true);
			// Asks the runtime to collect after the large bitmap swap.
			System.gc();
		}
	}

	/**
	 * Scaling runs only once per load because of the scaled flag. Sprites are authored for a
	 * 320 px wide screen: at width 480 the ratio is 1.5, so a 32 px block becomes 48 px. Missiles,
	 * explosions, enemies, orbs, power-ups, buttons and life bars are not scaled here.
	 */
	public static void scaleForScreen(int width, int height) {
		if (!scaled) {
			scaled = true;
			// The ratio depends on width alone; height is ignored. Widths under 320 shrink the
			// sprites, so 240 gives 0.75 and a 32 px block becomes 24 px.
			float ratio = (float) width / 320;
			for (int i = 0; i < blocks.length; i++) {
				blocks[i] = scaleBitmap(blocks[i], ratio, ratio);
			}

			for (int i = 0; i < strongBlocks.length; i++) {
				strongBlocks[i] = scaleBitmap(strongBlocks[i], ratio, ratio);
			}

			for (int i = 0; i < metalBlocks.length; i++) {
				metalBlocks[i] = scaleBitmap(metalBlocks[i], ratio, ratio);
			}

			for (int i = 0; i < flamingBlocks.length; i++) {
				flamingBlocks[i] = scaleBitmap(flamingBlocks[i], ratio, ratio);
			}

			for (int i = 0; i < nitroBlocks.length; i++) {
				nitroBlocks[i] = scaleBitmap(nitroBlocks[i], ratio, ratio);
			}

			// Only the four decoded bomb frames are scaled; slots 4 and 5 are aliases and are
			// handled just below.
			for (int i = 0; i < 4; i++) {
				bombBlocks[i] = scaleBitmap(bombBlocks[i], ratio, ratio);
			}

			// After scaling, slots 4 and 5 and bombPreview would still point at the unscaled
			// bitmaps, so they are pointed again at the new scaled ones.
			bombBlocks[4] = bombBlocks[2];
			bombBlocks[5] = bombBlocks[1];
			bombPreview = bombBlocks[0];

			crystalBlock = scaleBitmap(crystalBlock, ratio, ratio);
			metalBlock = scaleBitmap(metalBlock, ratio, ratio);
			// Creature size comes from the scaled crystal block, so this call has to come after
			// crystalBlock is replaced.
			Creature.setSize(crystalBlock.getWidth(), crystalBlock.getHeight());

			for (int i = 0; i < barriers.length; i++) {
				barriers[i] = scaleBitmap(barriers[i], ratio, ratio);
			}

			for (int i = 0; i < barrierWarns.length; i++) {
				barrierWarns[i] = scaleBitmap(barrierWarns[i], ratio, ratio);
			}

			for (int i = 0; i < barrierZaps.length; i++) {
				barrierZaps[i] = scaleBitmap(barrierZaps[i], ratio, ratio);
			}

			// Scrimmage art is stretched across the width only; its height stays as decoded (y
			// factor 1).
			scrimmageLines[0] = scaleBitmap(scrimmageLines[0], ratio, 1);
			scrimmageLines[1] = scaleBitmap(scrimmageLines[1], ratio, 1);
			scrimmageDamage = scaleBitmap(scrimmageDamage, ratio, 1);
			title = scaleBitmap(title, ratio, ratio);
		}
	}

	/**
	 * Decodes every sprite, builds the derived frames and loads the sounds on the first call, or
	 * the first call after release(). Every later call only reselects lifeBar. The sprites come
	 * out at their authored size; scaleForScreen() resizes them afterwards.
	 */
	public static void load(Context context) {
		if (!loaded) {
			Resources r = context.getResources();
			GameAssets.r = r;

			// Obtained from the pool here; release() hands it back with recycle().
			velocityTracker = VelocityTracker.obtain();
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// This second assignment is the one in effect, so every sprite in this method decodes
			// as ARGB_4444, which keeps transparency.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;

			blocks = new Bitmap[7];
			blocks[0] = BitmapFactory.decodeResource(r, R.drawable.block_blue,
					options);
			blocks[1] = BitmapFactory.decodeResource(r, R.drawable.block_green,
					options);
			blocks[2] = BitmapFactory.decodeResource(r, R.drawable.block_pink,
					options);
			blocks[3] = BitmapFactory.decodeResource(r,
					R.drawable.block_purp4, options);
			blocks[4] = BitmapFactory.decodeResource(r,
					R.drawable.block_topez, options);
			blocks[5] = BitmapFactory.decodeResource(r,
					R.drawable.block_white, options);
			blocks[6] = BitmapFactory.decodeResource(r,
					R.drawable.block_orange, options);

			strongBlocks = new Bitmap[2];
			strongBlocks[0] = BitmapFactory.decodeResource(r,
					R.drawable.block_strong_cracked_5, options);
			strongBlocks[1] = BitmapFactory.decodeResource(r,
					R.drawable.block_strong4, options);

			metalBlocks = new Bitmap[3];
			metalBlocks[0] = BitmapFactory.decodeResource(r,
					R.drawable.block_strong_metal, options);
			metalBlocks[1] = BitmapFactory.decodeResource(r,
					R.drawable.block_strong_metal_2, options);
			metalBlocks[2] = BitmapFactory.decodeResource(r,
					R.drawable.block_strong_metal_3, options);

			flamingBlocks = new Bitmap[4];
			flamingBlocks[0] = BitmapFactory.decodeResource(r,
					R.drawable.flaming_block_e_2, options);
			flamingBlocks[1] = BitmapFactory.decodeResource(r,
					R.drawable.flaming_block_e_3, options);
			flamingBlocks[2] = BitmapFactory.decodeResource(r,
					R.drawable.flaming_block_e_4, options);
			flamingBlocks[3] = BitmapFactory.decodeResource(r,
					R.drawable.flaming_block_e_1, options);

			nitroBlocks = new Bitmap[4];
			nitroBlocks[0] = BitmapFactory.decodeResource(r,
					R.drawable.nitro_block_2, options);
			nitroBlocks[1] = BitmapFactory.decodeResource(r,
					R.drawable.nitro_block_3, options);
			nitroBlocks[2] = BitmapFactory.decodeResource(r,
					R.drawable.nitro_block_4, options);
			nitroBlocks[3] = BitmapFactory.decodeResource(r,
					R.drawable.nitro_block_1, options);

			bombBlocks = new Bitmap[6];
			bombBlocks[0] = BitmapFactory.decodeResource(r,
					R.drawable.bomb_block_1, options);
			bombBlocks[1] = BitmapFactory.decodeResource(r,
					R.drawable.bomb_block_2, options);
			bombBlocks[2] = BitmapFactory.decodeResource(r,
					R.drawable.bomb_block_3, options);
			bombBlocks[3] = BitmapFactory.decodeResource(r,
					R.drawable.bomb_block_4, options);
			// Same aliasing that scaleForScreen() restores after scaling: six frame slots backed
			// by four images.
			bombBlocks[4] = bombBlocks[2];
			bombBlocks[5] = bombBlocks[1];
			bombPreview = bombBlocks[0];

			crystalBlock = BitmapFactory.decodeResource(r,
					R.drawable.crystal_block, options);
			metalBlock = BitmapFactory.decodeResource(r,
					R.drawable.metal_block, options);

			barriers = new Bitmap[2];
			barriers[0] = BitmapFactory
					.decodeResource(r, R.drawable.barrier, options);
			barriers[1] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_prewarn, options);

			barrierWarns = new Bitmap[3];
			barrierWarns[0] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_warn_1, options);
			barrierWarns[1] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_warn_2, options);
			barrierWarns[2] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_warn_3, options);

			barrierZaps = new Bitmap[10];
			barrierZaps[0] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_1, options);
			barrierZaps[1] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_2, options);
			barrierZaps[2] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_3, options);
			barrierZaps[3] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_4, options);
			barrierZaps[4] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_5, options);
			barrierZaps[5] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_6, options);
			barrierZaps[6] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_7, options);
			barrierZaps[7] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_8, options);
			barrierZaps[8] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_9, options);
			barrierZaps[9] = BitmapFactory.decodeResource(r,
					R.drawable.barrier_zap_10, options);

			// One pre-rotated missile frame per increment of the full circle
			int increment = 9;
			// 360 / 9 gives 40 frames. Frame i is turned 9 * i degrees, so frame 1 is at 9 degrees
			// and frame 39 at 351.
			missiles = new Bitmap[360 / increment];
			Matrix m = new Matrix();
			float degrees = 0;
			int b = 0;

			missiles[b] = BitmapFactory.decodeResource(r, R.drawable.missile,
					options);

			// The crop below uses this width for both sides, so the missile art is taken as a
			// square from its top-left corner and must be at least as tall as it is wide.
			int len = missiles[b].getWidth();
			b++;

			for (int i = b; i < missiles.length; i++) {
				degrees += increment;
				// A fresh matrix is needed each time because degrees already holds the running
				// total. Reusing m would add each total on top of the previous ones, giving 9, 27,
				// 54 and so on.
				m = new Matrix();
				m.postRotate(degrees);
				// With a rotating matrix, the result covers the bounds of the turned square, so
				// angles off the right angles give frames larger than len. A 45 degree frame is
				// about 1.41 times as wide.
				missiles[i] = Bitmap.createBitmap(missiles[0], 0, 0, len, len,
						m, false);
			}

			missileSmoke = BitmapFactory.decodeResource(r,
					R.drawable.missile_smoke, options);

			explosions = new Bitmap[8];
			explosions[0] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_1, options);
			// Slots 0 and 1 share one bitmap; both carry size 64 in explosionSizes.
			explosions[1] = explosions[0];
			explosions[2] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_1_big, options);
			explosions[3] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_block, options);
			explosions[4] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_fire, options);
			explosions[5] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_rock, options);
			explosions[6] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_nitro, options);
			explosions[7] = BitmapFactory.decodeResource(r,
					R.drawable.explosion_goo, options);

			explosionSizes = new int[8];
			explosionSizes[0] = 64;
			explosionSizes[1] = 64;
			explosionSizes[2] = 128;
			explosionSizes[3] = 128;
			explosionSizes[4] = 128;
			explosionSizes[5] = 128;
			explosionSizes[6] = 128;
			explosionSizes[7] = 64;

			starSmall = BitmapFactory.decodeResource(r,
					R.drawable.star_blue_small, options);
			starLarge = BitmapFactory.decodeResource(r,
					R.drawable.star_blue_large, options);
			asteroidSmall = BitmapFactory.decodeResource(r,
					R.drawable.asteroid_small, options);
			asteroidLarge = BitmapFactory.decodeResource(r,
					R.drawable.asteroid_large, options);

			brutes = new Bitmap[2];
			brutes[0] = BitmapFactory.decodeResource(r, R.drawable.brute,
					options);
			brutes[1] = BitmapFactory.decodeResource(r, R.drawable.brute_hurt,
					options);
			bruteDamage = BitmapFactory.decodeResource(r,
					R.drawable.brute_damage, options);

			spores = new Bitmap[3];
			spores[0] = BitmapFactory.decodeResource(r,
					R.drawable.spore_small, options);
			spores[1] = BitmapFactory.decodeResource(r, R.drawable.spore_mid,
					options);
			spores[2] = BitmapFactory
					.decodeResource(r, R.drawable.spore_big, options);
			sporeDamage = BitmapFactory.decodeResource(r,
					R.drawable.spore_damage, options);

			orbs = new Bitmap[3];
			orbs[0] = BitmapFactory.decodeResource(r, R.drawable.orb_normal,
					options);
			orbs[1] = BitmapFactory.decodeResource(r, R.drawable.orb_fast,
					options);
			orbs[2] = BitmapFactory
					.decodeResource(r, R.drawable.orb_shadow, options);

			orbTargets = new Bitmap[3];
			orbTargets[0] = BitmapFactory.decodeResource(r,
					R.drawable.orb_normal_target, options);
			orbTargets[1] = BitmapFactory.decodeResource(r,
					R.drawable.orb_fast_target, options);
			orbTargets[2] = BitmapFactory.decodeResource(r,
					R.drawable.orb_shadow_target, options);

			orbTouches = new Bitmap[3];
			orbTouches[0] = BitmapFactory.decodeResource(r,
					R.drawable.orb_normal_touch, options);
			orbTouches[1] = BitmapFactory.decodeResource(r,
					R.drawable.orb_fast_touch, options);
			orbTouches[2] = BitmapFactory.decodeResource(r,
					R.drawable.orb_shadow_touch, options);

			// The three power arrays run in parallel: the same index in each holds the blink,
			// touch and ready art for one power-up.
			powerBlink = new Bitmap[5];
			powerTouch = new Bitmap[5];
			powerReady = new Bitmap[5];

			powerBlink[0] = BitmapFactory.decodeResource(r,
					R.drawable.pow_heal_blink, options);
			powerTouch[0] = BitmapFactory.decodeResource(r,
					R.drawable.pow_heal_touch, options);
			powerReady[0] = BitmapFactory.decodeResource(r,
					R.drawable.pow_heal_ready2, options);

			powerBlink[1] = BitmapFactory.decodeResource(r,
					R.drawable.pow_time_blink, options);
			powerTouch[1] = BitmapFactory.decodeResource(r,
					R.drawable.pow_time_touch, options);
			powerReady[1] = BitmapFactory.decodeResource(r,
					R.drawable.pow_time_ready2, options);

			powerBlink[2] = BitmapFactory.decodeResource(r,
					R.drawable.pow_fast_blink2, options);
			powerTouch[2] = BitmapFactory.decodeResource(r,
					R.drawable.pow_fast_touch2, options);
			powerReady[2] = BitmapFactory.decodeResource(r,
					R.drawable.pow_fast_ready3, options);

			powerBlink[3] = BitmapFactory.decodeResource(r,
					R.drawable.pow_multi3_blink, options);
			powerTouch[3] = BitmapFactory.decodeResource(r,
					R.drawable.pow_multi3_touch, options);
			powerReady[3] = BitmapFactory.decodeResource(r,
					R.drawable.pow_multi3_ready, options);

			powerBlink[4] = BitmapFactory.decodeResource(r,
					R.drawable.pow_explode_blink, options);
			powerTouch[4] = BitmapFactory.decodeResource(r,
					R.drawable.pow_explode_touch, options);
			powerReady[4] = BitmapFactory.decodeResource(r,
					R.drawable.pow_explode_ready, options);

			// Pre-render each life bar length at every fill level
			lifeBars = new Bitmap[3][];
			Canvas lifeBarMaker = new Canvas();
			Bitmap lifeBarSrc = BitmapFactory.decodeResource(r,
					R.drawable.life_full, options);
			Bitmap lifeBarSrc2 = BitmapFactory.decodeResource(r,
					R.drawable.life_empty, options);

			int lifeBarWidth = lifeBarSrc.getWidth();
			int lifeBarHeight = lifeBarSrc.getHeight();
			int numLifeLevel;
			// Set p gets 7, 6 or 5 cells. The starting value of 0 is always replaced, because p
			// only takes the three values handled by the switch.
			for (int p = 0; p < 3; p++) {
				numLifeLevel = 0;
				switch (p) {
				case 0:
					numLifeLevel = 7;
					break;
				case 1:
					numLifeLevel = 6;
					break;
				case 2:
					numLifeLevel = 5;
					break;
				}

				lifeBars[p] = new Bitmap[numLifeLevel + 1];
				// Cells are placed side by side with 2 px gaps and no gap at either end. With 10
				// px cells, a 7-cell bar is 7 * 10 + 6 * 2 = 82 px wide.
				Bitmap dstBitmap = Bitmap.createBitmap(lifeBarWidth
						* numLifeLevel + (numLifeLevel - 1) * 2,
						lifeBarHeight, options.inPreferredConfig);
				lifeBarMaker.setBitmap(dstBitmap);

				int l;
				int numFull;
				// Builds numLifeLevel + 1 frames, from empty up to full. For the 5-cell set, index
				// 2 shows two full cells followed by three empty ones.
				for (numFull = 0; numFull <= numLifeLevel; numFull++) {
					// Clears the previous fill level so that its pixels don't show through the
					// transparent parts of the cells drawn next.
					dstBitmap.eraseColor(0);
					int x = 0;
					// Full cells fill the left side and empty cells the rest; x moves one cell
					// width plus the 2 px gap after each cell.
					for (l = 0; l < numFull; l++) {
						lifeBarMaker.drawBitmap(lifeBarSrc, x, 0, null);
						x += lifeBarWidth + 2;
					}

					for (l = numFull; l < numLifeLevel; l++) {
						lifeBarMaker.drawBitmap(lifeBarSrc2, x, 0, null);
						x += lifeBarWidth + 2;
					}

					// Each fill level is taken from the work bitmap before the next pass erases
					// it.
					lifeBars[p][numFull] = Bitmap.createBitmap(dstBitmap);
				}
				// The shared work bitmap is freed only after every fill level of this set has been
				// taken from it.
				dstBitmap.recycle();
			}
			// Only the composed bars are kept, so the two cell images are freed once all three
			// sets are built.
			lifeBarSrc.recycle();
			lifeBarSrc2.recycle();

			scrimmageLines = new Bitmap[2];
			scrimmageLines[0] = BitmapFactory.decodeResource(r,
					R.drawable.line_of_scrimmage, options);
			scrimmageLines[1] = BitmapFactory.decodeResource(r,
					R.drawable.line_of_scrimmage_warn2, options);

			scrimmageDamage = BitmapFactory.decodeResource(r,
					R.drawable.line_of_scrimmage_damage, options);

			buttons = new Bitmap[3];
			buttons[0] = BitmapFactory
					.decodeResource(r, R.drawable.button, options);
			buttons[1] = BitmapFactory.decodeResource(r,
					R.drawable.button_touch, options);
			buttons[2] = BitmapFactory.decodeResource(r,
					R.drawable.button_special, options);

			title = BitmapFactory
					.decodeResource(r, R.drawable.title_5, options);

			// The first argument equals the number of sounds.load calls that follow, 42.
			sounds = new SoundPlayer(42, context);
			sounds.load(R.raw.block_hit1);
			sounds.load(R.raw.block_hit2);
			sounds.load(R.raw.block_hit3);
			sounds.load(R.raw.block_hit4);
			sounds.load(R.raw.block_hit5);
			sounds.load(R.raw.block_hit6);
			sounds.load(R.raw.strong_block_hit1);
			sounds.load(R.raw.strong_block_hit2);
			sounds.load(R.raw.strong_block_hit3);
			sounds.load(R.raw.strong_block_hit4);
			sounds.load(R.raw.strong_block_hit5);
			sounds.load(R.raw.strong_block_hit6);
			sounds.load(R.raw.fast_block_hit);
			sounds.load(R.raw.nitro_block_hit);
			sounds.load(R.raw.bomb_block_hit);
			sounds.load(R.raw.crystal_block_hit);
			sounds.load(R.raw.metal_block_hit);
			sounds.load(R.raw.player_hit);
			sounds.load(R.raw.player_hit2);
			sounds.load(R.raw.gameover);
			sounds.load(R.raw.levelstart);
			sounds.load(R.raw.got_powerup);
			sounds.load(R.raw.use_powerup);
			sounds.load(R.raw.touch_powerup);
			sounds.load(R.raw.level_complete7);
			sounds.load(R.raw.electricity);
			sounds.load(R.raw.tick_tock);
			sounds.load(R.raw.tracking_beep);
			sounds.load(R.raw.tracking_ready);
			sounds.load(R.raw.tracking_off);
			sounds.load(R.raw.brute_hit);
			sounds.load(R.raw.brute_miss);
			sounds.load(R.raw.brute_shoot);
			sounds.load(R.raw.brute_explosion);
			sounds.load(R.raw.missile_hit);
			sounds.load(R.raw.warning);
			sounds.load(R.raw.score_rank_good);
			sounds.load(R.raw.score_rank_bad);
			sounds.load(R.raw.score_rank_perfect);
			sounds.load(R.raw.spore_miss);
			sounds.load(R.raw.spore_transform);
			sounds.load(R.raw.spore_explosion);

			// Set last, so assets built before a failure are not treated as a finished load.
			loaded = true;
		}

		// Runs outside the guard, so it picks the six-cell set even when loading was skipped.
		lifeBar = lifeBars[1];
	}
}

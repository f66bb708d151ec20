/*
 * Static sound calls for game events; every method does nothing while enabled is false. Some
 * sounds play at once, while others only set a pending flag that updateTimers turns into one
 * playback on its next run, so repeated requests between runs collapse into one. Crystal and metal
 * hits are also rate-limited by 100 ms timers that only updateTimers counts down.
 */
package com.alravik.flickit;

public class SoundEffects {
	
	private static int blockHitSoundId;
	private static int strongBlockHitSoundId;
	
	private static boolean playerHitPending = false;
	private static int playerHitSoundId;
	
	private static boolean heavyPlayerHitPending = false;
	
	private static boolean bombHitPending = false;
	private static boolean crystalHitPending = false;
	private static boolean metalHitPending = false;
	
	private static long crystalTimer;
	private static long metalTimer;
	private static long hitSoundCooldown = 100;
	
	public static boolean enabled = true;
	
	public static void playLevelStart(){
		if(!enabled) return;

		GameAssets.sounds.playOnce(R.raw.levelstart);
	}
	
	/**
	 * Run values 1 to 5 pick their own sound; any other value, including 0 or negatives, picks the
	 * sixth.
	 */
	public static void playBlockHit(int run){
		if(!enabled) return;

		switch(run){
		case 1:
			blockHitSoundId = R.raw.block_hit1;
			break;
		case 2:
			blockHitSoundId = R.raw.block_hit2;
			break;
		case 3:
			blockHitSoundId = R.raw.block_hit3;
			break;
		case 4:
			blockHitSoundId = R.raw.block_hit4;
			break;
		case 5:
			blockHitSoundId = R.raw.block_hit5;
			break;
		default:
			blockHitSoundId = R.raw.block_hit6;
		}
    	GameAssets.sounds.playOnce(blockHitSoundId);
	}

	/**
	 * Queued sounds play only when this runs, and each flag is cleared after its single playback;
	 * the crystal and metal countdowns also stop while disabled, since the early return skips
	 * them.
	 */
	public static void updateTimers(long elapsedMillis){
		if(!enabled) return;

		if(playerHitPending){
			GameAssets.sounds.playOnce(playerHitSoundId);
			playerHitPending = false;
		}

		if(heavyPlayerHitPending){
			// The heavy hit plays at half speed and half volume.
			GameAssets.sounds.playHalfRate(R.raw.player_hit2,0.5f);
			heavyPlayerHitPending = false;
		}

		if(bombHitPending){
			GameAssets.sounds.playOnce(R.raw.bomb_block_hit);
			bombHitPending = false;
		}

		if(crystalHitPending){
			GameAssets.sounds.playOnce(R.raw.crystal_block_hit);
			crystalHitPending = false;
		}

		if(metalHitPending){
			GameAssets.sounds.playOnce(R.raw.metal_block_hit);
			metalHitPending = false;
		}

		if(crystalTimer > 0) crystalTimer -= elapsedMillis;
		if(metalTimer > 0) metalTimer -= elapsedMillis;
	}

	public static void playFastBlockHit(){
		if(!enabled) return;
		
		GameAssets.sounds.playOnce(R.raw.fast_block_hit);
	}
	
	public static void playStrongBlockHit(int run){
		if(!enabled) return;
		
		switch(run){
		case 1:
			strongBlockHitSoundId = R.raw.strong_block_hit1;
			break;
		case 2:
			strongBlockHitSoundId = R.raw.strong_block_hit2;
			break;
		case 3:
			strongBlockHitSoundId = R.raw.strong_block_hit3;
			break;
		case 4:
			strongBlockHitSoundId = R.raw.strong_block_hit4;
			break;
		case 5:
			strongBlockHitSoundId = R.raw.strong_block_hit5;
			break;
		default:
			strongBlockHitSoundId = R.raw.strong_block_hit6;
		}
		GameAssets.sounds.playOnce(strongBlockHitSoundId);
	}
	
	public static void playNitroBlockHit(){
		if(!enabled) return;	
		GameAssets.sounds.playOnce(R.raw.nitro_block_hit);
	}
	
	/**
	 * The last call before updateTimers decides the sound: gameover when no lives remain, the
	 * normal hit otherwise.
	 */
	public static void queuePlayerHit(int remainingLives){
		if(!enabled) return;
		
		playerHitPending = true;
		if(remainingLives > 0){
			playerHitSoundId = R.raw.player_hit;
		}else{
			playerHitSoundId = R.raw.gameover;
		}
	}
	
	public static void queueBombHit(){
		if(!enabled) return;
		
		bombHitPending = true;
	}
	
	public static void playScoreRank(int rank){
		if(!enabled) return;
		
		// Ranks 0 and 1 have their own sounds; any other value plays the perfect sound.
		if(rank == 0){
			GameAssets.sounds.playOnce(R.raw.score_rank_bad);
		}else if(rank == 1){
			GameAssets.sounds.playOnce(R.raw.score_rank_good);
		}else{
			GameAssets.sounds.playOnce(R.raw.score_rank_perfect);
		}
	}
	
	public static void activateCrystal(){
		if(!enabled) return;
		// Repeat activations within hitSoundCooldown of the last accepted one are dropped.
		if(crystalTimer > 0) return;
		
		crystalTimer = hitSoundCooldown;
		crystalHitPending = true;
	}
	
	/**
	 * Same gating as crystal, with its own timer.
	 */
	public static void activateMetal(){
		if(!enabled) return;
		if(metalTimer > 0) return;

		metalTimer = hitSoundCooldown;
		metalHitPending = true;
	}
	
	public static void queueHeavyPlayerHit(){
		if(!enabled) return;
		heavyPlayerHitPending = true;
	}
	
	public static void playGotPowerup(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.got_powerup);
	}
	
	public static void playUsePowerup(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.use_powerup);
	}
	
	public static void playTouchPowerup(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.touch_powerup);
	}
	
	public static void playLevelComplete(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.level_complete7);
	}
	
	public static void playElectricity(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.electricity);
	}
	
	public static void playTickTockUrgent(){
		if(!enabled) return;
		// SoundPool treats the loop count as extra repeats, so this plays 16 times against 8 for
		// playTickTock.
		GameAssets.sounds.playLooped(R.raw.tick_tock,15);
	}
	
	public static void playTickTock(){
		if(!enabled) return;
		GameAssets.sounds.playLooped(R.raw.tick_tock,7);
	}
	
	public static void playTrackingBeep(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.tracking_beep);
	}
	
	public static void playTrackingReady(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.tracking_ready);
	}
	
	public static void playTrackingOff(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.tracking_off);
	}
	
	public static void playBruteHit(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.brute_hit);
	}
	
	public static void playBruteMiss(){
		if(!enabled) return;
		GameAssets.sounds.playHalfRate(R.raw.brute_miss,0.8f);
	}
	
	public static void playBruteShoot(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.brute_shoot);
	}
	
	public static void playBruteExplosion(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.brute_explosion);
	}
	
	public static void playSporeMiss(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.spore_miss);
	}
	
	public static void playSporeTransform(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.spore_transform);
	}
	
	public static void playSporeExplosion(){
		if(!enabled) return;
		GameAssets.sounds.playHalfRate(R.raw.spore_explosion,0.9f);
	}
	
	public static void playMissileHit(){
		if(!enabled) return;
		GameAssets.sounds.playOnce(R.raw.missile_hit);
	}
	
	public static void playWarning(){
		if(!enabled) return;
		GameAssets.sounds.playHalfRate(R.raw.warning,0.55f);
	}
}

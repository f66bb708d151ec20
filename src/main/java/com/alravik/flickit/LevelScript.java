/*
 * Sets up and runs one level: startLevel resets the shared Globals objects, picks a row script and
 * speed factors from the level number and difficulty, and feeds the script to Globals.blocks
 * through playScript. It then applies the speeds, barrier and boss tuning, background and star
 * field. Each frame, update and draw pass work to Globals.blocks and, only while it is running, to
 * Globals.boss. isComplete uses dangerMode to choose between the block engine and the boss as the
 * end condition. All game state lives in Globals, so startLevel must run before update, draw or
 * isComplete mean anything for a level.
 */
package com.alravik.flickit;

import android.graphics.Canvas;

/**
 * Builds each level from a row script and per-difficulty tuning, then drives the blocks, boss and
 * barrier through update and draw.
 */
public class LevelScript {
	
	/**
	 * The sum of every realMillis passed to update since startLevel last reset it to zero.
	 */
	public long  elapsedTime;
	
	/**
	 * Reset to "Level n" on every startLevel and replaced with "DANGER" for levels 10, 20 and
	 * 101-103; nothing in this class reads it.
	 */
	public String title;
	/**
	 * Reset to "Get Ready!" on every startLevel; no level case changes it.
	 */
	public String readyText;
	
	/**
	 * 0 for script levels, 1 for levels 10, 20 and 101-103. It decides what isComplete checks,
	 * whether the boss is started and which star speed is used.
	 */
	public int dangerMode;	
	
	/**
	 * Nothing is set here, so title and readyText stay null and dangerMode stays 0 until the first
	 * startLevel.
	 */
	public LevelScript(){
		
	}
	
	/**
	 * Called once per frame. elapsedTime grows by realMillis on each call.
	 */
	public void update (float seconds, long millis, long realMillis) {
		elapsedTime += realMillis;
		// Cleared before blocks.update on every frame.
		Globals.scrimmage.warning = false;
		// The block engine gets only seconds and millis; realMillis reaches the boss and
		// elapsedTime, not the blocks.
		Globals.blocks.update(seconds, millis);
		// The boss is only advanced while it is running, so a stopped boss freezes.
		if (Globals.boss.running){
			Globals.boss.update(seconds, millis, realMillis);
		}
	}
	
	/**
	 * Resets per-level state, picks the script and tuning for the level, then lays out the rows
	 * and starts the barrier. Level numbers without a case keep the "Level n" title and play only
	 * the common tail.
	 */
	public void startLevel (int level, int difficulty){
	
		// Both base values scale with Globals.scale. For example, at scale 0.75, speed is 17.25
		// and fast speed is 51.75.
		float playSpeed = 23 * Globals.scale;
		// Difficulty and level factors never touch this value; only dangerMode changes it, further
		// down.
		float starSpeed = 4.00f;
		
		float fastSpeed = 69 * Globals.scale;
		
		// Reset so that a script level played after a danger level ends on the block engine again,
		// not on the boss.
		dangerMode = 0;
		elapsedTime = 0;
		
		// The barrier is switched off through its field for every level; only levels 11, 14, 29,
		// 102 and 103 turn it back on with setEnabled(true).
		Globals.barrier.active = false;
		// This stops whichever boss was active for the previous level. It must run before the
		// switch, because levels 10, 20 and 101-103 point Globals.boss at another object.
		Globals.boss.running = false;
		// Reset before the switch, so levels that never call configure (6, 8, 10, 17, 20-22, 25,
		// 26, 28-32 and 999) play with the reset state.
		Globals.nitroChance.reset();
		
		// Levels 29 and 101 start two balls. When the next level starts, this branch goes back to one.
		if (Globals.balls.targetCount > 1){
			// With a single ball targeted, the balls are left as they are between levels.
			Globals.balls.reset();
		}
		Globals.explosions.begin(0,0);
		
		// Off by default; levels 4, 6, 7, 9, 11, 12 and 24-28 and 32 switch it on in their cases.
		Globals.blocks.autoPlay = false;
		title = "Level " + level;
		readyText = "Get Ready!";
		
		// The difficulty factors multiply the base values, and the level factors below multiply
		// them again. For example, scale 1.0, difficulty 2, level 1: speed 23 × 1.30 × 1.15 =
		// 34.385, fast 69 × 1.20 × 1.15 = 95.22. Other difficulties keep the base values.
		switch (difficulty){		
			case 0:
				playSpeed = playSpeed * 0.82f;
				fastSpeed = fastSpeed * 0.76f;
				break;
			case 1:
				break;
			case 2:
				playSpeed = playSpeed * 1.30f;
				fastSpeed = fastSpeed * 1.20f;
				break;
		}
		
		// A level with no case keeps this empty string, so playScript receives only the "-w--z"
		// tail.
		String script = "";
		
		switch (level){
		case 1: 
			Globals.nitroChance.configure(0, difficulty, false);
			script = "z111 -777 -111 --x--w-z 111- 777- 111--x--w--z77777---11111--x-77777-w--z77777---11111--x-77777-f-f  f- f  --  f-f-w--";
			// Example at scale 1.0, difficulty 1: 23 × 1.15 = 26.45 and fast 69 × 1.15 = 79.35.
			playSpeed = playSpeed * 1.15f;
			fastSpeed = fastSpeed * 1.15f;
			break;
		case 2:
			Globals.nitroChance.configure(0.33f, difficulty, false);
			script = "z12121---f -x- f--f-w-N-z21212--- f f-x- g--f  f-w-z12121--f  --x  f-f--f  f-w--z 121 - 212 -- 121 -x 212 -- 121f-f212 --f    -w--w-f-ff f -- f  f--f-";		
			playSpeed = playSpeed * 1.15f;
			// Here the product is computed in double and then narrowed to float, unlike the float
			// literal used on the line above.
			fastSpeed = (float)(fastSpeed * 1.15);
			break;
		case 3:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			script = "z  s  -s s s-s   s-  s  -s s s-s   s--x-w-zs   s-sss s-s   s-s s s-s s s-s   s-sssss--x----f-f  f-f f  -f--f-w--zs s s-s s s-s s s-s   s-s s s-s   s-sssss--x-- ff  -  ff --  f  - f  f-w--zss ss-ss ss-7   7-7 5 7-7 5 7-7   7-77777--x-  f  - f f -f  f - f f -  f f-f f  -";
			
			// smaller screens get a different row order
			if (Globals.scale < 1.0f){
				script = "z  s  -s s s-s   s-  s  -s s s-s   s--x-w-z-s s s-s s s-s   s-s s s-s   s-sssss--x-- ff  -  ff --  f  - f  f-w--z-sss s-s   s-s s s-s s s-s   s-sssss--x----f-f  f-f f  -f--f-w--z-ss ss-7   7-7 5 7-7 5 7-7   7-77777--x-  f  - f f -f  f - f f -  f f-f f  -";
			}
			
			// Zero is set outright, so the difficulty factor has no effect on speed for this level.
			playSpeed = 0;
			fastSpeed = fastSpeed * 1.15f;
				
			break;			
		case 4:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			
			Globals.blocks.autoPlay = true;
			script = "zsssss- 4444-  444-   cc-    3-x-f  f -- f f -   ff-w-y-zsssss-5555 -555  -cc   -3    -x-f f  --  ff - f  f-f f f-w-y-zsssss-ssss-ccc-ss-s--y-f f--f   f-f--f  f- f-";
			playSpeed = playSpeed * 0.65f;
			fastSpeed = fastSpeed * 0.85f;
			break;
		case 5:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			script = "f-f  f-f   f-w--z2    -22   -22  -22 -22- 22-x  22-   22-    2-w--z    5-   55-  55- 55-55-55 -x55  -55   -5  f -f  f --f-f    -w--z44   -444  - 444 -  444-   44-f  -x-  f22-  222- 222 -222 f-22   - f  -f  f-55f  -555  - 555f-  555- f 55-f f-----f   f-f  f-f-";
			playSpeed = playSpeed * 1.15f;
			fastSpeed = fastSpeed * 1.15f;
			break;
		case 6:
			Globals.blocks.autoPlay = true;
			script = "z5  5-1  1-5  5-1  1-5  5-x1  1-5  5-1  1-w--z  c  -5 c 5-1 c 1-5 c 5-1 c 1-x5 c 5-1 c 1-5 c 5-1   1-w--#----z555 c-111 c-555 c-111 c-c   c-xc   c-c 555-c 111-c 555-c 111-c 555-c 111-w--zccc --444 --  ccc-x-  333--ccc--444-- ccc-- 333--ccc  --444  --cccc--3333-";
			break;
		case 7:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			Globals.blocks.autoPlay = true;
			script = "z22555--22255--33777-  f  -y33377-f  f -f    - f f -w--z55222-55522---77333-x77733--f  f-sssss-55522--f  f-77333-77733-ff f-w--zc575c-5s2s5-72327-5s2s5-c575c-xf    -f  f - f  f- f  f--   ff-w-";
			playSpeed = playSpeed * 0.85f;
			
			break;
		case 8:
			
			script = "zttttt-4545-45-54-5454-ttttt-x--w--zttttt-45 45-54 54-4   5-5   4-45 45-x54 54-ttttt-w--zttttt-73737-37373-73737-37373-73737-yttttt--";
			playSpeed = playSpeed * 0.8f;
			
			break;
			
		case 9:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			Globals.blocks.autoPlay = true;
			script = "z s4s - s4s - s4s - s4s - s4s - s4s -x  f  --f   f-  f  -f-w--z s5s - s5s - s5s - s5s - s5s - s5s -x    f-f    -f    -f-    f-w--z c7c - c7c - c7c - c7c - c7c - c7c -x-w--z ccc - 333 - 333 - 333 - 333 -333-x-w--z tst - sts - tst - sts - tst -x sts -f   f--f   f-f   f-";
			playSpeed = playSpeed * 0.85f;
			
			break;		
			
		case 10:
			dangerMode = 1;
			// With an empty script, playScript still lays out the five rows of the tail, so the
			// engine is reset and given those rows while the boss drives the level.
			script = "";
			title = "DANGER";
			// This reassignment stays in place after the level ends. Later levels keep using this
			// boss object until another danger level changes it.
			Globals.boss = Globals.brute;
			// Levels 10 and 20 start the boss running at once, while 101-103 pass false here.
			Globals.boss.setRunning(true);
			break;
		case 11:
			Globals.barrier.setEnabled(true);
			Globals.nitroChance.configure(0.5f, difficulty, true);
			Globals.blocks.autoPlay = true;
			script = "z  4  -y 4 4 -z4  4-y4   4-z4  4-y 4 4 -z4 4 4-y44 44-z4   4-y-z-y-z-y-w--z 3   -x333  -z 3   -x3 3  -z-x  ccc--z   4 -x  444-z   4 -x  4 4-z-xccc  --z 3   -x333  -z 3   -x3 3  -z-xccc--z4-x444-z4-x4 4-z-x-z-x-z-x-w--zg c  -x 6 6f-z6f 6-xc   c-z6  6-xf6 6 -z6 6f6-xc6 6c-z6 f 6-x-zf f-x-zf-x-z-x-z-x-w--";
			playSpeed = playSpeed * 1.25f;
			fastSpeed = fastSpeed * 1.25f;
			break;	
		case 12:
			Globals.nitroChance.configure(0.11f, difficulty, true);
			Globals.blocks.autoPlay = true;
			script = "z 333- 666- 111--222 -ccc -x777 --333-666-111--sssss-sssss--222-666-777-f  f-33f33-66 cc-11f11---f f--f   - f f-w--z666  -sss  -ccc  -- 666- sss-x 666-f f--666-sss-666-f-33333-33333-f f  -666-sss-ccc-f  f-33f33-66 cc-33f33--- f f--  f  -f-";
			playSpeed = playSpeed * 1.25f;
			fastSpeed = fastSpeed * 1.25f;
			break;
		case 13:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			script = "c c 6- c 6 -6 6 6- 5 5 -5 5 5- 5 5 -7 7 7- 7 7 -7 7 7-w--s s s- s s -s s s--   f --f    -- f   -w--6 6 6- 6 c -6 c c- 5 5 -5 5 5- 5 5 -7 7 7- 7 7 -7 7 7-w-- s s -s s s- s s ---f  f --   f -  f  -w-N-f   f- f f -  f  - f f -f   f-";
			playSpeed = playSpeed * 1.95f;
			fastSpeed = fastSpeed * 1.25f;
			break;
		case 14:
			Globals.barrier.setEnabled(true);
			Globals.nitroChance.configure(0.11f, difficulty, true);
			script = "zs  s-t  t-t s-s t-t s-xt  t-s  s-w--z16161-61616-16161-y-w-zt t-s t-t  t-t  s-t  s-xt t-s t-f f-f   f-w--z16161-61616-16161-y-w-z  t  -t s t-s t s-t s t-xtfs t-  t  - f f --- f   - f f -";
			playSpeed = playSpeed * 1.25f;
			break;
		case 15:
			Globals.nitroChance.configure(0.11f, difficulty, true);
			script = "z464 -646 -565 -656 -565 -646 -x464 -w--zs s-s s-s s-s s-s s-sss-x--f f  --   f- f -- f  f-- f   -w--z 464- 646- 565- 656- 565- 646-x 464-f    -- f   - f--f f  --    f-w--zs s s-s s s-s s s-s s s-s s s-xsssss---  f-- f  f-f-f--f f-f   f-w--";
			// As in level 2, the factor is applied in double and then cast back to float.
			playSpeed = (float)(playSpeed * 1.17);
			break;
		case 16:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			
			script = "z7777-74447-47774-77777-74747-7777--x-w--z666-666-66666-6 6 6-66666-6666-fff-x-f-f  f--f f  --f- ff-f   f-w--zsss-sss-sssss-s s s-sssss-ssss-  f f-x-f  f-f    --    f-f    -f f-  f-f f-f--f f - f f--f  f-   f-w--zttt-ttt-ttttt-t t t-ttttt-#tttt--x---f f  -  f--  f f-f- f f -- f f-ff  -f-f-- f  f--f f  -f   f--f    - f f- f  f--f-";
			playSpeed = 0;
			fastSpeed = fastSpeed * 1.2f;
			break;
		case 17:
			script = "zt-s s-s  t-t   t-s  s-xt s-t-w--zf    - f   -  f  -   f -    f-x-z    f-   f -  f  - f   -f    -x-zf    - f   -  f  -   f -    f-x-w--z5-545-4774-57375-4774-545-x5-w--z    f-   f -  f  - f   -f    -x-zf    - f   -  f  -   f -    f-x-z    f-   f -  f  - f   -f    -x-w--z  5  - 5 5 -5 4 5- 4 4 -4 7 4- 7 7 -x7 3 7- 3 3 -3 t 3- t t -t   t-w--z  f  - f f -f   f-x-z  f  - f f -f   f-x-z  f  - f f -f   f-x-w--";			
			playSpeed = playSpeed * 1.15f;
			fastSpeed = fastSpeed * 1.15f;
			break;			
		case 18:
			Globals.nitroChance.configure(0.11f, difficulty, true);
			script = "z    5-   5 -  5  - 5  6-5  6 -  6  -x 6  s-6  s -  s  - s  s-s  s -  s  - s  s-s  s -  s  - s  s-s  s -  s  - s  s-5  s - 5s  -  5 s-6  5 - 6  5-  6  -#s  6 - s  6-  s  -s  s - s  s-  s  -s  s - s  s-  s  -s  s - s  s-  s  -s  s - s  5-  s5 -s 5  - 5  6-5  6 -  6f - 6  t-6  t - ft  - t ft-t  tf- ft  - t  t-t  t - ft  -ft   -t    - f   --  f  - f  f-w--";			
			playSpeed = playSpeed * 1.25f;
			fastSpeed = fastSpeed * 1.15f;
			break;
		case 19:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			
			script = "z33333-sssss-33333--xf--f  -   f--f  f-w--z  s  -5 s 5-5 s 5-5 s 5-5 s 5-x5 s 5-5 s 5-5 s 5-5   5- f f -- f   -w--z33333-ststt-33333--xf  f-  f-- f  f--f  -w--z 5s5 - 5t5 - 5s5 - 5t5 - 5t5 -x 5s5 -f    --f    -    f-w--z63336-56565-33633-56565-63336-x--  f- f f -f    --   f -f-w--";
			playSpeed = playSpeed * 0.85f;
			fastSpeed = fastSpeed * 1.15f;				
			break;
		case 20:
			dangerMode = 1;
			script = "";
			title = "DANGER";
			Globals.boss = Globals.spore;
			Globals.boss.setRunning(true);
			break;
		case 21:
			script = "sttst-bbbbb-bbbbb-bbbbb-bbbbb-bbbbb-w---sbsss-bsbsb-sbsbs-w---ssssb-sbsbs-bsbsb-w---sssbs-bsbsb-sbsbs-w---tstts-bbbbb-bbbbb-bbbbb-bbbbb-bbbbb-w---sbsss-bsbsb-sbsss-bsssb-sbsbs-bsbsb-w---sssbs-bsbsb-sbsbs-ssssb-ssbsb-sbsbs-w---ssbss-sbsbs-bsbsb-sbsbs-bsbss-sbssb-sttst-bbbbb-bbbbb-bbbbb-bbbbb-bbbbb";
			// The fourfold factor gives 92 at scale 1.0 and difficulty 1, or 119.6 at difficulty 2
			// (23 × 1.30 × 4).
			playSpeed = playSpeed * 4;
			break;
		case 22:
			script = "y444-4b4-444---  111-  1b1-  111---222 -2b2 -222 ---555  -5b5  -555  --- 777- 7b7- 777---  333-  3b3-  333-w-xsss-bbb-sss--ss ss-bs sb-bs sb--sss-sbs-sbs--ss ss-bs sb-bs sb--sbsbs-bsssb-sbsbs-bsssb-sssss-sssss-bbbbb";
			playSpeed = playSpeed * 2.25f;
			break;
		case 23:
			Globals.nitroChance.configure(0.3f, difficulty, false);
			script = "z55666-bbbbb-55566---xfffff-w-z44111-bbbbb-44411---xfffff-w-z33777-bbbbb-33377---xfffff-w-N-z66555-bbbbb-bbbbb-bbbbb-66655-x-f f f- f f -w-z11444-bbbbb-bbbbb-bbbbb-11144-x- f ff-fff  -w-z77333-bbbbb-bbbbb-bbbbb-77733-x-ff-f f f---f  f-f--  f f-- f  --f-w-N-656  -bbb  ---ff414-  bbb---  fff-737-bbb---fff-w-N-z76567-bbbbb-bbbbb-bbbbb-65756-x--ff  f-f ff-f f-";
			playSpeed = playSpeed * 2.25f;
			fastSpeed = fastSpeed * 2;				
			break;
		case 24:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			Globals.blocks.autoPlay = true;
			script = "zccccc--x-f  ff-f f f-fff-ff f -w--zbsssb-sbssb-bssss-sssbs-ccccc--x-f  ff-ff-f f f-  fff-fff  -w--z55355-53335-33333-bbbbb-sssss-sbssb-bssss-ccccc-x-fff-ff f -  fff-f f f- f f -w--zccccc--y-f f f-fff- fff-f f  - f f -ff   -w--";
			playSpeed = playSpeed * 0.65f;
			fastSpeed = fastSpeed * 1.25f;				
			break;
			
		case 25:
			Globals.blocks.autoPlay = true;
			script = "zcccc --- cccc---bbbbb--x-w-zcc-cbc-cbbc-cbbc-c c----x-w-zcc cc---cccc---bbbbb--x-w-zc c c--c c--c c c--bbbbb--x-w-z c c --c   c--cccc--bbbbb--x-w-zccc--cc cc--ccc--bbbbb--x-w-z  cc--cc  --   cc--c cc -bbbbb--x-w-";
			// Setting zero here discards the difficulty factor for play speed; fast speed still
			// carries it.
			playSpeed = 0;
			break;
		case 26:
			Globals.blocks.autoPlay = true;
			script = "zccc  -  c  -  c  -77c  -77c  -7bc  -x77c  -b7ccc-77c  -  c  -  c5b-  c55-  c55-  cb5-  c5b-  c55-  c  -77c  -7bc  -77c  -b7c  -7bc  -77c  -  c  -  cb5-  c55-  c5b-  c55-  c5b-  cb5-  c  -  c  -sbcbb-sscbs-bscsb-sscss-bscsb-sscbb-bscss-sbcbs-bsbsb-sbsbs--ccccc-c   c-c   c-c333c-c33bc-cb33c-c333c-cb33c-c333c-c33bc-c333c-cb33c-c333c-c333c-cb3bc-c333c-c3b3c-3b3b3-b3b3b-3bcb3-b3c3b-33c33-";
			playSpeed = playSpeed * 2.25f;
			break;			
		case 27:
			Globals.nitroChance.configure(0.33f, difficulty, true);
			Globals.blocks.autoPlay = true;
			script = "zccccc-g -  g-44444-44b44-x4b444-555b5-b555b-  f f-- f-  f-f f  -w--zccccc-g  - g-1111b-1b11b-x11b11-b6666-66b6b-    f-f    -  f f--ff -w--zccccc-  g -g   -3b333-333b3-xcc333-sbssb-bssbs-f   f--   f --f f-f   -w--";
			playSpeed = playSpeed * 1.25f;
			fastSpeed = fastSpeed * 1.25f;				
			break;			
		case 28:
			Globals.blocks.autoPlay = true;
			script = "zb c-c b-b c-c b-b c-c b-b c--x-w-zb   c-c   b-b   c-c   b-b   c-c   b-b   c--x-w-zb c b-c b c-b c b-c b c-b c b-c b c-b c b--x-w-";
			playSpeed = 0;
			break;			
			
		case 29:
			Globals.balls.start(2);
			Globals.barrier.setEnabled(true);
			script = "sbsss-bsbsb-sbsbs-ssssb-sbsbs-bsbsb-sssss-bsbss-sbssb-ssbbs-sbssb-bssbs-ssbss-sbsbs-bsssb-ssbss-bssbs-sssbs-sbssb-sbssb-bssbs-sbsss-bsbsb-sbsss-bsssb-sbsbs-sssss-ssbss-sbsbs-bsssb-bsbss-sbsss-ssbsb-sbsbs-ssbsb-sbsbs-sssss-sbsbb-bsbbs-bbssb-ssbss-bsbsb-sbsbs-bsbsb-bsssb-ssbss-ssbss-ssbss-bsbsb-bbbbb-";
			playSpeed = playSpeed * 4;
			break;			
		case 30:
			script = "z  mmm- ssbb-xssbss-bsbss-sssbs-sbssb-bssbs-ssssb-w---zmmmc -sbsbs-xsbsmm-ssssb-mmmss-bssbs-sbsbs-ssbss-w---zsmmmm-bbcbb-xsssbs-bsbmm-sssbb-mmsss-bbsbs-ssbss-w---";
			playSpeed = playSpeed * 1.85f;
			break;			
		case 31:
			script = "mmm  -bbm  ---  mmm-  mbb---mmm-bbb-mmm--mbmbm-bcbcb---m-bbm-cmmm-bmmbb-mmcm-mbb-bccm---mmm -bbm --- mmm- mbb---mmm  -bbm  ---  mmm-  mbb---mmmmb-bbbbb---mm   -bm   --   mm-   mb---mmmmb-bbbbb-w-";
			playSpeed = playSpeed * 2.25f;
			break;
		case 32:
			Globals.blocks.autoPlay = true;
			script = "zpmmmm-pmbbp-pmbcs- mbcs- bbcs-x   cb-mmmmm-bbbbb-w--zmppmm-bbbbb---mmmpp-bbbbb---ppmmm-bbbbb---mmmpp-bbbbb---mmppm-bbbbb-w--zmppmm-bcpbs-bbsss-xmbsbs-mmsbm-bsmms-mmmmm-bbbbb-w--";
			playSpeed = playSpeed * 1.85f;
			break;			
			
		case 101:
			dangerMode = 1;
			// This script holds an '@' marker, which playScript turns into queueBossEvent; the
			// boss itself starts stopped below.
			script = "yf- f   -f  f -f- f  f-   f- f f -f f f-f -f  f -ff-f  f -f- f  f-  f f-   f-f  -  f  - f f -f   f--- f f -f   f--  f  - f f -f   f-  f  - f f -f   f--  f f--f    ---f-w-x-@-f   f-- f   -   f -f  - f  f-#-   f-f  -  f  -  f  -- f f -f   f--f- f   -   f -f  - f  f--  f  -- f f -f   f-- f  -    f-f--f f  -w-";			
			title = "DANGER";
			fastSpeed = fastSpeed * 1.15f;	
			// Starting two balls makes targetCount greater than 1, so the next startLevel calls
			// balls.reset.
			Globals.balls.start(2);
			Globals.nitroChance.configure(0.6f, difficulty, true);
			// The same brute object as level 10 is reused, so any state it kept from an earlier
			// level is not cleared here.
			Globals.boss = Globals.brute;
			Globals.boss.setRunning(false);
			Globals.barrier.setEnabled(false);
			break;			
			
		case 102:
			dangerMode = 1;
			script = "f- f   -   f -f  - f  f---f -f  f -ff-f  f -f- f  f-   f- f f -f f  -  f f-   f-f  -w-#---zsssss--@-----x-w----------zsssss-------x-w----------zsssss-------x-w----------zsssss-------x-w----------zsssss-------x-w----------zsssss-------x";			
			title = "DANGER";
			fastSpeed = fastSpeed * 1.15f;	
			playSpeed = 0;
			Globals.nitroChance.configure(0.33f, difficulty, true);
			Globals.boss = Globals.brute;
			Globals.boss.setRunning(false);
			// Unlike level 101, the barrier is enabled, and the '#' marker in the script queues a
			// barrier event through playScript.
			Globals.barrier.setEnabled(true);
			break;
		
		case 103:
			dangerMode = 1;
			script = " ff-    f- f   -z  s  -s t s-t   t-  s  -t t s-s   t--x- f f - f f -- f   -   f - f f -w-f f-f  f-z t s - t t - t t -- s t - t t - t s -x-f-f   f--  f f-f    -  f f-f-f    -  f f-    f-w-#--@-K";			
			title = "DANGER";
			fastSpeed = fastSpeed * 1.15f;	
			playSpeed = playSpeed * 0.65f;
			Globals.nitroChance.configure(0.33f, difficulty, true);
			Globals.boss = Globals.spore;
			Globals.boss.setRunning(false);
			Globals.barrier.setEnabled(true);
			break;					
			
		case 999:
			script = "zbbbbb-ccccc-c   c-c   c-c   c-c   c-c   c-c   c-ccccc--x";
			// Play speed is zero regardless of difficulty, while fast speed keeps the difficulty
			// factor alone.
			playSpeed = 0;
			break;
		};
		
		
		// The tail splits into the rows "", "w", "", "" and "z", so every script, including an
		// empty one, ends with a hold event and then a speed event of 999.
		playScript(script + "-w--z");
		
		// Both speeds are applied after playScript, whose engine.reset() runs first.
		Globals.blocks.setSpeed(playSpeed);
		
		Globals.blocks.setFastSpeed(fastSpeed);
		
		// Called for every level, even when the barrier was left disabled above.
		Globals.barrier.setDifficulty(difficulty, Globals.scale);
	
		// Only danger levels start the boss. Levels 10 and 20 have already set it running,
		// while 101-103 start with it stopped.
		if (dangerMode == 1){
			Globals.boss.setDifficulty(difficulty, Globals.scale);
		}
		
		// The background follows the level number alone, whatever the difficulty.
		GameAssets.selectBackground(level);
		
		if (Globals.stars.active){
			
			// Difficulty never changes the star speed; only dangerMode does.
			if (dangerMode == 1){
				// In danger mode the stars move at 4.00 × 3.69 = 14.76 instead of 4.00. Star
				// speed is only applied when the star field is shown.
				starSpeed = 4.00f * 3.69f;
			}			
			// When the star field is inactive, scatter is not called and starSpeed goes unused.
			Globals.stars.scatter(starSpeed);
		}
		
	}
	
	/**
	 * The boss is drawn after the blocks, so it appears on top, and only while it is running.
	 */
	public void draw (Canvas g) {
		Globals.blocks.draw(g);
		if (Globals.boss.running){
			Globals.boss.draw(g);
		}
	}
	
	
	// Rows are separated by '-'; each character in a row is a block, a gap or an event marker.
	public void playScript (String eventString){
		
		// This is the same Globals.blocks object that update and draw drive, so the rows laid out
		// here are what the next frame moves and paints.
		GameEngine2 engine = Globals.blocks;
		
		// Called once per script, before the first nextRow.
		engine.reset();

		// Consecutive dashes give empty rows, which still get nextRow and layoutRow but no blocks.
		// For example, "s--x" splits into "s", "" and "x". Trailing empty strings would be dropped
		// by split, but the appended tail always ends in 'z'.
		String rows[] = eventString.split("-");
				
		for (String row : rows) {
		
			engine.nextRow();
			
			int length = row.length();
			// The initial space is overwritten before it is read; each character is tested on its
			// own.
			char blockType = ' ';
			
			// Characters are handled left to right. A character that matches no branch, such as
			// '8', adds nothing and takes no position, unlike a space.
			for (int i = 0; i < length; i++) {
			
				blockType = row.charAt(i);
				
				// A space still takes a position in the row through addEmptyBlock, which keeps
				// later blocks in the row offset.
				if (blockType == ' '){
					engine.addEmptyBlock();
					continue;
				}
				
				// Event markers share a row with blocks but call no spawnBlock, so they take no
				// position of their own.
				if (blockType == 'w'){
					engine.queueHoldEvent();
					continue;
				}
				
				if (blockType == 'x'){

					// The three speed markers differ only in the value queued: 'x' gives 1.0, 'y'
					// gives 1.30 and 'z' gives 999.0.
					engine.queueSpeedEvent(1.0f);
					continue;
				}		
				
				if (blockType == 'y'){

					engine.queueSpeedEvent(1.30f);
					continue;
				}						

				if (blockType == 'z'){
					
					engine.queueSpeedEvent(999.0f);
					continue;
				}					
				
				if (blockType == '#'){
					
					engine.queueBarrierEvent();
					continue;
				}				
				
				if (blockType == '@'){
					
					engine.queueBossEvent();
					continue;
				}						
				
				// Upper and lower case are both accepted here, as they are for 'k' and 'K'; every
				// other letter is case-sensitive.
				if (blockType == 'N' || blockType == 'n'){
					
					engine.queueNitroEvent();
					continue;
				}		
								
				if (blockType == 's'){
					// Letters set the block kind through setKind, while the digits below set the
					// variant field and leave the kind as spawnBlock returned it.
					engine.spawnBlock().setKind(2);
					continue;
				}
				if (blockType == 't'){
					engine.spawnBlock().setKind(5);
					continue;
				}
				if (blockType == 'b'){
					engine.spawnBlock().setKind(7);
					continue;
				}
				if (blockType == 'c'){
					engine.spawnBlock().setKind(8);
					continue;
				}
				if (blockType == 'p'){
					engine.spawnBlock().setKind(10);
					continue;
				}				
				if (blockType == 'm'){
					engine.spawnBlock().setKind(9);
					continue;
				}				
				if (blockType == 'k' || blockType == 'K'){
					engine.spawnBlock().setKind(11);
					continue;
				}			

				if (blockType == 'g'){
					engine.spawnBlock().setKind(6);
					continue;
				}				
				
				if (blockType == 'f'){
					engine.spawnBlock().setKind(3);
					continue;
				}				
				// Each digit d maps to variant d − 1, so '1' gives 0 and '7' gives 6; '0', '8' and
				// '9' have no branch.
				if (blockType == '1'){
					engine.spawnBlock().variant = 0;
					continue;
				}
				if (blockType == '2'){
					engine.spawnBlock().variant = 1;
					continue;
				}				
				if (blockType == '3'){
					engine.spawnBlock().variant = 2;
					continue;
				}
				if (blockType == '4'){
					engine.spawnBlock().variant = 3;
					continue;
				}				
				if (blockType == '5'){
					engine.spawnBlock().variant = 4;
					continue;
				}				
				if (blockType == '6'){
					engine.spawnBlock().variant = 5;
					continue;
				}					
				if (blockType == '7'){
					engine.spawnBlock().variant = 6;
					continue;
				}					
			}	
			
			// Runs once per row after all of its characters, including rows with no blocks or only
			// markers.
			engine.layoutRow();
		}			
	}
	
	/**
	 * In normal mode this is true once Globals.blocks is no longer running. In danger mode it
	 * follows boss.isComplete(). Any dangerMode other than 0 or 1 gives false.
	 */
	public boolean isComplete(){	
		
		// Both sides test dangerMode, so at most one of the two checks decides the result; the
		// boss is asked about completion only in danger mode.
		return (dangerMode == 0 && !Globals.blocks.running)
				
					  	 || (dangerMode == 1 && Globals.boss.isComplete());
		
	}
	

	
}

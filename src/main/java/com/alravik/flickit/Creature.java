package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Paint;

/** 
 * This class handles basic rendering, removal and state transitions.
 */
public class Creature extends Sprite {

	/**
	 * These are placeholder sizes until setSize runs; reset copies them into each instance.
	 */
	public static int blockWidth = 60;
	public static int blockHeight = 40;
	public static int centerX = blockWidth/2;
	public static int centerY = blockHeight/2;
	private static Paint paint;
	private static Paint dimPaint;
	
	private long frameTimer;
	private long growTimer; //To adjust scale upwards gradually
	private float scale;
	public int variant;
	public int state;
	public int hits;
	private int kind;      //Kind of Particle to spawn. Set in setKind for each state.
	private int frameIndex; //Current offset into animation array
	private long fadeTimer; //Simulates a hit when this timer runs out
	private long timer;
	public boolean alive;
	public boolean interactive;
	private boolean soundPlayed;
	private boolean popped;
	private int randomSprite;
	private static int randomIndex;
	private static int[] randomFrames;
	public int phase;
	private float timerTotal;
	
	public Creature() {
		if(paint==null)
			paint = new Paint();
		
		if(dimPaint==null) {
			dimPaint = new Paint();
			dimPaint.setAlpha(145);
		}
		
		if(randomFrames==null) {
			// 25 shared starting frames of 0 to 2 for flaming blocks, cycled by randomIndex.
			randomFrames = new int[25];
			for(int i=0; i<randomFrames.length; i++) {
				randomFrames[i] = (int)(Globals.nextRandom() * 3);
			}
		}
	}
	
	public static void setSize(int width, int height) {
		Creature.blockWidth = width;
		Creature.blockHeight = height;
		Creature.centerX = Creature.blockWidth/2;
		Creature.centerY = Creature.blockHeight/2;
		
		GameEngine2.reloadSizes();
	}
	
	/** Resets object state to default. */
	@Override
	public void reset() {
		index = 0;
		state = 0;
		alive = true;
		hits = 1;
		variant = 0;
		width = Creature.blockWidth;
		height = Creature.blockHeight;
		interactive = true;
		frameIndex = 0;
		frameTimer = 0;
		scale = 1;
		growTimer = 0;
		soundPlayed = false;
		kind = 3;
		fadeTimer = -1;
		timer = 0;
		popped = false;
	}
	
	@Override
	public void update(float amount, long deltaTime) {
		final int currentState = state;
		
		if(currentState==3 || currentState==6) { //Flaming or Nitro
			frameTimer += deltaTime;
			// Flaming and nitro cycle frames 0 to 3, advancing after more than 45 ms each.
			if(frameTimer>45) { //Next animation frame
				frameTimer=0;
				frameIndex += 1;
				if(frameIndex > 3)
					frameIndex = 0;
			}
			//Nitro Boost
			if(currentState==6) {
				if(growTimer < 600) {
					growTimer += deltaTime;
					if(growTimer>600)
						growTimer = 600;
					// Nitro scale grows from 1 to 2 over 600 ms and multiplies the fall step: at
					// 300 ms the block falls 1.5 times as far.
					scale = 1 + growTimer / 600f;
				}
				amount = scale * amount;
			}
		}
		else if(currentState==7) { //Fade out
			if(fadeTimer>0) {
				fadeTimer -= deltaTime;
				if(fadeTimer<=0) {
					fadeTimer = -1;
					// A finished fade ends in an ordinary hit, so a bomb still scores and spawns
					// particles.
					hit(); //Simulate hit at the end of fade timer
				}
			}
		}
		else if(currentState==8) { //Crystal
			if(timer>0) {
				timer -= deltaTime;
				if(popped) { //Pop State - Fade out and die
					 if(timer <= 0)
						 alive = false;
				}
			}
		}
		else if(currentState==10) { //Electroball
			timer -= deltaTime;
			if(popped) {
				if(timer <= 0)
					alive = false;
			}
			else if(timer <= 0) { //Cycle blink phases
				// Electroball cycle: 1250 ms fully shown, 300 ms fading out, 950 ms hidden, then
				// repeat.
				if(phase==0) {
					phase=1;
					timer = 300;
					timerTotal = 300;
				}
				else if (phase==1) {
					phase=2;
					timer = 950; 
					timerTotal = 950;
				}
				else if (phase==2) {
					phase=0;
					timer = 1250;
					timerTotal = 1250;
				}
			}
		}

		if(amount>0) {
			posY += amount;

			// Past the bottom, every kind but crystal counts as a miss and dies. Touching the
			// bottom edge sets the limit flag, playing the sound once, while crystal and
			// electroball pop instead.
			if(posY > Globals.scrimmage.bottom && currentState!=8) {
				interactive = false;
				Globals.balls.consumeShot();
				Globals.scrimmage.resetFade();
				alive = false;
			}
			else if(posY + height > Globals.scrimmage.bottom) {
				if(currentState!=8 && currentState!=10) {
					if(!soundPlayed){
						SoundEffects.queueHeavyPlayerHit();
						soundPlayed = true;
					}
					Globals.scrimmage.warning = true;
				}
				else if (!popped) {
					startPop();
				}
			}
		}
	}
	
	public void setKind(int newState) {
		state = newState;
		switch(newState) {
		case 2: //Strong
			hits = 2;
			kind = 5;
		break;
		case 3: //Flaming
			frameIndex = randomFrames[randomIndex++];
			if(randomIndex>=randomFrames.length)
				randomIndex=0;
			kind = 4;
		break;
		case 5: //Metal
			hits = 3; //Same as Strong but Toughness is 3
			randomSprite = (int)(Globals.nextRandom() * 3);
			kind = 5; //Kind of Particle to spawn on hit.
		break;
		case 6: //Nitro
			kind = 6;
		break;
		case 7: //Bomb
			kind = 2;
		break;
		case 8: //Crystal
			// 999 hits keeps these alive through ordinary hits; popping or kill() ends them.
			hits = 999; //Ensure it does not die on the first hit
		break;
		case 9: //Metallic
			hits = 999; //Ensure it does not die on the first hit
		break;
		case 10: //Electroball
			hits = 999; //Ensure it does not die on the first hit
			phase = 0;
			timer = 1250;
			timerTotal = 1250;
		break;

		}

	}
	
	@Override
	public void draw(Canvas canvas) {
		switch(state) {
		case 0: //Normal
			canvas.drawBitmap(GameAssets.blocks[variant], posX, posY, null);
		break;
		case 2: //Strong
			// Strong art is indexed by hits left, so hits must be 1 or 2 here; a metal block
			// downgraded by a hit arrives with 2.
			canvas.drawBitmap(GameAssets.strongBlocks[hits - 1], posX, posY, null);
		break;
		case 3: //Flaming
			canvas.drawBitmap(GameAssets.flamingBlocks[frameIndex], posX -2, posY -38, null);
		break;
		case 6: //Nitro
			canvas.drawBitmap(GameAssets.nitroBlocks[frameIndex], posX -2, posY -38, null);
		break;
		case 7: //Bomb
			canvas.drawBitmap(GameAssets.bombPreview, posX, posY, null);
		break;
		case 5: //Metal
			canvas.drawBitmap(GameAssets.metalBlocks[randomSprite], posX-2, posY-2, null);
		break;
		case 9: //Metallic
			canvas.drawBitmap(GameAssets.metalBlock, posX, posY, null);
		break;
		case 8: //Crystal
			int alpha1;
			
			if(popped) { //timer cycle during pulse from 300 to 0 (on disntegrate: pop)
				// A popping crystal fades from alpha 145 to 0 over 300 ms. After a hit it fades
				// from 255 to 145 over 825 ms and then stays dim.
				alpha1 = (int)(timer/300f * 145f);
				paint.setAlpha(alpha1);
				canvas.drawBitmap(GameAssets.crystalBlock, posX, posY, paint);
			}
			else {
				if(timer <= 0) {
					canvas.drawBitmap(GameAssets.crystalBlock, posX, posY, dimPaint);
				}
				else {
					//timer cycle from 825 to 0
					alpha1 = (int)(timer / 825f * 110f + 145f);
					paint.setAlpha(alpha1);
					canvas.drawBitmap(GameAssets.crystalBlock, posX, posY, paint);
				}
			}
		break;
		case 10: //Electroball
			if(phase==2) {
				//Hidden phase
			}
			else {
				if(phase==0)
					canvas.drawBitmap(GameAssets.crystalBlock, posX, posY, null);
				else {
					alpha1 = (int)(timer/timerTotal * 255f);
					paint.setAlpha(alpha1);
					canvas.drawBitmap(GameAssets.crystalBlock, posX, posY, paint);
				}
			}
		break;
		}
	}

	public void hit() {
		hits -= 1;
		if(hits<=0) {
			alive = false;
			Globals.balls.blocksHit++;
			// Particles spawn at the block's center, using the kind chosen in setKind.
			Globals.explosions.spawn(kind, posX + centerX, posY + centerY, 0x0C,0);
			if(state==7) {
				Globals.blocks.tap(posX, posY);
				SoundEffects.queueBombHit();
			}
		}
		else {
			if(state==5) {
				state = 2;
			}
			else if(state==8) {
				if(!popped) {
					timer = 825;
				}
			}
		}
	}
	
	public void kill() {
		hits = 0;
		alive = false;
		Globals.balls.blocksHit++;
		Globals.explosions.spawn(kind, posX + centerX, posY + centerY, 0x0C,0);
	}
	
	public void scheduleFade(){
		// The fade lasts 135 ms; -1 marks no fade pending, which isFading relies on.
		fadeTimer = 15*9;
	}
	
	public boolean isFading() {
		return fadeTimer >= 0;		
	}
	
	public void startPop() {
		if (!popped) {
			popped = true;
			interactive = false;
			
			if(state==10) {
				// An electroball popped while hidden dies at once; while shown it starts the 300
				// ms fade; mid-fade it keeps its running timer.
				if(phase==2) {
					alive = false;
				}
				else if(phase==0) {
					phase = 1;
					timer = 300;
					timerTotal = 300;
				}
			}
			else {
				timer = 300;
			}
		}
	}
	
	public void revive() {
		alive = true;
		if(state==3) {
			if(Globals.nitroChance.isReady())
				setKind(6);
		}
		else if(state==11) {
			alive = false;
		}
	}
}

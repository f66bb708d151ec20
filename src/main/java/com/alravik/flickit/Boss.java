/*
 * Runs a boss enemy as a mode machine: it drops in from above the screen, fires while roaming or
 * fires fast between two anchors, swapping between them each time a phase of hits is used up, then
 * explodes and finishes. Balls striking it and taps on it both drain hitsRemaining, and running
 * out of phases starts dying. setRunning sizes the body, allocates the per-ball touching flags and
 * places it offscreen, while setDifficulty fixes hits, phases, cooldowns and bullet settings.
 * update steers toward a target, fires from its own bullet pool and drives the explosions and
 * damage flash that draw renders.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Boss extends Effect{
	private Vector2 velocity = new Vector2();
	private float maxVelocitySquared;
	private float maxVelocity;
	private float steerSpeed;
	private int hitsPerPhase;
	private float hitsRemaining;

	private Paint flashPaint = new Paint();
	private float flashAlpha;
	
	private int phasesLeft, totalPhases;
	private long blinkInterval, blinkTimer;
	
	private float phaseDelay, speedScale;
	private boolean touching[];
	
	private float targetX,targetY;
	private float leftAnchorX, leftAnchorY, rightAnchorX, rightAnchorY;
	
	private float shotScale;
	private float shotOffsetX;
	private long shootTimer, shootInterval;
	private int burstCount;
	
	private long shortCooldown,longCooldown,mediumCooldown,briefCooldown,phaseCooldown;
	
	private long phaseTimer;
	private long sparkTimer;
	
	private int frameIndex = 0;
	private long frameTimer = 0;
	
	private ParticlePool bullets = new ParticlePool(8);
	private EffectPool explosions = new EffectPool(16);
	public int mode; // 0 - offscreen    1 - steady fire     2 - speedy fire     3 - dying      4 - dead 
	
	
	private void setMode(int mode){
		this.mode = mode;
		
		switch(mode){
		case 0:
			posX = Globals.screenWidth/2-width/2;
			posY = -height;
			targetY = Globals.screenHeight*0.10f;
			break;
		case 1:
			pickTarget();
			shootInterval = shortCooldown;
			shootTimer = shootInterval;
			burstCount = 0;
			break;
		case 2:
			// Mode 2 starts by heading to whichever anchor is horizontally nearer; its first shot
			// waits phaseCooldown, later ones briefCooldown, and after 12000 ms update returns to
			// mode 1.
			if(posX-leftAnchorX < rightAnchorX-posX){
				targetX = leftAnchorX;
				targetY = leftAnchorY;
			}else{
				targetX = rightAnchorX;
				targetY = rightAnchorY;
			}
			phaseTimer = 12000;
			shootInterval = briefCooldown;
			shootTimer = phaseCooldown;
			break;
		case 3: //dying
			phaseTimer = 5250;
			sparkTimer = 375;
			break;
		}
	}

	
	/**
	 * big adds one type-2 explosion delayed up to 300 ms; the loop then fills every free slot in
	 * the pool with type 0 or 1 explosions at random points over the body, delayed up to 600 ms.
	 */
	private void triggerExplosions(boolean playSound, boolean big){
		if(playSound) SoundEffects.playBruteExplosion();
		
		if(big){
			float expX = posX+width*Globals.nextRandom();
			float expY = posY+height*Globals.nextRandom();
			long elapsed = (long)(25+Globals.nextRandom()*25);
			long offset = (long)(300*Globals.nextRandom());
			explosions.spawn(2,expX,expY,elapsed,offset);
		}
		for(int i=0,len=explosions.getAvailable();i<len;i++){
			int index = (int)(2*Globals.nextRandom());
			float expX = posX+width*Globals.nextRandom();
			float expY = posY+height*Globals.nextRandom();
			long elapsed = (long)(25+Globals.nextRandom()*25);
			long offset = (long)(600*Globals.nextRandom());
			explosions.spawn(index,expX,expY,elapsed,offset);
		}
		
	}
	
	/**
	 * Every cooldown but phaseCooldown scales with factor; at 1.16 short becomes 1247, medium
	 * 2784, long 4292 and brief 1073 ms.
	 */
	private void setCooldowns(float factor){
		shortCooldown = (long)(factor*1075);
		mediumCooldown = (long)(factor*2400);
		longCooldown = (long)(factor*3700);
		briefCooldown = (long)(factor*925);
		phaseCooldown = 2075;
	}
	
	/**
	 * A ball strike (endangered) costs one full hit; a tap costs 5% of hitsPerPhase, so a phase
	 * takes about 20 taps at any difficulty, e.g. 4 hits drain 0.2 per tap.
	 */
	private void onHit(boolean endangered){
		if(endangered){
			hitsRemaining--;
		}else{
			float relativeHitValue = hitsPerPhase*0.05f;
			hitsRemaining-=relativeHitValue;
		}
		boolean dying = false;
		if(hitsRemaining<=0){
			// Ending a phase speeds the boss up by phaseDelay, swaps fire modes 1 and 2 and
			// restarts blinking with an interval of phasesLeft/totalPhases seconds, e.g. 4/5 gives
			// 800 ms, so blinking quickens as phases run out.
			phasesLeft--;
			if(phasesLeft>0){
				accelerate(phaseDelay);
				if(mode == 1) setMode(2);
				else if(mode == 2) setMode(1);
				
				hitsRemaining = hitsPerPhase;
				blinkInterval = blinkTimer = (long)((float)phasesLeft/totalPhases * 1000);
			}else{
				dying = true;
				bullets.clear();
				setMode(3);
			}
			triggerExplosions(true,dying);
		}else if(mode == 1){
			burstCount = 0;
			shootTimer = mediumCooldown;
		}else if(mode == 2){
			shootTimer = briefCooldown;
		}
		if(endangered){
			posY += 11;
		}
		// The flash fades by one per elapsed millisecond, so it lasts 435 ms, while the hit frame
		// 1 shows for 870 ms.
		flashAlpha = 435;
		
		SoundEffects.playBruteHit();
		velocity.x = velocity.y = 0;
		frameIndex = 1;
		frameTimer = 870;
	}
	
	private boolean atTarget(){
		// With the 100 px body the tolerance is 5 px on each axis.
		float marginOfError = 0.05f*width;
		return 
			posX >= targetX-marginOfError &&
			posX <= targetX+marginOfError &&
			posY >= targetY-marginOfError &&
			posY <= targetY+marginOfError;
	}
	
	/**
	 * At factor 1 the boss accelerates at 130 and tops out at 58.3; after one 0.4 phase speed-up
	 * these become 182 and about 81.6.
	 */
	private void setSteerSpeed(float factor){
		steerSpeed = 130*factor;
		setMaxVelocity(58.3f*factor);
	}
	
	private void setMaxVelocity(float max){
		maxVelocity = max;
		maxVelocitySquared = max*max;
	}
	
	/**
	 * Draws random points in a region inset by a third of the width at the sides and three
	 * quarters of the height top and bottom, bounded by the screen width and scrimmage bottom,
	 * until the squared distance from the current position reaches minDistance; phaseTimer then
	 * allows 4000 ms to reach it.
	 */
	private void pickTarget(){
		float myWidth = width, myHeight = height;
		float myX = posX, myY = posY;
		float horizontalMargin = myWidth/3.0f, verticalMargin = myHeight*0.75f;
		float validWidth = Globals.screenWidth-myWidth-2*horizontalMargin;
		float validHeight = Globals.scrimmage.bottom-myHeight-2*verticalMargin; 
		
		float minDistance = myWidth*1.5f;
		float xDelta, yDelta;
		float targetX,targetY;
		
		do{
			targetX = validWidth*Globals.nextRandom()+horizontalMargin;
			targetY = validHeight*Globals.nextRandom()+verticalMargin;
			xDelta = myX-targetX;
			yDelta = myY-targetY;
		}while(xDelta*xDelta + yDelta*yDelta < minDistance);
		
		this.targetX = targetX;
		this.targetY = targetY;
		phaseTimer = 4000;
	}
	
	public void accelerate(float factor){
		speedScale+=factor;
		setSteerSpeed(speedScale);
	}

	public void onTap(float sprayX, float sprayY, float radius){
		// Taps count only while the boss is neither dying nor dead; its bullets are tested either
		// way.
		if(mode<3 && overlaps(sprayX, sprayY, radius, radius)){
			onHit(false);
			Globals.balls.blocksHit++;	
		}
		bullets.onTap(sprayX, sprayY, radius);
	}

	@Override
	public void update(float elapsedSeconds, long elapsedMillis, long dyingElapsedMillis) {
		float accelerationX = 0,accelerationY=0;
		
		if(flashAlpha>0) flashAlpha-=elapsedMillis;
		
		switch(mode){
		case 0: //in.
			accelerationY = steerSpeed;
			if(posY>=targetY){
				setMode(1);
			}
			break;
		case 1://long range fire
			phaseTimer -= elapsedMillis;
			if(atTarget() || phaseTimer<=0){
				pickTarget();
			}
			break;
		case 2://brief range fire
			phaseTimer -= elapsedMillis;
			if(phaseTimer<=0){
				setMode(1);
			}else if(atTarget()){
				if(targetX == rightAnchorX){
					targetX = leftAnchorX;
					targetY = leftAnchorY;
				}else{
					targetX = rightAnchorX;
					targetY = rightAnchorY;
				}
			}
			break;
		case 3://dying.
			// Dying counts dyingElapsedMillis rather than elapsedMillis; explosions are refilled
			// every update but the sound plays only every 375 ms, for 5250 ms in all.
			phaseTimer -= dyingElapsedMillis;
			if(phaseTimer<=0){
				setMode(4);
			}else{
				boolean playSound = false;
				sparkTimer -= dyingElapsedMillis;
				if(sparkTimer<=0){
					sparkTimer = 375;
					playSound = true;
				}
				triggerExplosions(playSound, true);
				if(flashAlpha <= 0){
					//respawn flash if needed
					flashAlpha = 435;
				}
			}
			break;
		}//end mode switch
		
		if(mode<3){
			//try to hit balls and bounce past the enemy.
			if(frameTimer>0){
				frameTimer -= elapsedMillis;
				if(frameTimer<=0){
					frameIndex = 0;
				}
			}
			TrailManager trailManager = Globals.balls;
			Ball[] balls = trailManager.trails;
			// touching[i] remembers that ball i is already in contact, so the miss sound plays
			// once per contact and collideRectBounce is told whether the contact is new.
			for(int i=0,len=trailManager.activeCount;i<len;i++){
				Ball ball = balls[i];
				if(ball.isMoving() && overlapsSprite(ball)){
					float lastBallVelY = ball.velocity.y;
					int collision = ball.collideRectBounce(posX, posY, width, height, !touching[i]);
					// Only a collision result of 1 while the ball was moving down (positive y)
					// damages the boss; other results count as misses.
					if(collision == 1 && lastBallVelY > 0){
						onHit(true);
						ball.flipCount++;
						trailManager.blocksHit++;
						Globals.powerUp.addTick(ball.flipCount);
					}else if(collision != 0 && !touching[i]){
						SoundEffects.playBruteMiss();
						touching[i] = true;
					}
				}else if(touching[i]){
					touching[i] = false;
				}
			}
			
			// Each axis gets full steer acceleration toward the target; an axis with none decays
			// by 10% per update, and the whole velocity is then clamped to maxVelocity.
			if(mode == 1 || mode == 2){
				//move toward target
				if(posY < targetY){
					accelerationY = steerSpeed;
				}else if(posY > targetY){
					accelerationY = -steerSpeed;
				}
				if(posX < targetX){
					accelerationX = steerSpeed;
				}else if(posX > targetX){
					accelerationX = -steerSpeed;
				}
			}
			//accelerate or deccelerate.
			if(accelerationX!=0){
				velocity.x += elapsedSeconds*accelerationX;
			}else{
				velocity.x *= 0.9f;
			}
			if(accelerationY!=0){
				velocity.y += elapsedSeconds*accelerationY;
			}else{
				velocity.y *= 0.9f;
			}
			//limit speed
			if(velocity.lengthSquared()>maxVelocitySquared){
				velocity.setLength(maxVelocity);
			}
			//update position
			posX += elapsedSeconds*velocity.x;
			posY += elapsedSeconds*velocity.y;

			
			bullets.update(elapsedSeconds, elapsedMillis);
			if(mode==1 || mode==2){
				shootTimer -= elapsedMillis;
				if(shootTimer<=0){
					shootTimer = shootInterval;
					float shootX = posX+shotOffsetX;
					SoundEffects.playBruteShoot();
					// Mode 1 fires two bullets with mirrored horizontal values from 50 px above;
					// after two such volleys the wait becomes longCooldown instead of
					// shootInterval.
					if(mode == 1){
						float shootY = posY-50;
						float shotScale = this.shotScale;
						bullets.spawn(
								shootX-50,shootY,
								-39-70*Globals.nextRandom(),-139-65*Globals.nextRandom(),
								19,159,
								shotScale);
						bullets.spawn(
								shootX,shootY,
								39+70*Globals.nextRandom(),-139-65*Globals.nextRandom(),
								-19,159,
								shotScale);
						burstCount++;
						if(burstCount>=2){
							burstCount=0;
							shootTimer = longCooldown;
						}
					}else if(mode==2){
						// Mode 2 fires a single bullet from the bottom edge.
						float shootY = this.posY+this.height;
						bullets.spawn(
								shootX-25,shootY,
								0,32,
								0,100,
								shotScale);
					}
				}
			}
		}//(mode<3)
		
		// Blinking starts after the first phase is lost and relights the flash only once it has
		// faded.
		if(phasesLeft < totalPhases){
			blinkTimer -= elapsedMillis;
			if(blinkTimer <= 0){
				blinkTimer = blinkInterval;
				if(flashAlpha<=0){
					flashAlpha = 225;
				}
			}
		}
		
		explosions.update(elapsedSeconds, elapsedMillis, posX, posY);
	}

	@Override
	public void setDifficulty(int difficulty, float levelScale) {
		shotScale = 68*levelScale;
		phaseDelay = 0.4f;
		
		// Higher difficulty means more hits per phase, shorter bullet duration and shorter
		// cooldowns; at 2 it also means a larger shot scale and a 0.2 head start on speed.
		switch(difficulty){
		case 0:
			shotScale *= 0.75f;
			bullets.setDuration(312);
			hitsRemaining = hitsPerPhase = 3;
			totalPhases = phasesLeft = 4;
			setCooldowns(1.16f);
			break;
		case 1:
			bullets.setDuration(250);
			hitsRemaining = hitsPerPhase = 4;
			totalPhases = phasesLeft = 5;
			setCooldowns(1f);
			break;
		case 2:
			shotScale *= 1.14f;
			bullets.setDuration(215);
			hitsRemaining = hitsPerPhase = 5;
			totalPhases = phasesLeft = 5;
			setCooldowns(0.91f);
			accelerate(phaseDelay/2);
			break;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(GameAssets.brutes[frameIndex], posX, posY, null);
		if(flashAlpha>0){
			// Maps the 0 to 435 flash timer onto 0 to 255 alpha, e.g. 217.5 gives 127.
			int alpha = (int)((flashAlpha/435.0f) * 255);
			flashPaint.setAlpha(alpha);
			canvas.drawBitmap(GameAssets.bruteDamage, posX, posY,flashPaint);
		}
		explosions.draw(canvas);
		bullets.draw(canvas);
	}

	@Override
	public void setRunning(boolean active) {
		//start.
		height = width = 100;
		shotOffsetX = width/2.0f;

		flashAlpha = 0;
		frameIndex = 0;
		frameTimer = 0;
		
		// speedScale is reset to 1 here, so a speed-up from setDifficulty lasts only if that call
		// comes after this one.
		speedScale = 1;
		running = active;
		touching = new boolean[TrailManager.TRAIL_COUNT];
		for(int i=0;i<touching.length;i++){
			this.touching[i] = false;
		}
		setSteerSpeed(speedScale);
		setMode(0);
		bullets.clear();
		explosions.begin(posX,posY);
		leftAnchorX = this.width/3;
		leftAnchorY = 63;
		rightAnchorX = Globals.screenWidth - this.width - this.width/3;
		rightAnchorY = leftAnchorY;
	}

	@Override
	public boolean isComplete() {
		return mode==4;
	}
}

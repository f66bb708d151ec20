/*
 * Moves a 50 px missile either in a straight accelerated line or with a sine sway and keeps a
 * short smoke trail. It dies when tapped or when it strikes a ball, both of which count a block
 * hit and spawn an explosion at its center, or when it passes the scrimmage bottom, which costs a
 * shot.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;

public class Projectile extends Sprite{
	public float accelerationX,accelerationY;
	public boolean alive;
	private float maxSpeed;
	private float maxSpeedSquared;
	
	private float oscillationAmplitude;
	private long oscillationPeriod;
	private float oscillationPhase = 0;
	private long oscillationTimer = 0;
	
	private boolean edgeWarned;
	private boolean oscillating;
	
	public Vector2 velocity = new 
		Vector2();
	
	public PointHistory trail = new 
		PointHistory(2,250);
	
	private Paint trailPaint = new Paint();
	
	@Override
	public void reset(){
		alive = false;
		height = width = 50;
	}

	
	public void onTap(float sprayX, float sprayY, float size){
		if(overlaps(sprayX, sprayY, size, size)){
			explode();
			Globals.balls.blocksHit++;	
		}
	}

	public void launch(float posX, float posY, float velX, float velY, float accelX, float accelY, float maxSpeed){
		alive = true;
		oscillating = false;
		edgeWarned = false;
		this.posX = posX;
		this.posY = posY;
		velocity.x = velX;
		velocity.y = velY;
		this.accelerationX = accelX;
		this.accelerationY = accelY;
		this.maxSpeed = maxSpeed;
		maxSpeedSquared = maxSpeed*maxSpeed;
		this.trail.fill(posX, posY);
	}
	
	public void launchOscillating(float posX, float posY, float amplitude, long period, float maxSpeed){
		alive = true;
		oscillating = true;
		edgeWarned = false;
		this.posX = posX;
		this.posY = posY;
		velocity.y = maxSpeed;
		accelerationX = 0;
		accelerationY = 0;
		this.maxSpeed = maxSpeed;
		maxSpeedSquared = maxSpeed*maxSpeed;
		trail.fill(posX, posY);
		// Horizontal speed swings by amplitude times maxSpeed; the starting phase is π scaled by
		// nextRandom.
		oscillationAmplitude = amplitude*maxSpeed;
		oscillationPeriod = period;
		oscillationPhase = (float)Math.PI*Globals.nextRandom();
		oscillationTimer = 0;
	}
	
	@Override
	public void update(float elapsedSeconds, long elapsedMillis) {
		if(oscillating){
			velocity.x = oscillationAmplitude*FloatMath.sin(oscillationPhase);
			oscillationTimer -= elapsedMillis;
			// The phase steps 0.05 rad at most once per update, every period/125 ms; with period
			// 1000 a full turn of about 126 steps takes roughly a second only when updates come
			// faster than every 8 ms.
			if(oscillationTimer <= 0){
				oscillationPhase += 0.05f;
				oscillationTimer = oscillationPeriod/125;
			}
		}else{
			velocity.x += elapsedSeconds*accelerationX;
		}
		velocity.y += elapsedSeconds*accelerationY;
		
		
		//limit speed (downwards)
		if(velocity.y>0 && velocity.lengthSquared()>maxSpeedSquared){
			velocity.setLength(maxSpeed);
		}
		
		// The trail records the position from before this update's move.
		trail.pushTimed(posX, posY, elapsedMillis);
		
		//update position
		posX += elapsedSeconds*velocity.x;
		posY += elapsedSeconds*velocity.y;
		
		if(posX<0) posX = 0;
		else if(posX+width>Globals.screenWidth) posX=Globals.screenWidth-width;
		
		if(velocity.y<0 && posY<0){
			posY = 0;
		}
		
		// Past the bottom the missile costs a shot; while it only overlaps the bottom edge it sets
		// the warning every update but queues the heavy hit sound once per launch.
		if(posY > Globals.scrimmage.bottom){
			Globals.balls.consumeShot();
			Globals.scrimmage.resetFade();
			alive = false;
		}else if(posY+height>Globals.scrimmage.bottom){
			if(!edgeWarned){
				edgeWarned = true;
				SoundEffects.queueHeavyPlayerHit();
			}
			Globals.scrimmage.warning = true;
		}

		
		//chink when a ball is hit.
		TrailManager trailManager = Globals.balls;
		Ball [] balls = trailManager.trails;
		for(int i=0,len=trailManager.activeCount;i<len;i++){
			Ball ball = balls[i];
			if(ball.isMoving() && overlapsSprite(ball)){
				//explode!
				if(ball.collideRectBounce(posX, posY, width, height,true) > 0){
					explode();
					ball.flipCount++;
					trailManager.blocksHit++;	
					Globals.powerUp.addTick(ball.flipCount);
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = this.trailPaint;
		PointHistory trail = this.trail;
		int trailLength = trail.getCount();
		float[] px = trail.xs, py = trail.ys;
		// Alpha rises by 100 per trail point, giving 155 then 255 for the two-point trail.
		int alpha = 155;
		for(int i=0;i<trailLength;i++){
			int index = trail.indexAt(i);
			paint.setAlpha(alpha);
			canvas.drawBitmap(GameAssets.missileSmoke, px[index], py[index],paint);
			alpha+=100;
		}
		// The heading in degrees is shifted into 0 to 360 and split into 9-degree sprite frames,
		// e.g. 90 degrees uses frame 10.
		float angle = velocity.getAngle()*180/(float)Math.PI;
		if(velocity.x < 0) angle += 180;
		if(angle < 0) angle += 360;
		int index = (int)(angle/9);
		canvas.drawBitmap(GameAssets.missiles[index], posX, posY,null);
	}

	public void explode(){
		alive = false;
		SoundEffects.playMissileHit();
		// 25 is half the 50 px size, which centers the explosion on the missile.
		Globals.explosions.spawn(2,posX + 25,posY + 25, 25, 0);
	}
}

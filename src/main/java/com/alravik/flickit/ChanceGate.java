/*
 * Decides at random whether something fires, with odds from a per-difficulty curve indexed by
 * shots left, drawing from a 50-value random buffer that configure refills.
 */
package com.alravik.flickit;

public class ChanceGate{
	private float amplitude;
	private boolean active;
	
	private float []curve;
	private float [] levelScale = {1,1,1};
	private float [][] curves;
	
	private int index;
	private float []noiseBuffer;
	
	public ChanceGate(){
		curves = new float [3][];
		curves[0] = new float []{0f, 0f, 0.2f,0.55f,0.8f,0.8f,1f,1f};
		curves[1] = new float []{0f, 0f, 0.2f,0.55f,0.8f,0.8f,1f};
		curves[2] = new float []{0f, 0f, 0.2f,0.55f,0.8f,1f};
		noiseBuffer = new float[50];
	}
	public void configure(float amplitude, int difficulty, boolean enabled){
		// difficulty must be 0 to 2.
		this.amplitude = levelScale[difficulty]*amplitude;
		this.curve = curves[difficulty];
		this.active = this.amplitude > 0;
		if(!enabled) this.active = false;
		this.index = 0;
		
		for(int i=0;i<noiseBuffer.length;i++){
			noiseBuffer[i]=Globals.nextRandom();
		}
	}
	public boolean isReady(){
		if(!active) return false;
		// shotsLeft indexes the curve, so it must stay below its length of 8, 7 or 6; e.g.
		// amplitude 0.5 with 3 shots left gives threshold 0.275.
		float threshold = this.amplitude*curve[Globals.balls.shotsLeft];
		float value = noiseBuffer[this.index++];
		
		if(this.index>=noiseBuffer.length){
			this.index = 0;
		}
		return value < threshold;	
	}
	public void trigger(){
		this.active = !this.active;
	}
	public void reset(){
		this.active = false;
	}
}

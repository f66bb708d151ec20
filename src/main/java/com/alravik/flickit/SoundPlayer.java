/*
 * Wraps a SoundPool keyed by resource id: load maps each resource to its pool sound id and the
 * play methods look that id up, so a resource must be loaded before it is played, or the lookup
 * returns null and unboxing it throws.
 */
package com.alravik.flickit;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer{
	public boolean released = false;
	
	protected Context context;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;

	public SoundPlayer( int maxStreams, Context context ){
		this.context = context;
		// Allows ten streams beyond maxStreams, on the music stream.
		soundPool = new SoundPool( maxStreams+10, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
	}

	public void release(){
		released=true;
		soundPool.release();
	}

	public void load( int id ) {
		int soundId = soundPool.load( context, id, 1 );
		soundIds.put( id, soundId );
	}
	public void playHalfRate( int id,float volume ){
		int soundId = soundIds.get( id );
		// Rate 0.5 plays at half speed, lower in pitch.
		soundPool.play( soundId, volume, volume, 1, 0, 0.5f );
	}
	public void playLooped(int id, int loops){
		int soundId = soundIds.get( id );
		soundPool.play( soundId, 1, 1, 1, loops, 1 );
	}
	public void playOnce( int id ){
		int soundId = soundIds.get( id );
		soundPool.play( soundId, 1, 1, 1, 0, 1 );
	}
}

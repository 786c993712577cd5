/*
 * Plays short game sounds through one SoundPool with game usage and at most two streams at once.
 * Both clips load in the constructor, and play() maps an id to its clip, reading the sound setting
 * and volume on each call. Only the last stream id is kept, so stop() and pause() act on the most
 * recent sound alone.
 */
package com.game.good.ecarte;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short game sounds: play(1) a card laid, play(2) cards dealt (play(2, loop) repeats it loop more
 * times). Nothing plays when the sound setting is off; sound_volume (0..100) sets the volume.
 */
public class SoundManager {
	static final int SOUND_CARD = 1;
	static final int SOUND_DEAL = 2;

	SoundPool soundPool;
	GameSettings settings;
	int soundCard;
	int soundDeal;
	/**
	 * 0 means no stream; SoundPool.play also returns 0 on failure, and stop() and pause() then
	 * skip.
	 */
	int streamId = 0;

	public SoundManager(Context context, GameSettings settings){
		this.settings = settings;
		AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		soundPool = new SoundPool.Builder()
			.setAudioAttributes(attributes)
			.setMaxStreams(2)
			.build();
		soundCard = soundPool.load(context, R.raw.card, 1);
		soundDeal = soundPool.load(context, R.raw.deal, 1);
	}

	public void play(int id){
		play(id, 0);
	}

	public void play(int id, int loop){
		if(!settings.getSound()){ return; }
		int soundId;
		if(id == SOUND_CARD){
			soundId = soundCard;
		}else if(id == SOUND_DEAL){
			soundId = soundDeal;
		}else{
			return;
		}
		// A setting of 50 gives 0.5; values outside 0..100 are clamped to 0 or 1.
		float volume = settings.getSoundVolume() / 100.0f;
		if(volume < 0){
			volume = 0;
		}else if(volume > 1){
			volume = 1;
		}
		// A negative loop count would make SoundPool loop forever (-1), so it is raised to 0.
		if(loop < 0){
			loop = 0;
		}
		// The same volume goes to both channels, with priority 1 and normal speed (1.0).
		streamId = soundPool.play(soundId, volume, volume, 1, loop, 1.0f);
	}

	public void stop(){
		if(streamId != 0){
			soundPool.stop(streamId);
			streamId = 0;
		}
	}

	public void pause(){
		if(streamId != 0){
			// pause() keeps streamId, so a later stop() still reaches the same stream.
			soundPool.pause(streamId);
		}
	}
}

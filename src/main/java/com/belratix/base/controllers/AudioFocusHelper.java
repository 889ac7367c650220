package com.belratix.base.controllers;

import android.content.Context;
import android.media.AudioManager;

//
// An helper class that deal with
// request some kind of audio focus. In most of the cases, we
// want our background music keep playing and use exclusive audio
// focus.
//
class AudioFocusHelper 
{
	Context context;
	AudioManager audioManager;

	public AudioFocusHelper(Context ctx) {
		this.context = ctx;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Requests permanent focus on the music stream with no listener, so focus changes are never
	 * reported back here; returns true only when granted.
	 */
	public boolean requestFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
			    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
			    								AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**
	 * Returns true only when the system reports the abandon as granted.
	 */
	public boolean abandonFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
		    audioManager.abandonAudioFocus(null);
	}
}

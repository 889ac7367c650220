package com.belratix.base.controllers;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Wrapper of media player.
 *
 * It's abstract because the player might be reference to a single file or to an ipod library song/playlist.
 */
abstract class S8MediaPlayer {
	private MediaPlayer mediaPlayer;
	private boolean audioPrepared;
	
	private double fadeTimeLeft;
	private boolean fadeOut;
	private double fadeDuration;
	private float startingVolume;
	
	private int resumePosition;
	
	private float currentVolume;
	
	/**
	 * Returns true whenever a player exists and sound is enabled, even if starting threw.
	 */
	public boolean play() {
		if (mediaPlayer != null && MusicController.instance().soundEnabled()) {
			try {
				mediaPlayer.start();
				// The saved position is used once and then cleared. It is ignored if it is not
				// before the end of the track.
				if (resumePosition > 0) {
					if (resumePosition < mediaPlayer.getDuration()) {	
						mediaPlayer.seekTo(resumePosition);
					}
					resumePosition = 0;
				}
			} catch (Exception e) {
				Log.d("Storm8", "S8AudioPlayer.start: starting failed", e);
			}
						
			return true;
		}
		else {
			return false;
		}
	}
	
	public void stop() {
		if (mediaPlayer != null) {
	        try {
		        // Records where playback stopped so the next play resumes there. After stop the
		        // player needs preparing again.
		        resumePosition = mediaPlayer.getCurrentPosition();
	        	mediaPlayer.stop();		        
	        	audioPrepared = false;
	        } catch (Exception e) {
	        }
		}
	}
	
	public void pause() {
		if (mediaPlayer != null) {
	        try {
	        	mediaPlayer.pause();
	        } catch (Exception e) {
	        }
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioPrepared = false;
		}
	}
	
	public boolean playing() {
		return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
	}
	
	public int currentPosition() {
		return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
	}
	
	public void handleFrame(double timePassed) {
		if (mediaPlayer == null) {
			fadeTimeLeft = 0;
			return;
		}
		// Example: with duration 2 and 0.5 s passed, ratio is 0.75. Fading out from 1 gives volume
		// 0.75, and fading in from 0 gives 0.25. A duration of 0 never enters this branch.
		if (fadeTimeLeft > 0) {
			fadeTimeLeft -= timePassed;
			if (fadeTimeLeft < .0) {
				fadeTimeLeft = .0;
			}
			boolean fadeFinished = (fadeTimeLeft <= .0);
			double timeRatio = fadeTimeLeft / fadeDuration; 
			if (fadeOut) {
				currentVolume = (float)(startingVolume * timeRatio);
				mediaPlayer.setVolume(currentVolume, currentVolume);
				// At the end of a fade-out the player is released, so play returns false until a
				// new player is set.
				if (fadeFinished) {
					// Fade out has finished, stop the music
					stop();
					release();
				}
			} else {
				currentVolume = startingVolume + (1 - startingVolume) * (1.0f - (float)timeRatio);
				// Fade in progress
				mediaPlayer.setVolume(currentVolume, currentVolume);
			}
		}
	}

	public void fadeOutIn(double duration) {
		startingVolume = 1.0f;
		fadeDuration = duration;
		fadeTimeLeft = duration;
		fadeOut = true;
	}
	
	public void fadeInIn(double duration) {
		// A fade-in started during an unfinished fade continues from the current volume instead of
		// jumping.
		if (fadeTimeLeft > .0) {
			// If still in a fadeOut state, start fade in with same volume as where fade out left off.
			startingVolume = currentVolume;
		} else {
			// Otherwise, start fade in zero.
			currentVolume = startingVolume = .0f;
			if (mediaPlayer != null) {
				// If there already is a media player, set its volume to 0 first.
				mediaPlayer.setVolume(currentVolume, currentVolume);
			}
		}
		fadeDuration = duration;
		fadeTimeLeft = duration;
		fadeOut = false;
	}
	
	protected MediaPlayer mediaPlayer() {
		return mediaPlayer;
	}
	
	protected void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}
	
	protected final boolean audioPrepared() {
		return audioPrepared;
	}
	
	protected final void setAudioPrepared(boolean flag) {
		this.audioPrepared = flag;
	}

	public void setResumePosition(int position) {
		this.resumePosition = position;
	}

}

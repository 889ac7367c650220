/*
 * Plays one raw app resource as a looping track, loading it into the inherited MediaPlayer on the
 * first play, on the first play after a stop, or whenever setDataSource is called.
 */
package com.belratix.base.controllers;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

class S8ResourceMediaPlayer extends S8MediaPlayer {
	private int resourceId;
	
	public S8ResourceMediaPlayer() {
		// An id of 0 means no resource, so play skips loading.
		this(0);
	}
	
	public S8ResourceMediaPlayer(int audioResourceId) {
		resourceId = audioResourceId;
	}
	
	protected MediaPlayer prepareMediaPlayer() {
		MediaPlayer mediaPlayer = mediaPlayer();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(true);
			setMediaPlayer(mediaPlayer);
		}
		return mediaPlayer;
	}
	
	@Override
	public boolean play() {
		if (MusicController.instance().soundEnabled()) {
			// Loads only when unprepared and the id is positive; stop clears the prepared flag, so
			// the next play reloads the track.
			if (!audioPrepared() && resourceId > 0) {
				setDataSource(resourceId);
			}
			return super.play();
		} else {
			return false;
		}
	}
	
	public void setDataSource(int audioResourceId) {
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		AssetFileDescriptor afd = appBase.getResources().openRawResourceFd(audioResourceId);
		try {
			MediaPlayer mediaPlayer = prepareMediaPlayer();
			// Reset returns a reused player to idle so a new source can be set; looping is set
			// again after it.
			mediaPlayer.reset();
			mediaPlayer.setLooping(true);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			// Prepares synchronously; if it fails, resourceId and the prepared flag are left
			// unchanged and the error is only logged.
			mediaPlayer.prepare();
			
			resourceId = audioResourceId;
			setAudioPrepared(true);
		} catch (Exception e) {
			Log.d("Storm8", "S8ResourceMediaPlayer.setDataSource: loading resource failed.", e);
		} finally {
			try {
				afd.close();
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Plays a queue of songs from the device media store in order, wrapping back to the first song.
 * When shuffle is on, it reshuffles the queue each time it wraps. setQueue stores the list and
 * prepares the current song. play prepares the current song if needed, starts it and reports it to
 * MusicController. When a song ends, onCompletion advances the index and prepares the next song;
 * onPrepared calls play, so that song starts once the player reports it is ready.
 */
package com.belratix.base.controllers;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

import java.util.Collections;
import java.util.List;
import java.util.Random;

class S8iPodMediaPlayer extends S8MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	private List<MusicController.SongInfo> songs;
	private int currentSongIndex;
	private boolean shuffle;
	
	/**
	 * A pending seed is used once by shufflePlaylistIfNeeded and then cleared; zero means none is
	 * pending.
	 */
	private long nextRandomSeedToUse;
	private long lastRandomSeedUsed;
	
	public S8iPodMediaPlayer() {
	}
	
	protected MediaPlayer prepareMediaPlayer() {
		MediaPlayer mediaPlayer = mediaPlayer();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			setMediaPlayer(mediaPlayer);
		}
		return mediaPlayer;
	}
	
	@Override
	public boolean play() {
		// Makes sure the player exists with both listeners attached before any prepare.
		prepareMediaPlayer();
		if (!audioPrepared()) {
			Log.d("Storm8", "S8iPodMediaPlayer.play: prepare data source");
			if (!prepareDataSource()) {
				return false;
			}
		}
		Log.d("Storm8", "S8iPodMediaPlayer.play: play");
		boolean result = super.play();
		if (result && songs != null && songs.size() > 0) {
			// Wraps the index into range before the lookup, e.g. index 5 with 3 songs gives 2.
			currentSongIndex %= songs.size();
			MusicController.instance().ipodItemHasChanged(songs.get(currentSongIndex));
		}
		return result;
	}
	
	public void setQueue(MusicController.SongCollection playlist) {
		List<MusicController.SongInfo> newPlaylistMembers;
		newPlaylistMembers = playlist.getSongs();
		if (newPlaylistMembers != null && newPlaylistMembers.size() > 0) {
			// Shuffles the list from getSongs in place; the queue then starts at index 0.
			if (shuffle()) {
				Collections.shuffle(newPlaylistMembers);
			}
			setQueueWithSongs(newPlaylistMembers, 0);
		}
	}
	
	private void setQueueWithSongs(List<MusicController.SongInfo> songs, int startingIndex) {
		// Clears the resume position so the new queue does not seek to an offset from the old
		// song.
		setResumePosition(0);

		if (songs != null && songs.size() != 0) {
			this.songs = songs;
			this.currentSongIndex = startingIndex;
			
			// Prepares only when nothing is playing; during playback, the new queue is used from
			// the next completion.
			if (!playing() && !prepareDataSource()) {
				return;
			}
		} else {
			this.songs = null;
			currentSongIndex = 0;
		}
	}
	
	private boolean prepareDataSource() {
		boolean retValue = false;
		if (songs != null && songs.size() > 0) {
			MusicController.SongInfo playlistMemberInfo = songs.get(currentSongIndex);
			Uri songContentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, playlistMemberInfo.audioId);
			
			MediaPlayer mediaPlayer = prepareMediaPlayer();
			try {
				mediaPlayer.reset();
				RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
				mediaPlayer.setDataSource(appBase.getApplicationContext(), songContentUri);
				mediaPlayer.prepare();
				setAudioPrepared(true);
				retValue = true;
			} catch (Exception e) {
				Log.d("Storm8", (new StringBuilder(String.valueOf(getClass().getSimpleName())).append(".onCompletion: failed to play next music in playlist")).toString(), e);						
			}
		}
		return retValue;
	}
	
	
	public void onCompletion(MediaPlayer mp) {
		if (songs != null && songs.size() > 0) {
			// Example: with 3 songs, index 2 becomes 0; shuffling on that wrap gives each full
			// pass a new order.
			currentSongIndex = (currentSongIndex + 1) % songs.size();
			if (currentSongIndex == 0 && shuffle) {
				Collections.shuffle(songs);
			}
			prepareDataSource();
		} else {
			// With an empty queue, the player is reset and marked unprepared.
			mp.reset();
			setAudioPrepared(false);
		}
	}
	
	public void onPrepared(MediaPlayer mp) {
		// The media player is done preparing. That means we can start playing
	    play();
	}

	public boolean shuffle() {
		return shuffle;
	}
	
	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}
		
	public void shufflePlaylistIfNeeded() {
		if (shuffle) {
			// Uses a pending seed once, or else the current time; songs must be set whenever
			// shuffle is on.
			if (nextRandomSeedToUse > 0) {
				lastRandomSeedUsed = nextRandomSeedToUse;
				nextRandomSeedToUse = 0;
			} else {
				lastRandomSeedUsed = System.currentTimeMillis();
			}			
			Collections.shuffle(songs, new Random(lastRandomSeedUsed));
		}
	}

}

/*
 * Keeps one shared controller that picks between a bundled background track, a swappable secondary
 * track and a device-library player according to playState, and crossfades when the state or the
 * secondary source changes. Whether sound plays is decided in soundEnabled from a stored
 * preference, the exclusive flag and whether other music is active, and syncMusicSettings and
 * checkAudioStatus apply that decision. The playState and playing fields are shared by nearly
 * every method. Callers obtain the object through instance(), feed elapsed time to handleFrame so
 * every player can advance, and end with releaseResource. Static helpers query MediaStore for
 * playlists, albums and songs, and return SongCollection objects whose track lists load on first
 * use.
 */
package com.belratix.base.controllers;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageLoader;

import java.util.ArrayList;

public class MusicController 
{
    /**
     * Created by instance() on first use and returned by every later call.
     */
    private static MusicController instance = null;
    /**
     * Stays None until play() or setPlayState picks a source. getCurrentPlayer returns null for
     * None, which is why play() switches None to Background before it fetches the player.
     */
    private PlayState playState = PlayState.None;
    /**
     * When true, audio focus is requested and other music is ignored; when false, soundEnabled
     * also requires that no other music is active.
     */
    protected boolean exclusive;
    /**
     * Written in instance() just before construction so the no-argument constructor can read it.
     */
    private static boolean kDefaultExclusiveAudio;
    /**
     * Holds the outgoing secondary player during a setSecondary crossfade so handleFrame keeps
     * advancing its fade-out; null until the first such swap.
     */
    private S8ResourceMediaPlayer temporaryAudioPlayer;
    private S8ResourceMediaPlayer bgMusicAudioPlayer;
    private S8ResourceMediaPlayer secondaryAudioPlayer;
    private S8iPodMediaPlayer iPodPlayer;
    private AudioFocusHelper audioFocusHelper;
    
    private static final String kUserDefaultsShuffleKey = "ipod_shuffle";
    /**
     * Duration passed to every fadeOutIn and fadeInIn call in this class.
     */
    private static final float kFadeTime = 3.5f;
    /**
     * Resolved once when the class loads, before any instance exists.
     */
    private static final int kDefaultMusicFile = ResourceHelper.getRaw("farm_2r1");
    
	public static MusicController instance()
    {
        if (instance == null)
        {
			// The exclusive default is decided only when the instance is first built; later
			// changes to this flag have no effect on the existing instance.
			if(RootAppBase.NIGHTCLUB_STORY())
				kDefaultExclusiveAudio = true;
			else
				kDefaultExclusiveAudio = false;
			
			instance = new MusicController();
		}
        return instance;
	}
	public static boolean otherAudioPlaying()
	{
        AudioManager audioManager = (AudioManager)((RootAppBase)ConfigManager.instance().getValue("AppBase")).getSystemService(Context.AUDIO_SERVICE);
       
        // The controller's own playback does not count as other audio: if the instance exists and
        // playing is true, this returns false even when the system reports music active.
        return 	(instance == null 
        		|| !instance.playing) 
        		&& audioManager.isMusicActive();
	}
    protected MusicController()
    {
    	this(kDefaultMusicFile, kDefaultExclusiveAudio);
    }
    protected MusicController(int resourceId, boolean exclusiveAudio)
    {
        // Must be set before the soundEnabled call below, because soundEnabled reads exclusive to
        // decide whether other audio matters.
        exclusive = exclusiveAudio;
        
		// audio focus helper is only available on sdk >=8
        if (android.os.Build.VERSION.SDK_INT >= 8) {
        	RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        	// get a copy of application context and use it here to be safe
        	audioFocusHelper = new AudioFocusHelper(appBase.getApplicationContext());
        } else {
        	audioFocusHelper = null;
        }
        
        // With exclusive set, soundEnabled checks only the preference here, so focus is requested
        // whenever the user has music enabled.
        if (exclusive && soundEnabled() && audioFocusHelper!=null) {
        	audioFocusHelper.requestFocus();
		}
        
        bgMusicAudioPlayer = new S8ResourceMediaPlayer(resourceId);
    	
        
        // Starts with no source; setSecondary supplies one later.
        secondaryAudioPlayer = new S8ResourceMediaPlayer();
        
        iPodPlayer = new S8iPodMediaPlayer ();
	    
        // restore shuffle setting from user's preferences
	    RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
	    // Falls back to shuffle off when the preference key has never been written.
	    iPodPlayer.setShuffle(appBase.getPreferences().getBoolean(kUserDefaultsShuffleKey, false));

        
        
    }
    /**
     * Maps playState to its player and returns null for None, so callers other than play() must
     * check for null.
     */
    protected S8MediaPlayer getCurrentPlayer()
    {
    	S8MediaPlayer player = null;
    	switch(playState)
        {
    		case Background:
    			player = bgMusicAudioPlayer;
    			break;
            case Secondary:
            	player = secondaryAudioPlayer;
            	break;
            case Ipod:
            	player = iPodPlayer;
            	break;
            default:
            	break;
        }
    	return player;
    }

	/**
	 * Applies shuffle at once, then stores it under the same key the constructor reads back;
	 * commit writes synchronously.
	 */
	public void setShuffle(boolean shuffleSetting)
    {
		iPodPlayer.setShuffle(shuffleSetting);

        //  persist shuffle setting to preferences
    	RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
    	SharedPreferences.Editor preferencesEditor = appBase.getPreferences().edit();
    	preferencesEditor.putBoolean(kUserDefaultsShuffleKey, shuffleSetting);
    	preferencesEditor.commit();
    }
	public boolean shuffle()
	{
		return iPodPlayer.shuffle();
	}
	
	/**
	 * Returns the id last given to setSecondary, or 0 if it was never called.
	 */
	public final int secondaryResourceId()
	{
		return secondaryResourceId;
	}
	protected int secondaryResourceId;
    
	public SongChangeDelegate songChangeDelegate;
	
	/**
	 * The preference defaults to true when unset. In non-exclusive mode, the result also turns
	 * false while other music plays.
	 */
	public boolean soundEnabled()
    {
        RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
        boolean ret = appBase.getPreferences().getBoolean("isMusicSoundEnabled", true);
                
        // without exclusive audio focus, stay silent while other audio is playing
        if (!exclusive)
        	ret = ret && !otherAudioPlaying();
        return ret;
    }
	
    /**
     * Does nothing while sound is disabled. Otherwise it resumes the current source, and the first
     * call with no source chosen starts the background track.
     */
    public void play()
    {
       	if (soundEnabled())
       	{
			if(playState == PlayState.None)
				playState = PlayState.Background;
       		
			S8MediaPlayer player = getCurrentPlayer();
			player.play();
			
            playing = true;
       	}
    }
    

    /**
     * Set by play(), cleared by stop, pause and release. otherAudioPlaying reads it to tell this
     * controller's own music from other apps' music.
     */
    protected boolean playing;
    /**
     * Stops each player that exists but keeps playState, so a later play() resumes the same
     * source.
     */
    public void stop()
    {
        if(bgMusicAudioPlayer != null)
        	bgMusicAudioPlayer.stop();
		if(secondaryAudioPlayer != null)
			secondaryAudioPlayer.stop();
		if(iPodPlayer != null)
			iPodPlayer.stop();
            
            playing = false;
	}
    public void syncMusicSettings()
    {
    	boolean soundEnabled = soundEnabled();
    	// Music should play when sound is enabled and either the app is still loading, or it has
    	// loaded and the game is neither stopped nor has its screen off. Example: loaded, sound
    	// enabled, screen off gives the pause branch.
    	if (  ((!RootAppBase.hasLoaded ) && soundEnabled) ||
 			  ((RootAppBase.hasLoaded) && 
    					!GameController.instance().isGameStopped()
    					&& !GameController.instance().isScreenOff()
    					&& soundEnabled) 
    					)
    	{
    		// Focus is requested again before each resume because it may have been lost or
    		// abandoned in between.
    		if(exclusive && audioFocusHelper!=null){
    			audioFocusHelper.requestFocus();
    			}
    		play();
    	}
    	else
    	{

        	// If pause throws, the error is swallowed and playing stays true, because the flag is
        	// cleared only after pause returns.
        	S8MediaPlayer mediaPlayer = getCurrentPlayer();
        	
        	if (mediaPlayer != null)
        	{
        		if (mediaPlayer.playing())
        		{
        			try 
        			{
        				mediaPlayer.pause();
        				playing = false;        				
        			} 
        			catch (Exception e)
        			{
        				// Nothing
        			}
        		}
        	}

    	}
    }
	/**
	 * When the secondary source is playing, a new player starts at once and crossfades with the
	 * old one. Otherwise the current secondary is stopped and reloaded so the next switch to
	 * Secondary uses the new file.
	 */
	public void setSecondary(int fileId)
    {
		secondaryResourceId = fileId;
       	
		if(playState == PlayState.Secondary){
			// play the new secondary immediately to fill up the transition
			S8ResourceMediaPlayer newAudioPlayer = new S8ResourceMediaPlayer(fileId);
			
			// Replaces any earlier outgoing player, so only the most recent crossfade's old player
			// keeps being advanced by handleFrame.
			temporaryAudioPlayer = secondaryAudioPlayer;
			secondaryAudioPlayer = newAudioPlayer;
		
			temporaryAudioPlayer.fadeOutIn(kFadeTime);
            secondaryAudioPlayer.play();
			secondaryAudioPlayer.fadeInIn(kFadeTime);
		}
		else
		{
			// Stopping first only when playing; any error from stop is ignored so the new source
			// is still set.
			if (secondaryAudioPlayer.playing())
			{
				try 
				{
					secondaryAudioPlayer.stop();
				} 
				catch (Exception e) 
				{
					// Nothing
				}
			}
			secondaryAudioPlayer.setDataSource(secondaryResourceId);
		}
	}
	
	
	/**
	 * Compared through SongCollection.equals, which looks only at the name and secondary name.
	 */
	public SongCollection lastCollection;
    public void setSongCollection(SongCollection collection)
	{
		// only requeue if the collection has changed
		if(lastCollection == null || !lastCollection.equals(collection))
		{
			// Only a collection that is actually playing from the library player is restarted; in
			// every other case the queue is just replaced for later use.
			if (playState == PlayState.Ipod && playing)
			{
				iPodPlayer.stop();
				iPodPlayer.setQueue(collection);
				iPodPlayer.play();
			}
			else
			{
				iPodPlayer.setQueue(collection);
			}
		}
		
		// Updated even when nothing changed, so the stored reference always points to the latest
		// object passed in.
		lastCollection = collection;
    }
	
	
    public void handleFrame(double timePassed)
    {
        // Forwards elapsed time to every player, not just the current one, so fades on inactive
        // players keep progressing. The temporary player is included only once a crossfade has
        // created it.
        bgMusicAudioPlayer.handleFrame(timePassed);
        secondaryAudioPlayer.handleFrame(timePassed);
        if (temporaryAudioPlayer != null)
        {
        	temporaryAudioPlayer.handleFrame(timePassed);
        }
        iPodPlayer.handleFrame(timePassed);
    }
    public enum PlayState
    {
    	None,
        Background,
        Secondary,
        Ipod
    };
    public PlayState playState()
    {
        return playState;
    }
    protected boolean interruptedWhilePlaying;

    
    /**
     * None is refused with a log message, and asking for the current state is a no-op. A real
     * change fades the old player out, switches playState and then calls play(), which starts the
     * new player only if sound is enabled, before fading it in.
     */
    public void setPlayState(PlayState newPlayState)
    {
    	if(newPlayState == PlayState.None)
    	{
    		Log.d("Storm8","PlayState.None is not valid state to be used outside");
    	}
    	else if(playState != newPlayState)
    	{
    		// fade out current track if needed.
    		S8MediaPlayer currentAudioPlayer = getCurrentPlayer();
    		if(currentAudioPlayer != null){
				currentAudioPlayer.fadeOutIn(kFadeTime);
            }
    		// switch the play state
    		playState = newPlayState;
    		
    		// start fade in the new track.
    		currentAudioPlayer = getCurrentPlayer();
    		if(currentAudioPlayer!=null)
    		{
				play();
				currentAudioPlayer.fadeInIn(kFadeTime);
    		}
    	}
    }

    // resyncs the music when other audio starts or stops playing
    public void checkAudioStatus()
    {
        // Called from the game loop timer. Once other audio has stopped and music is back in sync,
        // it removes its own timer selector.
        AudioManager audioManager = (AudioManager)((RootAppBase)ConfigManager.instance().getValue("AppBase")).getSystemService(Context.AUDIO_SERVICE);
        S8MediaPlayer player = getCurrentPlayer();
        // Counts as browsing only when this controller's current player is not playing and the
        // system reports music active.
        boolean audioBrowsing = ((player != null && player.playing()) ? false : audioManager.isMusicActive());
                
        // Example in non-exclusive mode: another app starts music while ours is stopped, so
        // audioBrowsing is true and soundEnabled is false, and the sync pauses. When that music
        // stops, both values flip, the sync resumes play and the timer is removed.
        if (audioBrowsing != soundEnabled())
        {
        	syncMusicSettings();
        	
        	if (!audioBrowsing)
        		GameController.instance().removeGameLoopTimerSelector("MusicController.checkAudioStatus()");
        }
    }
    
    public void releaseResource() 
    {
    	// Releases the three long-lived players and clears playing. The singleton itself stays in
    	// place.
    	S8MediaPlayer[] players = new S8MediaPlayer[] { bgMusicAudioPlayer, secondaryAudioPlayer, iPodPlayer };
    	
    	for (S8MediaPlayer p : players)
    	{
        	if (p != null)
        	{
        		p.stop();
        		p.release();
        	}
    	}
    	
    	playing = false;
    	
    	// abandon audio focus if exclusive
		if(exclusive && audioFocusHelper!=null){
			audioFocusHelper.abandonFocus();
		}
    }
    
    public void ipodItemHasChanged(SongInfo playlistMemberInfo)
    {
    	// Album art is loaded from the media provider on every change, and only when a delegate is
    	// set.
    	if (songChangeDelegate != null)
    	{
    		String title = playlistMemberInfo.title;
    		String artist = playlistMemberInfo.artist;
    		BitmapDrawable albumArt = playlistMemberInfo.getAlbumArt();
    		
    		songChangeDelegate.songHasChanged(title, artist, albumArt);
    	}
    }
        
    /**
     * Wraps one track so it can be queued like any other collection; its name is the title and its
     * secondary name the artist.
     */
    public static class SingleSongCollection extends SongCollection
    {
    	public SingleSongCollection(SongInfo songInfo)
    	{
    		super (songInfo.title, songInfo.artist, new ArrayList<SongInfo>(1));
    		songs.add(songInfo);
    	}
    }
    
    public static class SongInfo implements Comparable<SongInfo>
    {
    	public long audioId;
    	public String artist;
    	public String album;
    	public long albumId;
    	public String title;
    	public long trackNumber;
    	
    	public SongInfo(long audioId, String artist, String album, long albumId, String title, long trackNumber)
    	{
    		this.audioId = audioId;
    		this.artist = artist;
    		this.album = album;
    		this.albumId = albumId;
    		this.title = title;
    		this.trackNumber = trackNumber;
		}
    	
    	public BitmapDrawable getAlbumArt()
    	{
    		// The artwork URI is formed by appending albumId as a path segment to the album-art
    		// base URI.
    		final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    		
    		Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
    		
    		BitmapDrawable albumArt = ImageLoader.createBitmapDrawableFromUri(uri);
    		
    		return albumArt;
    	}
    	
    	// allows default sort to be by track number for lists
		@Override
		public int compareTo(SongInfo another) 
		{
			// Sorts in ascending track order, for example track 3 against track 7 gives -4. The
			// difference is narrowed from long to int.
			return (int)(trackNumber - another.trackNumber);
		}
    }
    
    public void savePlaylistToDisk()
    {
    }
    public boolean loadPlaylistFromDisk()
    {
    	boolean loadSucceeded = false;
    	
    	return loadSucceeded;
    }    
    
    public static interface SongChangeDelegate
    {
        void songHasChanged(String title, String artist, BitmapDrawable albumArt);
    }

	/**
	 * Two collections are equal when their names and secondary names match, whatever songs they
	 * hold.
	 */
	public static class SongCollection
    {
    	public String name;
        public String secondaryName;
        protected ArrayList<SongInfo> songs;
        
    	SongCollection(String name, String secondaryName, ArrayList<SongInfo> songs)
    	{
            this.name = name;
            this.secondaryName = secondaryName;
            this.songs = songs;
		}
    	public ArrayList<SongInfo> getSongs()
    	{
    		return songs;
    	}
    	/**
    	 * Goes through getSongs so that album and playlist subclasses trigger their lazy query
    	 * here.
    	 */
    	public boolean isValid()
    	{
    		return (getSongs() != null && !getSongs().isEmpty());
    	}
    	public BitmapDrawable getAlbumArt()
    	{
    		if (getSongs() != null && !getSongs().isEmpty())
    			return getSongs().get(0).getAlbumArt();
    		else
    			return null;
    	}
    	
    	@Override
    	public boolean equals(Object another){
    		boolean equal = false; 
    		if(another instanceof SongCollection)
    		{
    			SongCollection anotherCollection = (SongCollection)another;
    			// Null-safe match: both null, or both equal by String.equals.
    			equal = (name == null && anotherCollection.name == null)  
    				|| (name != null && name.equals(anotherCollection.name));
    			equal &= (secondaryName == null && anotherCollection.secondaryName == null)  
    	    			|| (secondaryName != null && secondaryName.equals(anotherCollection.secondaryName));
    		}
    		return equal;
    	}
    }
	
	/**
	 * The name is the album and the secondary name the artist. Songs stay null until getSongs
	 * first runs.
	 */
	public static class AlbumInfo extends SongCollection
	{
		public long id;
		public String albumKey;
		
		public AlbumInfo(long albumId, String albumName, String artist, String albumKey)
		{
			super(albumName, artist, null);
			
			this.id = albumId;
			this.albumKey = albumKey;
		}
		
		/**
		 * Runs the query on first access and caches the result. An empty result is also cached
		 * because the list is no longer null.
		 */
		@Override
		public ArrayList<SongInfo> getSongs()
		{
			// lazy loading
			if (songs == null)
			{
				songs = new ArrayList<SongInfo>();
				
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				
				String[] proj = new String[] { 
		                 MediaStore.Audio.Media._ID,
		                 MediaStore.Audio.Media.ARTIST,
		                 MediaStore.Audio.Media.ALBUM,
		                 MediaStore.Audio.Media.ALBUM_ID,
		                 MediaStore.Audio.Media.TITLE,
		        		 MediaStore.Audio.Media.TRACK,
				};
				
				// Filters on the numeric album id concatenated into the selection, with tracks in
				// ascending track order.
				String where = MediaStore.Audio.Media.ALBUM_ID + "=" + id;
				String sortOrder = MediaStore.Audio.Media.TRACK + " ASC";
				
				RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
				
				Cursor cur = appBase.getContentResolver().query(uri, proj, where, null, sortOrder);
				
				if (cur != null && cur.getCount() > 0)
				{
					cur.moveToFirst();
			
					do
					{
						// Column indexes 0 to 5 follow the order of proj above.
						SongInfo songInfo = new SongInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getString(4), cur.getLong(5));
			            
						songs.add(songInfo);
			            
					} while (cur.moveToNext());
				}
				
				if (cur != null)
					cur.close();
			}
				
			return songs;
		}
	}	
	
	/**
	 * Has no secondary name. Its songs are loaded on first access from the playlist members table,
	 * keep only rows marked as music, follow play order and get track number 0.
	 */
	public static class PlaylistInfo extends SongCollection
	{
		private long id;
		
		public PlaylistInfo(long playlistId, String playlistName)
		{
			super(playlistName, null, null);
			
			this.id = playlistId;
		}
		
		@Override
		public ArrayList<SongInfo> getSongs()
		{
			// lazy loading of songs
			if (songs == null)
			{
				Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
				
				songs = new ArrayList<SongInfo>();
				
				String[] proj = new String[] { 
		                 MediaStore.Audio.Playlists.Members.AUDIO_ID,
		                 MediaStore.Audio.Playlists.Members.ARTIST,
		                 MediaStore.Audio.Playlists.Members.ALBUM,
		                 MediaStore.Audio.Playlists.Members.ALBUM_ID,
		                 MediaStore.Audio.Playlists.Members.TITLE,
				};
				
				RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
				
				Cursor cur = appBase.getContentResolver().query(uri, proj, MediaStore.Audio.Playlists.Members.IS_MUSIC + " != 0", null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
				
				if (cur != null && cur.getCount() > 0)
				{
					cur.moveToFirst();
			
					do
					{
						// Track number is 0 because proj does not request a track column.
						SongInfo songInfo = new SongInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getString(4), 0);
			            
						songs.add(songInfo);
			            
					} while (cur.moveToNext());
				}
				
				if (cur != null)
					cur.close();
			}
				
			return songs;
		}
	}
	
	// MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
	public static ArrayList<SongCollection> playlists()
	{
		// Returns one PlaylistInfo per playlist row, sorted by name, without loading any members.
		// A null or empty cursor gives an empty list.
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		
		ArrayList<SongCollection>  ar = new ArrayList<SongCollection>();
		
		String[] proj = new String[] { 
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
		};
		
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		
		Cursor cur = appBase.getContentResolver().query(uri, proj, null, null, MediaStore.Audio.Playlists.NAME);

		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
	
			do
			{
				PlaylistInfo playlistInfo = new PlaylistInfo(cur.getLong(0), cur.getString(1));
	            
				ar.add(playlistInfo);
	            
			} while (cur.moveToNext());
		}
		
		if (cur != null)
			cur.close();
		
		return ar;
	}

	// MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
	public static ArrayList<SongCollection> albums()
	{
		// Returns one AlbumInfo per album, sorted by album key. Each one's tracks are queried only
		// when its getSongs is first called.
		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		
		ArrayList<SongCollection> ar = new ArrayList<SongCollection>();
		
		String[] proj = new String[] { 
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_KEY,
		};
		
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");

		Cursor cur = appBase.getContentResolver().query(uri, proj, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
		
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
	
			do
			{
				AlbumInfo albumInfo = new AlbumInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getString(3));
	            
				ar.add(albumInfo);
	            
			} while (cur.moveToNext());
		}
		
		if (cur != null)
			cur.close();
		
		
		return ar;
	}
	
	
		// MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		public static ArrayList<SongCollection> songs()
		{
			// Wraps every track in its own SingleSongCollection, sorted by title key, so single
			// songs can be listed and queued like albums or playlists.
			Uri mediaLibrary = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
	        String[] proj = new String[] { 
	                 MediaStore.Audio.Media._ID,
	                 MediaStore.Audio.Media.ARTIST,
	                 MediaStore.Audio.Media.ALBUM,
	                 MediaStore.Audio.Media.ALBUM_ID,
	                 MediaStore.Audio.Media.TITLE,
	        };
	        
	        RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
	        
	        Cursor cur = appBase.getContentResolver().query(mediaLibrary, proj, null, null, MediaStore.Audio.Media.TITLE_KEY);
	
	        ArrayList<SongCollection> ar = new ArrayList<SongCollection>();
	        
	        if (cur != null && cur.getCount() > 0)
			{
				cur.moveToFirst();
		
				do
				{
					SongInfo songInfo = new SongInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getString(4), 0);
		            
					ar.add(new SingleSongCollection(songInfo));
		            
				} while (cur.moveToNext());
			}
	        
			if (cur != null)
				cur.close();
	        
	        return ar;
		}		    	
		
}

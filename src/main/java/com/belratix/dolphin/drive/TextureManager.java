/*
 * Maps texture file names to small integer keys and lazily creates one Texture per key, handing
 * back a shared placeholder texture while a real one is unavailable or while the per-frame limits
 * are used up. A texture passed to loadTexture is queued with the ImageLoader as pending under its
 * URL. When the loader calls textureLoaded, the pixels are uploaded and the scene is marked dirty
 * so it redraws. garbageCollect unloads textures idle longer than a timeout, while their keys and
 * map entries stay valid. Access to the key-to-texture map is synchronized on that map itself.
 */
package com.belratix.dolphin.drive;

import com.belratix.base.view.ImageLoader;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.drive.images.PixelBuffer;
import com.belratix.dolphin.drive.images.PixelBufferBitMask;
import com.belratix.dolphin.drive.images.RawPixelData;
import com.belratix.dolphin.drive.images.Texture;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextureManager implements ImageLoader.TextureDelegate 
{

	/**
	 * Two-way name/key maps; keys are never removed, so a key stays bound to the same file name
	 * for the life of the singleton.
	 */
	private HashMap<String, Integer>	texFileToTexKey;
	private HashMap<Integer, String>	texKeyToTexFile;
	private HashMap<Integer, Texture>	texKeyToTexture;
	/**
	 * Keyed by the URL form built in loadTexture, not by the plain file path.
	 */
	private HashMap<String, Texture>	pendingTextures;
	
	/**
	 * Read by textureForTexKey to throttle creation and zeroed by resetLoadTimer.
	 */
	public long textureLoadTime;
	public long texturesLoadedThisFrame;

	/**
	 * Both limits must be reached before creation is refused: with 950 of load time but only 2
	 * textures loaded, a new texture is still created.
	 */
	public static final long MAX_TEXTURE_LOAD_TIME_PER_FRAME = 900L;
	public static final long MIN_TEXTURES_LOADED_PER_FRAME = 3L;
	
	
	private long lastGarbageCollectTime;


	
    /**
     * Both values are milliseconds, compared against differences of System.currentTimeMillis().
     */
    public static final long	GARBAGE_COLLECT_FREQUENCY = 5000;
    public static final long	TIME_UNTIL_GARBAGE_COLLECT = 30000;

	public static final String	LOADING_FILE = "itemLoading.s8i";
	
	Texture loadingTexture;
	/**
	 * Starts at 1 so that key 0 stays free for invalid file names.
	 */
	int nextTexKey;
	
	/* singleton */
	public static TextureManager instance = new TextureManager();
    /**
     * Runs during class initialization through the static instance, which also registers this
     * object as the ImageLoader's texture delegate.
     */
    private TextureManager()
    {
    	texFileToTexKey = new HashMap<String, Integer>();
    	texKeyToTexFile = new HashMap<Integer, String>();
    	texKeyToTexture = new HashMap<Integer, Texture>();
    	pendingTextures = new HashMap<String, Texture>();
    	loadingTexture = new Texture(LOADING_FILE, true);
    	nextTexKey = 1;
    	ImageLoader.instance().setLoadTextureDelegate(this);
    	
    }
    
    public void resetLoadTimer()
    {
    	textureLoadTime=0;
    	texturesLoadedThisFrame=0;
    }
    
	/**
	 * Frees the GPU and local copies of every texture but keeps the map entries, so the same
	 * Texture objects are reused afterwards; releaseResource also clears the map.
	 */
	public void init()
	{
		synchronized (texKeyToTexture) {
			Iterator<Map.Entry<Integer, Texture>> it = texKeyToTexture.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<Integer, Texture>	entry = it.next();	
				Texture texture = entry.getValue();
				texture.freeGraphicsCardImage();
				texture.freeLocalCopy();
			}
		}
		
	}

	boolean shouldCacheTexture(String texFile)
	{
		if (texFile.startsWith("boy_") || texFile.startsWith("girl_")) {
			return false;
		}
		return true;
	}
		
	/**
	 * The pending entry is removed even when rp is null, so a failed load is forgotten and must be
	 * requested again through loadTexture.
	 */
	@Override
	public void textureLoaded(String filename, RawPixelData rp, PixelBufferBitMask alphaMask, PixelBuffer.Header header)
	{
		Texture texture = pendingTextures.remove(filename);
		if (texture != null && rp != null)
		{
			// The old GPU image is freed before the new one is created, so the texture never holds
			// two images at once.
			texture.freeGraphicsCardImage();
			texture.createAndSendS8iTexture(rp, alphaMask, header);
			DriveEngine.currentScene.dirtyScene();
		}
	}
    
	public void loadTexture(Texture texture)
	{
		String filename = texture.getFilePath();
		// Plain file names are turned into a full URL; textureLoaded finds the pending texture
		// only when its filename argument equals this URL.
		if (!filename.startsWith("http://"))
			filename = ImageUtilExtensions.itemImageUrlWithFileName(filename);
		pendingTextures.put(filename, texture);
		ImageLoader.instance().addTask(filename, texture.getFilePath(), 2);
	}
	
	public String texFile(int texKey) {
		return texKeyToTexFile.get(texKey);
	}
	
	public void releaseResource() {
		synchronized (texKeyToTexture) {
			Iterator<Map.Entry<Integer, Texture>> it = texKeyToTexture.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<Integer, Texture>	entry = it.next();	
				Texture texture = entry.getValue();
				texture.freeGraphicsCardImage();
				texture.freeLocalCopy();
			}
			texKeyToTexture.clear();
		}
	}
	
	private boolean isValidTextureFile(String texFile) {
		return texFile != null && texFile.length() > 0 && !texFile.equals("empty");
	}
	
	/**
	 * Invalid names (null, empty, or "empty") get key 0; each other name gets a stable key on
	 * first sight, e.g. "a" gives 1, "b" gives 2, and "a" again gives 1.
	 */
	public int texKeyForTexFile(String texFile)
	{
		Integer tk;
		if (!isValidTextureFile(texFile)) {
			return 0;
		}
		
		tk = texFileToTexKey.get(texFile);
		if (tk == null) {
			tk = new Integer(nextTexKey++);
			texFileToTexKey.put(texFile, tk);
			texKeyToTexFile.put(tk, texFile);
		}
		return tk;
	}

	public boolean textureExistsForKey(int texKey) {
			
		synchronized(texKeyToTexture) {
			return (texKeyToTexture.get(texKey) != null);
		}
	}
	
	/**
	 * An unknown key gives the placeholder. A known key with no texture yet gets a new Texture
	 * cached under it, unless the frame's limits are used up; in that case the placeholder is
	 * returned and nothing is cached, so a later call tries again.
	 */
	public Texture textureForTexKey(int texKey)
	{
		Texture texture = null;
		synchronized(texKeyToTexture) {
			texture = texKeyToTexture.get(texKey);
			if (texture == null)
			{
				String textureFile = texKeyToTexFile.get(texKey);
                if (textureFile == null)
                    return loadingTexture;
				if ((textureLoadTime>=MAX_TEXTURE_LOAD_TIME_PER_FRAME) && (texturesLoadedThisFrame>=MIN_TEXTURES_LOADED_PER_FRAME))
				{
					return loadingTexture;
				}
				else
				{
					texture = new Texture(textureFile, true);
					texKeyToTexture.put(new Integer(texKey), texture);
				}
			}
		}
	    return texture;
	}
	
	public boolean use(int texKey) {
		return	use(texKey, true);
	}
	
	/**
	 * With showLoadingIcon false, a null lookup binds nothing and returns false; otherwise the
	 * placeholder is bound instead.
	 */
	public boolean use(int texKey, boolean showLoadingIcon)
	{
		Texture	tex = textureForTexKey(texKey);
		if (tex == null)
		{
			tex = loadingTexture;
			if (!showLoadingIcon)
				return false;
		}
		tex.use();
		return true;
	}

	/**
	 * Runs at most once per GARBAGE_COLLECT_FREQUENCY; a texture last used 31000 ms ago exceeds
	 * the 30000 ms limit and is unloaded, while its map entry is kept.
	 */
	public void garbageCollect() 
	{
  		  long currentTime = System.currentTimeMillis();
  		  if ((currentTime-lastGarbageCollectTime) < GARBAGE_COLLECT_FREQUENCY)
  			  return;
  		  
   		synchronized (texKeyToTexture) {
   			Iterator<Map.Entry<Integer, Texture>> it = texKeyToTexture.entrySet().iterator();
   			while(it.hasNext())
   			{
   				Map.Entry<Integer, Texture>	entry = it.next();	
   				Texture t = entry.getValue();
   				long lastUsed = t.lastUsedTime;
   				if (currentTime-lastUsed > TIME_UNTIL_GARBAGE_COLLECT)
   				{
   					t.unload();
				}
   			}
		}
  		  
		lastGarbageCollectTime = currentTime;
	}
	
	/**
	 * Unloads every texture regardless of age and restarts the interval, so the next
	 * garbageCollect waits a full period.
	 */
	public void forceGarbageCollect() 
	{
  		  long currentTime = System.currentTimeMillis();
  		  
   		synchronized (texKeyToTexture) {
   			Iterator<Map.Entry<Integer, Texture>> it = texKeyToTexture.entrySet().iterator();
   			while(it.hasNext())
   			{
   				Map.Entry<Integer, Texture>	entry = it.next();	
   				Texture t = entry.getValue();
   				t.unload();
			}
		}
  		  
		lastGarbageCollectTime = currentTime;
	}
    
	
}

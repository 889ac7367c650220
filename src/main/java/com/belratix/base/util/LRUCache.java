package com.belratix.base.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
* This is a tool to remove the least recently used object from the cache
* when a new object needs to be added and the cache is full.
* Pass in the maximum size of the cache in bytes.
**/

public class LRUCache {
	/**
	 * Byte budget. It is raised permanently if a single image is larger than it.
	 */
	private long maxCacheSize;
	/**
	 * Bytes of entries believed live. It can overcount after the GC clears references, until
	 * filterCache recomputes it.
	 */
	private long cacheSize;
	private LinkedList<String> keyList;
	private HashMap<String, SoftReference<BitmapDrawable>> imageHash;
	/**
	 * Sizes are kept so an entry cleared by the GC can still be subtracted in get.
	 */
	private HashMap<String, Long> imageSizeCache;

	public LRUCache(long aCacheSize) {
		maxCacheSize = aCacheSize;
		keyList = new LinkedList<String>();
		imageHash = new HashMap<String, SoftReference<BitmapDrawable>>();
		imageSizeCache = new HashMap<String, Long>();
		cacheSize = 0;
	}
	
	/**
	* Reset the cached cacheSize. Two things to note here:
	* 1) we need to filter out entries from the keyList
	*    that are no longer valid in the cache (i.e. cleaned up by GC
	*    so that the SoftReference is null.
	* 2) we cache the size of all the images as they are added to the cache
	*    so that when they get garbage collected (so the SoftReference is null)
	*    we have something to use to calculate the new cacheSize.
	*/
	protected void filterCache() {

		cacheSize = 0L;
		// Recomputes cacheSize from scratch, counting only entries still reachable.
		ListIterator imgIter = keyList.listIterator();
		
		while (imgIter.hasNext()) {
			String key = (String) imgIter.next();
			SoftReference<BitmapDrawable> sr = imageHash.get(key);

			if(sr == null || sr.get() == null) { 
				imageHash.remove(key);
				imageSizeCache.remove(key);
				imgIter.remove();
			}
			else { // valid SoftReference, update cacheSize
				cacheSize += getBitmapDrawableSize(sr.get());
			}
		}
	}
	
	/**
	* Return the size in bytes that the bitmap data takes as seen from  
	* the relevant Android classes, Bitmap and BitmapDrawable 
	**/ 
	protected long getBitmapDrawableSize(BitmapDrawable aBitmapDrawable) {
		long bitmapSize = 0L;

		if(null != aBitmapDrawable) {
			Bitmap b = aBitmapDrawable.getBitmap();
		
			if(null != b) { 
				// Bytes per row times rows, e.g. a 100x50 ARGB_8888 bitmap is 400 * 50 = 20000
				// bytes.
				bitmapSize =  (b.getRowBytes() * b.getHeight());	
			}
		}

		return bitmapSize;
	}

	/**
	* Put an item into the cache. If it won't fit, remove some older items.
	* Update the sizeCache and the LRU hash, as well as the regular hash
	* for accessing stuff. 
	**/
	public synchronized void set(String key, BitmapDrawable image) {

		// get also moves an existing key to the newest end, so setting a cached key only refreshes
		// its position.
		if (get(key) == null) { // don't do anything unless new add
			long newImageSize = getBitmapDrawableSize(image);

			// Zero-size images are never stored, so get always returns null for them.
			if(0 != newImageSize) { 	// allow for 9-patch images with no data
				imageSizeCache.put(key, newImageSize);

				if(newImageSize > maxCacheSize) { // if image is too big for cache, expand
					Log.e("Storm8",
							String.format("ERROR: Added image %s that is %d bytes, which is bigger than the maximum cacheSize of %d. Make that image smaller.",
									       key, newImageSize, maxCacheSize));
					// With the raised limit the image fits once everything else is evicted.
					maxCacheSize = newImageSize;
				}
			
				synchronized (this) {
					// Dropping collected entries first may free enough room without evicting live
					// ones.
					if(imageHash.size() > 0 && maxCacheSize < cacheSize + newImageSize) { filterCache(); }

					while (imageHash.size() > 0 && maxCacheSize < cacheSize + newImageSize) {
						// Evicts from the front, the least recently used end.
						String oldOne = keyList.poll(); // Remove oldest (least recently used from the LRU list)
				
						SoftReference<BitmapDrawable> sr = imageHash.remove(oldOne);
						BitmapDrawable toBe = sr.get();
						if(null != toBe) {
							long size = getBitmapDrawableSize(toBe);
							cacheSize -= size;
						}
					}

					keyList.add(key); // put the new one at the end
					imageHash.put(key, new SoftReference<BitmapDrawable>(image));
					cacheSize += newImageSize;	 // incr. cacheSize with the size of new object 
				} // end synchronized block
			} // end 0 != newImageSize
		} // end if not already here	
	}

	/**
	* Get an item from the cache.
	**/
	public synchronized BitmapDrawable get(String key) {
		SoftReference<BitmapDrawable> sr = imageHash.get(key);
		
		if (sr != null) {
			BitmapDrawable toReturn = sr.get();
			String toRemove = null;
			
			// Linear scan of keyList on every hit.
			for (String s : keyList) { // Find the item in the list so it is at end of LRU
				if (s != null && s.equals(key)) {
					toRemove = s;
				}
			}
					
			if(toReturn != null) {
				synchronized (this) {
					keyList.remove(toRemove); // get rid of old
					keyList.add(toRemove); // put in new position
					return toReturn;
				}
			}
			else {
				synchronized (this) {
					imageHash.remove(toRemove); // get rid of old
					keyList.remove(toRemove);
					// The GC cleared the bitmap, so the stored size keeps cacheSize in step.
					cacheSize -= imageSizeCache.remove(toRemove).longValue();
				}
			}
		}
		
		return null;
	}

	/**
	* Clear everything.
	**/
	public synchronized void clear() {
		cacheSize = 0L;
		keyList.clear();
		imageHash.clear();
		imageSizeCache.clear();
	}
}

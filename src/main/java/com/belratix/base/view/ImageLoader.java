/*
 * Loads images and textures by URL in two stages, each run on its own lazily started thread. Every
 * task first goes to the disk worker, which reads the locally cached file. When that worker gives
 * up, its end() resets the task and hands it to the HTTP worker, which downloads the data, writes
 * the cache file and decodes it. Both workers share one loop: a URL-keyed map guarded by its own
 * monitor, selection of the task with the earliest nextLoadTime, and rescheduling with a doubling
 * interval up to a retry limit. Results go to the single image delegate on the UI thread or the
 * texture delegate on the GL thread.
 */
package com.belratix.base.view;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.dolphin.drive.images.PixelBuffer;
import com.belratix.dolphin.drive.images.PixelBufferBitMask;
import com.belratix.dolphin.drive.images.RawPixelData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads images from a given URL and keeps a local cache.
 * In case of retries it uses an exponential back off strategy.
 * Runs separate worker threads for loading from disk and from the network.
 */
public class ImageLoader {
	private static ImageLoader instance = null;
	/**
	 * Also handed out in place of an image whose decoding ran out of memory, so callers still get
	 * a non-null drawable.
	 */
	public static BitmapDrawable defaultImageDrawable = null; // used as a place holder

	public static final int IMAGE = 1;
	public static final int TEXTURE = 2;
	
	private HttpImageLoadingWorker httpImageLoadingWorker;
	private DiskImageLoadingWorker diskImageLoadingWorker;

	/**
	 * Each loader holds at most one listener per kind; setting a new one replaces the old one for
	 * all later callbacks, including those for tasks already queued.
	 */
	ImageDelegate imageLoadDelegate;
	TextureDelegate textureLoadDelegate;
	
	public static ImageLoader instance() {
		if (instance == null) {
		    // The placeholder is created together with the singleton, so it exists before any
		    // worker can need it.
		    defaultImageDrawable = new BitmapDrawable();
			instance = new ImageLoader();
		}
		return instance;
	}
	
	/**
	 * clear the pending tasks in both worker threads
	 */
	public void clearTasks() {
		if (httpImageLoadingWorker != null) {
			httpImageLoadingWorker.clearTasks();
		}
		if (diskImageLoadingWorker != null) {
			diskImageLoadingWorker.clearTasks();
		}
	}
	
	public interface ImageDelegate {
		void imageLoaded(String url, BitmapDrawable image);
	}
	public interface TextureDelegate {
		void textureLoaded(String url, RawPixelData pixelData, PixelBufferBitMask mask, PixelBuffer.Header header);
	}

	public void setLoadImageDelegate(ImageDelegate delegate) {
		imageLoadDelegate = delegate;
	}
	public void setLoadTextureDelegate(TextureDelegate delegate) {
		textureLoadDelegate = delegate;
	}
	
	/**
	 * Asychronously loads an image or texture at the given URL and calls back.
	 * Caches the result in a local file.
	 */
	public void addTask(final String url, final String fileName, int imageType) {
		// Any imageType other than IMAGE produces a TextureTask.
		Task task = null;
		
		if (imageType == IMAGE) {
			task = new ImageTask(url, fileName);
		} else {
			task = new TextureTask(url, fileName);
		}
		// Every request starts at the disk cache; the network is reached only through
		// DiskImageLoadingWorker.end.
		loadFromDisk(task);
	}
	
	/**
	 * Init the disk image loading worker thread if needed.
	 * Starts the image worker thread if needed
	 */
	protected void loadFromDisk(Task task) {
        // start the disk worker thread if necessary
		if (diskImageLoadingWorker == null) {
			diskImageLoadingWorker = new DiskImageLoadingWorker(this);
			// The thread is started once here; later calls only queue tasks through start(Task).
			diskImageLoadingWorker.start();
		}
		
		// submit the task into the disk worker
		diskImageLoadingWorker.start(task);
	}
	
	/**
	 * Init the http image loading worker thread if needed.
	 * Starts the image worker thread if needed
	 */
	protected void loadFromInternet(Task task) {
        // start the internet worker thread if necessary
		if (httpImageLoadingWorker == null) {
			httpImageLoadingWorker = new HttpImageLoadingWorker(this);
			httpImageLoadingWorker.start();
		}
		
		// submit the task into the internet worker thread
		httpImageLoadingWorker.start(task);
	}

	
	public static BitmapDrawable createBitmapDrawableFromUri(Uri url) {
		BitmapDrawable drawable = null;
		if (url != null) {
			try { 
				ContentResolver res = RootAppBase.instance().getApplicationContext().getContentResolver();
				InputStream in = res.openInputStream(url);
				// The stream is decoded into a Bitmap and marked DENSITY_DEFAULT. A null Uri or
				// any exception, including a failed decode that leaves bitmap null, yields a null
				// drawable.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
			
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			
				drawable = new BitmapDrawable(bitmap);
			} catch (Exception e) {
				Log.d("Storm8", "ImageLoader.createBitmapDrawableFromUri:" + url, e);
			}
		}
		return drawable;
	}
	
	private static class Task {
		protected int type;
		protected String url = null;
		protected String fileName = null;
		/**
		 * Counts failed attempts; reschedule compares it with the worker's getMaxRetries to decide
		 * when to stop.
		 */
		protected int retries;
		/**
		 * Wall-clock time in ms from which the worker may pick this task; the run loop treats
		 * anything within 10 ms as due.
		 */
		protected long nextLoadTime;
		/**
		 * The current back-off delay; 0 means the task has not failed yet.
		 */
		protected long interval;

		Task(final String url, final String fileName) {
			this.url = url;
			this.fileName = fileName;
			init();
		}
		
		public String toString() 
		{
			return new StringBuilder(type == IMAGE ? "image:" : "texture:").append(url).toString();
		}
		
		protected void init() {
			// Resetting lets a task that exhausted the disk worker start a fresh retry count on
			// the HTTP worker.
			retries = 0;
			interval = 0;
			nextLoadTime = System.currentTimeMillis();
		}
	}
	
	static class ImageTask extends Task {
		protected BitmapDrawable image = null;
		
		ImageTask(final String url, final String fileName) {
			super(url, fileName);
			type = IMAGE;
		}
	}
	
	static class TextureTask extends Task {
		protected PixelBufferBitMask mask;
		protected PixelBuffer.Header header;
		protected RawPixelData pixels = null;
		
		TextureTask(final String url, final String fileName) {
			super(url, fileName);
			type = TEXTURE;
		}
	}
	
	abstract static class ImageLoadingWorker extends Thread {
		protected HashMap<String, Task> tasks = new HashMap<String, Task>();
		protected ImageLoader imageLoader = null;

		ImageLoadingWorker(ImageLoader imageLoader) {
			this.imageLoader = imageLoader;
		}

		abstract protected int getMaxRetries();
		abstract protected long getInitRetryInterval();
		abstract protected boolean loadImage(final ImageTask task);
		abstract protected boolean loadTexture(final TextureTask task);
		
		protected void start(Task task) {
			synchronized (tasks) {
				// Requests are deduplicated by URL only, so an image and a texture for the same
				// URL share the first task queued.
				Task existingTask = tasks.get(task.url);
				if (existingTask == null) {
					tasks.put(task.url, task);
				} else if (task.type == IMAGE) {
                    // always put image-loading in the front of the queue since it is small and fast to load
					bump(existingTask);
				}
				// Wakes the run loop, which may be waiting indefinitely on an empty map or
				// sleeping until a later task is due.
				tasks.notify();
			}
		}
		
		protected void end(Task task) {
			synchronized (tasks) {
				tasks.remove(task.url);
			}
		}
		
		/**
		 * return the next task to be loaded
		 */
		protected Task getNextTask() {
			Task task = null;
			
			// This iterates the map without locking, so callers must already hold the tasks
			// monitor, as run() does.
			for (Map.Entry<String, Task> e : tasks.entrySet()) {
				final Task tmp = e.getValue();		

				if (task == null || tmp.nextLoadTime < task.nextLoadTime) {
					task = tmp;
				}
			}
			return task;
		}
		
		protected void reschedule(Task task) {
			// Disk loaders set retries to the maximum when the file is missing, which sends the
			// task straight to end() on its first failure.
			if (task.retries == getMaxRetries()) {
				end(task);
			} else {

                // use exponential back off between each retry
				long initInterval = getInitRetryInterval();
				// The interval starts at the initial value and then doubles. Over HTTP a task
				// waits 5000, 10000, 20000, 40000 and 80000 ms, and the sixth failure ends it. On
				// disk the waits are 20, 40 and 80 ms before the fourth failure ends it.
				task.interval = task.interval >= initInterval ? 2 * task.interval : initInterval;
				task.retries++;

				task.nextLoadTime = System.currentTimeMillis() + task.interval;
			}
		}
		
		protected void bump(Task task) {
			if (task.interval > getInitRetryInterval()) {
				task.interval = task.interval / 2;
			}
			task.nextLoadTime -= task.interval;
		}

		protected void clearTasks() {
			synchronized (tasks) {
				tasks.clear();
			}
		}

		public void run() {
			// The loop has no exit; a worker thread runs for the life of the process once started.
			while (true) {
				Task task = null;
				
				synchronized (tasks) {
					// The lock is held only while choosing a task; the slow load itself runs
					// outside it, so start() and end() are not blocked.
					task = getNextTask();
					
					long now = System.currentTimeMillis();
					if (task == null) {
						try {
                            // no task, so wait indefinitely
							tasks.wait();
						} catch (InterruptedException e) {
						}
					} else if (task.nextLoadTime - now >= 10) {
                        // go to sleep
						try {
							// A notify() from start() can end this wait early, so the next task is
							// chosen again afterwards.
							tasks.wait(task.nextLoadTime - now);
							task = getNextTask();
						} catch (InterruptedException e) {
						}
						
					}
					
					// If the wait ended before the chosen task was due, nothing is loaded and the
					// loop picks again.
					if (task != null && task.nextLoadTime - System.currentTimeMillis() >= 10) {
						task = null;
					}
				}
				
				if (task == null) {
				} else {
                    // try to load this task
					boolean result = load(task);
					
					if (result == true){
                        // call back with the downloaded image/texture
						if (task.type == IMAGE && imageLoader.imageLoadDelegate != null) {
							final ImageTask imageTask = (ImageTask)task;
                            //WARNING AS these need to be final.
							RootAppBase.runOnUiThread(new Runnable() {
								public void run() {
									// The callback runs on the UI thread and reads the task's
									// fields after this worker has moved on.
									imageLoader.imageLoadDelegate.imageLoaded(imageTask.url, imageTask.image);
								}
								});
						} else if (task.type == TEXTURE && imageLoader.textureLoadDelegate != null) {
							final TextureTask textureTask = (TextureTask)task;
                            //WARNING AS these need to be final.
							RootAppBase.runOnGLThread(new Runnable() {
								public void run() {
									imageLoader.textureLoadDelegate.textureLoaded(textureTask.url, textureTask.pixels, textureTask.mask, textureTask.header);
								}
								});
						}

                        // remove the completed task succesfully
						synchronized (tasks) {
							// Removal comes after posting the callback, so a request for the same
							// URL made in between merges into this finished task instead of
							// loading again.
							tasks.remove(task.url);
						}
					} else {
                        // reschedule the task so that we can retries later
						reschedule(task);
					}
				}
			}
		}
		
		/**
		 * load an image or texture
		 */
		protected boolean load(final Task task) {
			boolean result = false;

			if (task.type == IMAGE) {
				try {
					result = loadImage((ImageTask)task);
				} catch(OutOfMemoryError e) {
                    // just use a default place holder so we won't crash
					Log.d("Storm8", "ImageLoader: use default image to handle out-of-memory error exception for " + task.fileName, e);
					((ImageTask)task).image = defaultImageDrawable;
					// Counting the placeholder as success stops the worker from retrying an image
					// that would likely run out of memory again; textures have no such fallback.
					result = true;
				}
			} else {
				result = loadTexture((TextureTask)task);
			}
			return result;
		}
		
	}
	
	static private class HttpImageLoadingWorker extends ImageLoadingWorker {
		final private static HttpClient httpClient = new DefaultHttpClient();

		HttpImageLoadingWorker(ImageLoader imageLoader) {
			super(imageLoader);
		}
		
		protected int getMaxRetries() {
			return 5;
		}
		protected long getInitRetryInterval() {
			return 5000;
		}
		
		protected boolean loadImage(final ImageTask task) {
			boolean result = false;
			HttpUriRequest httpUriRequest = new HttpGet(task.url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpUriRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				StatusLine statusLine = httpResponse.getStatusLine();
				// Only a 200 response with a body counts. Any other status, or a body that will
				// not decode, returns false and is retried.
				if (httpEntity != null && statusLine != null && statusLine.getStatusCode() == 200) {
					InputStream in = new BufferedInputStream(httpEntity.getContent(), 8192);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						
						bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						
						File file = ImageUtil.getFileForFullUrl(task.url);

						// A failure to create or write the cache file is ignored, and the
						// downloaded image is still delivered.
						if (file != null && (file.exists() || file.createNewFile()) && file.canWrite()) {
							try {
								FileOutputStream fos = new FileOutputStream(file);
								// The image is cached as PNG, so the next disk lookup for this URL
								// decodes it without going to the network.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.close();
							} catch (Exception e) {
							}
						}
						
						task.image = new BitmapDrawable(bitmap);
						result = true;
					}
				}
			} catch (ClientProtocolException e) {
				Log.e("Storm8", "", e);
			} catch (IllegalStateException e) {
				Log.e("Storm8", "", e);
			} catch (UnknownHostException e) {
				Log.e("Storm8", "", e);
			} catch (NoRouteToHostException e) {
				Log.e("Storm8", "", e);
			} catch (IOException e) {
				Log.d("Storm8", "Loading texture \"" + task.url + "\" from server " + "error:" + e.getMessage(), e);
			}
			return result;
		}
		
		protected boolean loadTexture(final TextureTask task) {
			boolean result = false;
			
			// The mask and header are created once and reused across retries, and the parser fills
			// them.
			if (task.mask == null) {
				task.mask = new PixelBufferBitMask();
			}
			if (task.header == null) {
				task.header = new PixelBuffer.Header();
			}
			HttpUriRequest httpUriRequest = new HttpGet(task.url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpUriRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				StatusLine statusLine = httpResponse.getStatusLine();

				if (httpEntity != null && statusLine != null && statusLine.getStatusCode() == 200) {
					DataInputStream in = new DataInputStream(new BufferedInputStream(httpEntity.getContent(), 8192));
					File file = ImageUtil.getFileForFullUrl(task.url);

					if (file != null && (file.exists() || file.createNewFile()) && file.canWrite()) {
						DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
						try {
							// Bytes are copied one at a time until readByte throws EOFException,
							// which marks the normal end of the stream.
							for (;;) {
								int br = in.readByte();
								out.writeByte(br);
							}
						} catch (EOFException e) {
						} catch (IOException e) {
							out.close();
							// On any other read or write error, the partial cache file is removed
							// so the disk worker cannot later parse a truncated texture, and the
							// error goes to the outer catch and logging.
							file.delete();
							throw e;
						}
						out.flush();
						in.close();
						out.close();
						
						// The texture is parsed back from the file just written, using
						// task.fileName, and a null result counts as a failed attempt.
						task.pixels = PixelBuffer.readS8iFromFile(task.fileName, task.mask, task.header);
						if (task.pixels != null) {
							result = true;
						}
					}
				}
			} catch (ClientProtocolException e) {
				Log.e("Storm8", "", e);
			} catch (IllegalStateException e) {
				Log.e("Storm8", "", e);
			} catch (UnknownHostException e) {
				Log.e("Storm8", "", e);
			} catch (NoRouteToHostException e) {
				Log.e("Storm8", "", e);
			} catch (IOException e) {
				Log.d("Storm8", "Loading texture \"" + task.url + "\" from server " + "error:" + e.getMessage(), e);
			}
			return result;
		}

		private void logApi(HttpUriRequest httpUriRequest, HttpResponse httpResponse) {
			try {
				Log.d("Storm8", "Fetch image Connection Info:");
				Log.d("Storm8", "  request method: " + httpUriRequest.getMethod());

				Log.d("Storm8", "  header:");
				Header[] headers = httpResponse.getAllHeaders();
				if (headers != null) {
					for (Header h : headers) {
						Log.d("Storm8", "    " + h.getName() + ": " + h.getValue());
					}
				}

				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine != null)
					Log.d("Storm8", "  status:" + statusLine.getStatusCode());
			} catch (Exception e) {}
		}
	}

	static private class DiskImageLoadingWorker extends ImageLoadingWorker {

		private static final int maxDiskRetries = 3;
		private static final long initDiskInterval = 20l;
		
		DiskImageLoadingWorker(ImageLoader imageLoader) {
			super(imageLoader);
		}

		/**
		 * Rather than dropping a task, this resets its retry state and queues it on the HTTP
		 * worker, creating that worker if needed. It runs on the disk worker thread.
		 */
		protected void end(Task task) {
			synchronized (tasks) {
				tasks.remove(task.url);
			}
			
			task.init();
			imageLoader.loadFromInternet(task);
		}
		protected int getMaxRetries() {
			return maxDiskRetries;
		}
		protected long getInitRetryInterval() {
			return initDiskInterval;
		}
		
		protected boolean loadImage(final ImageTask task) {
			boolean result = false;
			File file = ImageUtil.getFileForFullUrl(task.url);
			
			if (file != null && file.exists() && file.canRead()) {
                try
                {
				// If decoding returns null, setDensity throws inside the try and the attempt
				// counts as a failure, to be retried after the short disk back-off.
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();

				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

				task.image = new BitmapDrawable(bitmap);
				result = true;
                 }
                 catch (Exception e)
                 {

                 }
			} else {
				// A missing or unreadable file will not appear by waiting, so the retry limit is
				// set to pass the task to the network on this failure.
				task.retries = getMaxRetries();
			}
			return result;
		}
		
		protected boolean loadTexture(final TextureTask task) {
			boolean result = false;
			
			if (task.mask == null) {
				task.mask = new PixelBufferBitMask();
			}
			if (task.header == null) {
				task.header = new PixelBuffer.Header();
			}
			// Before trying to find the texture from disk, try to find it from
			// assets first
			if (RootGameContext.instance().contentCdnVersion.equals("1020")) {
				task.pixels = PixelBuffer.readS8iFromResource(task.fileName, task.mask, task.header);
				if (task.pixels != null) {
					return true;
				}
			}

			File file = ImageUtil.getFileForFullUrl(task.url);

			if (file != null && file.exists() && file.canRead()) {
				task.pixels = PixelBuffer.readS8iFromFile(task.fileName, task.mask, task.header);
				
				if (task.pixels != null) {
					result = true;
				}
			} else {
				// As with images, a missing cache file ends the disk stage at once.
				task.retries = getMaxRetries();
			}
			
			return result;
		}
	}

}

package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Images from the server: where each is cached on disk, and placing them into views once loaded. */
public class ImageUtil {
	private static final HashMap<String, List<ViewHolder>> waitingHolders = new HashMap<String, List<ViewHolder>>();

	private static final ImageLoader.ImageDelegate placer = new ImageLoader.ImageDelegate() {
		public void imageLoaded(String url, BitmapDrawable image) {
			List<ViewHolder> holders;
			synchronized (waitingHolders) {
				holders = waitingHolders.remove(url);
			}
			if (holders != null) {
				for (ViewHolder holder : holders) {
					if (url.equals(holder.getFullUrl())) {
						holder.setImage(image, url);
					}
				}
			}
		}
	};

	/** The cache file of an image url: the url's path below the app's cache folder, without host and query. */
	public static File getFileForFullUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Uri uri = Uri.parse(url);
		String path = uri.getPath() != null ? uri.getPath() : url;
		String name = path.replaceAll("^/+", "").replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0) {
			return null;
		}
		File dir = new File(RootAppBase.instance().getCacheDir(), "images");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, name);
	}

	/** The drawable shipped under an image's file name ("gem_small.png" is R.drawable.gem_small), or 0. */
	public static int getResourceIdByName(String fileName) {
		if (fileName == null) {
			return 0;
		}
		return ResourceHelper.getDrawable(fileName.replace(".png", "").replace('-', '_'));
	}

	/** Lets go of the view's images so their memory can be freed. */
	public static void deallocImageView(ImageView view) {
		if (view != null) {
			view.setImageDrawable(null);
			view.setBackgroundDrawable(null);
		}
	}

	/**
	 * Shows the image of the holder's url: at once when it is already loaded, otherwise once the loader has it from
	 * disk or the server. With clearCurrent the old image is taken away while the new one loads.
	 */
	public static void placeImageInHolder(ViewHolder holder, boolean clearCurrent) {
		String url = holder.getFullUrl();
		if (url == null || url.length() == 0) {
			holder.setImage(null, "");
			return;
		}
		if (url.equals(holder.getLoadedImageFullUrl())) {
			return;
		}
		if (clearCurrent) {
			holder.setImage(null, "");
		}
		ImageLoader loader = ImageLoader.instance();
		loader.setLoadImageDelegate(placer);
		boolean loading;
		synchronized (waitingHolders) {
			List<ViewHolder> holders = waitingHolders.get(url);
			loading = holders != null;
			if (holders == null) {
				holders = new ArrayList<ViewHolder>();
				waitingHolders.put(url, holders);
			}
			if (!holders.contains(holder)) {
				holders.add(holder);
			}
		}
		if (!loading) {
			loader.addTask(url, holder.getFileName(), ImageLoader.IMAGE);
		}
	}

	/** Saves the bitmap as a PNG in the public pictures folder; optionally tells the gallery. Null when it fails. */
	public static File storeBitmapInPublicPictureDirectory(Context context, Bitmap bitmap, String fileName, boolean addToGallery) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (bitmap == null || (!dir.exists() && !dir.mkdirs())) {
			return null;
		}
		File file = new File(dir, fileName.endsWith(".png") ? fileName : fileName + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (addToGallery) {
			context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		return file;
	}
}

/*
 * Stand-in for the afinal library's FinalBitmap, which no registry here serves: only the members
 * the app calls. It shows local image files, decoded at a reduced size and kept in a memory cache.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

public class FinalBitmap {

	private static final int MAX_SIDE = 400;
	private static FinalBitmap instance;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	/**
	 * Shows the image file at path in the view.
	 */
	public void display(ImageView view, String path) {
		// Decodes local files only, synchronously on the calling thread; afinal's FinalBitmap
		// loads in the background and can also fetch URLs.
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		view.setImageBitmap(bitmap);
	}

	public Bitmap getBitmapFromCache(String path) {
		return cache.get(path);
	}
}

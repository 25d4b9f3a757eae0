/*
 * Keeps two bitmap LRU caches sized in kilobytes. They are built in the static initializer and
 * rebuilt whenever decoding runs out of memory, which drops every cached bitmap at once.
 * getIconDrawable serves resource images through the icon cache, getFromMemoryCache reads the
 * general cache, and resetCaches also clears FrameLayoutPool and ResourceCache.
 */
package com.welravo.instavoice.utility;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.FrameLayoutPool;

import java.io.File;

public class MemoryUtils {
	private static LruCache<String, Bitmap> memoryCache = null;
	private static LruCache<String, Bitmap> iconCache = null;
	public static int scaleFactor = 1;

	public static int iconCacheSize = 500 * 1024;
	static {
		initCaches();
	}

	public static Bitmap getFromMemoryCache(String uri) {
		if (Engine.debugLog)
			if (Engine.debugLog)
				Engine.getInstance().getLogger()
						.d("mMemoryCache() size " + memoryCache.putCount());
		// Returns null for a missing key. The debug log above reports putCount, the total number
		// of puts, not the current size.
		return memoryCache == null ? null : memoryCache.get(uri);
	}

	public static Drawable getIconDrawable(int resourceId, Context context) {
		Resources resources = context.getResources();
		Drawable drawable = null;
		String resName = resources.getString(resourceId);
		// Icons are cached under the string the resources return for this id, not under the int
		// id.
		Bitmap bmp = iconCache.get(resName);
		if (Engine.debugLog)
			Engine.getInstance().getLogger().d("iconCache() size " + iconCache.size());
		if (bmp != null) {
			drawable = new BitmapDrawable(resources, bmp);
		} else {
			try {
				bmp = BitmapFactory.decodeResource(resources, resourceId);
				if (bmp != null) {
					drawable = new BitmapDrawable(resources, bmp);
					iconCache.put(resName, bmp);
				}

			} catch (OutOfMemoryError ex) {
				// On out-of-memory both caches are replaced by empty ones, and null is returned.
				initCaches();
				ex.printStackTrace();
			}
		}

		return drawable;
	}

	public static Drawable getDrawable(int resourceId, Context context) {
		return getIconDrawable(resourceId, context);
	}

	public static Drawable loadScaledDrawable(String path, int width, int height) {
		return AppUtils.getDrawableFromFile(path, width, height);
	}

	public static Drawable loadDrawableFromPath(String path, Context context) {
		return BitmapDrawable.createFromPath(path);
	}

	public static void initCaches() {
		// Cache sizes are counted in kilobytes; the memory cache gets a sixteenth of the heap.
		int cacheSize = (int) ((Runtime.getRuntime().maxMemory() / 1024) / 16);

		// Worked example: a 256 MB heap gives 262144 KB / 16 = 16384 KB for memoryCache. iconCache
		// then takes min(512000, 16384) = 16384 KB, because iconCacheSize is compared in the same
		// kilobyte units.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int sizeOfBitmap(String key, Bitmap value) {
				// Weighs each entry in KB by integer division. A 100x100 ARGB_8888 bitmap has 400
				// row bytes, so 400 × 100 / 1024 = 39; a bitmap under 1 KB weighs 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}
		};
		iconCache = new LruCache<String, Bitmap>(Math.min(iconCacheSize, cacheSize)) {
			protected int sizeOfBitmap(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

		};

	}

	public static void releaseCaches() {
	}

	public static void resetCaches() {
		initCaches();
		FrameLayoutPool.clearAll();
		ResourceCache.clearCache();
	}

	public static Bitmap loadBitmapFromStorage(String picPath) {
		Bitmap bmp = null;
		// Without READ_EXTERNAL_STORAGE the missing permission is logged and null is returned; a
		// file that does not exist also gives null.
		if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE })) {
			AppUtils.logRequiredPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
			return bmp;
		}
		File img = new File(picPath);
		if (img.exists()) {
			try {
				bmp = AppUtils.loadBitmapFile(picPath);

			} catch (OutOfMemoryError ex) {
				initCaches();
				ex.printStackTrace();
			}
		}
		return bmp;
	}

}

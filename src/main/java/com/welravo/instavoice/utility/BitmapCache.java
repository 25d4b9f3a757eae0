package com.welravo.instavoice.utility;

/**
 * The bitmap caches of MemoryUtils under the name most callers use, with the entry limits that
 * Engine lowers on devices with little memory.
 */
public class BitmapCache extends MemoryUtils {
	public static int smallCacheLimit;
	public static int largeCacheLimit;
}

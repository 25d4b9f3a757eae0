/*
 * Caches the results of AppUtils.formatPhoneNumberAs in one static map keyed by the raw number; a
 * null number returns displayName without caching.
 */
package com.welravo.instavoice.utility;

import android.content.Context;

import java.util.HashMap;

public class ResourceCache {
	
	private static HashMap<String,String> cache = new HashMap<String,String>();
	private static int maxCacheSize = 500;
	
	public static String getCachedString(Context context,String str , String displayName){
		String retVal;
		if(str == null){
			retVal = displayName;
		}
		else{
			retVal = cache.get(str);
			if (retVal == null) {
				retVal = AppUtils.formatPhoneNumberAs(context, str, displayName);
				if (retVal != null) {
					// When the map holds over 500 entries it is emptied before the next put, so it
					// never holds more than 501.
					if (cache.size() > maxCacheSize) {
						cache.clear();
					}
					cache.put(str, retVal);
				}
			}
		}
		return retVal;
	}
	
	public static void clearCache(){
		if(cache != null)
			cache.clear();
	}

}

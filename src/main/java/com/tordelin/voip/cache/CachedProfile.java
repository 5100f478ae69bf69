/*
 * Holds per-key SIP account fields and hands them out from one shared LRU cache that builds
 * entries on demand through ProfileCacheLoader; a null or empty key returns the shared EMPTY
 * instance without touching the cache.
 */
package com.tordelin.voip.cache;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public final class CachedProfile {
	public static final CachedProfile EMPTY;

	public String key;
	public boolean enabled;
	public int transport;
	public String username;
	public Uri uri;
	public String password;

	private static LruCache cache;

	static {
		EMPTY = new CachedProfile();
	}

	public static CachedProfile get(Context context, String key) {
		if (TextUtils.isEmpty(key))
			return EMPTY;
		if (cache == null)
			cache = new ProfileCacheLoader(context);
		CachedProfile cachedProfile;
		synchronized (cache) {
			cachedProfile = (CachedProfile) cache.get(key);
		}
		return cachedProfile;
	}

}

/*
 * LRU cache that builds a CachedProfile on a miss, filling in only the key; sizeOf is not
 * overridden, so each entry counts as one, allowing up to 0x400000 entries.
 */
package com.tordelin.voip.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.tordelin.voip.api.SipUriUtils;

final class ProfileCacheLoader extends LruCache {
    final Context context;

    public ProfileCacheLoader(Context context) {
        super(0x400000);
        this.context = context;
    }

    @Override
	protected final Object create(Object key) {
        String uri = (String) key;
        SipUriUtils.splitUri(SipUriUtils.parseUri(uri));
        CachedProfile cachedProfile = new CachedProfile();
        cachedProfile.key = uri;
        return cachedProfile;
    }
}

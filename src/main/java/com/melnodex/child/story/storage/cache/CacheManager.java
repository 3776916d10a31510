package com.melnodex.child.story.storage.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keys marked per cache category. LoadableFrg marks the cache key of a request whose response
 * held no content under "HTTP_CACHE", so that response is not taken as valid content again.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, Set<String>> marked = new HashMap<String, Set<String>>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void put(String category, String cacheKey) {
        Set<String> keys = marked.get(category);
        if (keys == null) {
            keys = new HashSet<String>();
            marked.put(category, keys);
        }
        keys.add(cacheKey);
    }
}

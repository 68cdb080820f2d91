/*
 * Reads one fixed key of a CacheManager on each get, returning its stored string, or null, as T.
 */
package com.selronor.baselib.cache;

/**
 * Reads one key of a {@link CacheManager}.
 */
public class Query<T> {
    private final CacheManager cacheManager;
    private final String key;

    public Query(CacheManager cacheManager, String key) {
        this.cacheManager = cacheManager;
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) cacheManager.get(key);
    }
}

/*
 * The same ArrayMap-backed cache as BaseCache, except that every operation is synchronized on the
 * cache instance, so calls from different threads run one at a time. The map is private, so
 * subclasses can reach entries only through these locked methods. A check followed by a separate
 * action, such as contains then get, is not atomic as a pair.
 */
package com.zennetia.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

public abstract class BaseThreadSafeCache<KEY, VALUE> implements Cache<KEY, VALUE> {

    private final Map<KEY, VALUE> mCache = new ArrayMap<>();

    /**
     * The package-private constructor limits subclassing to this package.
     */
    BaseThreadSafeCache() {}

    @Override
    public final synchronized void put(@NonNull KEY key, @NonNull VALUE value) {
        mCache.put(key, value);
    }

    @Override
    public final synchronized boolean contains(@NonNull KEY key) {
        return mCache.containsKey(key);
    }

    @Nullable
    @Override
    public final synchronized VALUE get(@Nullable KEY key) {
        // A null key returns null without reading the map, but the lock is still taken.
        return key == null ? null : mCache.get(key);
    }

    @Override
    public final synchronized int size() {
        return mCache.size();
    }

    @Override
    public final synchronized void clear() {
        mCache.clear();
    }

    @Override
    public final synchronized void remove(@NonNull KEY key) {
        mCache.remove(key);
    }

}

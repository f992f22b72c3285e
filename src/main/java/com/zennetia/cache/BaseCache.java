/*
 * An in-memory key-value cache backed by an ArrayMap, where every Cache operation passes straight
 * to that map. The methods are final, so subclasses cannot change how entries are stored. No
 * locking is done, so callers on several threads must coordinate themselves.
 */
package com.zennetia.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

public abstract class BaseCache<KEY, VALUE> implements Cache<KEY, VALUE> {

    /**
     * Package-private rather than private, so subclasses in the same package can read and iterate
     * the map directly.
     */
    final Map<KEY, VALUE> mCache = new ArrayMap<>();

    /**
     * The package-private constructor means only classes in this package can extend the cache.
     */
    BaseCache() {}

    @Override
    public final void put(@NonNull KEY key, @NonNull VALUE value) {
        mCache.put(key, value);
    }

    @Override
    public final boolean contains(@NonNull KEY key) {
        return mCache.containsKey(key);
    }

    @Nullable
    @Override
    public final VALUE get(@Nullable KEY key) {
        // A null key returns null without querying the map.
        return key == null ? null : mCache.get(key);
    }

    @Override
    public final int size() {
        return mCache.size();
    }

    @Override
    public final void clear() {
        mCache.clear();
    }

    @Override
    public final void remove(@NonNull KEY key) {
        mCache.remove(key);
    }

}

package com.zennetia.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Reference pool</h1>
 * Keeps up to {@code size} released instances for reuse. They are held softly, so the system may
 * reclaim them under memory pressure; a reclaimed entry is skipped by {@link #acquire()}.
 */
public final class ReferencePool<V> {

    private final int mSize;
    private final List<SoftReference<V>> mPool;

    public ReferencePool(final int size) {
        mSize = size;
        mPool = new ArrayList<>(size);
    }

    /**
     * A pooled instance, or null when the pool is empty.
     */
    @Nullable
    public V acquire() {
        while (!mPool.isEmpty()) {
            final V v = mPool.remove(mPool.size() - 1).get();
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Pools the instance; it is dropped when the pool is full or already holds it.
     */
    public void release(@Nullable final V v) {
        if (v == null || mPool.size() >= mSize) return;
        for (SoftReference<V> reference : mPool) {
            if (reference.get() == v) return;
        }
        mPool.add(new SoftReference<>(v));
    }

    /**
     * Replaces this pool's entries with those of {@code x}, up to this pool's size.
     */
    public void set(@NonNull final ReferencePool<V> x) {
        mPool.clear();
        for (SoftReference<V> reference : x.mPool) {
            release(reference.get());
        }
    }
}

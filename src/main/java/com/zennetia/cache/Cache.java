/*
 * A contract for a simple key-value cache that stores, tests, reads, counts, clears and removes
 * entries, where get also accepts a null key.
 */
package com.zennetia.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Cache<KEY, VALUE> {

    void put(@NonNull KEY key, @NonNull VALUE value);

    boolean contains(@NonNull KEY key);

    @Nullable
    VALUE get(@Nullable KEY key);

    int size();

    void clear();

    void remove(@NonNull KEY key);

}

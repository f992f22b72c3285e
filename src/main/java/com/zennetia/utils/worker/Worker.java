package com.zennetia.utils.worker;

import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Owner of a background worker thread.
 */
public interface Worker {

    @NonNull
    Looper getWorkerLooper();
}

/*
 * Gives each activity its own highest-priority HandlerThread and exposes its Looper through
 * Worker.getWorkerLooper. The thread is started and its looper fetched before super.onCreate, so
 * the looper is ready whenever base setup or subclass code runs. onCleanUp hands the looper to
 * CleanUtils after the base cleanup.
 */
package com.zennetia.activity;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.Log;
import com.zennetia.utils.worker.Worker;

// Activity with its own background worker thread.
public abstract class BaseWorkerActivity extends BaseActivity implements Worker {
    private HandlerThread mHandlerThread;
    private Looper mWorkerLooper;

    @Override
    @NonNull
    public Looper getWorkerLooper() {
        return mWorkerLooper;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The thread is named after the concrete subclass.
        mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
        mHandlerThread.setPriority(Thread.MAX_PRIORITY);
        mHandlerThread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so this
        // is never null here.
        mWorkerLooper = mHandlerThread.getLooper();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        Log.LOG.toLog(" *BaseWorkerActivity onCleanUp() " + mWorkerLooper);
        CleanUtils.clean(mWorkerLooper);
    }
}

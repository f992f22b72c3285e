package com.zennetia.utils.thread_manager.manager;

import androidx.annotation.NonNull;

import com.zennetia.constants.Const;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <h1>Database thread pool</h1>
 * Runs database work off the main thread: one thread per processor core (at least two), kept
 * alive for 30 seconds when idle. Tasks run in no guaranteed order relative to each other.
 */
public final class DbThreadPoolManager {

    private static volatile DbThreadPoolManager sInstance;

    private final ThreadPoolExecutor mExecutor;

    private DbThreadPoolManager() {
        final int size = Math.max(2, Const.CORES_NUMBER);
        mExecutor = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new DbThreadFactory());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    @NonNull
    public static DbThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (DbThreadPoolManager.class) {
                if (sInstance == null) sInstance = new DbThreadPoolManager();
            }
        }
        return sInstance;
    }

    public void execute(@NonNull final Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Daemon threads, so the pool never keeps the process alive.
     */
    private static final class DbThreadFactory implements ThreadFactory {

        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull final Runnable r) {
            final Thread thread = new Thread(r, "db-pool-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}

/*
 * Inserts rows and deletes rows through the app content resolver, either on the caller's thread or
 * on a database thread pool. The async methods take a DatabaseOperationRunnable from a small pool
 * and fill it with the request. They pass it to DbThreadPoolManager, whose run() calls the
 * matching synchronous method, then clears the fields and returns the runnable to the pool. The
 * synchronous methods catch and log exceptions, so callers get no sign that a write failed. Entity
 * inputs of 100 or more are written as several bulkInsert calls of at most 100 rows.
 */
package com.zennetia.utils;

import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pools;

import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.system.AppContext;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <h1>Domain helper class</h1>
 * This class helps to perform typical database operations on domain models.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class DomainHelper {

    /**
     * Upper bound on rows per bulkInsert for entity inputs. Inputs below this size go in one call.
     */
    private static final int DEFAULT_BATCH_ITEMS_COUNT = 100;

    public DomainHelper() {
        super();
    }

    /**
     * The runnable keeps a reference to this same array, so any change made to it before the task
     * runs is what gets inserted.
     */
    public static void insertAsync(@NonNull final Uri contentUri,
                                   @NonNull final ICursorEntity[] entities) {
        DbThreadPoolManager.getInstance()
                .execute(DatabaseOperationRunnable.obtainInsert(contentUri,
                        entities));
    }

    public static void insertAsync(@NonNull final Uri contentUri,
                                   @NonNull final ContentValues[] cvs) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainInsert(contentUri, cvs));
    }

    public static void deleteAsync(@NonNull final Uri contentUri,
                                   @Nullable final String selection,
                                   @Nullable final String[] selectionArgs) {
        DbThreadPoolManager.getInstance()
                .execute(DatabaseOperationRunnable.obtainDelete(contentUri,
                        selection,
                        selectionArgs));
    }

    public static void deleteAsync(@NonNull final Uri contentUri) {
        DbThreadPoolManager.getInstance()
                .execute(DatabaseOperationRunnable.obtainDelete(contentUri));
    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull final Uri uri,
                                                        @Nullable final D value) {
        // A null entity is ignored. Otherwise one row is inserted from its toContentValues().
        if (value == null) return;
        try {
            AppContext.getContentResolver().insert(
                    uri,
                    value.toContentValues());
        } catch (Exception ex) {
            Utils.toLog(ex);
        }

    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull final Uri uri,
                                                        @Nullable final D[] values) {
        // A null array is ignored. An empty array takes the small branch and makes a bulkInsert
        // call with zero rows.
        if (values == null) return;

        try {

            if (values.length < DEFAULT_BATCH_ITEMS_COUNT) {

                ContentValues[] cvs = new ContentValues[values.length];
                int i = 0;

                for (D value : values) {
                    // A null element throws here. The exception is caught below, so in this branch
                    // none of the rows are inserted.
                    cvs[i++] = value.toContentValues();
                }

                AppContext.getContentResolver().bulkInsert(
                        uri,
                        cvs);

            } else {

                // large sets are inserted in batches
                List<ContentValues> cvs = new ArrayList<>(DEFAULT_BATCH_ITEMS_COUNT);
                for (D value : values) {
                    cvs.add(value.toContentValues());
                    // Flushes each time the list reaches 100. For 250 entities that means calls at
                    // 100 and 200, and the last 50 are flushed after the loop. For exactly 200
                    // entities, both batches flush inside the loop and the list ends empty.
                    if (cvs.size() % DEFAULT_BATCH_ITEMS_COUNT == 0) {
                        AppContext.getContentResolver().bulkInsert(
                                uri,
                                Utils.toArray(cvs, ContentValues.class));

                        // Clearing the list restarts the size count at 0, so the modulo test fires
                        // again after the next 100 rows.
                        cvs.clear();
                    }
                }

                // Writes the final partial batch. If an earlier batch threw, the batches already
                // written stay in the table.
                if (!cvs.isEmpty()) {
                    AppContext.getContentResolver().bulkInsert(
                            uri,
                            Utils.toArray(cvs, ContentValues.class));

                    cvs.clear();
                }
            }
        } catch (Exception ex) {
            Log.LOG.toLog(ex);
        }

    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull final Uri uri,
                                                        @Nullable final Collection<D> values) {
        if (values == null) return;

        try {

            // Same batching as the array overload, with size() used as the count.
            if (values.size() < DEFAULT_BATCH_ITEMS_COUNT) {

                ContentValues[] cvs = new ContentValues[values.size()];
                int i = 0;

                for (D value : values) {
                    cvs[i++] = value.toContentValues();
                }

                AppContext.getContentResolver().bulkInsert(
                        uri,
                        cvs);

            } else {

                List<ContentValues> cvs = new ArrayList<>(DEFAULT_BATCH_ITEMS_COUNT);
                for (D value : values) {
                    cvs.add(value.toContentValues());
                    if (cvs.size() % DEFAULT_BATCH_ITEMS_COUNT == 0) {
                        AppContext.getContentResolver().bulkInsert(
                                uri,
                                Utils.toArray(cvs, ContentValues.class));

                        cvs.clear();
                    }
                }

                if (!cvs.isEmpty()) {
                    AppContext.getContentResolver().bulkInsert(
                            uri,
                            Utils.toArray(cvs, ContentValues.class));

                    cvs.clear();
                }
            }
        } catch (Exception ex) {
            Log.LOG.toLog(ex);
        }

    }

    @WorkerThread
    public static void insert(@NonNull final Uri uri,
                              @Nullable final ContentValues[] cvs) {
        // ContentValues arrays skip batching and are written in a single bulkInsert, whatever
        // their length.
        if (cvs == null) return;

        try {

            AppContext.getContentResolver().bulkInsert(
                    uri,
                    cvs);

        } catch (Exception ex) {
            Log.LOG.toLog(ex);
        }

    }

    public static void delete(@NonNull final Uri uri,
                              @Nullable final String selection,
                              @Nullable final String[] selectionArgs) {
        try {
            // The selection and args go to the resolver unchanged, and they may be null.
            AppContext.getContentResolver().delete(
                    uri,
                    selection,
                    selectionArgs);
        } catch (Exception ex) {
            Utils.toLog(ex);
        }

    }

    public static void delete(@NonNull final Uri uri) {
        delete(uri, null, null);
    }

    private static final class DatabaseOperationRunnable implements Runnable {

        /**
         * The pool keeps at most 4 released instances. When it is empty, acquire() returns null
         * and obtain creates a new instance. When it is full, a released instance is not kept.
         */
        private static final Pools.SynchronizedPool<DatabaseOperationRunnable> POOL = new Pools.SynchronizedPool<>(4);

        /**
         * Request fields are set by obtain and cleared at the end of run(), so one instance
         * carries one request at a time.
         */
        private Mode mMode;
        private Uri mContentUri;
        private ContentValues[] mCvs;
        private ICursorEntity[] mEntities;
        private String mSelection;
        private String[] mSelectionArgs;

        @NonNull
        private static DatabaseOperationRunnable obtainDelete(@NonNull final Uri uri,
                                                              @Nullable final String selection,
                                                              @Nullable final String[] selectionArgs) {
            // The Delete mode leaves both insert inputs null.
            return obtain(uri, Mode.Delete, null, null, selection, selectionArgs);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainDelete(@NonNull final Uri uri) {
            return obtain(uri, Mode.Delete, null, null, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainInsert(@NonNull final Uri uri,
                                                              @NonNull final ContentValues[] cvs) {
            // Each insert factory sets exactly one of the two insert inputs and leaves the other
            // null.
            return obtain(uri, Mode.Insert, null, cvs, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainInsert(@NonNull final Uri uri,
                                                              @NonNull final ICursorEntity[] entities) {
            return obtain(uri, Mode.Insert, entities, null, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtain(@NonNull final Uri uri,
                                                        @NonNull final Mode mode,
                                                        @Nullable final ICursorEntity[] entities,
                                                        @Nullable final ContentValues[] cvs,
                                                        @Nullable final String selection,
                                                        @Nullable final String[] selectionArgs) {
            DatabaseOperationRunnable r = POOL.acquire();
            if (r == null) {
                r = new DatabaseOperationRunnable();
            }
            r.mMode = mode;
            r.mContentUri = uri;
            r.mCvs = cvs;
            r.mEntities = entities;
            r.mSelection = selection;
            r.mSelectionArgs = selectionArgs;
            return r;
        }

        @Override
        public void run() {
            try {
                switch (mMode) {
                    case Delete: {
                        delete(mContentUri,
                                mSelection,
                                mSelectionArgs);
                        break;
                    }
                    case Insert: {
                        // ContentValues win over entities when both are set. With both null,
                        // nothing is inserted.
                        if (mCvs != null) {
                            insert(mContentUri,
                                    mCvs);
                        } else if (mEntities != null) {
                            insert(mContentUri,
                                    mEntities);
                        }
                        break;
                    }
                }
            } finally {
                // reset state and return this instance to the pool
                mSelection = null;
                mSelectionArgs = null;
                mMode = null;
                mContentUri = null;
                mCvs = null;
                mEntities = null;
                // After release, another thread may acquire this instance and refill it, so
                // nothing here may touch the fields once it returns.
                POOL.release(this);
            }
        }

        /**
         * The mode chooses which branch run() takes. It is null while the instance sits in the
         * pool.
         */
        public enum Mode {
            Insert, Update, Delete
        }

    }

}

/*
 * Static helpers used across the app: null-tolerant view, bundle, intent and cursor accessors, a
 * single-thread executor, and provider reads that build one object per cursor row through its
 * Cursor constructor. fromCursor is the core of the data path, called directly or through
 * fromCursorList by the loaders on a worker thread and again by updatePresentations on the
 * database pool before it writes changed rows back. The reading, closing, date and intent helpers
 * log errors through Log.LOG instead of throwing them.
 */
package com.zennetia.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennetia.constants.Const;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.Symposium;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;

import java.io.Closeable;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <h1>Utils class</h1>
 * Static helpers; each one accepts null where its callers may pass it.
 */
@SuppressWarnings({"WeakerAccess", "unchecked"})
public final class Utils {

    /**
     * One daemon thread: tasks run one at a time, in the order they were queued.
     */
    public static final Executor EXECUTOR_SINGLE = Executors.newSingleThreadExecutor(r -> {
        // The name makes the thread recognisable in dumps, and daemon status keeps it from holding
        // the process open at exit.
        final Thread thread = new Thread(r, "single");
        thread.setDaemon(true);
        return thread;
    });

    public Utils() {
        super();
    }

    @Nullable
    public static <T> T cast(@Nullable final Object object) {
        // The cast is unchecked, so a wrong target type fails only later, with a
        // ClassCastException where the result is used.
        return (T) object;
    }

    public static void changeEnabled(final boolean enabled, @Nullable final View... views) {
        // A null varargs array and null entries are both skipped, so callers can pass optional
        // views.
        if (views == null) return;
        for (View view : views) {
            if (view != null) view.setEnabled(enabled);
        }
    }

    public static void changeVisibility(final int visibility, @Nullable final View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void changeVisibility(@Nullable final View view, final int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable == null) return;
        // Close failures are logged and not rethrown, so this can sit in a finally block without
        // masking an earlier exception.
        try {
            closeable.close();
        } catch (Exception e) {
            toLog(e);
        }
    }

    /**
     * Needs no AppContext (Const's static fields call it): uses the system display metrics.
     */
    public static int convertDpToPixel(final float dp) {
        // For example, 16 dp at density 2.0 gives 32 px, and 1.3 dp at density 1.5 gives
        // round(1.95) = 2.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Rows of the provider's query, each built by clazz's (Cursor) constructor; null on failure.
     */
    @Nullable
    @WorkerThread
    public static <T> T[] fromCursor(@NonNull final Class<T> clazz, @NonNull final Uri uri,
                                     @Nullable final String[] projection, @Nullable final String selection,
                                     @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        Cursor cursor = null;
        try {
            // ContentResolver.query blocks until the provider answers, which is why the method is
            // marked @WorkerThread.
            cursor = AppContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor == null) return null;
            // clazz must have a public constructor taking a Cursor, otherwise getConstructor
            // throws and the method returns null.
            final Constructor<T> constructor = clazz.getConstructor(Cursor.class);
            // The array is sized from getCount before iterating, so each moveToNext fills the next
            // slot, and an empty result gives a zero-length array, not null.
            final T[] result = (T[]) Array.newInstance(clazz, cursor.getCount());
            int i = 0;
            // Each object is built while the cursor sits on its row, so the constructor must read
            // columns without moving the cursor or rows would be skipped.
            while (cursor.moveToNext()) {
                result[i++] = constructor.newInstance(cursor);
            }
            return result;
        } catch (Exception e) {
            toLog(e);
            return null;
        } finally {
            // Runs on every path, after the return value is computed, so the cursor is closed even
            // when a constructor throws.
            closeQuietly(cursor);
        }
    }

    /**
     * Same as {@link #fromCursor}, as a list; empty on failure.
     */
    @NonNull
    @WorkerThread
    public static <T> List<T> fromCursorList(@NonNull final Class<T> clazz, @NonNull final Uri uri,
                                             @Nullable final String[] projection, @Nullable final String selection,
                                             @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        final T[] array = fromCursor(clazz, uri, projection, selection, selectionArgs, sortOrder);
        // The copy into a new ArrayList lets callers add or remove elements, which the fixed-size
        // Arrays.asList view would reject.
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Reformats a date string; the input is returned unchanged when it does not parse.
     */
    @Nullable
    public static String fromDateToDate(@Nullable final String date, @NonNull final DateFormat from,
                                        @NonNull final DateFormat to) {
        // null and "" come back before any parsing.
        if (TextUtils.isEmpty(date)) return date;
        try {
            final java.util.Date parsed;
            // DateFormat is not thread-safe, so each shared format is locked while in use, and the
            // two locks are taken one after the other, never nested, so no lock order is needed.
            synchronized (from) {
                parsed = from.parse(date);
            }
            synchronized (to) {
                return to.format(parsed);
            }
        } catch (Exception e) {
            toLog(e);
            return date;
        }
    }

    public static boolean getBoolean(@Nullable final Intent intent, @Nullable final String key, final boolean def) {
        return intent != null ? intent.getBooleanExtra(key, def) : def;
    }

    public static int getInteger(@Nullable final Bundle bundle, @Nullable final String key, final int def) {
        return bundle != null ? bundle.getInt(key, def) : def;
    }

    /**
     * The column's value, or Const.DEFAULT_INTEGER_VALUE when the cursor or column is missing.
     */
    public static int getInteger(@Nullable final Cursor cursor, @NonNull final String column) {
        // getColumnIndex gives -1 for an unknown column, the same value used for a missing cursor,
        // so both fall back to the default.
        final int index = cursor != null ? cursor.getColumnIndex(column) : -1;
        return index >= 0 ? cursor.getInt(index) : Const.DEFAULT_INTEGER_VALUE;
    }

    /**
     * The column's value, or null when the cursor or column is missing.
     */
    @Nullable
    public static String getString(@Nullable final Cursor cursor, @NonNull final String column) {
        final int index = cursor != null ? cursor.getColumnIndex(column) : -1;
        return index >= 0 ? cursor.getString(index) : null;
    }

    @Nullable
    public static String getString(@Nullable final Intent intent, @Nullable final String key) {
        return intent != null ? intent.getStringExtra(key) : null;
    }

    @Nullable
    public static String getString(@Nullable final Bundle bundle, @Nullable final String key) {
        return bundle != null ? bundle.getString(key) : null;
    }

    public static String getString(@Nullable final Bundle bundle, @Nullable final String key, final String def) {
        return bundle != null ? bundle.getString(key, def) : def;
    }

    @Nullable
    public static <T extends Serializable> T getSerializable(@Nullable final Bundle bundle, @Nullable final String key) {
        return bundle != null ? (T) bundle.getSerializable(key) : null;
    }

    /**
     * The element at index, or null when the array is null or too short.
     */
    @Nullable
    public static <T> T getFromArray(@Nullable final Object[] array, final int index) {
        // Both bounds are checked, so index 3 of a three-element array gives null, and the cast is
        // unchecked like cast().
        return array != null && index >= 0 && index < array.length ? (T) array[index] : null;
    }

    /**
     * The element at index, or def when it is missing or null.
     */
    public static <T> T getFromArray(@Nullable final Object[] array, final int index, final T def) {
        // An out-of-range index and a stored null both yield def.
        final T t = getFromArray(array, index);
        return t != null ? t : def;
    }

    @Nullable
    public static <T> T getObjectFromReference(@Nullable final Reference<T> reference) {
        return reference != null ? reference.get() : null;
    }

    /**
     * One tag per fragment class: its name; null for null.
     */
    @Nullable
    public static String getTag(@Nullable final Fragment fragment) {
        return fragment != null ? fragment.getClass().getName() : null;
    }

    /**
     * The text as typed, "" when empty, null without a field.
     */
    @Nullable
    public static String getTextFromEditText(@Nullable final EditText editText) {
        if (editText == null) return null;
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    public static boolean isEqual(@Nullable final Object a, @Nullable final Object b) {
        // Reference equality first covers two nulls, otherwise a's equals decides, so the result
        // relies on that equals being symmetric.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isNullOrEmpty(@Nullable final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isUiThread() {
        // True only on the main thread, since a background thread without a Looper gets null,
        // which never equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void receiveObjects(@Nullable final WeakReference<IObjectsReceiver> receiver, final int code,
                                      final Object... objects) {
        // The receiver is held weakly, so once it is collected, or when the reference itself is
        // null, the objects are dropped without notice.
        final IObjectsReceiver r = getObjectFromReference(receiver);
        if (r != null) r.onObjectsReceived(code, objects);
    }

    public static void setRefreshing(@Nullable final SwipeRefreshLayout refreshLayout, final boolean refreshing) {
        if (refreshLayout != null) refreshLayout.setRefreshing(refreshing);
    }

    /**
     * False when there is no activity, nothing can open the intent, or starting it fails.
     */
    public static boolean startIntent(@Nullable final Activity activity, @NonNull final Intent intent) {
        // resolveActivity first checks that some activity handles the intent, which avoids
        // ActivityNotFoundException in the usual case, while the catch covers any other start
        // failure.
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) return false;
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            toLog(e);
            return false;
        }
    }

    /**
     * The collection as an array of cls; null for null.
     */
    @Nullable
    public static <T> T[] toArray(@Nullable final Collection<? extends T> collection, @NonNull final Class<T> cls) {
        if (collection == null) return null;
        // Passing an exact-size typed array lets toArray fill it in place and keep the runtime
        // type, e.g. String[] rather than Object[].
        return collection.toArray((T[]) Array.newInstance(cls, collection.size()));
    }

    public static void toLog(@Nullable final Throwable throwable) {
        Log.LOG.toLog(throwable);
    }

    /**
     * Keys and values for logging, e.g. "Bundle{EXTRA_URL=http://...}".
     */
    @NonNull
    public static String toString(@Nullable final Bundle bundle) {
        if (bundle == null) return "null";
        final StringBuilder sb = new StringBuilder("Bundle{");
        for (String key : bundle.keySet()) {
            // 7 is the length of "Bundle{", so a separator goes in only after the first entry, and
            // keys a and b give "Bundle{a=1, b=2}".
            if (sb.length() > 7) sb.append(", ");
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    public static void unregisterReceiverSilently(@Nullable final Context context,
                                                  @Nullable final BroadcastReceiver receiver) {
        if (context == null || receiver == null) return;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and swallowing it makes a second unregister harmless.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // not registered
        }
    }

    /**
     * Brings each presentation's copy of its symposium fields (date, start and end time, name) in
     * line with the stored symposium row, on the database pool. Only rows that differ are written,
     * since every write notifies the loaders again.
     */
    public static void updatePresentations(@Nullable final List<Presentation> presentations) {
        if (isNullOrEmpty(presentations)) return;
        // The list is copied before leaving the calling thread, so later changes to the caller's
        // list do not reach the task.
        final List<Presentation> list = new ArrayList<>(presentations);
        DbThreadPoolManager.getInstance().execute(() -> {
            // One provider query loads all symposia, indexed by id, instead of one query per
            // presentation.
            final SparseArray<Symposium> symposia = new SparseArray<>();
            for (Symposium symposium : fromCursorList(Symposium.class, Provider.CONTENT_SYMPOSIUM, null, null, null, null)) {
                symposia.put(symposium.getId(), symposium);
            }
            final ContentResolver cr = AppContext.getContentResolver();
            for (Presentation p : list) {
                final Symposium s = symposia.get(p.getSymposiumId());
                // A presentation is skipped when its symposium is not stored or all four copied
                // fields already match, and TextUtils.equals counts two nulls as equal.
                if (s == null
                        || (TextUtils.equals(s.getDate(), p.getDate())
                        && TextUtils.equals(s.getStartTime(), p.getSymposiumStartTime())
                        && TextUtils.equals(s.getEndTime(), p.getSymposiumEndTime())
                        && TextUtils.equals(s.getName(), p.getSymName()))) {
                    continue;
                }
                final ContentValues cv = new ContentValues();
                cv.put("symposiumDate", s.getDate());
                cv.put("symposiumStartTime", s.getStartTime());
                cv.put("symposiumEndTime", s.getEndTime());
                cv.put("symName", s.getName());
                // Each update is tried on its own, so one failing row does not stop the rest, and
                // rows are matched by presentationId.
                try {
                    cr.update(Provider.CONTENT_PRESENTATION, cv, "presentationId = ?",
                            new String[]{String.valueOf(p.getPresentationId())});
                } catch (Exception e) {
                    toLog(e);
                }
            }
        });
    }
}

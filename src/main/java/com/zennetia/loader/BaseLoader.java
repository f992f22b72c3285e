package com.zennetia.loader;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.zennetia.system.AppContext;

/**
 * Loads from the provider on a background thread and loads again on every change of the watched
 * URIs or of their rows. The last result is kept and delivered again on each start.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

    private final Uri[] mUris;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private boolean mObserving;
    private T mData;

    BaseLoader(@NonNull final Uri... uris) {
        super(AppContext.getApplicationContext());
        mUris = uris;
    }

    @Override
    public void deliverResult(@Nullable T data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!mObserving) {
            for (Uri uri : mUris) {
                getContext().getContentResolver().registerContentObserver(uri, true, mObserver);
            }
            mObserving = true;
        }
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
        if (mObserving) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserving = false;
        }
    }
}

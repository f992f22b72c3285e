/*
 * Runnable that reports AppContext.canDoNetworkOperation() to an OnNetworkChangeListener each time
 * it runs. The listener is held weakly, so a posted runnable does not keep it alive, and once it
 * is collected or onCleanUp clears the reference, run does nothing.
 */
package com.zennetia.utils;

import androidx.annotation.NonNull;

import com.zennetia.interfaces.Cleaning;
import com.zennetia.interfaces.OnNetworkChangeListener;
import com.zennetia.system.AppContext;

import java.lang.ref.WeakReference;

/**
 * Tells its (weakly held) listener the current network state when run.
 */
public final class NetworkChangeRunnable implements Runnable, Cleaning {

    private final WeakReference<OnNetworkChangeListener> mListener;

    public NetworkChangeRunnable(@NonNull final OnNetworkChangeListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    public void run() {
        final OnNetworkChangeListener listener = mListener.get();
        if (listener != null) {
            listener.onNetworkChange(AppContext.canDoNetworkOperation());
        }
    }

    @Override
    public void onCleanUp() throws Exception {
        mListener.clear();
    }
}

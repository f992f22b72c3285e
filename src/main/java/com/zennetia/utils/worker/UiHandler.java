package com.zennetia.utils.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zennetia.interfaces.Cleaning;

import java.lang.ref.WeakReference;

/**
 * Handler on the main looper that holds its UI layer (activity, fragment) weakly. Messages reach
 * {@link #onHandleMessage(Message, Object)} only while the layer is still there; after
 * {@link #onCleanUp()} pending messages are dropped and new ones are ignored.
 */
public abstract class UiHandler<UI> extends Handler implements Cleaning {

    private final WeakReference<UI> mUiLayer;

    public UiHandler(@NonNull final UI uiLayer) {
        super(Looper.getMainLooper());
        mUiLayer = new WeakReference<>(uiLayer);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final UI uiLayer = mUiLayer.get();
        if (uiLayer != null) {
            onHandleMessage(msg, uiLayer);
        }
    }

    protected abstract void onHandleMessage(Message msg, @NonNull UI uiLayer);

    @Override
    public void onCleanUp() throws Exception {
        removeCallbacksAndMessages(null);
        mUiLayer.clear();
    }
}

package com.zennetia.utils.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zennetia.interfaces.Cleaning;
import com.zennetia.utils.Log;

/**
 * Handler on a worker looper that posts its results through a UI handler. The UI handler is held
 * strongly (often nothing else holds it) until {@link #onCleanUp()}, which also drops pending
 * messages. An exception from {@link #onHandleMessage(Message, Object)} is logged and the worker
 * thread goes on.
 */
public abstract class WorkerHandler<UI_HANDLER> extends Handler implements Cleaning {

    private volatile UI_HANDLER mUiHandler;

    public WorkerHandler(@NonNull final Looper looper, @NonNull final UI_HANDLER uiHandler) {
        super(looper);
        mUiHandler = uiHandler;
    }

    @Override
    public final void handleMessage(final Message msg) {
        final UI_HANDLER uiHandler = mUiHandler;
        if (uiHandler == null) return;
        try {
            onHandleMessage(msg, uiHandler);
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    protected abstract void onHandleMessage(Message msg, @NonNull UI_HANDLER uiHandler) throws Exception;

    @Override
    public void onCleanUp() throws Exception {
        removeCallbacksAndMessages(null);
        mUiHandler = null;
    }
}

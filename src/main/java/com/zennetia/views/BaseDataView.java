package com.zennetia.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.interfaces.Cleaning;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.interfaces.ReceiverSetter;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Row view of {@link com.zennetia.adapter.BaseAdapter}: shows one DATA item and reports taps to
 * the receiver the adapter gives it.
 */
public abstract class BaseDataView<DATA> extends FrameLayout implements ReceiverSetter, Cleaning {

    private WeakReference<IObjectsReceiver> mReceiver;

    public BaseDataView(@NonNull final Context context) {
        super(context);
    }

    /**
     * The view the list holds for this row.
     */
    @NonNull
    public View getSelf() {
        return this;
    }

    public abstract void setData(@Nullable DATA data, int position, boolean current, Object... objects);

    @Override
    public void setObjectsReceiver(@Nullable final WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    /**
     * Hands code and objects to the receiver, when there is one.
     */
    protected final void sendObjects(final int code, final Object... objects) {
        Utils.receiveObjects(mReceiver, code, objects);
    }

    @Override
    public void onCleanUp() throws Exception {
        CleanUtils.clean(mReceiver);
        mReceiver = null;
    }
}

package com.zennetia.interfaces;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Takes the (weakly held) receiver of its objects; null drops it.
 */
public interface ReceiverSetter {

    void setObjectsReceiver(@Nullable WeakReference<IObjectsReceiver> receiver);
}

package com.zennetia.interfaces;

/**
 * Receives objects sent up by views, adapters and fragments, told apart by a code (an R.id.code_*).
 */
public interface IObjectsReceiver {

    void onObjectsReceived(int code, Object... objects);
}

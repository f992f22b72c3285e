package com.zennetia.interfaces;

/**
 * Told when the network state may have changed.
 */
public interface OnNetworkChangeListener {

    void onNetworkChange(boolean networkAvailable);
}

package com.zennetia.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennetia.utils.Log;

/**
 * Default broadcast receiver used to track connection to the network
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public NetworkChangeReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Computed once so the logged value is the same as the one evaluated here.
        boolean canDo = AppContext.canDoNetworkOperation();
        //  This method called when the BroadcastReceiver is receiving an Intent broadcast.
        Log.LOG.toLog("onReceive isNetworkConnected = " + AppContext.isNetworkConnected() + ", isConnectedToWiFi = " + AppContext.isConnectedToWifi() + ", canDoNetworkOperation = " + canDo);
        // The local broadcast carries no connectivity state; listeners must query AppContext for
        // it themselves.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.tennis.joins.ACTION_NETWORK_CHANGE"));
    }

}

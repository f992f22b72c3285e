/*
 * Receiver that handles any delivered intent by enqueuing a message fetch, passing false so stored
 * messages are not marked read first.
 */
package com.zennetia.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagesReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.tennis.joins.MESSAGES.ACTION";
    public static final int REQUEST_CODE = 54321;

    public MessagesReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        GetMessagesService.start(context, false);
    }
}

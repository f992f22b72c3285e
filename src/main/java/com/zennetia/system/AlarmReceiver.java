package com.zennetia.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that processes AlarmManager alarm, which fires 1 hour before a presentation
 *
 */
public class AlarmReceiver extends BroadcastReceiver
{
	public static final String ACTION = "com.tennis.joins.AGENDA.ACTION";
    public static final int REQUEST_CODE = 12345;
    @Override
    public void onReceive(Context context, Intent intent)
    {
	    CheckAgendaService.start(context);
    }
}

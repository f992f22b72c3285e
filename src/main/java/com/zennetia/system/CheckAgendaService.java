package com.zennetia.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.zennetia.domain.Presentation;
import com.zennetia.provider.Provider;
import com.zennetia.utils.NotificationHelper;
import com.zennetia.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Service which executed in the background. It's executed when application starts and when a reminder alarm fires
 *
 */
public class CheckAgendaService extends JobIntentService
{
	private final DateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private static final long ONE_HOUR = 60 * 60 * 1000;

	public static void start(@NonNull Context context) {
		enqueueWork(context, CheckAgendaService.class, 1, new Intent());
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent)
	{
		List<Presentation> presentations = Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION,
				null, "myAgenda = ?", new String[] {"1"}, "presStartTime");
		long currentTime = System.currentTimeMillis();
		if (!presentations.isEmpty()) {
			//List with showed notifications
			List<Presentation> showedList = new ArrayList<>();

			//Get alarm manager to setup future presentations
			AlarmManager manager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			for (Presentation presentation : presentations) {
				try {
					long dateTime = FORMAT_DATE_TIME.parse(presentation.getDate() + " " + presentation.getPresStartTime()).getTime();
					long diff = dateTime - currentTime;
					if (diff <= 0)
						continue;

					//Check if current time is between presentation time and -1 hour before it
					if (diff <= ONE_HOUR) {
						if (!App.isInShowed(presentation.getPresentationId())) {
							App.addToShowed(presentation.getPresentationId(), true);
							NotificationManagerCompat.from(getApplicationContext()).cancel(presentation.getPresentationId());
							showedList.add(presentation);
						}
						continue;
					}
					//If we are here - this means that presentation in future, than add it to alarm manager
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dateTime);
					calendar.add(Calendar.HOUR, -1);

					Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), presentation.getPresentationId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			//If there are no presentations with reminders - do nothing
			if (showedList.isEmpty())
				return;

			NotificationHelper.showNotifications(getApplicationContext(), showedList);
		}
	}
}

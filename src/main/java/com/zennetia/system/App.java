/*
 * Sets up process-wide state when the app starts. attachBaseContext creates AppContext first.
 * onCreate then starts crash reporting and builds a Volley request queue with a disk cache, plus
 * an image loader backed by a small in-memory bitmap cache. It also loads settings and opens the
 * database, creates the notification channel, enqueues the agenda check and schedules a repeating
 * broadcast to MessagesReceiver. A static set of presentation ids, read and written by
 * CheckAgendaService, records which reminders were already raised in this process, so repeated
 * agenda checks do not notify twice.
 */
package com.zennetia.system;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.LruCache;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.zennetia.provider.DatabaseHelper;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;

/**
 * Application class that initializes AppContext
 */
public final class App extends Application
{
	/** store showed notifications to avoid duplications */
	private static final Set<Integer> SHOWED = new HashSet<>();
	/**
	 * Built lazily by getRequestQueue; onCreate assigns it through that method, so the queue is
	 * created and started once.
	 */
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	@Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // AppContext has to exist before onCreate runs, because AppSettings and other startup code
        // read the application and Gson from it.
        AppContext.init(this);
    }

	/**
	 * Passing true records the id and false forgets it. The set lives only in memory, so it starts
	 * empty again after the process restarts.
	 */
	public static void addToShowed(final int presentationId, final boolean show)
	{
		if (show)
			SHOWED.add(presentationId);
		else
			SHOWED.remove(presentationId);
	}

	public static boolean isInShowed(final int presId)
	{
		return SHOWED.contains(presId);
	}

	@Override
    public void onCreate()
    {
        super.onCreate();
	    Fabric.with(this, new Crashlytics());
	    requestQueue = getRequestQueue();
	    imageLoader = new ImageLoader(requestQueue,
			    new ImageLoader.ImageCache() {
				    // The default entry size is 1, so this holds up to 20 bitmaps keyed by URL and
				    // evicts the least recently used one.
				    private final LruCache<String, Bitmap> cache = new LruCache<>(20);
				    @Override
				    public Bitmap getBitmap(String url) {
					    return cache.get(url);
				    }
				    @Override
				    public void putBitmap(String url, Bitmap bitmap) {
					    cache.put(url, bitmap);
				    }
			    });
	    // Runs before the agenda check is enqueued, so settings and the database are already
	    // opened when that work starts.
	    onMainThreadInit();

	    prepareNotificationChannels();
	    //Start agenda service
	    CheckAgendaService.start(getApplicationContext());

	    Intent myIntent = new Intent(getApplicationContext(), MessagesReceiver.class);
	    // The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
	    // launch. AlarmManager therefore replaces the earlier repeating alarm instead of adding
	    // another. The first firing is immediate, then every 300000 ms (5 minutes).
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), MessagesReceiver.REQUEST_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    // check messages every 5 minutes
	    manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000L, pendingIntent);
    }

	private void prepareNotificationChannels() {
		// Notification channels exist only from API 26; older versions post without one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (notificationManager == null) {
			return;
		}
		
		// The channel is created only once; an existing channel with this id is left as it is.
		if (notificationManager.getNotificationChannel("Notifications") == null) {
			// The id of the channel.
			String id = "Notifications";
			// The user-visible name of the channel.
			CharSequence name = "Notifications";
			// The user-visible description of the channel.
			String description = "";
			// Low importance shows the notification without making a sound.
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(id, name, importance);
			// Configure the notification channel.
			channel.setDescription(description);
			channel.setLightColor(Color.RED);
			channel.enableLights(true);
			channel.enableVibration(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);
		}
	}

	 public ImageLoader getImageLoader() {
	        return imageLoader;
	    }

		public RequestQueue getRequestQueue() {
		        if (requestQueue == null) {
		            requestQueue = Volley.newRequestQueue(this);
		            // newRequestQueue starts its own threads; the queue built below replaces it, so it is stopped.
		            requestQueue.stop();
		            // The disk cache is capped at 1024 * 1024 * 25 = 26,214,400 bytes in the app
		            // cache directory.
		            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024 * 25); // 25 MB cap
					Network network = new BasicNetwork(new HurlStack());
		            requestQueue = new RequestQueue(cache, network);
		            requestQueue.start();
		        }
		        return requestQueue;
		    }

	/** Called in the application's main thread */
    protected void onMainThreadInit()
    {
        // AppContext already exists from attachBaseContext, so this call leaves the instance
        // unchanged.
        AppContext.init(this);
        AppSettings.getInstance();
        DatabaseHelper dbHelper= DatabaseHelper.getInstance(this);
        // Opening the database here makes its first open happen during startup rather than on the
        // first query.
        dbHelper.getReadableDatabase();
    }
	
	/** Called in the application WORKER thread */
	@WorkerThread
	protected Runnable onWorkerThreadInit()
	{
		return null;
	}

	/** Executes provided command in application's worker thread */
	private static final class OnAppCreateThread extends Thread
	{
		private final Runnable mCommand;

		OnAppCreateThread(@NonNull Runnable command)
		{
			super(OnAppCreateThread.class.getSimpleName());
			// The thread is named after this class and runs at the highest thread priority.
			setPriority(Thread.MAX_PRIORITY);
			mCommand = command;
		}

		@Override
		public void run()
		{
			try
			{
				// The thread was built without a target Runnable, so super.run() does nothing and
				// the command runs next. Any exception is logged at debug level instead of ending
				// the thread with a crash.
				super.run();
				if (mCommand != null)
					mCommand.run();
			}
			catch (Exception e)
			{
				Log.d("Log", e.getLocalizedMessage(), e);
			}
		}
	}
}

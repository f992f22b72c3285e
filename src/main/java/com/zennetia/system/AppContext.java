/*
 * Holds one process-wide instance of shared services: system managers, the OkHttp client, a Gson
 * with custom type adapters, and a Retrofit built from both. init must run before any static
 * getter, because the getters dereference sInstance directly; App calls it from attachBaseContext.
 * The class also answers connectivity, orientation, resource, display and keyboard queries. It
 * remembers the result of the last network check.
 */
package com.zennetia.system;

import androidx.annotation.NonNull;

import com.zennetia.constants.Const;
import com.zennetia.utils.Log;

import java.util.Locale;

/**
 * Singleton container for essentials, like resource, api, clipboard, etc
 */
@SuppressWarnings({ "unused" })
public final class AppContext
{
	// Set once by init. Any getter called before init throws NullPointerException.
	private static AppContext sInstance;

	//TODO split to AppContext and ApiContext
	private final long mTimeStart = System.currentTimeMillis();

	private final App mApp;
	private final okhttp3.OkHttpClient mOkHttpClient;
	private final com.google.gson.Gson mGson;
	private final retrofit2.Retrofit mRetrofit;
	private final android.content.ContentResolver mContentResolver;
	private final android.net.ConnectivityManager mConnectivityManager;
	private final android.content.ClipboardManager mClipboardManager;
	private final android.view.inputmethod.InputMethodManager mInputMethodManager;
	//TODO think over assigning mIsTablet value through resource
	private final boolean mIsTablet;
	// Holds the result of the last canDoNetworkOperation call; it is false until that method first
	// runs.
	private boolean mCanDoNetworkOperation;

	private AppContext(@NonNull App app)
	{
		mApp = app;
		//noinspection ConstantConditions
		mConnectivityManager =
				(android.net.ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		//noinspection ConstantConditions
		mClipboardManager =
				(android.content.ClipboardManager) mApp.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		mContentResolver = mApp.getContentResolver();

		// Timeouts come from ConstantsApi, and failed connections are retried by the client.
		okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder()
				.followRedirects(true)
				.retryOnConnectionFailure(true)
				.connectTimeout(com.zennetia.constants.ConstantsApi.DEFAULT_CONNECT_TIMEOUT, com.zennetia.constants.ConstantsApi.DEFAULT_TIMEOUT_UNIT)
				.readTimeout(com.zennetia.constants.ConstantsApi.DEFAULT_READ_TIMEOUT, com.zennetia.constants.ConstantsApi.DEFAULT_TIMEOUT_UNIT)
				.writeTimeout(com.zennetia.constants.ConstantsApi.DEFAULT_WRITE_TIMEOUT, com.zennetia.constants.ConstantsApi.DEFAULT_TIMEOUT_UNIT);

		// In debug builds logging is added as a network interceptor, so it sees each request as
		// sent over the wire, including redirects.
		if (Const.DEBUG)
			clientBuilder.addNetworkInterceptor(new com.zennetia.network.LoggingInterceptor());

		// This application interceptor runs once per call. It copies the request's URL through a
		// builder and forwards the rebuilt request down the chain.
		clientBuilder.addInterceptor(new okhttp3.Interceptor() {
			@Override
			public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
				okhttp3.Request original = chain.request();
				okhttp3.HttpUrl originalHttpUrl = original.url();

				okhttp3.HttpUrl.Builder urlBuilder = originalHttpUrl.newBuilder();
					okhttp3.Request.Builder requestBuilder = original.newBuilder()
							.url(urlBuilder.build());

				okhttp3.Request request = requestBuilder.build();
				return chain.proceed(request);
			}
		});
		mOkHttpClient = clientBuilder.build();

		// serializeNulls writes null fields out instead of omitting them. The three response types
		// are read through their own serializers.
		mGson = new com.google.gson.GsonBuilder()
				.serializeNulls()
				.registerTypeAdapter(com.zennetia.domain.response.ResponseMenu.class, new com.zennetia.network.MenuSerializer())
				.registerTypeAdapter(com.zennetia.domain.response.ResponseVota.class, new com.zennetia.network.VotaSerializer())
				.registerTypeAdapter(com.zennetia.domain.response.ResponseUser.class, new com.zennetia.network.UserSerializer())
				.create();
		// Retrofit shares this Gson and this client, so API calls get the adapters, the timeouts
		// and the interceptors above.
		mRetrofit = new retrofit2.Retrofit.Builder()
				.baseUrl("http://api-server.example/")
				.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(mGson))
				.client(mOkHttpClient)
				.build();

		mIsTablet = false;
		mInputMethodManager =
				(android.view.inputmethod.InputMethodManager) mApp.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
	}

	static void init(@NonNull App app)
	{
		// Later calls are ignored, so the instance built first stays in place.
		if (sInstance == null) sInstance = new AppContext(app);
	}

	@NonNull
	public static retrofit2.Retrofit getRetrofit()
	{
		return sInstance.mRetrofit;
	}

	@NonNull
	public static com.google.gson.Gson getGson()
	{
		return sInstance.mGson;
	}

    public static android.content.ClipboardManager getClipboardManager()
    {
        return sInstance.mClipboardManager;
    }

	public static java.io.File getDocumentsDir()
	{
        @SuppressWarnings("deprecation") java.io.File File =
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);

		try
		{
			// An existing directory is fine here. The File is returned whether or not creation
			// succeeded.
			File.mkdirs();
		}
		catch (Exception e)
		{
			Log.LOG.toLog(e);
		}

		return File;
	}

	public static void sendLocalBroadcast(@NonNull android.content.Intent intent)
	{
		// If init has not run yet, the broadcast is dropped without any error.
		if (sInstance != null && sInstance.mApp != null)
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(sInstance.mApp)
					.sendBroadcast(intent);
	}

	//TODO make this method not public and use it internally
	public static boolean isNetworkConnected()
	{
	    android.net.NetworkInfo active = sInstance.mConnectivityManager.getActiveNetworkInfo() ;
		// Counts as connected only when there is an active network that is connecting or
		// connected, is available, and is not verifying a poor link.
		return (active != null && active.isConnectedOrConnecting() && active.isAvailable())
                && (active.getDetailedState() != android.net.NetworkInfo.DetailedState.VERIFYING_POOR_LINK);
	}

	public static boolean isConnectedToWifi() {
		android.net.NetworkInfo active = sInstance.mConnectivityManager.getActiveNetworkInfo();
		if (active == null || !active.isConnectedOrConnecting() || !active.isAvailable()) {
			return false;
		}
		// WiMAX is treated like Wi-Fi; mobile and every other type returns false.
		switch (active.getType()) {
			case android.net.ConnectivityManager.TYPE_WIFI:
			case android.net.ConnectivityManager.TYPE_WIMAX:
				return true;
			default:
				return false;
		}
	}

	public static boolean isTablet()
	{
		return sInstance.mIsTablet;
	}

	public static boolean isLand()
	{
		return android.content.res.Configuration.ORIENTATION_LANDSCAPE ==
                sInstance.mApp.getResources().getConfiguration().orientation;
	}

	public static boolean canDoNetworkOperation()
	{
		// Refreshes the stored flag and then returns it. isCanDoNetworkOperation only reads the
		// value from the last refresh.
		sInstance.mCanDoNetworkOperation = isNetworkConnected();
		return isCanDoNetworkOperation();
	}

	public static boolean isCanDoNetworkOperation()
	{
		return sInstance.mCanDoNetworkOperation;
	}

	@NonNull
	public static AppContext getInstance()
	{
		return sInstance;
	}

	@NonNull
	public static App getApplicationContext()
	{
		return sInstance.mApp;
	}

	public static android.content.ContentResolver getContentResolver()
	{
		return sInstance.mContentResolver;
	}

	@NonNull
	public static android.content.res.Resources getResources()
	{
		return sInstance.mApp.getResources();
	}

	@NonNull
	private static android.graphics.Point getDisplaySize()
	{
		android.view.WindowManager wm = (android.view.WindowManager)sInstance.mApp.getSystemService(android.content.Context.WINDOW_SERVICE);
		//noinspection ConstantConditions
		android.view.Display display = wm.getDefaultDisplay();

		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		return size;
	}

	public static int getDisplayWidth()
	{
		android.graphics.Point size = getDisplaySize();
		// The width is in pixels, taken from the default display's size.
		return size.x;
	}

	@NonNull
	public static okhttp3.OkHttpClient getHttpClient()
	{
		return sInstance.mOkHttpClient;
	}

	public static String getString(@androidx.annotation.StringRes int resId)
	{
		return getResources().getString(resId);
	}

	public static String getString(@androidx.annotation.StringRes int resId, Object... formatArgs)
	{
		return getResources().getString(resId, formatArgs);
	}

	public static int getInteger(@androidx.annotation.IntegerRes int resId)
	{
		return getResources().getInteger(resId);
	}

	public static int getDimension(@androidx.annotation.DimenRes int resId)
	{
		// The cast truncates, so a dimension of 12.7 px returns 12.
		return (int)getResources().getDimension(resId);
	}

	public static int getColor(@androidx.annotation.ColorRes int resId)
	{
		return androidx.core.content.ContextCompat.getColor(sInstance.mApp, resId);
	}

	public static boolean timeStartMoreThan(long time)
	{
		long now = System.currentTimeMillis();
		// Measures from the moment AppContext was built. For example, started 5000 ms ago with
		// time 3000 gives true, and with time 6000 gives false.
		return now - sInstance.mTimeStart > time;
	}

	public static void hideInputKeyboard(@NonNull android.view.View view)
	{
		// The keyboard is hidden through the window token of the given view, so the view must be
		// attached to a window.
		sInstance.mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInputKeyboard(@NonNull android.widget.EditText view)
	{
		//Move cursor to end
		view.setSelection(view.length());
		// The cursor is moved to the end, then the view takes focus, and only then is the keyboard
		// requested for it.
		view.requestFocus();
		sInstance.mInputMethodManager.showSoftInput(view, 0);
	}

	public static boolean isItalianLocale() {
		Locale locale = Locale.getDefault();
		// Only the language code is compared, so any country variant of Italian returns true.
		return locale != null && "it".equals(locale.getLanguage());
	}
}

/*
 * Keeps the logged-in User as JSON under one key in the default shared preferences, with a copy in
 * memory. The singleton reads the stored JSON once on creation using AppContext's Gson, so
 * AppContext must be initialized first. After that, setUser writes the new value through to
 * preferences or removes the key, and getUser reads only the in-memory copy.
 */
package com.zennetia.system;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.zennetia.domain.User;
import com.zennetia.utils.Log;

/**
 * Container for all application preferences.
 */
@SuppressWarnings({ "unused" })
public final class AppSettings
{
	private static AppSettings sInstance;

	private static final String KEY_USER = "KEY_0";

	private final android.content.SharedPreferences mSettings;

	private User mUser;

	private AppSettings(@NonNull Context context)
	{
		mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		// A failed restore is logged and leaves mUser null, so a bad stored value does not stop
		// startup.
		try
		{
			onRestore();
		}
		catch (Exception e)
		{
			Log.LOG.toLog(e);
		}
	}

	@NonNull
	public static synchronized AppSettings getInstance()
	{
		// Synchronized so that concurrent first calls create only one instance.
		if (sInstance == null) sInstance = new AppSettings(AppContext.getApplicationContext());
		return sInstance;
	}

	private void onRestore() throws Exception
	{
		String json = getString(KEY_USER);
		if (!TextUtils.isEmpty(json))
			mUser = AppContext.getGson().fromJson(json, User.class);
	}

	public void setUser(@Nullable User user)
	{
		mUser = user;
		// Clearing the user removes the key, so the next start restores no user.
		if (mUser == null) remove(KEY_USER);
		else
		{
			put(KEY_USER, AppContext.getGson().toJson(mUser));
		}
	}

	@Nullable
	public User getUser()
	{
		return mUser;
	}

	private void put(String key, String value)
	{
		// apply() writes in the background; the in-memory copy is already updated, so getUser sees
		// the change at once.
		mSettings.edit().putString(key, value).apply();
	}

	private void put(@NonNull String key, @Nullable JsonElement je)
	{
		// A null or JSON-null element is skipped, and the key keeps its old value.
		if (je != null && !je.isJsonNull()) put(key, je.toString());
	}

	private void remove(@NonNull String key)
	{
		mSettings.edit().remove(key).apply();
	}

	@SuppressWarnings("UnusedDeclaration")
	private String getString(@NonNull String key)
	{
		return getString(key, null);
	}

	private String getString(@NonNull String key, @Nullable String def)
	{
		return mSettings.getString(key, def);
	}
}

/*
 * Loads typefaces from assets once and reuses them through a cache of up to six soft references
 * keyed by asset path. init preloads every FontTypeface entry. Every lookup goes through
 * getTypeface(String), which holds the cache lock, so two threads cannot load the same font at the
 * same time. A font that loads as null falls back to SERIF.
 */
package com.zennetia.system;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.zennetia.utils.Utils;

import java.lang.ref.SoftReference;

/**
 * Singleton class for controlled font loading management
 * This approach vs direct creation through {@link Typeface#createFromAsset(android.content.res.AssetManager, String)}
 * save memory and speed up rendering
 */
public class FontManager
{
	/**************************************************************************************************
	 * DATA MEMBERS
	 **************************************************************************************************/
	private static FontManager sInstance;
	/**
	 * Soft references let the garbage collector reclaim a typeface under memory pressure; a
	 * cleared entry is simply loaded again.
	 */
	private static final LruCache<String, SoftReference<Typeface>> sTypefaceCache = new LruCache<String, SoftReference<Typeface>>(6);

	public enum FontTypeface
	{
		/**
		 * The path is relative to the assets root.
		 */
		Brandon("fonts/Brandon_reg.otf");

		private final String mFilename;

		FontTypeface(@NonNull String filename)
		{
			mFilename = filename;
		}

		public String getFilename()
		{
			return mFilename;
		}
	}
	/**************************************************************************************************
	 * PUBLIC METHODS
	 **************************************************************************************************/
	private FontManager()
	{
	}

	public static FontManager getInstance()
	{
		if (sInstance == null)
		{
			synchronized (FontManager.class)
			{
				if (sInstance == null) sInstance = new FontManager();
			}
		}

		return sInstance;
	}

	public Typeface getTypeface(@NonNull FontTypeface fontTypeface)
	{
		return getTypeface(fontTypeface.getFilename());
	}

	public Typeface getTypeface(@NonNull String fileName)
	{
		synchronized (sTypefaceCache)
		{
			Typeface typeface = null;

			try
			{
				SoftReference<Typeface> tf = sTypefaceCache.get(fileName);
				if (tf != null) typeface = tf.get();
				// The font is loaded when it was never cached or when its soft reference has been
				// cleared.
				if (typeface == null)
				{
					typeface = Typeface.createFromAsset(
							AppContext.getApplicationContext().getAssets(), fileName);
					if (typeface != null)
						sTypefaceCache.put(fileName, new SoftReference<>(typeface));
				}

				if (typeface == null)
				{
					// in case if font not found.
					typeface = Typeface.SERIF;
				}
			}
			catch (Exception ex)
			{
				// Typeface.createFromAsset throws for a missing asset. In that case the SERIF
				// fallback above is skipped, and the method returns null.
				Utils.toLog(ex);
			}

			return typeface;
		}
	}

	public void init()
	{
		for (FontTypeface fontTypeface : FontTypeface.values())
		{
			getTypeface(fontTypeface.getFilename());
		}
	}
}

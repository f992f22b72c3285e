/*
 * Wraps SpiceManager so that connectivity is checked before each of the three execute overloads
 * runs. When there is no network, the request is never submitted. Instead, the listener's
 * onRequestFailure is called at once with a SpiceException. Each check also refreshes AppContext's
 * stored network flag.
 */
package com.zennetia.system;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * This manager could replace {@link SpiceManager} for networking operations. It reports
 * a failure to the request listener if there is no network
 */
public class CustomSpiceManager extends SpiceManager
{
	public CustomSpiceManager(Class<? extends SpiceService> spiceServiceClass, Context context)
	{
		super(spiceServiceClass);
	}

	@Override
	public <T> void execute(SpiceRequest<T> request, RequestListener<T> requestListener)
	{
		if (AppContext.canDoNetworkOperation())
			super.execute(request, requestListener);
		else showError(requestListener);
	}

	@Override
	public <T> void execute(CachedSpiceRequest<T> cachedSpiceRequest, RequestListener<T> requestListener)
	{
		if (AppContext.canDoNetworkOperation())
			super.execute(cachedSpiceRequest, requestListener);
		else showError(requestListener);
	}

	@Override
	public <T> void execute(SpiceRequest<T> request, Object requestCacheKey, long cacheExpiryDuration, RequestListener<T> requestListener)
	{
		if (AppContext.canDoNetworkOperation())
			super.execute(request, requestCacheKey, cacheExpiryDuration, requestListener);
		else
			showError(requestListener);
	}

	private void showError(RequestListener requestListener)
	{
		// With a null listener, an offline request is dropped silently.
		if (requestListener != null)
			requestListener.onRequestFailure(new SpiceException("Network error",
					new Exception("Network is not available")));
	}
}

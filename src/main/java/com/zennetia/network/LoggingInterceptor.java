/*
 * Logs the method and URL of each outgoing request, then the status code and URL of its response,
 * through the app logger, and returns the response unchanged. The second line reads
 * response.request(), which can differ from the first after a redirect.
 */
package com.zennetia.network;

import androidx.annotation.NonNull;

import com.zennetia.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that logs each request line and the code of its response.
 */
public class LoggingInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull final Chain chain) throws IOException {
        final Request request = chain.request();
        Log.LOG.toLog("--> " + request.method() + " " + request.url());
        final Response response = chain.proceed(request);
        Log.LOG.toLog("<-- " + response.code() + " " + response.request().url());
        return response;
    }
}

package com.zennetia.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.constants.Const;

/**
 * <h1>Log class</h1>
 * Writes to android.util.Log under its tag, only when {@link Const#DEBUG} is set. Long text is
 * written in pieces of {@link Const#MAX_LOG_SIZE} characters.
 */
public final class Log {

    public static final Log LOG = new Log(Const.LOG_TAG);

    private final String mTag;

    public Log(@NonNull final String tag) {
        mTag = tag;
    }

    public void toLog(@Nullable final String text) {
        if (!Const.DEBUG) return;
        final String s = String.valueOf(text);
        for (int i = 0, length = s.length(); i < length || i == 0; i += Const.MAX_LOG_SIZE) {
            android.util.Log.d(mTag, s.substring(i, Math.min(length, i + Const.MAX_LOG_SIZE)));
        }
    }

    public void toLog(@Nullable final Throwable throwable) {
        if (!Const.DEBUG) return;
        android.util.Log.e(mTag, String.valueOf(throwable), throwable);
    }

    public void toLog(@Nullable final Object object) {
        if (!Const.DEBUG) return;
        toLog(String.valueOf(object));
    }
}

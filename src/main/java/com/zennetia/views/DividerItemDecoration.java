package com.zennetia.views;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The divider the app's lists draw between rows (the theme's list divider).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(@NonNull final Context context, final int orientation) {
        super(context, orientation);
    }
}

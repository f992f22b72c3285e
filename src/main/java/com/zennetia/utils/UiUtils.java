package com.zennetia.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * <h1>UI helpers</h1>
 * Layout params, screen sizes, refresh colours and snackbars.
 */
public final class UiUtils {

    public UiUtils() {
        super();
    }

    /**
     * Gives the view RecyclerView params of full width and the given height, and returns it.
     */
    @NonNull
    public static <V extends View> V applyRecyclerViewParams(@NonNull final V view, final int height) {
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /**
     * Size of the default display in pixels.
     */
    @NonNull
    public static Point getDisplaySize(@NonNull final Activity activity) {
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not tell it.
     */
    public static int getStatusBarHeight(@NonNull final Activity activity) {
        final int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The refresh spinner colours the screens use.
     */
    public static void setColors(@Nullable final SwipeRefreshLayout refreshLayout) {
        if (refreshLayout == null) return;
        refreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
    }

    public static void showSnackBar(@Nullable final View view, @StringRes final int messageRes) {
        showSnackBar(view, messageRes, 0, null);
    }

    public static void showSnackBar(@Nullable final View view, @Nullable final String message) {
        showSnackBar(view, message, 0, null);
    }

    /**
     * The action is shown only when actionRes is not 0.
     */
    public static void showSnackBar(@Nullable final View view, @StringRes final int messageRes,
                                    @StringRes final int actionRes,
                                    @Nullable final View.OnClickListener actionClickListener) {
        if (view == null) return;
        show(Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG), actionRes, actionClickListener);
    }

    public static void showSnackBar(@Nullable final View view, @Nullable final String message,
                                    @StringRes final int actionRes,
                                    @Nullable final View.OnClickListener actionClickListener) {
        if (view == null) return;
        show(Snackbar.make(view, message != null ? message : "", Snackbar.LENGTH_LONG), actionRes, actionClickListener);
    }

    /**
     * Without a listener the action is still shown; tapping it only dismisses the snackbar.
     */
    private static void show(@NonNull final Snackbar snackbar, @StringRes final int actionRes,
                             @Nullable final View.OnClickListener actionClickListener) {
        if (actionRes != 0) {
            snackbar.setAction(actionRes, actionClickListener != null ? actionClickListener : v -> { });
        }
        snackbar.show();
    }
}

/*
 * Static clean overloads that detach listeners, drawables, adapters and callbacks, or release
 * other resources. Each overload returns at once on null. Java chooses the overload from the
 * argument's static type. A subtype overload casts its argument to the parent type, runs that
 * parent's cleanup, then adds its own steps. Without the cast, the call would pick the same
 * overload again and recurse forever.
 */
package com.zennetia.utils;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zennetia.interfaces.Cleaning;
import com.zennetia.interfaces.ReceiverSetter;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * <h1>CleanUtils class</h1>
 * Use CleanUtils class collection to clean basic view (etc. android.widget)
 * the need to clean view after has been a use.
 */

@SuppressWarnings("SameParameterValue")
public abstract class CleanUtils {

    /**
     * Logger for exceptions caught by the Cleaning varargs and Closeable overloads.
     */
    private static final Log LOG = new Log("cleanUtils");

    public CleanUtils() {
        super();
    }

    public static <VIEW extends View> void clean(@Nullable VIEW view) {
        if (view == null) return;
        // The background's callback is cleared before the background is removed, so the drawable
        // no longer refers back to this view.
        clean(view.getBackground());
        view.setBackground(null);
        view.setOnTouchListener(null);
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);

        if (view instanceof Cleaning) {
            // Exceptions from onCleanUp are printed and swallowed, so the ReceiverSetter step
            // below still runs.
            try {
                ((Cleaning) view).onCleanUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view instanceof ReceiverSetter) {
            ((ReceiverSetter) view).setObjectsReceiver(null);
        }
    }

    public static <TEXT_VIEW extends TextView> void clean(@Nullable TEXT_VIEW textView) {
        if (textView == null) return;
        clean((View) textView);
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static <EDIT_TEXT extends EditText> void clean(@Nullable EDIT_TEXT editText) {
        if (editText == null) return;
        clean((TextView) editText);
        editText.setOnEditorActionListener(null);
    }

    public static <IMAGE_VIEW extends ImageView> void clean(@Nullable IMAGE_VIEW imageView) {
        if (imageView == null) return;
        // The drawable's callback is cleared before the drawable is detached, in the same order as
        // for the background.
        clean((View) imageView);
        clean(imageView.getDrawable());
        imageView.setImageDrawable(null);
        ViewCompat.setTransitionName(imageView, null);
    }

    public static <PROGRESS_BAR extends ProgressBar> void clean(@Nullable PROGRESS_BAR progressBar) {
        if (progressBar == null) return;
        clean((View) progressBar);
        progressBar.destroyDrawingCache();
        clean(progressBar.getIndeterminateDrawable());
        clean(progressBar.getProgressDrawable());
    }

    public static <VIEW_GROUP extends ViewGroup> void clean(@Nullable VIEW_GROUP viewGroup) {
        if (viewGroup == null) return;
        clean((View) viewGroup);
        for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
            // getChildAt returns View, so each child gets only the View-level cleanup, whatever
            // its runtime type. Children of nested groups are not visited.
            clean(viewGroup.getChildAt(i));
        }
        // Removes the children without requesting a new layout pass.
        viewGroup.removeAllViewsInLayout();
    }

    public static <READER extends WebView> void clean(@Nullable READER webView) {
        // WebView skips the View and ViewGroup overloads and runs its own sequence.
        if (webView == null) return;
        webView.stopLoading();
        webView.setTag(null);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.clearCache(true);
        // Last, since a destroyed WebView takes no more calls.
        webView.destroy();
    }

    public static <ABS_LIST_VIEW extends AbsListView> void clean(@Nullable ABS_LIST_VIEW absListView) {
        if (absListView == null) return;
        clean((ViewGroup) absListView);
        absListView.setAdapter(null);
        absListView.setOnScrollListener(null);
    }

    public static <RECYCLER_VIEW extends RecyclerView> void clean(@Nullable RECYCLER_VIEW recyclerView) {
        if (recyclerView == null) return;
        clean((ViewGroup) recyclerView);
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setItemAnimator(null);
    }

    /**
     * This overload does not call the ViewGroup cleanup, so the children and background of this
     * layout are left as they are.
     */
    public static <SWIPE_REFRESH extends SwipeRefreshLayout> void clean(@Nullable SWIPE_REFRESH swipeRefreshLayout) {
        if (swipeRefreshLayout == null) return;
        swipeRefreshLayout.setOnRefreshListener(null);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.destroyDrawingCache();
        swipeRefreshLayout.clearAnimation();
    }

    public static <VIEW_PAGER extends ViewPager> void clean(@Nullable VIEW_PAGER viewPager) {
        if (viewPager == null) return;
        clean((ViewGroup) viewPager);
        viewPager.setAdapter(null);
        //noinspection deprecation
        viewPager.setOnPageChangeListener(null);
    }

    public static <DRAWABLE extends Drawable> void clean(@Nullable DRAWABLE drawable) {
        if (drawable == null) return;
        // Clearing the callback drops the drawable's reference to the view it was drawn in.
        drawable.setCallback(null);
    }

    public static <BITMAP extends Bitmap> void clean(@Nullable BITMAP bitmap) {
        if (bitmap == null) return;
        // Once recycled, the bitmap can no longer be drawn or read.
        bitmap.recycle();
    }

    public static <TYPE, WEAK extends WeakReference<TYPE>> void clean(@Nullable WEAK reference) {
        if (reference == null) return;
        reference.clear();
    }

    public static <LOOPER extends Looper> void clean(@Nullable LOOPER looper) {
        if (looper == null) return;
        // quit() discards any messages still queued and not yet handled.
        looper.quit();
    }

    @SafeVarargs
    public static <CLEANING extends Cleaning> void clean(@Nullable CLEANING... cleanInstances) {
        // A null or empty varargs array does nothing. Null entries are skipped, and an exception
        // from one instance is logged so the rest are still cleaned.
        if (cleanInstances == null || cleanInstances.length <= 0) return;
        for (CLEANING instance : cleanInstances) {
            if (instance == null) continue;
            try {
                instance.onCleanUp();
            } catch (Exception ex) {
                LOG.toLog(ex);
            }
        }

    }

    public static <ANIMATOR_SET extends AnimatorSet> void clean(@Nullable ANIMATOR_SET animatorSet) {
        if (animatorSet == null) return;
        // Listeners are removed before cancel(), so cancel does not trigger their cancel or end
        // callbacks.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }

    public static <CLOSEABLE extends Closeable> void clean(@Nullable CLOSEABLE closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ex) {
            LOG.toLog(ex);
        }
    }

}

/*
 * ViewPager adapter that fills pages from a list of data and recycles page views through a
 * ReferencePool instead of creating one per position. instantiateItem takes a pooled view or asks
 * the subclass for a new one, binds that page's item and adds the view to the container.
 * destroyItem removes the view and returns it to the pool. In infinity mode the page count is
 * Integer.MAX_VALUE and positions wrap around the data by modulo.
 */
package com.zennetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.zennetia.interfaces.DataEntity;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.utils.ReferencePool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This adapter reuses views and maintains receivers
 */
public abstract class BasePagerViewAdapter<D, V extends View & DataEntity<V, D>>
        extends PagerAdapter {

    /**
     * Weak reference passed to each newly created page view; null when no receiver was given.
     */
    private final WeakReference<IObjectsReceiver> mReceiver;
    private final ReferencePool<V> mPool;
    private final List<D> mData;
    private boolean mInfinity;

    public <R extends IObjectsReceiver>
    BasePagerViewAdapter(@Nullable final R receiver, @Nullable final D[] data) {
        mReceiver = receiver == null ? null : new WeakReference<>(receiver);
        mData = new ArrayList<>();
        // Pool capacity is the initial data length, or 4 when no data is given.
        int poolSize = 4;
        if (data != null && data.length != 0) {
            poolSize = data.length;
            Collections.addAll(mData, data);
        }
        mPool = new ReferencePool<>(poolSize);
    }

    /**
     * Copies another adapter's data into this one and passes its pool to ReferencePool.set;
     * nothing is notified.
     */
    public final void set(@NonNull final BasePagerViewAdapter<D, V> x) {
        mData.clear();
        mData.addAll(x.mData);
        mPool.set(x.mPool);
    }

    public void setInfinity(final boolean infinity) {
        mInfinity = infinity;
    }

    public final void setData(@Nullable final D[] data) {
        mData.clear();
        addData(data);
    }

    public final void addData(@Nullable final D[] data) {
        if (data != null && data.length > 0) {
            Collections.addAll(mData, data);
        }
    }

    @CheckResult
    public List<D> getData() {
        return mData;
    }

    public final D getItem(final int position) {
        // In infinity mode a position maps into the data by modulo, e.g. 3 items and position 7
        // give 7 % 3 = 1.
        return mInfinity ? mData.get(position % mData.size()) : mData.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // A pooled view is reused when available; a new view is created only when the pool yields
        // null.
        V v = mPool.acquire();
        if (v == null) {
            v = newInstance(container.getContext(), position, mReceiver);
        }
        onViewSetData(v, position);
        container.addView(v);
        // The view itself serves as the page key, which isViewFromObject matches by identity.
        return v;
    }

    /**
     * Override point for binding; the default passes false as the current flag.
     */
    public void onViewSetData(@NonNull final V v, final int position) {
        v.setData(getItem(position), position, false);
    }

    @Override
    public final void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        @SuppressWarnings("unchecked") final V v = (V) object;
        container.removeView(v);
        mPool.release(v);
    }

    @Override
    public int getCount() {
        return mInfinity ? Integer.MAX_VALUE : mData.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    protected abstract V newInstance(@NonNull final Context context, final int position,
                                     @Nullable final WeakReference<IObjectsReceiver> receiver);
}

/*
 * Generic RecyclerView adapter that keeps a list of items, an optional current item and a weakly
 * held receiver, so subclasses only create the row view. onCreateViewHolder hands each new view
 * the receiver. onBindViewHolder passes the view its item, its position and whether that item
 * equals the current one. setData replaces the list without notifying RecyclerView, while clear
 * and onCleanUp empty it and notify.
 */
package com.zennetia.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.interfaces.Cleaning;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.interfaces.ReceiverSetter;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.Utils;
import com.zennetia.views.BaseDataView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<DATA, VIEW extends BaseDataView<DATA>>
        extends RecyclerView.Adapter<BaseAdapter.ViewHolder<DATA, VIEW>>
        implements Cleaning, ReceiverSetter {

    /**
     * Backing list for every position; getItemCount, getItem and binding all read it directly.
     */
    private final List<DATA> mData = new ArrayList<>();
    /**
     * Item drawn as current; if it is not in mData, getCurrentItemPosition returns -1.
     */
    private DATA mCurrentItem;
    private WeakReference<IObjectsReceiver> mReceiver;

    /**
     * Package-private, so only adapters in this package can subclass it; they start with no
     * receiver.
     */
    BaseAdapter() {
        this(null);
    }

    private BaseAdapter(@Nullable final WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    @Override
    public void setObjectsReceiver(@Nullable final WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    /**
     * Wraps a plain receiver in a new WeakReference; null clears the receiver instead of wrapping
     * null.
     */
    public void setObjectsReceiver(@Nullable final IObjectsReceiver receiver) {
        setObjectsReceiver(receiver != null ? new WeakReference<>(receiver) : null);
    }

    /**
     * Cleans the receiver reference through CleanUtils, drops it, then empties the list and
     * notifies RecyclerView.
     */
    @Override
    public void onCleanUp() throws Exception {
        CleanUtils.clean(mReceiver);
        mReceiver = null;
        clear();
    }

    public DATA getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Returns 0 when no item is current, and -1 (from indexOf) when the current item is not in the
     * list.
     */
    public int getCurrentItemPosition() {
        return mCurrentItem != null ? mData.indexOf(mCurrentItem) : 0;
    }

    public void setCurrentItem(@Nullable final DATA item) {
        mCurrentItem = item;
    }

    /**
     * Marks every existing row as changed so each is bound again, e.g. after setCurrentItem;
     * inserted or removed rows are not reported.
     */
    public void forceNotifyDataSetChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    public int getItemPosition(@Nullable final DATA item) {
        return item == null ? -1 : mData.indexOf(item);
    }

    @Override
    public ViewHolder<DATA, VIEW> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final VIEW view = obtainNewView(parent, viewType);
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(lp);
        // Each new view gets the receiver reference held at the moment it is created.
        view.setObjectsReceiver(mReceiver);
        return new ViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder<DATA, VIEW> holder, final int position) {
        final DATA data = mData.get(position);
        holder.setData(data, position, Utils.isEqual(data, mCurrentItem));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Negative positions or positions past the end yield null instead of throwing.
     */
    public final DATA getItem(final int position) {
        return (position < 0 || position >= getItemCount()) ? null : mData.get(position);
    }

    /**
     * Neither setData overload calls a notify method, so callers must notify the adapter after
     * replacing the data.
     */
    public void setData(@Nullable final Collection<DATA> data) {
        mData.clear();
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
        }
    }

    public void setData(@Nullable final DATA[] data) {
        mData.clear();
        if (data != null && data.length > 0) {
            mData.addAll(Arrays.asList(data));
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers alter the adapter without
     * notification.
     */
    public List<DATA> getData() {
        return mData;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @NonNull
    protected abstract VIEW obtainNewView(@NonNull ViewGroup parent, int viewType);

    /**
     * Pairs RecyclerView's item view, taken from getSelf, with the typed BaseDataView used for
     * binding.
     */
    static class ViewHolder<DATA, VIEW extends BaseDataView<DATA>> extends RecyclerView.ViewHolder {

        private final VIEW mView;

        ViewHolder(@NonNull final VIEW itemView) {
            super(itemView.getSelf());
            mView = itemView;
        }

        public final void setData(@Nullable final DATA data, final int position, final boolean current,
                                  @NonNull final Object... aObjects) {
            mView.setData(data, position, current, aObjects);
        }

        public final VIEW getView() {
            return mView;
        }
    }
}

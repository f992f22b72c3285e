/*
 * Shows presentations grouped by date as one flat list in which each date string is a header row
 * followed by that date's Presentation rows. setData builds the groups in an ArrayMap and flattens
 * them into mData. Each row's type depends on whether its entry is a String. Header rows show the
 * date reformatted through Utils.fromDateToDate. Item rows get the receiver when they are created
 * and report taps to the selection listener.
 */
package com.zennetia.adapter;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.constants.Const;
import com.zennetia.domain.Presentation;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.utils.Utils;
import com.zennetia.views.ViewHeader;
import com.zennetia.views.ViewMyAgendaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Mixed list of date headers (String) and Presentation items; each position's type depends on
     * the runtime class of its entry.
     */
    private final List<Object> mData = new ArrayList<>();

    private OnMyAgendaSelectedListener mOnMyAgendaSelectedListener;
    /**
     * Passed to each item view when it is created, so it must be set before rows are built.
     */
    private WeakReference<IObjectsReceiver> mReceiver;

    public MyAgendaAdapter() {
    }

    public void setOnMyAgendaSelectedListener(final OnMyAgendaSelectedListener listener) {
        mOnMyAgendaSelectedListener = listener;
    }

    public void setReceiver(@Nullable final WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    /**
     * Example: presentations p1 and p2 on date A and p3 on date B become [A, p1, p2, B, p3].
     */
    public void setData(final List<Presentation> data) {
        mData.clear();
        // ArrayMap iterates in its own key order rather than insertion order, and that order fixes
        // the order of the header groups.
        final Map<String, List<Presentation>> map = new ArrayMap<>();

        if (!Utils.isNullOrEmpty(data)) {
            List<Presentation> lst;
            for (final Presentation p : data) {
                lst = map.get(p.getDate());
                if (lst == null) {
                    lst = new ArrayList<>();
                    map.put(p.getDate(), lst);
                }
                lst.add(p);
            }

            for (final String key : map.keySet()) {
                mData.add(key);
                lst = map.get(key);
                if (!Utils.isNullOrEmpty(lst)) {
                    mData.addAll(lst);
                }
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to the presentation; header entries are left as they are.
     */
    public void remove(@NonNull final Presentation presentation) {
        mData.remove(presentation);
        super.notifyDataSetChanged();
    }

    @Nullable
    public Object getItem(final int position) {
        return (position < 0 || position >= mData.size()) ? null : mData.get(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Out-of-range positions give null, which is not a String, so they count as item rows.
        return getItem(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;

        if (viewType == TYPE_HEADER) {
            view = new ViewHeader(parent.getContext());
        } else {
            view = new ViewMyAgendaItem(parent.getContext()).setReceiver(mReceiver);
        }

        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));

        // The holder type follows viewType, so the casts in onBindViewHolder match the view each
        // holder wraps.
        if (viewType != TYPE_HEADER) {
            return new ItemViewHolder(view);
        } else {
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Object data = getItem(position);

        if (holder.getItemViewType() != TYPE_HEADER) {
            ((ItemViewHolder) holder).setData(data);
            ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still takes effect.
                    if (mOnMyAgendaSelectedListener != null && data != null) {
                        mOnMyAgendaSelectedListener.onMyAgendaSelected(((Presentation) data));
                    }
                }
            });
        } else {
            ((HeaderViewHolder) holder).setData(data);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnMyAgendaSelectedListener {
        void onMyAgendaSelected(@NonNull final Presentation presentation);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ViewMyAgendaItem mViewMyAgendaItem;

        ItemViewHolder(final View itemView) {
            super(itemView);
            mViewMyAgendaItem = (ViewMyAgendaItem) itemView;
        }

        public void setData(final Object object) {
            mViewMyAgendaItem.setData((Presentation) object);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final ViewHeader mViewHeader;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            mViewHeader = (ViewHeader) itemView;
        }

        public void setData(final Object object) {
            final String date = ((String) object);
            // Header entries are raw date strings, converted from FORMAT_DATE_FROM to
            // FORMAT_DATE_TO for display.
            mViewHeader.setData(Utils.fromDateToDate(date, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO));
        }
    }
}

/*
 * Shows symposia grouped by date as a flat list of date header strings, each followed by its
 * Symposium rows, narrowed by an optional name filter and an optional date filter. mClearData
 * keeps the full list from setData. setNameFilter and setFilter rebuild mData from it: they keep
 * names containing the filter text, ignoring case, then group by getDate in an ArrayMap. With a
 * date filter only that date's header and items remain; otherwise every group is flattened. Taps
 * on item rows go to the selection listener.
 */
package com.zennetia.adapter;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.zennetia.constants.Const;
import com.zennetia.domain.Symposium;
import com.zennetia.utils.Utils;
import com.zennetia.views.ViewHeader;
import com.zennetia.views.ViewSymposiumItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SympoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Full list from the last setData; the filters only read it, so changing them never loses
     * items.
     */
    private final List<Symposium> mClearData = new ArrayList<>();
    /**
     * Dates of the name-filtered groups from the last setData; setFilter and setNameFilter do not
     * refresh it.
     */
    private final List<String> mDates = new ArrayList<>();
    /**
     * Displayed entries: String headers mixed with Symposium items.
     */
    private final List<Object> mData = new ArrayList<>();

    private OnSympoSelectedListener mOnSympoSelectedListener;
    /**
     * Selected date, kept so setData and setNameFilter can apply it again; null or empty shows all
     * dates.
     */
    private String mFilterDate;
    private CharSequence mFilterName;

    public SympoAdapter() {
    }

    public void setOnSympoSelectedListener(final OnSympoSelectedListener listener) {
        mOnSympoSelectedListener = listener;
    }

    /**
     * Applies the current date filter again, so the new name filter takes effect at once.
     */
    public void setNameFilter(final CharSequence filter) {
        mFilterName = filter;
        setFilter(mFilterDate);
    }

    public void setFilter(final String date) {
        mFilterDate = date;
        mData.clear();

        // Name filter: a case-insensitive substring match, e.g. filter "card" keeps a symposium
        // named "Cardiology Day"; with no filter text the full list is used.
        final List<Symposium> list = !TextUtils.isEmpty(mFilterName)
                ? Stream.ofNullable(mClearData)
                .filter(value -> value.getName()
                        .toLowerCase()
                        .contains(mFilterName.toString().toLowerCase()))
                .toList()
                : mClearData;

        final Map<String, List<Symposium>> map = new ArrayMap<>();

        if (!Utils.isNullOrEmpty(list)) {
            List<Symposium> lst;
            for (final Symposium s : list) {
                lst = map.get(s.getDate());
                if (lst == null) {
                    lst = new ArrayList<>();
                    map.put(s.getDate(), lst);
                }
                lst.add(s);
            }
        }

        // A date with no matching symposia adds nothing, not even its header, so the list becomes
        // empty.
        if (!TextUtils.isEmpty(date)) {
            final List<Symposium> lst = map.get(date);
            if (!Utils.isNullOrEmpty(lst)) {
                mData.add(date);
                mData.addAll(lst);
            }
        } else {
            // Header order follows the ArrayMap's key iteration, not the order of the input.
            for (final String key : map.keySet()) {
                mData.add(key);

                final List<Symposium> lst = map.get(key);
                if (!Utils.isNullOrEmpty(lst)) {
                    mData.addAll(lst);
                }
            }
        }

        super.notifyDataSetChanged();

    }

    public List<String> getDates() {
        return mDates;
    }

    /**
     * Replaces the source list and rebuilds the rows with the current name and date filters,
     * taking the same steps as setFilter and also refreshing mDates.
     */
    public void setData(final List<Symposium> data) {
        mData.clear();
        mDates.clear();
        mClearData.clear();

        if (data != null) {
            mClearData.addAll(data);
        }

        final List<Symposium> list = !TextUtils.isEmpty(mFilterName)
                ? Stream.ofNullable(mClearData)
                .filter(value -> value.getName()
                        .toLowerCase()
                        .contains(mFilterName.toString().toLowerCase()))
                .toList()
                : mClearData;

        final Map<String, List<Symposium>> map = new ArrayMap<>();

        if (!Utils.isNullOrEmpty(list)) {
            List<Symposium> lst;
            for (final Symposium s : list) {
                lst = map.get(s.getDate());
                if (lst == null) {
                    lst = new ArrayList<>();
                    map.put(s.getDate(), lst);
                }
                lst.add(s);
            }

            // Taken after name filtering, so a date whose symposia all fail the name filter is not
            // listed.
            mDates.addAll(map.keySet());

            if (!TextUtils.isEmpty(mFilterDate)) {
                final List<Symposium> lst_filter = map.get(mFilterDate);
                if (!Utils.isNullOrEmpty(lst_filter)) {
                    mData.add(mFilterDate);
                    mData.addAll(lst_filter);
                }
            } else {
                for (final String key : map.keySet()) {
                    mData.add(key);
                    final List<Symposium> lst_key = map.get(key);
                    if (!Utils.isNullOrEmpty(lst_key)) {
                        mData.addAll(lst_key);
                    }
                }
            }
        }

        super.notifyDataSetChanged();
    }

    @Nullable
    public Object getItem(final int position) {
        return (position < 0 || position >= mData.size()) ? null : mData.get(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Out-of-range positions yield null, which counts as an item row.
        return getItem(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = new ViewHeader(parent.getContext());
        } else {
            view = new ViewSymposiumItem(parent.getContext());
        }

        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));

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
            ((ItemViewHolder) holder).itemView.setOnClickListener(v -> {
                if (mOnSympoSelectedListener != null && data != null) {
                    mOnSympoSelectedListener.onSympoSelected(((Symposium) data));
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

    /**
     * Receives the symposium of a tapped item row.
     */
    public interface OnSympoSelectedListener {
        void onSympoSelected(@NonNull final Symposium symposium);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ViewSymposiumItem mViewSymposiumItem;

        ItemViewHolder(final View itemView) {
            super(itemView);
            mViewSymposiumItem = (ViewSymposiumItem) itemView;
        }

        public void setData(final Object object) {
            final Symposium symposium = (Symposium) object;
            mViewSymposiumItem.setData(symposium);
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
            // Header strings are dates reformatted from FORMAT_DATE_FROM to FORMAT_DATE_TO for
            // display.
            mViewHeader.setData(Utils.fromDateToDate(date, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO));
        }
    }
}

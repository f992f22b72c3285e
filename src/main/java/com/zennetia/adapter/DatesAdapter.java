/*
 * Lists date strings as ViewDate rows of a set width and fixed height, with at most one selected
 * date. Tapping a row toggles it as the current date and sends the resulting value, which may be
 * null, to the weakly held receiver tagged with CODE. Every state change calls
 * notifyDataSetChanged, so rows are bound again with the right activated state.
 */
package com.zennetia.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.R;
import com.zennetia.constants.Const;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.utils.Utils;
import com.zennetia.views.ViewDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    /**
     * Tag sent with each selection so the receiver can tell it came from this adapter.
     */
    public static final int CODE = R.id.code_dates_adapter;

    private final List<String> mData = new ArrayList<>();
    private final WeakReference<IObjectsReceiver> mReceiver;

    private String mCurrent;
    /**
     * Width used for rows created after it is set; it stays 0 until setItemWidth is called.
     */
    private int mItemWidth;

    public DatesAdapter(@Nullable final IObjectsReceiver receiver) {
        mReceiver = new WeakReference<>(receiver);
    }

    public void setData(@Nullable final List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        super.notifyDataSetChanged();
    }

    public void setItemWidth(final int width) {
        mItemWidth = width;
        super.notifyDataSetChanged();
    }

    /**
     * Toggles the selection: choosing the current date again, ignoring case, clears it, e.g.
     * current "Mon" and date "mon" give null; any other value replaces it.
     */
    public void setCurrent(@Nullable final String date) {
        if (mCurrent != null && mCurrent.equalsIgnoreCase(date)) {
            mCurrent = null;
        } else {
            mCurrent = date;
        }
        super.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = new ViewDate(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(
                mItemWidth,
                Const.DP_64
        ));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final String data = mData.get(position);
        ((ViewDate) holder.itemView).setText(data);
        // Activated marks the current date, compared without regard to case.
        holder.itemView.setActivated(data.equalsIgnoreCase(mCurrent));
        holder.itemView.setOnClickListener(v -> {
            setCurrent(data);
            // Sends mCurrent after the toggle, so a second tap on the same date sends null.
            Utils.receiveObjects(mReceiver, CODE, mCurrent);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(@NonNull final View itemView) {
            super(itemView);
        }
    }
}

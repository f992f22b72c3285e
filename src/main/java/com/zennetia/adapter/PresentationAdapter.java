/*
 * Shows Presentation items in a RecyclerView; BaseAdapter keeps the list, selection and receiver,
 * and this class builds each PresentationItemView row.
 */
package com.zennetia.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennetia.domain.Presentation;
import com.zennetia.views.PresentationItemView;

public class PresentationAdapter extends BaseAdapter<Presentation, PresentationItemView> {

    @Override
    @NonNull
    protected PresentationItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new PresentationItemView(parent.getContext());
    }
}

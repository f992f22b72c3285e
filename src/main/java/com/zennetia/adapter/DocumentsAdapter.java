/*
 * Shows Document items in a RecyclerView; BaseAdapter keeps the list, selection and receiver, and
 * this class builds each DocumentItemView row.
 */
package com.zennetia.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennetia.domain.Document;
import com.zennetia.views.DocumentItemView;

public class DocumentsAdapter extends BaseAdapter<Document, DocumentItemView> {

    @Override
    @NonNull
    protected DocumentItemView obtainNewView(@NonNull final ViewGroup parent, final int viewType) {
        return new DocumentItemView(parent.getContext());
    }
}

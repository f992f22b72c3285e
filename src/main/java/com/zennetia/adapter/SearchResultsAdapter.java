/*
 * Shows SearchResult items in a RecyclerView, building a SearchResultItemView for each row.
 */
package com.zennetia.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennetia.domain.SearchResult;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.views.SearchResultItemView;

public class SearchResultsAdapter extends BaseAdapter<SearchResult, SearchResultItemView> {

    /**
     * Sets the receiver before any view exists, so every row created later receives it.
     */
    public SearchResultsAdapter(@NonNull IObjectsReceiver receiver) {
        setObjectsReceiver(receiver);
    }

    @Override
    @NonNull
    protected SearchResultItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultItemView(parent.getContext());
    }
}

/*
 * Shows Answer items in a RecyclerView; BaseAdapter keeps the list, selection and receiver, and
 * this class builds each AnswerItemView row.
 */
package com.zennetia.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennetia.domain.Answer;
import com.zennetia.views.AnswerItemView;

public class AnswerAdapter extends BaseAdapter<Answer, AnswerItemView> {

    @Override
    @NonNull
    protected AnswerItemView obtainNewView(@NonNull final ViewGroup parent, final int viewType) {
        return new AnswerItemView(parent.getContext());
    }
}

/*
 * Shows Message items in a RecyclerView; BaseAdapter keeps the list, selection and receiver, and
 * this class builds each MessageItemView row.
 */
package com.zennetia.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennetia.domain.Message;
import com.zennetia.views.MessageItemView;

public class MessagesAdapter extends BaseAdapter<Message, MessageItemView> {

    @Override
    @NonNull
    protected MessageItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new MessageItemView(parent.getContext());
    }
}

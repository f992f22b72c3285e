/*
 * Binds one Message to a row inflated from view_message_item; unlike the other item views it keeps
 * no item and sets no click listener, so its rows send nothing to the receiver.
 */
package com.zennetia.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Message;
import com.zennetia.system.AppContext;

/**
 * One message: date, title and text, in Italian when the UI is Italian, else in English.
 */
public class MessageItemView extends BaseDataView<Message> {

    private final TextView mTvDate;
    private final TextView mTvTitle;
    private final TextView mTvText;

    public MessageItemView(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_message_item, this);
        mTvDate = findViewById(R.id.date);
        mTvTitle = findViewById(R.id.title);
        mTvText = findViewById(R.id.text);
    }

    @Override
    public void setData(@Nullable final Message data, final int position, final boolean current, final Object... objects) {
        // A null item leaves the row as it was, including any texts from an item bound earlier.
        if (data == null) return;
        // Queried on every bind rather than cached, and applied to title and text alike; the date
        // is shown as the Message gives it.
        final boolean italian = AppContext.isItalianLocale();
        mTvDate.setText(data.getDate());
        mTvTitle.setText(italian ? data.getTitleIt() : data.getTitleEn());
        mTvText.setText(italian ? data.getMessageIt() : data.getMessageEn());
    }
}

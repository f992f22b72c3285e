/*
 * Binds one Document to a row inflated from view_document_item and passes taps on the whole row,
 * with the item, to the receiver that BaseDataView holds.
 */
package com.zennetia.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Document;

/**
 * One document: description, type and date. A tap sends code_document_item_view with the
 * Document.
 */
public class DocumentItemView extends BaseDataView<Document> {

    private final TextView mTvDescription;
    private final TextView mTvType;
    private final TextView mTvDate;
    private Document mDocument;

    public DocumentItemView(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_document_item, this);
        mTvDescription = findViewById(R.id.description);
        mTvType = findViewById(R.id.type);
        mTvDate = findViewById(R.id.date);
        setOnClickListener(v -> {
            // Reads the field at tap time, so a recycled row reports the item it shows now, not
            // the one it showed when it was created.
            if (mDocument != null) sendObjects(R.id.code_document_item_view, mDocument);
        });
    }

    @Override
    public void setData(@Nullable final Document data, final int position, final boolean current, final Object... objects) {
        // Assigned before the null check: after a null bind, taps send nothing while the
        // description, type and date of the previous item stay visible.
        mDocument = data;
        if (data == null) return;
        mTvDescription.setText(data.getDescription());
        mTvType.setText(data.getType());
        mTvDate.setText(data.getDate());
    }
}

/*
 * Binds one Answer to a row inflated from view_answer_item and passes taps on the whole row to the
 * receiver that BaseDataView holds.
 */
package com.zennetia.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Answer;

/**
 * One answer of a vote: its label and text. A tap sends code_answer_item_view with the Answer.
 */
public class AnswerItemView extends BaseDataView<Answer> {

    private final TextView mTvLabel;
    private final TextView mTvText;
    private Answer mAnswer;

    public AnswerItemView(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_answer_item, this);
        mTvLabel = findViewById(R.id.label);
        mTvText = findViewById(R.id.text);
        setOnClickListener(v -> {
            if (mAnswer != null) sendObjects(R.id.code_answer_item_view, mAnswer);
        });
    }

    @Override
    public void setData(@Nullable final Answer data, final int position, final boolean current, final Object... objects) {
        // Stored before the null check, so a tap always sends the Answer bound last, and a null
        // bind keeps the old texts on screen but makes taps send nothing.
        mAnswer = data;
        if (data == null) return;
        mTvLabel.setText(data.getLabel());
        mTvText.setText(data.getRisposta());
    }
}

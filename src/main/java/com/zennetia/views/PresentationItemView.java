/*
 * Binds one Presentation to a row inflated from view_presentation_item, where only the agenda
 * control reports taps, not the whole row. The time and speaker formatters are package-level so
 * that ViewMyAgendaItem can reuse them with the same layout.
 */
package com.zennetia.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Presentation;

/**
 * One presentation: time, title and speaker, with an agenda control that shows whether it is in
 * My Agenda. Tapping the control sends code_presentation_item_view_add_my_agenda with the
 * Presentation.
 */
public class PresentationItemView extends BaseDataView<Presentation> {

    private final TextView mTvTime;
    private final TextView mTvTitle;
    private final TextView mTvSpeaker;
    private final TextView mTvAgenda;
    private Presentation mPresentation;

    public PresentationItemView(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_presentation_item, this);
        mTvTime = findViewById(R.id.time);
        mTvTitle = findViewById(R.id.title);
        mTvSpeaker = findViewById(R.id.speaker);
        mTvAgenda = findViewById(R.id.agenda);
        mTvAgenda.setOnClickListener(v -> {
            if (mPresentation != null) sendObjects(R.id.code_presentation_item_view_add_my_agenda, mPresentation);
        });
    }

    @Override
    public void setData(@Nullable final Presentation data, final int position, final boolean current, final Object... objects) {
        // Kept before the null check, so the agenda control sends the item bound last, or nothing
        // after a null bind.
        mPresentation = data;
        if (data == null) return;
        mTvTime.setText(time(data));
        mTvTitle.setText(data.getPresTitle());
        mTvSpeaker.setText(speaker(data));
        final boolean inAgenda = data.isInMyAgenda();
        // Label and background both follow isInMyAgenda. A tap only sends the item, so the row
        // switches between in_agenda and add_agenda only once the adapter rebinds it with the
        // updated item.
        mTvAgenda.setText(inAgenda ? R.string.in_agenda : R.string.add_agenda);
        mTvAgenda.setBackgroundResource(inAgenda ? R.color.agenda_in : R.color.background_main);
    }

    /**
     * Joins start and end with a spaced dash, e.g. 09:00 and 10:30 give "09:00 - 10:30"; by string
     * concatenation a null time prints as null.
     */
    static String time(@NonNull final Presentation data) {
        return data.getPresStartTime() + " - " + data.getPresEndTime();
    }

    /**
     * Name, a space, then surname, e.g. Anna and Rossi give "Anna Rossi".
     */
    static String speaker(@NonNull final Presentation data) {
        return data.getSpeakerName() + " " + data.getSpeakerSurname();
    }
}

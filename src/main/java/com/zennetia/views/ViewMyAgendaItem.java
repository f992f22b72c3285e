/*
 * Shows one Presentation in My Agenda by reusing view_presentation_item and turning its agenda
 * control into a remove control. It is a plain FrameLayout rather than a BaseDataView, so it keeps
 * its own weak receiver, set through setReceiver, and has no onCleanUp.
 */
package com.zennetia.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Presentation;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * One My Agenda entry: time, title and speaker, with a remove control that sends
 * code_remove_my_agenda with the Presentation.
 */
public class ViewMyAgendaItem extends FrameLayout {

    private final TextView mTvTime;
    private final TextView mTvTitle;
    private final TextView mTvSpeaker;
    private WeakReference<IObjectsReceiver> mReceiver;
    private Presentation mPresentation;

    public ViewMyAgendaItem(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_presentation_item, this);
        mTvTime = findViewById(R.id.time);
        mTvTitle = findViewById(R.id.title);
        mTvSpeaker = findViewById(R.id.speaker);
        // The shared layout's agenda control is relabelled once here, and setData never changes
        // its text or colour again.
        final TextView remove = findViewById(R.id.agenda);
        remove.setText(R.string.remove);
        remove.setBackgroundResource(R.color.remove);
        remove.setOnClickListener(v -> {
            // Goes through Utils.receiveObjects with the weak reference, the same path
            // BaseDataView.sendObjects takes; nothing is sent before setData has run.
            if (mPresentation != null) Utils.receiveObjects(mReceiver, R.id.code_remove_my_agenda, mPresentation);
        });
    }

    /**
     * @return this view, so the adapter can create and set it in one expression
     */
    public ViewMyAgendaItem setReceiver(@Nullable final WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
        return this;
    }

    public void setData(@NonNull final Presentation data) {
        // No null check, so data must be non-null, because the time and speaker helpers call its
        // getters.
        mPresentation = data;
        mTvTime.setText(PresentationItemView.time(data));
        mTvTitle.setText(data.getPresTitle());
        mTvSpeaker.setText(PresentationItemView.speaker(data));
    }
}

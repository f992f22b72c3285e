/*
 * Shows a Symposium's name, time range and room from view_symposium_item in a LinearLayout that
 * starts vertical; horizontal switches it to a single row and back.
 */
package com.zennetia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Symposium;

/**
 * One symposium: name, time and room, stacked, or on one line with {@link #horizontal(boolean)}.
 */
public class ViewSymposiumItem extends LinearLayout {

    private final TextView mTvName;
    private final TextView mTvTime;
    private final TextView mTvRoom;

    public ViewSymposiumItem(@NonNull final Context context) {
        this(context, null);
    }

    public ViewSymposiumItem(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_symposium_item, this);
        mTvName = findViewById(R.id.name);
        mTvTime = findViewById(R.id.time);
        mTvRoom = findViewById(R.id.room);
    }

    /**
     * The one-line form puts the name first, taking the width the time and room leave.
     */
    public void horizontal(final boolean horizontal) {
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        // In the row form the name gets width 0 and weight 1, so it takes whatever width the time
        // and room leave, and switching back restores full width. Only the name's params change;
        // the time and room keep the params from the layout.
        mTvName.setLayoutParams(horizontal
                ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(@NonNull final Symposium symposium) {
        mTvName.setText(symposium.getName());
        // Start and end are joined with a spaced dash, e.g. 14:00 and 15:30 give "14:00 - 15:30",
        // as PresentationItemView.time does.
        mTvTime.setText(symposium.getStartTime() + " - " + symposium.getEndTime());
        mTvRoom.setText(symposium.getRoomName());
    }
}

/*
 * A bold text view used as a section title, padded with DP_16 at the top and sides and DP_8 at the
 * bottom.
 */
package com.zennetia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zennetia.constants.Const;

/**
 * A section title of a list, e.g. the day above its symposia.
 */
public class ViewHeader extends AppCompatTextView {

    public ViewHeader(@NonNull final Context context) {
        // Chains to the two-argument constructor, so views built in code and views inflated from
        // XML get the same bold type and padding.
        this(context, null);
    }

    public ViewHeader(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
        setPadding(Const.DP_16, Const.DP_16, Const.DP_16, Const.DP_8);
    }

    public void setData(@Nullable final String text) {
        setText(text);
    }
}

/*
 * A side-menu row, vertically centred, with DP_16 side padding and 18sp text. Its background comes
 * from state_background and its text colour from the state_text colour state list, so its look
 * follows the view's state.
 */
package com.zennetia.views;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zennetia.R;
import com.zennetia.constants.Const;

/**
 * An entry of the side menu; the activated entry is the open one.
 */
public class ViewMenuItem extends AppCompatTextView {

    public ViewMenuItem(@NonNull final Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Const.DP_16, 0, Const.DP_16, 0);
        setTextSize(18);
        setBackgroundResource(R.drawable.state_background);
        setTextColor(ContextCompat.getColorStateList(context, R.color.state_text));
    }
}

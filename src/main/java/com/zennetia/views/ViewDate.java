package com.zennetia.views;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zennetia.R;
import com.zennetia.constants.Const;
import com.zennetia.utils.Utils;

/**
 * A day tab of the programme; the activated tab is the chosen day.
 */
public class ViewDate extends AppCompatTextView {

    public ViewDate(@NonNull final Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.state_background);
        setTextColor(ContextCompat.getColorStateList(context, R.color.state_text));
    }

    /**
     * @param date a yyyy-MM-dd day, shown as weekday and day of month
     */
    public void setText(@NonNull final String date) {
        super.setText(Utils.fromDateToDate(date, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO_SEARCH));
    }
}

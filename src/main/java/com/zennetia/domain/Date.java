package com.zennetia.domain;

import com.google.gson.annotations.SerializedName;

/**
 * One day of the programme, as the DATE_SYMPO list sends it. Not stored.
 */
public class Date {

    @SerializedName("symposiumDate")
    private String mDate;

    /**
     * yyyy-MM-dd
     */
    public String getDate() {
        return mDate;
    }
}

package com.zennetia.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in app user. Not stored in the database; AppSettings keeps it as JSON.
 */
public class User {

    @SerializedName("id_user_app")
    private int mUserId;
    @SerializedName("app_group")
    private int mAppGroup;
    @SerializedName("username")
    private String mUsername;

    public int getUserId() {
        return mUserId;
    }

    public int getAppGroup() {
        return mAppGroup;
    }
}

/*
 * Carries one message between the server's JSON, the messages table and the screens. Gson fills
 * the fields from the @SerializedName keys, and the Cursor constructor and toContentValues use the
 * same strings as column names, so a message read back from the provider holds the values it was
 * stored with. Each text comes in an Italian and an English field, and the getters return them
 * separately so the caller picks the language.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

/**
 * A message from the congress (table messages). id_user_app and app_group name the recipients;
 * 0 means everyone.
 */
public class Message implements ICursorEntity {

    /**
     * messageID is the sort key of MessagesLoader, which lists the highest id first.
     */
    @SerializedName("messageID")
    private int mId;
    @SerializedName("messagedate")
    private String mDate;
    @SerializedName("id_user_app")
    private int mIdUserApp;
    @SerializedName("app_group")
    private int mAppGroup;
    @SerializedName("message_title_it")
    private String mTitleIt;
    @SerializedName("message_title_en")
    private String mTitleEn;
    @SerializedName("message_it")
    private String mMessageIt;
    @SerializedName("message_en")
    private String mMessageEn;

    /**
     * Used by Gson, which then sets the fields from the JSON.
     */
    public Message() {
    }

    /**
     * Reads the row at the cursor's current position; the readed column is not read, so this
     * object carries no read state.
     */
    public Message(@NonNull final Cursor cursor) {
        mId = Utils.getInteger(cursor, "messageID");
        mDate = Utils.getString(cursor, "messagedate");
        mIdUserApp = Utils.getInteger(cursor, "id_user_app");
        mAppGroup = Utils.getInteger(cursor, "app_group");
        mTitleIt = Utils.getString(cursor, "message_title_it");
        mTitleEn = Utils.getString(cursor, "message_title_en");
        mMessageIt = Utils.getString(cursor, "message_it");
        mMessageEn = Utils.getString(cursor, "message_en");
    }

    /**
     * readed is left out, so a new row takes the table's default 0.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("messageID", mId);
        cv.put("messagedate", mDate);
        cv.put("id_user_app", mIdUserApp);
        cv.put("app_group", mAppGroup);
        cv.put("message_title_it", mTitleIt);
        cv.put("message_title_en", mTitleEn);
        cv.put("message_it", mMessageIt);
        cv.put("message_en", mMessageEn);
        return cv;
    }

    public int getId() {
        return mId;
    }

    public String getDate() {
        return mDate;
    }

    public int getIdUserApp() {
        return mIdUserApp;
    }

    public int getAppGroup() {
        return mAppGroup;
    }

    public String getTitleIt() {
        return mTitleIt;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public String getMessageIt() {
        return mMessageIt;
    }

    public String getMessageEn() {
        return mMessageEn;
    }
}

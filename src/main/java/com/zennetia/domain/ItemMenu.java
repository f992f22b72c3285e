package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

/**
 * One entry of the side menu (table menu). The active flag is the highlight in the side menu and
 * is not stored.
 */
public class ItemMenu implements ICursorEntity {

    @SerializedName("title_en")
    private String mTitleEn;
    @SerializedName("title_it")
    private String mTitleIt;
    @SerializedName("link")
    private String mLink;
    @SerializedName("action")
    private String mAction;

    private boolean mActive;

    public ItemMenu() {
    }

    public ItemMenu(String titleEn, String titleIt, String link, String action) {
        mTitleEn = titleEn;
        mTitleIt = titleIt;
        mLink = link;
        mAction = action;
    }

    public ItemMenu(@NonNull final Cursor cursor) {
        mTitleEn = Utils.getString(cursor, "title_en");
        mTitleIt = Utils.getString(cursor, "title_it");
        mLink = Utils.getString(cursor, "link");
        mAction = Utils.getString(cursor, "action");
    }

    /**
     * _id is left to the table's autoincrement, so rows keep the order they were inserted in.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("title_en", mTitleEn);
        cv.put("title_it", mTitleIt);
        cv.put("link", mLink);
        cv.put("action", mAction);
        return cv;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public String getTitleIt() {
        return mTitleIt;
    }

    public String getLink() {
        return mLink;
    }

    public String getAction() {
        return mAction;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }
}

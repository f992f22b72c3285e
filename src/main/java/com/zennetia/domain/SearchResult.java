/*
 * Carries one pairing of a speaker with a talk between the server's JSON, the search_result table
 * and the screens. Gson fills it through the @SerializedName keys, and the Cursor constructor and
 * toContentValues use the same strings as column names, so every field survives a store and
 * reload. toString gives the speaker's full name, which is what a view that calls toString on its
 * items shows. Serializable lets the whole object be written with Java serialization.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

import java.io.Serializable;

/**
 * One talk of one speaker (table search_result). _id is left to the table's autoincrement.
 */
public class SearchResult implements ICursorEntity, Serializable {

    @SerializedName("speakerId")
    private int mSpeakerId;
    @SerializedName("speakerName")
    private String mSpeakerName;
    @SerializedName("speakerSurname")
    private String mSpeakerSurname;
    @SerializedName("roomId")
    private int mRoomId;
    @SerializedName("roomDescr")
    private String mRoomDescr;
    /**
     * The talk's date is stored under presData here, while Presentation keeps the symposium's date
     * under symposiumDate.
     */
    @SerializedName("presData")
    private String mPresData;
    @SerializedName("presStartTime")
    private String mPresStartTime;
    @SerializedName("presEndTime")
    private String mPresEndTime;
    @SerializedName("presTitle")
    private String mPresTitle;
    /**
     * presentationId and symposiumID hold the same ids that Presentation and Symposium use, so a
     * result's presentationId can be passed to Presentation.obtain to read the full stored talk.
     */
    @SerializedName("presentationId")
    private int mPresentationId;
    @SerializedName("symposiumID")
    private int mSymposiumId;

    public SearchResult() {
    }

    /**
     * Reads the row at the cursor's current position; the autoincremented _id column is not read.
     */
    public SearchResult(@NonNull final Cursor cursor) {
        mSpeakerId = Utils.getInteger(cursor, "speakerId");
        mSpeakerName = Utils.getString(cursor, "speakerName");
        mSpeakerSurname = Utils.getString(cursor, "speakerSurname");
        mRoomId = Utils.getInteger(cursor, "roomId");
        mRoomDescr = Utils.getString(cursor, "roomDescr");
        mPresData = Utils.getString(cursor, "presData");
        mPresStartTime = Utils.getString(cursor, "presStartTime");
        mPresEndTime = Utils.getString(cursor, "presEndTime");
        mPresTitle = Utils.getString(cursor, "presTitle");
        mPresentationId = Utils.getInteger(cursor, "presentationId");
        mSymposiumId = Utils.getInteger(cursor, "symposiumID");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("speakerId", mSpeakerId);
        cv.put("speakerName", mSpeakerName);
        cv.put("speakerSurname", mSpeakerSurname);
        cv.put("roomId", mRoomId);
        cv.put("roomDescr", mRoomDescr);
        cv.put("presData", mPresData);
        cv.put("presStartTime", mPresStartTime);
        cv.put("presEndTime", mPresEndTime);
        cv.put("presTitle", mPresTitle);
        cv.put("presentationId", mPresentationId);
        cv.put("symposiumID", mSymposiumId);
        return cv;
    }

    public int getSpeakerId() {
        return mSpeakerId;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public String getSpeakerSurname() {
        return mSpeakerSurname;
    }

    public String getRoomDescr() {
        return mRoomDescr;
    }

    /**
     * yyyy-MM-dd
     */
    public String getPresData() {
        return mPresData;
    }

    public String getPresStartTime() {
        return mPresStartTime;
    }

    public String getPresEndTime() {
        return mPresEndTime;
    }

    public String getPresTitle() {
        return mPresTitle;
    }

    public int getPresentationId() {
        return mPresentationId;
    }

    public int getSymposiumId() {
        return mSymposiumId;
    }

    /**
     * The speaker's name, as the search suggestions show it.
     */
    @NonNull
    @Override
    public String toString() {
        // String concatenation writes a null part as the text null and always puts one space
        // between the two parts.
        return mSpeakerName + " " + mSpeakerSurname;
    }
}

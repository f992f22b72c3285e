/*
 * Carries one symposium between the server's JSON, the symposium table and the screens. Gson fills
 * it through the @SerializedName keys, and the Cursor constructor and toContentValues use the same
 * strings as column names. The voting and Q&A columns are kept as the text the server sends.
 * isVoting and isQa compare that text with "1" on each call instead of converting it when the row
 * is read. Serializable lets the whole object be written with Java serialization.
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
 * One symposium of the programme (table symposium). Voting and Q&A are offered only when both
 * the flag and its status column are "1".
 */
public class Symposium implements ICursorEntity, Serializable {

    @SerializedName("symposiumID")
    private int mId;
    @SerializedName("symName")
    private String mName;
    @SerializedName("symposiumDate")
    private String mDate;
    @SerializedName("symposiumStartTime")
    private String mStartTime;
    @SerializedName("symposiumEndTime")
    private String mEndTime;
    @SerializedName("roomName")
    private String mRoomName;
    /**
     * The four voting and Q&A values are strings, so changing them to ints means changing isVoting
     * and isQa as well.
     */
    @SerializedName("voting")
    private String mVoting;
    @SerializedName("votingStatus")
    private String mVotingStatus;
    @SerializedName("qa")
    private String mQa;
    @SerializedName("qaStatus")
    private String mQaStatus;
    /**
     * symColor and symNote are stored and read back but have no getter here.
     */
    @SerializedName("symColor")
    private String mColor;
    @SerializedName("symNote")
    private String mNote;

    public Symposium() {
    }

    public Symposium(@NonNull final Cursor cursor) {
        mId = Utils.getInteger(cursor, "symposiumID");
        mName = Utils.getString(cursor, "symName");
        mDate = Utils.getString(cursor, "symposiumDate");
        mStartTime = Utils.getString(cursor, "symposiumStartTime");
        mEndTime = Utils.getString(cursor, "symposiumEndTime");
        mRoomName = Utils.getString(cursor, "roomName");
        mVoting = Utils.getString(cursor, "voting");
        mVotingStatus = Utils.getString(cursor, "votingStatus");
        mQa = Utils.getString(cursor, "qa");
        mQaStatus = Utils.getString(cursor, "qaStatus");
        mColor = Utils.getString(cursor, "symColor");
        mNote = Utils.getString(cursor, "symNote");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("symposiumID", mId);
        cv.put("symName", mName);
        cv.put("symposiumDate", mDate);
        cv.put("symposiumStartTime", mStartTime);
        cv.put("symposiumEndTime", mEndTime);
        cv.put("roomName", mRoomName);
        cv.put("voting", mVoting);
        cv.put("votingStatus", mVotingStatus);
        cv.put("qa", mQa);
        cv.put("qaStatus", mQaStatus);
        cv.put("symColor", mColor);
        cv.put("symNote", mNote);
        return cv;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * yyyy-MM-dd
     */
    public String getDate() {
        return mDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public boolean isVoting() {
        // Calling equals on the "1" literal keeps a null column from throwing; voting "1" with
        // votingStatus "0" gives false.
        return "1".equals(mVoting) && "1".equals(mVotingStatus);
    }

    public boolean isQa() {
        // Same rule as isVoting: qa "1" with qaStatus null gives false.
        return "1".equals(mQa) && "1".equals(mQaStatus);
    }
}

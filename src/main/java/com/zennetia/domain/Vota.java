/*
 * Carries one row of the vota table, which holds the voting and Q&A state of a symposium together
 * with the room it is held in. Gson fills it through the @SerializedName keys, and the Cursor
 * constructor and toContentValues use the same strings as column names. Only the room id has a
 * getter, so the other values are reached through the table or the JSON.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

/**
 * The voting state of one symposium in one room (table vota).
 */
public class Vota implements ICursorEntity {

    @SerializedName("symposiumID")
    private int mSymposiumId;
    @SerializedName("symName")
    private String mSymName;
    @SerializedName("symposiumDate")
    private String mDate;
    @SerializedName("symposiumStartTime")
    private String mStartTime;
    @SerializedName("symposiumEndTime")
    private String mEndTime;
    /**
     * The key here is lowercase roomid, while SearchResult uses roomId, so each class has to keep
     * its own spelling to match its JSON and its table.
     */
    @SerializedName("roomid")
    private int mRoomId;
    @SerializedName("roomDescr")
    private String mRoomDescr;
    /**
     * The voting and Q&A flags stay strings, as in Symposium, and this class does not test their
     * values.
     */
    @SerializedName("voting")
    private String mVoting;
    @SerializedName("votingStatus")
    private String mVotingStatus;
    @SerializedName("qa")
    private String mQa;
    @SerializedName("qaStatus")
    private String mQaStatus;

    public Vota() {
    }

    /**
     * Reads the row at the cursor's current position.
     */
    public Vota(@NonNull final Cursor cursor) {
        mSymposiumId = Utils.getInteger(cursor, "symposiumID");
        mSymName = Utils.getString(cursor, "symName");
        mDate = Utils.getString(cursor, "symposiumDate");
        mStartTime = Utils.getString(cursor, "symposiumStartTime");
        mEndTime = Utils.getString(cursor, "symposiumEndTime");
        mRoomId = Utils.getInteger(cursor, "roomid");
        mRoomDescr = Utils.getString(cursor, "roomDescr");
        mVoting = Utils.getString(cursor, "voting");
        mVotingStatus = Utils.getString(cursor, "votingStatus");
        mQa = Utils.getString(cursor, "qa");
        mQaStatus = Utils.getString(cursor, "qaStatus");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("symposiumID", mSymposiumId);
        cv.put("symName", mSymName);
        cv.put("symposiumDate", mDate);
        cv.put("symposiumStartTime", mStartTime);
        cv.put("symposiumEndTime", mEndTime);
        cv.put("roomid", mRoomId);
        cv.put("roomDescr", mRoomDescr);
        cv.put("voting", mVoting);
        cv.put("votingStatus", mVotingStatus);
        cv.put("qa", mQa);
        cv.put("qaStatus", mQaStatus);
        return cv;
    }

    public int getRoomId() {
        return mRoomId;
    }
}

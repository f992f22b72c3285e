/*
 * Holds one talk and moves it between the server's JSON, the presentation table and the screens,
 * and offers two static helpers that reach the table through the app's ContentResolver. Gson and
 * the Cursor constructor fill the same fields under the same key strings. toContentValuesForUpdate
 * writes the columns the server sends, and toContentValues adds the agenda flag on top of them.
 * addToMyAgenda and obtain query the provider on the calling thread, which is why they are marked
 * for a worker thread. Serializable lets the whole object be written with Java serialization.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.utils.Utils;

import java.io.Serializable;

/**
 * One talk of a symposium (table presentation). myAgenda is the user's own flag; the server
 * never sends it.
 */
public class Presentation implements ICursorEntity, Serializable {

    @SerializedName("presentationId")
    private int mPresentationId;
    @SerializedName("symposiumID")
    private int mSymposiumId;
    @SerializedName("symName")
    private String mSymName;
    @SerializedName("symposiumDate")
    private String mDate;
    @SerializedName("symposiumStartTime")
    private String mSymposiumStartTime;
    @SerializedName("symposiumEndTime")
    private String mSymposiumEndTime;
    @SerializedName("roomName")
    private String mRoomName;
    @SerializedName("presTitle")
    private String mPresTitle;
    @SerializedName("presStartTime")
    private String mPresStartTime;
    @SerializedName("presEndTime")
    private String mPresEndTime;
    @SerializedName("speakerName")
    private String mSpeakerName;
    @SerializedName("speakerSurname")
    private String mSpeakerSurname;
    /**
     * Stored as 1 or 0; setInMyAgenda and addToMyAgenda only ever write those two values.
     */
    @SerializedName("myAgenda")
    private int mMyAgenda;

    public Presentation() {
    }

    /**
     * Reads every column including myAgenda, so an object from obtain or from a loader knows
     * whether the talk is in the agenda.
     */
    public Presentation(@NonNull final Cursor cursor) {
        mPresentationId = Utils.getInteger(cursor, "presentationId");
        mSymposiumId = Utils.getInteger(cursor, "symposiumID");
        mSymName = Utils.getString(cursor, "symName");
        mDate = Utils.getString(cursor, "symposiumDate");
        mSymposiumStartTime = Utils.getString(cursor, "symposiumStartTime");
        mSymposiumEndTime = Utils.getString(cursor, "symposiumEndTime");
        mRoomName = Utils.getString(cursor, "roomName");
        mPresTitle = Utils.getString(cursor, "presTitle");
        mPresStartTime = Utils.getString(cursor, "presStartTime");
        mPresEndTime = Utils.getString(cursor, "presEndTime");
        mSpeakerName = Utils.getString(cursor, "speakerName");
        mSpeakerSurname = Utils.getString(cursor, "speakerSurname");
        mMyAgenda = Utils.getInteger(cursor, "myAgenda");
    }

    /**
     * Every column but myAgenda, so a refresh from the server keeps the user's flag.
     */
    public ContentValues toContentValuesForUpdate() {
        ContentValues cv = new ContentValues();
        cv.put("presentationId", mPresentationId);
        cv.put("symposiumID", mSymposiumId);
        cv.put("symName", mSymName);
        cv.put("symposiumDate", mDate);
        cv.put("symposiumStartTime", mSymposiumStartTime);
        cv.put("symposiumEndTime", mSymposiumEndTime);
        cv.put("roomName", mRoomName);
        cv.put("presTitle", mPresTitle);
        cv.put("presStartTime", mPresStartTime);
        cv.put("presEndTime", mPresEndTime);
        cv.put("speakerName", mSpeakerName);
        cv.put("speakerSurname", mSpeakerSurname);
        return cv;
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the update values so the two column sets cannot drift apart; only myAgenda
        // is added here.
        ContentValues cv = toContentValuesForUpdate();
        cv.put("myAgenda", mMyAgenda);
        return cv;
    }

    /**
     * Writes the myAgenda flag of the stored presentation; nothing happens when it is not stored.
     */
    @WorkerThread
    public static void addToMyAgenda(final int presentationId, final boolean add) {
        // Only this column goes into the update, so the other columns of the row stay as they are.
        ContentValues cv = new ContentValues();
        cv.put("myAgenda", add ? 1 : 0);
        // Matches on presentationId alone; the count of changed rows that update returns is
        // ignored, and it is 0 when the id is not stored.
        AppContext.getContentResolver().update(Provider.CONTENT_PRESENTATION, cv,
                "presentationId = ?", new String[]{String.valueOf(presentationId)});
    }

    /**
     * The stored presentation, or null when it is not stored.
     */
    @Nullable
    @WorkerThread
    public static Presentation obtain(final int presentationId) {
        Cursor cursor = null;
        try {
            // A null projection asks for every column, which the Cursor constructor reads.
            cursor = AppContext.getContentResolver().query(Provider.CONTENT_PRESENTATION, null,
                    "presentationId = ?", new String[]{String.valueOf(presentationId)}, null);
            // moveToFirst is false for an empty result, so an unknown id gives null; if several
            // rows share the id, only the first is read.
            return cursor != null && cursor.moveToFirst() ? new Presentation(cursor) : null;
        } finally {
            // Runs on every path, both after the return inside the try and when query throws.
            Utils.closeQuietly(cursor);
        }
    }

    public int getPresentationId() {
        return mPresentationId;
    }

    public int getSymposiumId() {
        return mSymposiumId;
    }

    public String getSymName() {
        return mSymName;
    }

    /**
     * The symposium's date, yyyy-MM-dd.
     */
    public String getDate() {
        return mDate;
    }

    public String getSymposiumStartTime() {
        return mSymposiumStartTime;
    }

    public String getSymposiumEndTime() {
        return mSymposiumEndTime;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public String getPresTitle() {
        return mPresTitle;
    }

    /**
     * HH:mm
     */
    public String getPresStartTime() {
        return mPresStartTime;
    }

    public String getPresEndTime() {
        return mPresEndTime;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public String getSpeakerSurname() {
        return mSpeakerSurname;
    }

    public boolean isInMyAgenda() {
        // Only the exact value 1 counts; 0 or any other stored number reads as not in the agenda.
        return mMyAgenda == 1;
    }

    public void setInMyAgenda(boolean inMyAgenda) {
        mMyAgenda = inMyAgenda ? 1 : 0;
    }
}

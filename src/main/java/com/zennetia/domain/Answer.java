/*
 * Holds one answer row, filled either by Gson from the server's JSON through the @SerializedName
 * keys or from a provider Cursor by column name, and written back as ContentValues under the same
 * names. Each field uses one string as JSON key, column name and ContentValues key, so renaming it
 * in one place breaks the round trip between server, database and object.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

/**
 * A possible answer of a symposium's vote (table answers).
 */
public class Answer implements ICursorEntity {

    @SerializedName("idrisposta")
    private int mIdRisposta;
    @SerializedName("idsimposium")
    private int mIdSimposium;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("risposta")
    private String mRisposta;

    /**
     * Used by Gson, which then sets the fields from the JSON keys.
     */
    public Answer() {
    }

    /**
     * Reads the row at the cursor's current position, so the caller moves the cursor to a row
     * first.
     */
    public Answer(@NonNull final Cursor cursor) {
        mIdRisposta = Utils.getInteger(cursor, "idrisposta");
        mIdSimposium = Utils.getInteger(cursor, "idsimposium");
        mLabel = Utils.getString(cursor, "label");
        mRisposta = Utils.getString(cursor, "risposta");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("idrisposta", mIdRisposta);
        cv.put("idsimposium", mIdSimposium);
        cv.put("label", mLabel);
        cv.put("risposta", mRisposta);
        return cv;
    }

    public int getIdRisposta() {
        return mIdRisposta;
    }

    public int getIdSimposium() {
        return mIdSimposium;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getRisposta() {
        return mRisposta;
    }
}

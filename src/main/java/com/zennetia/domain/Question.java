/*
 * Carries one voting question between the server's JSON and the questions table. Gson fills it
 * through the @SerializedName keys, and the Cursor constructor and toContentValues use the same
 * strings as column names. Only the question text has a getter, so the ids, the label and the
 * state are reached through the table or the JSON, not through this object.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

/**
 * A voting question of a symposium (table questions).
 */
public class Question implements ICursorEntity {

    @SerializedName("idsimposio")
    private int mIdSimposio;
    @SerializedName("iddomanda")
    private int mIdDomanda;
    @SerializedName("lbldomanda")
    private String mLblDomanda;
    @SerializedName("domanda")
    private String mDomanda;
    /**
     * stato is kept as the text the server sends, with no check of its value here.
     */
    @SerializedName("stato")
    private String mStato;

    public Question() {
    }

    public Question(@NonNull final Cursor cursor) {
        mIdSimposio = Utils.getInteger(cursor, "idsimposio");
        mIdDomanda = Utils.getInteger(cursor, "iddomanda");
        mLblDomanda = Utils.getString(cursor, "lbldomanda");
        mDomanda = Utils.getString(cursor, "domanda");
        mStato = Utils.getString(cursor, "stato");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("idsimposio", mIdSimposio);
        cv.put("iddomanda", mIdDomanda);
        cv.put("lbldomanda", mLblDomanda);
        cv.put("domanda", mDomanda);
        cv.put("stato", mStato);
        return cv;
    }

    public String getDomanda() {
        return mDomanda;
    }
}

/*
 * Maps one document between the server's JSON, a provider row and a local file name. Gson fills it
 * through the @SerializedName keys, and the Cursor constructor and toContentValues use those same
 * strings as column names. prepareFileName turns the id and the URL into a name for the saved
 * copy. The id key is spelled documet_id in all three places, so the JSON, the table and this
 * class have to keep that spelling together.
 */
package com.zennetia.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetia.interfaces.ICursorEntity;
import com.zennetia.utils.Utils;

/**
 * A downloadable document (table documents); document_path_name is the file's absolute URL.
 */
public class Document implements ICursorEntity {

    @SerializedName("documet_id")
    private int mId;
    @SerializedName("document_path_name")
    private String mUrl;
    @SerializedName("document_description")
    private String mDescription;
    @SerializedName("document_type")
    private String mType;
    @SerializedName("document_date")
    private String mDate;
    @SerializedName("document_date_upload")
    private String mDateUpload;
    @SerializedName("document_visible")
    private int mVisible;

    /**
     * Used by Gson; the fields keep their defaults until it fills them.
     */
    public Document() {
    }

    /**
     * Reads the row at the cursor's current position; mVisible keeps the integer the table holds,
     * and DocumentsLoader shows only rows where it is 1.
     */
    public Document(@NonNull final Cursor cursor) {
        mId = Utils.getInteger(cursor, "documet_id");
        mUrl = Utils.getString(cursor, "document_path_name");
        mDescription = Utils.getString(cursor, "document_description");
        mType = Utils.getString(cursor, "document_type");
        mDate = Utils.getString(cursor, "document_date");
        mDateUpload = Utils.getString(cursor, "document_date_upload");
        mVisible = Utils.getInteger(cursor, "document_visible");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("documet_id", mId);
        cv.put("document_path_name", mUrl);
        cv.put("document_description", mDescription);
        cv.put("document_type", mType);
        cv.put("document_date", mDate);
        cv.put("document_date_upload", mDateUpload);
        cv.put("document_visible", mVisible);
        return cv;
    }

    /**
     * The same name each time for the same document: its id, then the URL's last path segment,
     * e.g. "3_programme.pdf".
     */
    @NonNull
    public String prepareFileName() {
        // With id 3 and a URL ending in /files/programme.pdf this gives 3_programme.pdf; the id
        // prefix keeps two documents whose URLs end in the same file name from sharing one file.
        return mId + "_" + Uri.parse(mUrl).getLastPathSegment();
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getType() {
        return mType;
    }

    public String getDate() {
        return mDate;
    }
}

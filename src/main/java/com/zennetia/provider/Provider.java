/*
 * Exposes the app's SQLite tables through a ContentProvider, with one content URI per table under
 * a fixed authority. Each data operation runs the URI through a static UriMatcher to pick a table,
 * then performs the matching SQLiteDatabase call on the database held by the shared
 * DatabaseHelper. After that it tells the ContentResolver about the change so that observers can
 * reload. Inserts choose a conflict rule per table: most replace a row that has the same key, and
 * a few keep the existing row. Each of the five data operations catches any exception, logs it and
 * returns null or 0 instead of throwing.
 */
package com.zennetia.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.utils.Log;

public class Provider extends ContentProvider {
    /**
     * Used both to build the public URIs below and to register the matcher patterns, so the two
     * always agree.
     */
    public static final String AUTHORITY = "com.tennis.joins.provider";

    public static final Log LOG = new Log("providerLog");
    public static final Uri CONTENT_SYMPOSIUM = newContentUri("symposium");
    public static final Uri CONTENT_MENU = newContentUri("menu");
    public static final Uri CONTENT_PRESENTATION = newContentUri("presentation");
    public static final Uri CONTENT_VOTA = newContentUri("vota");
    public static final Uri CONTENT_QUESTION = newContentUri("questions");
    public static final Uri CONTENT_ANSWER = newContentUri("answers");
    public static final Uri CONTENT_DOCUMENT = newContentUri("documents");
    public static final Uri CONTENT_MESSAGE = newContentUri("messages");
    public static final Uri CONTENT_SEARCH_RESULT = newContentUri("search_result");

    /**
     * These codes only have to be distinct; they are the values sUriMatcher.match returns and that
     * the switch statements dispatch on.
     */
    private static final int CODE_MENU = 0;
    private static final int CODE_SYMPOSIUM = 1;
    private static final int CODE_PRESENTATION = 2;
    private static final int CODE_VOTA = 3;
    private static final int CODE_DOCUMENT = 4;
    private static final int CODE_QUESTION = 5;
    private static final int CODE_ANSWER = 6;
    private static final int CODE_MESSAGE = 7;
    private static final int CODE_SEARCH_RESULT =8;

    /**
     * Returns UriMatcher.NO_MATCH (-1) for any URI that is not registered. The patterns carry no
     * wildcard, so a URI with an appended id, such as the one insert returns, also gives NO_MATCH.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, "symposium", CODE_SYMPOSIUM);
        sUriMatcher.addURI(AUTHORITY, "menu", CODE_MENU);
        sUriMatcher.addURI(AUTHORITY, "presentation", CODE_PRESENTATION);
        sUriMatcher.addURI(AUTHORITY, "vota", CODE_VOTA);
        sUriMatcher.addURI(AUTHORITY, "questions", CODE_QUESTION);
        sUriMatcher.addURI(AUTHORITY, "answers", CODE_ANSWER);
        sUriMatcher.addURI(AUTHORITY, "documents", CODE_DOCUMENT);
        sUriMatcher.addURI(AUTHORITY, "messages", CODE_MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "search_result", CODE_SEARCH_RESULT);
    }

    private static Uri newContentUri(String tableName) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(tableName).build();
    }

    public Provider() {
    }

    /**
     * Nothing is opened here; each operation reaches the database lazily through getDatabase.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        try {
            // A readable handle is enough because this path only reads.
            SQLiteDatabase db = getDatabase(false);
            Cursor result = null;
            // A URI that matches no table leaves result null, so the caller receives null without
            // any error being logged.
            switch(sUriMatcher.match(uri)) {
                case CODE_MENU :
                    result = db.query("menu", projection, selection, selectionArgs, null, null,
                            sortOrder);
                    break;
                case CODE_SYMPOSIUM :
                    result = db.query("symposium", projection, selection, selectionArgs, null, null,
                            sortOrder);
                    break;
                case CODE_PRESENTATION :
                    result = db.query("presentation", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
                case CODE_VOTA :
                    result = db.query("vota", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
                case CODE_DOCUMENT :
                    result = db.query("documents", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
                case CODE_QUESTION :
                    result = db.query("questions", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
                case CODE_ANSWER :
                    result = db.query("answers", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
                case CODE_MESSAGE :
                    result = db.query("messages", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
                case CODE_SEARCH_RESULT :
                    result = db.query("search_result", projection, selection, selectionArgs, null,
                            null, sortOrder);
                    break;
            }
            // Registers the cursor on the query URI, so a later notifyChange on that URI from
            // delete, update or bulkInsert marks it for reload.
            if((result != null) && (getContext() != null)) {
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return result;
        } catch(Exception exception) {
                LOG.toLog(exception);
                // A failure such as an unknown column in the selection is logged, and null is
                // returned in place of a cursor.
                return null;
        }
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        try {
            SQLiteDatabase db = getDatabase(true);
            Uri result = null;
            switch(sUriMatcher.match(uri)) {
                case CODE_MENU :
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("menu", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE));
                    break;
                case CODE_SYMPOSIUM :
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("symposium", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE));
                    break;
                case CODE_PRESENTATION :
                    // With IGNORE, an existing row that has the same presentationId stays
                    // untouched, including its myAgenda value. In that case insertWithOnConflict
                    // returns -1, and the URI ends in /-1.
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("presentation", null, contentValues,
                                    SQLiteDatabase.CONFLICT_IGNORE));
                    break;
                case CODE_VOTA :
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("vota", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE));
                    break;
                case CODE_DOCUMENT :
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("documents", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE));
                    break;
                case CODE_QUESTION :
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("questions", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE));
                    break;
                case CODE_ANSWER:
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("answers", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE));
                    break;
                case CODE_MESSAGE :
                    // Like presentation, a message whose messageID is already stored is left as it
                    // is, and its readed flag keeps its value.
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("messages", null, contentValues,
                                    SQLiteDatabase.CONFLICT_IGNORE));
                    break;
                case CODE_SEARCH_RESULT :
                    result = ContentUris.withAppendedId
                            (uri, db.insertWithOnConflict("search_result", null, contentValues,
                                    SQLiteDatabase.CONFLICT_IGNORE));
                    break;
            }
            // For any matched table result is non-null, even when the id is -1, so observers are
            // notified with the item URI rather than the table URI.
            if((result != null) && (getContext() != null)) {
                getContext().getContentResolver().notifyChange(result, null);
            }
            return result;
        } catch(Exception exception) {
            LOG.toLog(exception);
            return null;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int result = 0;
        try {
            // A null selection makes SQLiteDatabase.delete remove every row of the table and
            // return the count removed.
            SQLiteDatabase db = getDatabase(true);
            switch(sUriMatcher.match(uri)) {
                case CODE_MENU:
                    result = db.delete("menu", selection, selectionArgs);
                    break;
                case CODE_SYMPOSIUM :
                    result = db.delete("symposium", selection, selectionArgs);
                    break;
                case CODE_PRESENTATION  :
                    result = db.delete("presentation", selection, selectionArgs);
                    break;
                case CODE_VOTA  :
                    result = db.delete("vota", selection, selectionArgs);
                    break;
                case CODE_DOCUMENT  :
                    result = db.delete("documents", selection, selectionArgs);
                    break;
                case CODE_QUESTION :
                    result = db.delete("questions", selection, selectionArgs);
                    break;
                case CODE_ANSWER :
                    result = db.delete("answers", selection, selectionArgs);
                    break;
                case CODE_MESSAGE :
                    result = db.delete("messages", selection, selectionArgs);
                    break;
                case CODE_SEARCH_RESULT :
                    result = db.delete("search_result", selection, selectionArgs);
                    break;
                default:
                    // An unmatched URI returns 0 straight away, and no notification is sent.
                    return 0;
            }
            // Observers are only notified when at least one row was actually removed.
            if((result > 0) && (getContext() != null)) {
                getContext().getContentResolver().notifyChange(uri,null);
            }
        } catch(Exception exception) {
            LOG.toLog(exception);
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        try {
            // With REPLACE, if the new values collide with another row's primary key, SQLite
            // deletes that other row and lets the update proceed.
            int result = 0;
            SQLiteDatabase db = getDatabase(true);
            // An unmatched URI leaves result at 0, so nothing is notified.
            switch(sUriMatcher.match(uri)) {
                case CODE_MENU :
                    result = db.updateWithOnConflict("menu", contentValues, selection,
                     selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_SYMPOSIUM :
                    result = db.updateWithOnConflict("symposium", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_PRESENTATION :
                    result = db.updateWithOnConflict("presentation", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_VOTA :
                    result = db.updateWithOnConflict("vota", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_DOCUMENT :
                    result = db.updateWithOnConflict("documents", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case  CODE_QUESTION :
                    result = db.updateWithOnConflict("questions", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case  CODE_ANSWER :
                    result = db.updateWithOnConflict("answers", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case  CODE_MESSAGE :
                    result = db.updateWithOnConflict("messages", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_SEARCH_RESULT :
                    result = db.updateWithOnConflict("search_result", contentValues, selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
            }
            if((result > 0) && (getContext() != null)) {
                getContext().getContentResolver().notifyChange(uri,null);
            }
            return result;
        } catch(Exception exception) {
            LOG.toLog(exception);
            return 0;
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Starts as REPLACE for every table. Only the presentation and messages cases switch it to
        // IGNORE, and search_result sets REPLACE again explicitly.
        int key = SQLiteDatabase.CONFLICT_REPLACE;
        try {
            String table = null;
            switch(sUriMatcher.match(uri)) {
                case CODE_MENU :
                    table = "menu";
                    break;
                case CODE_SYMPOSIUM :
                    table = "symposium";
                    break;
                case CODE_PRESENTATION :
                    table = "presentation";
                    key = SQLiteDatabase.CONFLICT_IGNORE;
                    break;
                case CODE_VOTA :
                    table = "vota";
                    break;
                case CODE_DOCUMENT :
                    table = "documents";
                    break;
                case CODE_QUESTION :
                    table = "questions";
                    break;
                case CODE_ANSWER :
                    table = "answers";
                    break;
                case CODE_MESSAGE :
                    table = "messages";
                    key = SQLiteDatabase.CONFLICT_IGNORE;
                    break;
                case CODE_SEARCH_RESULT :
                    table = "search_result";
                    key = SQLiteDatabase.CONFLICT_REPLACE;
                    break;

            }
            SQLiteDatabase db = getDatabase(true);
            // All rows go in under one transaction. If any insertWithOnConflict throws,
            // setTransactionSuccessful is never reached and the whole batch is rolled back.
            db.beginTransaction();
            try {
                for(ContentValues contentValues : values) {
                    db.insertWithOnConflict(table, null, contentValues, key);
                }
                db.setTransactionSuccessful();
            } finally {
                // Runs even when an insert throws, so the transaction is always closed before the
                // outer catch logs the error.
                db.endTransaction();
            }

            // Sends a single notification for the whole batch rather than one per row.
            if(getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // Counts the values passed in, not the rows written: 10 values with 3 ignored
            // duplicates still return 10.
            return values.length;
        } catch(Exception exc) {
            LOG.toLog(exc);
            // Reached after a rollback, so 0 here means nothing from the batch was stored.
            return 0;
        }
    }

    @NonNull
    private SQLiteDatabase getDatabase(boolean writable) {
        DatabaseHelper helper = DatabaseHelper.getInstance(getContext());
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }
}

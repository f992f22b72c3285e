/*
 * Opens and versions the app's single SQLite database file through one shared helper object.
 * getInstance builds that helper lazily and returns the same instance afterwards, so every caller
 * works on the same connection. On a fresh install onCreate lays down all nine tables, and an
 * existing file is carried forward from its stored version to version 3 by onUpgrade.
 */
package com.zennetia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "effetti_evolving.sqlite";
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade with the stored and new numbers
     * the next time the database is opened, so each raise needs a matching case in the switch
     * below.
     */
    private static final int DB_VERSION = 3;
    /**
     * Set only inside the synchronized getInstance and kept for the life of the process.
     */
    private static DatabaseHelper sInstance;

    /**
     * Private, so the only way to get a helper is through getInstance.
     */
    private DatabaseHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @NonNull
    public static synchronized DatabaseHelper getInstance(@Nullable Context context ) {
        if(sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE IF NOT EXISTS symposium (symposiumID INTEGER PRIMARY KEY, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomName TEXT, voting TEXT, votingStatus TEXT, qa TEXT, qaStatus TEXT, symColor TEXT, symNote TEXT ) ");
        db.execSQL(" CREATE TABLE IF NOT EXISTS menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, title_en TEXT NOT NULL, title_it TEXT NOT NULL, link TEXT, action TEXT ) ");
        db.execSQL(" CREATE TABLE IF NOT EXISTS presentation (presentationId INTEGER PRIMARY KEY, symposiumID INTEGER, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomName TEXT, presTitle TEXT, presStartTime TEXT, presEndTime TEXT, speakerName TEXT, speakerSurname TEXT, myAgenda INTEGER DEFAULT 0) ");
        // The composite key allows one row per symposium and room pair, so the REPLACE inserts in
        // Provider overwrite by that pair rather than by symposiumID alone.
        db.execSQL(" CREATE TABLE IF NOT EXISTS vota (symposiumID INTEGER, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomid INTEGER, roomDescr TEXT, voting TEXT, votingStatus TEXT, qa TEXT, qaStatus TEXT,  PRIMARY KEY (symposiumID, roomid )) ");
        db.execSQL(" CREATE TABLE IF NOT EXISTS documents (documet_id INTEGER PRIMARY KEY, document_path_name TEXT, document_description TEXT, document_type TEXT, document_date TEXT, document_date_upload TEXT, document_visible INTEGER DEFAULT 1 )");
        db.execSQL(" CREATE TABLE IF NOT EXISTS questions (idsimposio INTEGER, iddomanda INTEGER, lbldomanda TEXT, domanda TEXT, stato TEXT,  PRIMARY KEY (iddomanda, idsimposio )) " );
        db.execSQL(" CREATE TABLE IF NOT EXISTS answers (idrisposta INTEGER, idsimposium INTEGER, label TEXT, risposta TEXT,  PRIMARY KEY (idrisposta, idsimposium )) " );
        db.execSQL(" CREATE TABLE IF NOT EXISTS messages (messageID INTEGER PRIMARY KEY, messagedate TEXT, id_user_app INTEGER, app_group INTEGER, message_title_it TEXT, message_title_en TEXT, message_it TEXT, message_en TEXT, readed INTEGER DEFAULT 0)");
        db.execSQL(" CREATE TABLE IF NOT EXISTS search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId INTEGER, speakerName TEXT, speakerSurname TEXT, roomId INTEGER, roomDescr TEXT, presData TEXT, presStartTime TEXT, presEndTime TEXT, presTitle TEXT, presentationId INTEGER, symposiumID INTEGER) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through to the next, so an old install runs every later step too.
        switch(oldVersion) {
            // Existing rows are cleared first; because of IF NOT EXISTS, the CREATE that follows
            // only takes effect when the table is absent.
            case 1 :
                db.delete("search_result",null,null);
                db.execSQL(" CREATE TABLE IF NOT EXISTS search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId INTEGER, speakerName TEXT, speakerSurname TEXT, roomId INTEGER, roomDescr TEXT, presData TEXT, presStartTime TEXT, presEndTime TEXT, presTitle TEXT, presentationId INTEGER, symposiumID INTEGER) ");
            // Reached both by a version-2 install and by falling through from case 1, so cached
            // symposium rows are cleared on either path.
            case 2 :    // v3
                db.delete("symposium", null, null);
                db.execSQL(" CREATE TABLE IF NOT EXISTS symposium (symposiumID INTEGER PRIMARY KEY, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomName TEXT, voting TEXT, votingStatus TEXT, qa TEXT, qaStatus TEXT, symColor TEXT, symNote TEXT ) ");
            // Any other oldVersion, including 3, matches no case and leaves the database
            // unchanged.
            break;
        }
    }
}

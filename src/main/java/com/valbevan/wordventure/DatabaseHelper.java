/*
 * Opens the app's SQLite database at schema version 1, creates its seven tables from the
 * statements in DatabaseContract when the file is first created, and turns on foreign-key
 * enforcement whenever a writable connection opens.
 */
package com.valbevan.wordventure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "wordventure.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Foreign keys are switched on for each connection, and only when it is writable, so read-only
     * connections skip the call.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseContract.SQL_CREATE_ANNOUNCEMENTTABLE);
        db.execSQL(DatabaseContract.SQL_CREATE_STORYTEMPLATEPACK_TABLE);
        db.execSQL(DatabaseContract.SQL_CREATE_WORDTYPETABLE);
        db.execSQL(DatabaseContract.SQL_CREATE_STORY_TEMPLATE_TABLE);
        db.execSQL(DatabaseContract.SQL_CREATE_TEMPLATETOKEN_TABLE);
        db.execSQL(DatabaseContract.SQL_CREATE_STORYTABLE);
        db.execSQL(DatabaseContract.SQL_CREATE_STORYWORDTABLE);

    }

    /**
     * Empty, so raising DATABASE_VERSION would leave existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

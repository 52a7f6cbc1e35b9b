/*
 * Owns the single SQLite file that holds the contact, group and reminder tables. DatabaseUtil
 * reaches it only through getInstance. Schema changes go through DB_VERSION. Any upgrade drops all
 * three tables and recreates them empty, so stored rows do not survive a version bump.
 */
package com.dravevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The main local database: contacts, IM groups and reminders. ExitApps deletes it by DB_NAME.
 */
public class EnterplorerHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "enterplorer.db";
    /**
     * Raising this runs onUpgrade on existing installs, which discards every stored contact, group
     * and reminder.
     */
    private static final int DB_VERSION = 1;

    /**
     * These names are package-private so that DatabaseUtil can build its queries with the same
     * table names.
     */
    static final String TABLE_USER = "user_info";
    static final String TABLE_GROUP = "group_info";
    static final String TABLE_NOTIFY = "notify_info";

    private static EnterplorerHelper sInstance;
    private static Context sContext;

    private EnterplorerHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * One helper per application, so all DatabaseUtil objects share one connection.
     */
    static synchronized EnterplorerHelper getInstance(Context context) {
        // The application context is preferred, so the helper does not hold on to an activity. The
        // passed context is the fallback when that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context, such as a new application object, closes the old helper
        // and opens a new one. The same context keeps the cached instance.
        if (sInstance == null || sContext != app) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new EnterplorerHelper(app);
            sContext = app;
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " ("
                + "uuid TEXT PRIMARY KEY NOT NULL, name TEXT, tel TEXT, email TEXT, companyId TEXT,"
                + " departmentId TEXT, department TEXT, position TEXT, avatar TEXT, isAdmin TEXT,"
                + " common TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_GROUP + " ("
                + "id TEXT PRIMARY KEY NOT NULL, name TEXT, introduce TEXT, number INTEGER,"
                + " max_number INTEGER, create_user_id TEXT, create_dateTime TEXT, portraitUri TEXT,"
                + " groupMembers TEXT)");
        // _id autoincrements and is the key that deleteNotifi uses. remind_time holds epoch
        // milliseconds, as queryNotifiAll compares it with currentTimeMillis.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFY + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, content TEXT, remind_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped and then recreated through onCreate, so the upgrade always ends
        // with the current schema and no data.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFY);
        onCreate(db);
    }
}

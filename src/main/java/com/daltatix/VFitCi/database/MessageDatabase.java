/*
 * Holds fetched messages in a SQLite table, one row for each call to addMessaged. delete clears
 * the whole table, so to keep only the latest page it must run before that page's messages are
 * added. Every value is stored as text, and each call opens and closes its own database handle.
 */
package com.daltatix.VFitCi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.model.MessageBox;

/**
 * The cache of the last message page fetched.
 */
public class MessageDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "MessageBox";

    // Table Names
    private static final String TABLE_MESSAGES = "Messages";

    // Messages Table - column names
    private static final String message_id = "message_id";
    private static final String user_id = "user_id";
    private static final String sender = "sender";
    private static final String from_user = "from_user";
    private static final String to_user = "to_user";
    private static final String site_name = "site_name";
    private static final String subject = "subject";
    private static final String body = "body";
    private static final String read = "read";
    private static final String sending_date = "sending_date";
    private static final String user_profile = "user_profile";
    private static final String thread_id = "thread_id";
    private static final String msg_type = "msg_type";

    public MessageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All thirteen columns are TEXT and none is a key, so the same message_id can be stored
        // more than once.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE " + TABLE_MESSAGES + "(" + message_id + " TEXT," + user_id + " TEXT,"
                + sender + " TEXT," + from_user + " TEXT," + to_user + " TEXT," + site_name + " TEXT," + subject + " TEXT,"
                + body + " TEXT," + read + " TEXT," + sending_date + " TEXT," + user_profile + " TEXT," + thread_id + " TEXT,"
                + msg_type + " TEXT" + ")";
        db.execSQL(CREATE_MESSAGES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the cached messages, which are then rebuilt only by later
        // inserts.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Opens, inserts and closes once for each message, so a page of n messages opens the database
     * n times.
     */
    public void addMessaged(MessageBox message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(message_id, message.getMessage_id());
        values.put(user_id, message.getUser_id());
        values.put(sender, message.getSender());
        values.put(from_user, message.getFrom_user());
        values.put(to_user, message.getTo_user());
        values.put(site_name, message.getSite_name());
        values.put(subject, message.getSubject());
        values.put(body, message.getBody());
        values.put(read, message.getRead());
        values.put(sending_date, message.getSending_date());
        values.put(user_profile, message.getUser_profile());
        values.put(thread_id, message.getThread_id());
        values.put(msg_type, message.getMsg_type());
        db.insert(TABLE_MESSAGES, null, values);
        db.close();
    }

    public void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row.
        db.delete(TABLE_MESSAGES, null, null);
        db.close();
    }
}

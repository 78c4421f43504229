/*
 * Holds reminder notes in a local SQLite table where each row pairs an id and note text with a
 * reminder_at value. addArticle appends a note, getNote returns the notes whose reminder_at equals
 * a given value as maps keyed by column name, deleteColumn prunes rows by reminder_at, and delete
 * clears the table. The helper creates the table on first open and drops and recreates it, losing
 * all rows, when the version number rises.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GutlessClubReminderDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "gutlessclub";

    // Table Names
    private static final String TABLE_CONTACTS = "ReminderNotes";

    // NOTES Table - column names
    private static final String id = "id";
    private static final String note = "note";
    private static final String reminder_at = "reminder_at";

    public GutlessClubReminderDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three columns are plain TEXT with no unique constraint, so several rows can share an
        // id or a reminder_at value.
        String CREATE_NOTES_TABLE = "CREATE TABLE "+TABLE_CONTACTS+"("+id+" TEXT,"+note+" TEXT,"+
                reminder_at+" TEXT" + ")";
        db.execSQL(CREATE_NOTES_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    // Adding new reminder note
    public void addArticle(String Id,String ArticleDetails,String day) {
        // The whole write sits inside the try, so if anything throws, the close is skipped and the
        // error is dropped.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(id, Id);
            values.put(note, ArticleDetails);
            values.put(reminder_at, day);

            // Since no column is unique, CONFLICT_REPLACE has nothing to replace and each call
            // adds a row.
            db.insertWithOnConflict(TABLE_CONTACTS,
                    null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            db.close(); // Closing database connection

        } catch (Exception e) {

        }
    }

    public void delete() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONTACTS);
            db.close();
        }catch (Exception e){}
    }



    // Deletes every note whose reminder_at differs from the given value
    public void deleteColumn(String Id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Example: with rows whose reminder_at is "Mon" and "Tue", passing "Mon" leaves only the
        // "Mon" rows. Rows with a NULL reminder_at survive, because comparing NULL with != gives
        // no match.
        final String DELETE_DUPLICATE_QUERY = "DELETE FROM "+ TABLE_CONTACTS +
                " WHERE " +reminder_at +"!=?";
        db.execSQL(DELETE_DUPLICATE_QUERY, new Object[]{Id});
        db.close();
    }
    public ArrayList<HashMap<String,String>> getNote(String day){
    ArrayList<HashMap<String,String>> articledetailsList = new ArrayList<HashMap<String,String>>();
    String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+reminder_at+
            "=?";
    SQLiteDatabase db = this.getWritableDatabase();
    try {
        // The day is bound as an argument and compared for exact text equality with reminder_at.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{day});
        if (cursor.moveToFirst()) {
            do {
                // Each map uses the column names "id", "note" and "reminder_at" as keys, so
                // callers must read fields by those strings.
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put(id,cursor.getString(0));
                hashMap.put(note,cursor.getString(1));
                hashMap.put(reminder_at,cursor.getString(2));
                articledetailsList.add(hashMap);
            } while (cursor.moveToNext());
        }
    }catch(Exception e){}
    return articledetailsList;
    }

    public String getNote1(String articleid){
        String articledetails = "";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+id+
                "='id'";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 is the note; when several rows match, the last one read is
                    // returned, and "" when none match.
                    articledetails=cursor.getString(1);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){}
        return articledetails;
    }
}

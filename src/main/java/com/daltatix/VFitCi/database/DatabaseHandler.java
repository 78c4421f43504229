/*
 * Stores reminders in a SQLite table and turns rows into Reminder_Model objects and back again.
 * toValues builds the columns written by addReminder and updateReminder, and fromCursor reads rows
 * back by column position for getAllReminders and, through getOne, for getReminder and
 * getLastInsertedRecord. Every public method opens its own database handle and closes it before it
 * returns, so no handle or cursor is kept between calls. Ids are assigned by the table and only
 * ever grow, so ordering by id gives insertion order.
 */
package com.daltatix.VFitCi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.model.Reminder_Model;

import java.util.ArrayList;

/**
 * The reminders table. The id is the row id, so it parses as an int (the alarms use it as their
 * request code). "n" in a field means it is not set.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Reminders";

    // Table Names
    private static final String TABLE_REMINDERS = "Reminder";

    // Reminder Table - column names
    private static final String reminder_id = "reminder_id";
    /**
     * These names are also the column order of the table, and fromCursor reads columns by that
     * position: id is 0, name is 1, and so on up to min at 7.
     */
    private static final String reminder_name = "reminder_name";
    private static final String reminder_date = "reminder_date";
    private static final String reminder_time = "reminder_time";
    private static final String reminder_repeat = "reminder_repeat";
    private static final String reminder_display = "reminder_display";
    private static final String reminder_hour = "reminder_hour";
    private static final String reminder_min = "reminder_min";

    /**
     * The database is opened only when a method first asks for it, and onCreate runs at that first
     * open.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after a delete, so the highest id is always
        // the newest row. Every other column is stored as text.
        String CREATE_REMINDER_TABLE = "CREATE TABLE " + TABLE_REMINDERS + "(" + reminder_id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + reminder_name + " TEXT," + reminder_date + " TEXT," + reminder_time + " TEXT," + reminder_repeat + " TEXT,"
                + reminder_display + " TEXT," + reminder_hour + " TEXT," + reminder_min + " TEXT" + ")";
        db.execSQL(CREATE_REMINDER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION runs this and erases every stored reminder.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        onCreate(db);
    }

    /**
     * The id is left out, so an insert lets the table assign one and an update never changes it.
     */
    private ContentValues toValues(Reminder_Model reminder) {
        ContentValues values = new ContentValues();
        values.put(reminder_name, reminder.getReminder_name());
        values.put(reminder_date, reminder.getReminder_date());
        values.put(reminder_time, reminder.getReminder_time());
        values.put(reminder_repeat, reminder.getReminder_repeat());
        values.put(reminder_display, reminder.getReminder_display());
        values.put(reminder_hour, reminder.getReminder_hour());
        values.put(reminder_min, reminder.getReminder_min());
        return values;
    }

    /**
     * With SELECT * the columns come back in creation order, so index 0 is the id, which is
     * returned as its digits in a String. A new column must be added at the end of the table, or
     * every index after it shifts.
     */
    private Reminder_Model fromCursor(Cursor cursor) {
        return new Reminder_Model(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
    }

    // Adding a new reminder; the table gives it its id
    public void addReminder(Reminder_Model reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The new row id that insert returns is dropped here. A caller that needs the id reads it
        // back with getLastInsertedRecord.
        db.insert(TABLE_REMINDERS, null, toValues(reminder));
        db.close();
    }

    // Updating the reminder with the model's id
    public void updateReminder(Reminder_Model reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // If no row has this id, nothing changes and no error is raised.
        db.update(TABLE_REMINDERS, toValues(reminder), reminder_id + "=?", new String[]{reminder.getReminder_id()});
        db.close();
    }

    /**
     * Returns every reminder in the order they were added.
     */
    public ArrayList<Reminder_Model> getAllReminders() {
        ArrayList<Reminder_Model> reminders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by id gives the order in which reminders were added, because ids only grow. An
        // empty table gives an empty list, not null.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_REMINDERS + " ORDER BY " + reminder_id, null);
        if (cursor.moveToFirst()) {
            do {
                reminders.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return reminders;
    }

    /**
     * Returns the reminder with this id, or null when there is none.
     */
    public Reminder_Model getReminder(String id) {
        // The id is passed as a bound argument and is not joined into the SQL text.
        return getOne("SELECT * FROM " + TABLE_REMINDERS + " WHERE " + reminder_id + "=?", new String[]{id});
    }

    /**
     * Returns the reminder added last, or null when the table is empty.
     */
    public Reminder_Model getLastInsertedRecord() {
        // Sorting by the highest id and keeping one row gives the newest insert.
        return getOne("SELECT * FROM " + TABLE_REMINDERS + " ORDER BY " + reminder_id + " DESC LIMIT 1", null);
    }

    /**
     * Reads only the first row of the query, or returns null when there is none. The cursor and
     * the database are closed on both paths.
     */
    private Reminder_Model getOne(String query, String[] args) {
        Reminder_Model reminder = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            reminder = fromCursor(cursor);
        }
        cursor.close();
        db.close();
        return reminder;
    }
}

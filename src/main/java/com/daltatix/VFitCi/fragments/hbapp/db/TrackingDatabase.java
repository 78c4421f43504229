/*
 * Records one text value per date and tracked ID in a three-column SQLite table. addTrackDate
 * appends rows taken from a TrackingDateWiseModel, getTrackDateWiseList looks up the stored value
 * for one date and ID, deleteSingleTrackDate removes every row of a date, and delete clears the
 * table.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.TrackingDateWiseModel;

/**  *<h1>TrackingDatabase</h1>
 *This Class used to_do database operation in sqlite.*/


public class TrackingDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME="TrackingDateWiseList";
    private static final String TABLE_CONTACTS = "TrackingDateWise";
    private static final String Track_SelecteDate = "Track_SelecteDate";
    private static final String Track_Id = "Track_Id";// column name
    private static final String Track_Current = "Track_Current";

    public TrackingDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);//constructor
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Track_Current sits at index 2, which getTrackDateWiseList reads by position.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "(" + Track_SelecteDate + " TEXT," + Track_Id + " TEXT," + Track_Current + " TEXT)";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }//creaing table

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        onCreate(db);
    }


    public void addTrackDate(TrackingDateWiseModel TrackValue) {//add value into sqlite
        SQLiteDatabase db = this.getWritableDatabase();// read write

        ContentValues values = new ContentValues();//getting values
        values.put(Track_SelecteDate, TrackValue.getTrack_SelecteDate());
        values.put(Track_Id, TrackValue.getTrack_Id());
        values.put(Track_Current, TrackValue.getTrack_Current());

        // Inserting row

        try {
            // No column is a key, so the replace policy never removes an older row; adding the
            // same date and ID again stores a second row. Insert errors are discarded.
            db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {

        }
        db.close(); // Closing database connection
    }


    public String getTrackDateWiseList(String selectedDate ,String queId) {//get current value for the selected date and question
        String getIdList="";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS +" WHERE "+Track_SelecteDate+"=? and "+Track_Id+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // selectedDate binds to Track_SelecteDate and queId to Track_Id; both columns are
            // TEXT, so a date matches only when its stored text is exactly equal.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(selectedDate), String.valueOf(queId)});
            if (cursor.moveToFirst()) {
                do {

                    // Each matching row overwrites the result, so the last row read wins, in
                    // whatever order SQLite returns them.
                    getIdList=cursor.getString(2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        // Only a stored NULL gives "0" here: a row whose Track_Current is NULL returns "0", while
        // a date and ID with no row return the empty string.
        if(getIdList==null){
            getIdList="0";
        }

        return getIdList;
    }

    public boolean deleteSingleTrackDate(String DeleteSelectedDate) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes every row for the date regardless of ID, returning true when at least one row
        // was removed and false when none matched.
        return db.delete(TABLE_CONTACTS, Track_SelecteDate + "=?", new String[]{String.valueOf(DeleteSelectedDate)}) > 0;
    }

    public void delete() {//method to_do delete full database entries
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_CONTACTS);
        db.close();
    }

}

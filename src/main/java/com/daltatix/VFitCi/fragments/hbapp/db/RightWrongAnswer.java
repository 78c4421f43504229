/*
 * Stores pairs of a question ID and an answer value, both as text, in a single two-column SQLite
 * table. addAnswer appends pairs, getAnswerID and getAnswer read them back by column position,
 * updateValue rewrites the answer for a question ID, and delete empties the table. Each method
 * gets its own database handle from the helper, so no connection is kept as a field between calls.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * <h>RightWrongAnswer</h>
 * <p/>
 * This Class used to_do database operation in sqlite.
 */
public class RightWrongAnswer extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper call onUpgrade, which drops the table together with
     * every stored answer.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AnswerRW"; // Database Name
    private static final String TABLE_CONTACTS = "AnsRightWrong"; //Table Name
    private static final String QuestionID = "QuestionID";// column name
    private static final String QuestionAns = "QuestionAns";// column name

    public RightWrongAnswer(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION); //constructor
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the positions the readers use: QuestionID is index 0 and QuestionAns
        // is index 1.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + QuestionID + " TEXT," + QuestionAns + " TEXT)";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }   //creaing table

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no rows: the table is dropped and then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        onCreate(db);
    }


    public void addAnswer(String QuesId, String ansId) {
        SQLiteDatabase db = this.getWritableDatabase();// read write

        ContentValues values = new ContentValues();//getting values
        values.put(QuestionID, QuesId); //Question ID
        values.put(QuestionAns, ansId); //Question answer

        // Inserting row
        try {
            // The table has no key or unique column, so the replace policy finds nothing to
            // conflict with and each call adds a row; calling twice with question "5" leaves two
            // rows for "5". An insert error is caught and dropped, so that call stores nothing.
            db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    public ArrayList<String> getAnswerID() {
        ArrayList<String> getIdList = new ArrayList<String>();
        // Reads every row in whatever order SQLite returns them, since the query has no ORDER BY.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    // Index 0 is QuestionID, so duplicate inserts give duplicate IDs in the list;
                    // a query error ends the loop and returns what was gathered so far.
                    getIdList.add(cursor.getString(0));// id add in list

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }

        return getIdList;
    }

    public ArrayList<String> getAnswer(String quesId) {
        ArrayList<String> ansList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE " + QuestionID + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // The ID is bound as a parameter; String.valueOf turns a null ID into the text "null",
            // which matches only a row that stored that text.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(quesId)});


            if (cursor.moveToFirst()) {
                do {

                    // Index 1 is QuestionAns; one entry is added per matching row, so an empty
                    // list means no answer was stored for the ID.
                    ansList.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }

        return ansList;
    }

    public void updateValue(String questionValue, String answervalue) {
        SQLiteDatabase db = this.getWritableDatabase();// read write
        // Changes the answer on every row with this question ID; when none match, nothing is
        // written and no row is created.
        db.execSQL("UPDATE " + TABLE_CONTACTS + " SET " + QuestionAns + "=? WHERE " + QuestionID + "=?",
                new Object[]{String.valueOf(answervalue), String.valueOf(questionValue)});

    }


    public void delete() {//method to_do delete full database entries
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_CONTACTS);
        db.close();
    }
}

/*
 * Keeps sub-question records in a five-column SQLite table, each row tying a question ID and a
 * sub-question ID to a type, an answer and a JSON text. addSubQuestionAnswer copies a
 * SubQuestionAnswer model into a row, and the get methods read rows back by column position,
 * either whole, as single columns, or filtered by question and sub-question ID. updatesubJsonData
 * rewrites the JSON and answer of matching rows, and deletesub empties the table. Rows are found
 * only through the pair of ques_id and subques_id, which the table does not force to be unique.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.SubQuestionAnswer;

import java.util.ArrayList;

/**  *<h1>SubQuestionDataBase</h1>
 *This Class used to_do database operation in sqlite.*/


public class SubQuestionDataBase extends SQLiteOpenHelper {

    /**
     * At version 3, a database created under a lower version is passed through onUpgrade, which
     * discards all stored rows.
     */
    private static final int VERSION = 3;
    private static final String DB_NAME = "SubQuestions";//this database name
    private static final String TABLE_NAME = "SubData";//table name
    private static final String ques_id = "ques_id";
    private static final String subques_id = "subques_id";
    private static final String subque_type = "subque_type";
    private static final String subque_answer = "subque_answer";
    private static final String subJsonData = "subJsonData";

    public SubQuestionDataBase(Context context) {
        super(context, DB_NAME, null, VERSION);//constructor
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers use SELECT * with fixed indexes, so this order must stay: ques_id 0, subques_id
        // 1, subque_type 2, subque_answer 3, subJsonData 4.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + ques_id + " TEXT," + subques_id + " TEXT," + subque_type + " TEXT,"
                + subque_answer + " TEXT," + subJsonData + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }//creaing table

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreate(db);
    }


    public void addSubQuestionAnswer(SubQuestionAnswer queAns) {//add questionanswer value into sqlite
        SQLiteDatabase db = this.getWritableDatabase();// read write

        ContentValues values = new ContentValues();//getting values
        values.put(ques_id, queAns.getQues_id()); //QuestionID
        values.put(subques_id, queAns.getSubques_id()); //SubQuestionID
        values.put(subque_type, queAns.getSubque_type()); //SubQuestionType
        values.put(subque_answer, queAns.getSubque_answer()); //SubQuestionAnswer
        values.put(subJsonData, queAns.getSubJsonData()); //SubQuestionJsonData


        // Inserting row

        try {
            // Without a key or unique column the replace policy never triggers, so saving the same
            // question and sub-question pair twice stores two rows. A failed insert is swallowed
            // and the connection is still closed below.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {

        }
        db.close(); // Closing database connection
    }

    public ArrayList<SubQuestionAnswer> getSubQuestionAnswer() {//get all questionanswer value
        ArrayList<SubQuestionAnswer> TrackPara= new ArrayList<SubQuestionAnswer>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        // The query runs outside any try block, so a database error here reaches the caller rather
        // than producing an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                // Each row becomes a new model filled from columns 0 to 4 in table order.
                SubQuestionAnswer para= new SubQuestionAnswer();
                para.setQues_id(cursor.getString(0));//adding quesstionId
                para.setSubques_id(cursor.getString(1));//adding subquestionId
                para.setSubque_type(cursor.getString(2));//adding subquestiontype
                para.setSubque_answer(cursor.getString(3));//adding subquestionanswer
                para.setSubJsonData(cursor.getString(4));//adding sub json data
                TrackPara.add(para);
            } while (cursor.moveToNext());
        }

        return TrackPara;
    }

    public ArrayList<String> getAllSubQueId() {//method to_do get data from sqlite
        ArrayList<String> subQuetionId = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Index 1 is subques_id; the same sub-question ID appears once per row,
                    // including rows under different question IDs.
                    subQuetionId.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        return subQuetionId;
    }

    public ArrayList<String> getDataSubAnswer(String questionId) {//method to_do get data from sqlite
        ArrayList<String> subQuestionAnswer = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + ques_id + "=?";
        SQLiteDatabase db = this.getWritableDatabase();

        // Only rows whose ques_id equals the argument are read.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(questionId)});
        try {
        if (cursor.moveToFirst()) {
            do {
                // Index 4 is subJsonData, so the list holds the JSON texts of the question's rows,
                // one per matching row.
                subQuestionAnswer.add(cursor.getString(4));
            } while (cursor.moveToNext());
        }
        } finally {
            // The finally block closes the cursor whether or not reading throws; an exception
            // still propagates to the caller.
            if (cursor != null) {
                cursor.close();
            }
        }

        return subQuestionAnswer;
    }

    public String getDataSubAnswerID(String queId, String subQuesId) {//method to_do get data from sqlite
        String subQuestionAnswer = "";
        // The placeholders are in the opposite order to the parameters: subQuesId binds to the
        // first and queId to the second, as the argument array below follows.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + subques_id + "=? and " + ques_id + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subQuesId), String.valueOf(queId)});
        try {
        if (cursor.moveToFirst()) {
            do {
                // Index 3 is subque_answer; each pass overwrites the variable, so if two matching
                // rows answer "A" then "B" the result is "B". With no match the starting empty
                // string is returned, and a NULL answer column yields null.
                subQuestionAnswer=cursor.getString(3);
            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return subQuestionAnswer;
    }
    public ArrayList<String> getDataSubJdonData() {//method to_do get data from sqlite
        ArrayList<String> getSubjsonList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Index 4 is subJsonData for every row regardless of question; a query error
                    // ends the loop and returns the partial list.
                    getSubjsonList.add(cursor.getString(4));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        return getSubjsonList;
    }
    public void updatesubJsonData(String subJsonDataUpdate,String subQuesId,String quesId,  String subAnswer) {//method to_do update sqlite values
        SQLiteDatabase db = this.getWritableDatabase();// read write
        // Sets the JSON text on every row matching both IDs; no row is created when none match.
        db.execSQL("UPDATE "+TABLE_NAME+" SET " + subJsonData + "=? WHERE " + subques_id + "=? and "+ques_id+"=?",
                new Object[]{String.valueOf(subJsonDataUpdate), String.valueOf(subQuesId), String.valueOf(quesId)});
        db.close();
        // The answer is written by a second, separate statement after the first handle is closed,
        // so the two changes are not one transaction: if this statement throws, the JSON update is
        // already saved.
        SQLiteDatabase db1 = this.getWritableDatabase();// read write
        db1.execSQL("UPDATE "+TABLE_NAME+" SET " + subque_answer + "=? WHERE " + subques_id + "=? and " + ques_id + "=?",
                new Object[]{String.valueOf(subAnswer), String.valueOf(subQuesId), String.valueOf(quesId)});
        db1.close();
    }
    public void deletesub(){//method to_do delete full data frm table
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows but keeps the table, so later inserts need no re-creation.
        db.execSQL("delete from "+TABLE_NAME);
        db.close();
    }

}

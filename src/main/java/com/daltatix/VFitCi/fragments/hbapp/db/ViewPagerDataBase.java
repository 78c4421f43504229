/*
 * Stores view entries in a three-column SQLite table of view ID, view string and main ID, where
 * the main ID is the lookup key. addViewPagerData copies a ViewDataModel into a row,
 * getViewPagerData and getAllMainId read all rows, and the two lookups by main ID each return one
 * column from a match. updateMainValueAnswer rewrites the view ID and string for a main ID, and
 * deleteMainId and delete remove rows. The table does not make main IDs unique.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.ViewDataModel;

import java.util.ArrayList;

/**  *<h1>ViewPagerDataBase</h1>
 *This Class used to_do database operation in sqlite.*/


public class ViewPagerDataBase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME="ViewPagerList";
    private static final String TABLE_CONTACTS = "viewList";
    private static final String ViewQue_ID = "ViewQue_ID";// column name
    private static final String ViewQue_String = "ViewQue_String";// column name
    private static final String ViewQue_MainId = "ViewQue_MainId";// column name

    public ViewPagerDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);//constructor
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order gives ViewQue_ID index 0, ViewQue_String index 1 and ViewQue_MainId index
        // 2, the positions the read methods use.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + ViewQue_ID + " TEXT," + ViewQue_String + " TEXT," + ViewQue_MainId + " TEXT)";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }//creaing table

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        onCreate(db);
    }


    public void addViewPagerData(ViewDataModel viewData) {//add value into sqlite
        SQLiteDatabase db = this.getWritableDatabase();// read write

        ContentValues values = new ContentValues();//getting values
        values.put(ViewQue_ID, viewData.getView_ID());
        values.put(ViewQue_String, viewData.getView_String());
        values.put(ViewQue_MainId, viewData.getView_MainID());

        // Inserting row

        try {
            // With no key or unique column the replace policy has nothing to match, so a second
            // insert for the same main ID adds a row instead of replacing one;
            // updateMainValueAnswer is the way to change an existing entry. Insert errors are
            // swallowed.
            db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {

        }
        db.close(); // Closing database connection
    }
    public ArrayList<ViewDataModel> getViewPagerData() {//get all  value
        ArrayList<ViewDataModel> viewData= new ArrayList<ViewDataModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A query error is caught and the rows read so far are returned.
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    // Each row becomes a new model with fields set from indexes 0 to 2.
                    ViewDataModel para = new ViewDataModel();
                    para.setView_ID(cursor.getString(0));
                    para.setView_String(cursor.getString(1));
                    para.setView_MainID(cursor.getString(2));
                    viewData.add(para);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }

        return viewData;
    }
    public String getViewIdFromMainId(String MainId) {//get view id for the main id
        String viewData="";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+ViewQue_MainId+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches on main ID; with several matching rows the last one read decides the result,
            // with none the empty string is returned, and a NULL view ID gives null.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MainId)});
            if (cursor.moveToFirst()) {
                do {
                    viewData=(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        return viewData;
    }
    public String getViewStringFromMainID(String MainId) {//get view string for the main id
        String viewData="";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+ViewQue_MainId+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MainId)});
            if (cursor.moveToFirst()) {
                do {
                    // Index 1 is the view string; as in getViewIdFromMainId, the last match wins
                    // and the result is empty when nothing matches.
                    viewData=(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        return viewData;
    }

    public void updateMainValueAnswer(ViewDataModel viewData) {//method to_do update sqlite values
        SQLiteDatabase db = this.getWritableDatabase();// read write
        // View ID and view string are set in one statement on every row with the model's main ID;
        // a null field in the model is stored as the text "null" because of String.valueOf.
        db.execSQL("UPDATE "+TABLE_CONTACTS+" SET " + ViewQue_ID + "=?, "+ ViewQue_String+ "=? WHERE " + ViewQue_MainId + "=?",
                new Object[]{String.valueOf(viewData.getView_ID()), String.valueOf(viewData.getView_String()), String.valueOf(viewData.getView_MainID())});
        db.close();
    }
    public ArrayList<String> getAllMainId() {
        ArrayList<String> getIdList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    // Index 2 is the main ID; one entry is added per row, so duplicate rows give
                    // repeated IDs.
                    getIdList.add(cursor.getString(2));// id add in list

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }

        return getIdList;
    }
    public boolean deleteMainId(String viewMainID) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes all rows for the main ID and reports whether any existed.
        return db.delete(TABLE_CONTACTS, ViewQue_MainId + "=?", new String[]{String.valueOf(viewMainID)}) > 0;
    }
    public void delete() {//method to_do delete full database entries
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_CONTACTS);
        db.close();
    }

}

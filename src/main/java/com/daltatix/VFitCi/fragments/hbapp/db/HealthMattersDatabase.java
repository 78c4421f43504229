/*
 * Keeps health data strings in a local SQLite table keyed by a unique HealthId, each id holding
 * one string. addHealthMattersData writes or overwrites a row, updatesHealthMatters rewrites the
 * data of the row with id '1', getHealthMattersData reads one row's data, getHealthMattersId lists
 * all ids, and deleteHealthMatters empties the table. The helper creates the table on first open
 * and drops and recreates it, losing all rows, when the version number rises.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HealthMattersDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "HealthMatters";

    // Table Names
    private static final String TABLE_CONTACTS = "HtmlHealth";

    // HtmlHealth table - column names
    private static final String id = "HealthId";
    /**
     * The data column is created second, so the getters read it at cursor index 1 and the id at
     * index 0.
     */
    private static final String Name = "HealthData";


    public HealthMattersDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique HealthId lets CONFLICT_REPLACE in addHealthMattersData swap an existing row
        // instead of adding a duplicate.
        String CREATE_NOTES_TABLE = "CREATE TABLE "+TABLE_CONTACTS+"("+id+" TEXT unique,"+Name+" TEXT" + ")";
        db.execSQL(CREATE_NOTES_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    // Adding new health matters entry, replacing an existing one with the same id
    public void addHealthMattersData(String Id,String Data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(id, Id);
        values.put(Name, Data);


        try{
            // Writing id "1" twice leaves a single row with the latest data; any exception is
            // dropped silently.
            db.insertWithOnConflict(TABLE_CONTACTS,
                    null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception e){

        }

        db.close(); // Closing database connection
    }

    public void updatesHealthMatters(String Data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the row whose HealthId is '1' changes. If no such row exists, UPDATE touches
        // nothing and inserts nothing, so addHealthMattersData must have stored id "1" first.
        String query="UPDATE "+TABLE_CONTACTS+" SET "+Name+"=? WHERE HealthId='1'";
        db.execSQL(query, new Object[]{Data});
        db.close();
    }

    public void deleteHealthMatters() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TABLE_CONTACTS);
        db.close();
    }

    public String getHealthMattersData(String healthid){
        String articledetails = "";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+id+
                "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{healthid});

            // HealthId is unique, so at most one row matches; "" comes back when none does or the
            // query throws.
            if (cursor.moveToFirst()) {
                do {
                    articledetails=cursor.getString(1);
                } while (cursor.moveToNext());
            }
        }catch(Exception e){}
        return articledetails;
    }

    public  ArrayList<String> getHealthMattersId()
    {
        ArrayList<String> articledetailsList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            // An empty table gives an empty list; each entry is the HealthId from column 0.
            if (cursor .moveToFirst()) {

                do {
                    String feeling=cursor.getString(0);
                    articledetailsList.add(feeling);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){}
        return articledetailsList;
    }
}

/*
 * Keeps article details in a local SQLite table keyed by a unique article id, so each id holds one
 * details string. addArticle writes or overwrites a row, getArticleId lists every stored id,
 * getArticledetails reads one row's details by id, and delete empties the table. Each method gets
 * its connection from the helper, which creates the table on first open and drops and recreates
 * it, losing all rows, when the version number rises.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ArticleDetailsDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "ArticleList";

    // Table Names
    private static final String TABLE_CONTACTS = "Article";

    // Article table - column names
    private static final String article_id = "article_id";
    /**
     * The column order set in onCreate makes article_id cursor index 0 and article_details index
     * 1, which the getters read by position.
     */
    private static final String article_details = "article_details";

    public ArticleDetailsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique constraint on article_id is what lets CONFLICT_REPLACE in addArticle
        // overwrite a row instead of adding a second row for the same id.
        String CREATE_NOTES_TABLE = "CREATE TABLE "+TABLE_CONTACTS+"("+article_id+" TEXT unique,"+
                article_details+" TEXT" + ")";
        db.execSQL(CREATE_NOTES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    // Adding new article, replacing an existing one with the same id
    public void addArticle(String ArticleId,String ArticleDetails) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(article_id, ArticleId);
        values.put(article_details, ArticleDetails);

        // Inserting Row
        try{
            // Saving id "a1" twice leaves one row holding the second details; any exception here
            // is dropped, so the caller gets no sign that the write failed.
            db.insertWithOnConflict(TABLE_CONTACTS,
                    null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception e){

        }

        db.close(); // Closing database connection
    }

    public void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_CONTACTS);
        db.close();
    }


    public  ArrayList<String> getArticleId()
    {
        ArrayList<String> articledetailsList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);

            // moveToFirst returns false on an empty table, so the caller then gets an empty list,
            // never null.
            if (cursor .moveToFirst()) {
                do {
                    String feeling=cursor.getString(0);
                    articledetailsList.add(feeling);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){}
        return articledetailsList;
    }

    public String getArticledetails(String articleid){
        String articledetails = "";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+article_id+
                "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The id is bound as an argument, so quotes inside it cannot change the SQL.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{articleid});
            if (cursor.moveToFirst()) {
                // Because article_id is unique the loop runs at most once, and "" is returned when
                // no row matches or the query throws.
                do {
                    articledetails=cursor.getString(1);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){}
        return articledetails;
    }
}

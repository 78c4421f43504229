/*
 * Keeps survey text keyed by a survey id in one two-column SQLite table. addNewSurvey appends a
 * row (no column is unique, so an id can appear more than once), and updateNewSurvey rewrites the
 * text of every row with that id. The readers return either the text for one id or the ids of all
 * rows. The readers leave the connection open, while the writers close it after each call.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NewSurveyDB extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME="NewSurvey";
	private static final String TABLE_CONTACTS = "MuSurvey";
	private static final String SurveyID="SurveyID";
	private static final String SyrveyString="SyrveyString";

	public NewSurveyDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String CREATE_CONTACTS_TABLE= "CREATE TABLE "+TABLE_CONTACTS+"("
				+SurveyID+" TEXT,"
				+SyrveyString+" TEXT"+")";
		db.execSQL(CREATE_CONTACTS_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
		db.execSQL("DROP TABLE IF EXISTS " +TABLE_CONTACTS);
		 onCreate(db);
	}
	
	public void addNewSurvey(String surveyID,String syrveyString){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(SurveyID, surveyID);
			values.put(SyrveyString, syrveyString);		
			try{
				db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);}
				catch(Exception e){
					
				}
			db.close();
		
	}
	
	/**
	 * Walks every row with the given id and keeps the text of the last one; returns "" when none
	 * match or the query fails.
	 */
	public String getSurveyString(String surveyID){
		String Syrvey="";
		String selectQuery = "SELECT  * FROM "+TABLE_CONTACTS+" WHERE "+SurveyID+"=?";
		SQLiteDatabase db=this.getWritableDatabase();
		try{
			Cursor cursor=db.rawQuery(selectQuery, new String[]{String.valueOf(surveyID)});
			if(cursor.moveToFirst())
			{
			do
			{
				Syrvey=cursor.getString(1);
			}
			while(cursor.moveToNext());
			}
			}catch(Exception e){}
			return Syrvey;
	}
	
	/**
	 * Lists the id column of every row in cursor order, duplicates included; an empty table or a
	 * failed query gives an empty list.
	 */
	public ArrayList<String> getSurveyID(){
		ArrayList<String> surveyID=new ArrayList<String>();
		SQLiteDatabase db=this.getWritableDatabase();
		try{
			String selectQuery="SELECT  * FROM "+TABLE_CONTACTS;
			Cursor cursor=db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst())
			{
				do
				{
					surveyID.add(cursor.getString(0));
				}while(cursor.moveToNext());
			}
		}catch(Exception e){}
		return surveyID;
	}
	
	/**
	 * Changes existing rows only: if no row has this id nothing is written, so a survey must be
	 * added with addNewSurvey before it can be updated.
	 */
	public void updateNewSurvey(String surveyID,String syrveyString){
			SQLiteDatabase db = this.getWritableDatabase();
		try{
			   String updateQuery="UPDATE "+TABLE_CONTACTS 
					   +" SET "+SyrveyString+"=?"
					   +" WHERE "+SurveyID+"=?";
			   db.execSQL(updateQuery, new Object[]{syrveyString, surveyID});
				}catch(Exception e){}
			   db.close();
		}
	
	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("delete from "+ TABLE_CONTACTS);
			db.close();
	}

}

/*
 * Maps program ids to a stored music string in one two-column SQLite table. No column is unique,
 * so each addProgramMusic call appends a row. getProgramMusic returns the string of the last row
 * for an id, getProgramIDsList returns the id of every row, and updatesProgram rewrites the string
 * on every row that shares an id. Each method opens a writable connection and closes it at the end
 * of its normal path.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ProgramMusicDB extends SQLiteOpenHelper {
	
private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "ProgramMusicList";

	private static final String TABLE_CONTACTS = "ProgramMusicData";

	private static final String ProgramId="ProgramId";
	private static final String ProgramMusic="ProgramMusic";
	
	public ProgramMusicDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String CREATE_CONTACTS_TABLE= "CREATE TABLE "+TABLE_CONTACTS+"("
				+ProgramId+" TEXT,"
				+ProgramMusic+" TEXT"+")";
		db.execSQL(CREATE_CONTACTS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
		db.execSQL("DROP TABLE IF EXISTS " +TABLE_CONTACTS);
		onCreate(db);
	}
	
	public void addProgramMusic(String id,String programMusic){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ProgramId, id);
		values.put(ProgramMusic, programMusic);
		try{
		db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);}
		catch(Exception e){
			
		}
		db.close();
	}
/**
 * Unlike addProgramMusic, this runs outside a try block, so an SQL failure reaches the caller;
 * when no row has the id, nothing changes.
 */
public void updatesProgram(String id,String programMusic){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
          String updatequery="UPDATE "+TABLE_CONTACTS+" SET "+ProgramMusic+" = ? WHERE "+ProgramId+" = ?";
          
     	 db.execSQL(updatequery, new Object[]{programMusic, id});
        
        db.close();
	}

/**
 * Returns "" when the id is absent or the query fails; with rows ("p1","a") then ("p1","b") it
 * returns "b", the last value the loop sees.
 */
public String getProgramMusic(String id){
	
		String ProgramDaySelectQuery1 = "SELECT  * FROM " +TABLE_CONTACTS+" WHERE "+ProgramId+" =?";
		String Music="";
		try{
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(ProgramDaySelectQuery1, new String[]{String.valueOf(id)});
		
		if (cursor.moveToFirst()) {
			do {
				Music=cursor.getString(1);
			} while (cursor.moveToNext());
		}
		db.close();
		}
		catch(Exception e){
			
		}
		return Music;
		
	}

/**
 * Yields one entry per row, so an id added twice is listed twice.
 */
public ArrayList<String> getProgramIDsList(){
	ArrayList<String> programIds=new ArrayList<String>();
try{
	String ProgramDaySelectQuery1 = "SELECT  * FROM " +TABLE_CONTACTS;
	
	SQLiteDatabase db = this.getWritableDatabase();
	
	Cursor cursor = db.rawQuery(ProgramDaySelectQuery1, null);
	
	if (cursor.moveToFirst()) {
		
		do {
			
			programIds.add(cursor.getString(0));
		} while (cursor.moveToNext());
	}
	db.close();
	}
	catch(Exception e){
		
	}
		return programIds;
	}

public void delete() {
	SQLiteDatabase db = this.getWritableDatabase();
	db.execSQL("delete from "+ TABLE_CONTACTS);
	db.close();

}
}

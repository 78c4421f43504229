/*
 * Holds survey question rows, user goals and per-question answer indexes in three tables of one
 * SQLite database. Question rows are keyed by a unique ques_id, goals by a unique metrics_id and a
 * unique goal_name, and answer index rows by a unique quesanswerId. Each add therefore uses
 * CONFLICT_REPLACE as insert-or-overwrite, while the update methods only change rows that already
 * exist. Readers map cursor columns by position in the order onCreate declares them, and raising
 * the version drops and recreates all three tables, discarding everything stored.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.DataBaseModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SetGoalsModel;

import java.util.ArrayList;

public class QuestionAswerDatabase extends SQLiteOpenHelper {
	
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION =13;
	
	// Database Name
	private static final String DATABASE_NAME = "SurveyDetails";

	// Table names
	private static final String TABLE_CONTACTS = "Data";
	private static final String TABLE_CONTACTS1 = "Goals";
	private static final String TABLE_CORRECT = "CorrectAnswer";
	/**
	 * Data table columns in creation order; the readers use these positions, so ques_id is index
	 * 2, que_answer 4, JsonData 5 and SeekPrgs 6.
	 */
	private static final String quesCount="quesCount";
	private static final String ques="ques";
	private static final String ques_id="ques_id";
	private static final String que_type="que_type";
	private static final String que_answer="que_answer";
	private static final String JsonData="JsonData";
	private static final String SeekPrgs="SeekPrgs";
	
	
	/*------------------goal-------------------------*/
	private static final String metrics_id="metrics_id";
	private static final String current_value="current_value";
	private static final String goal_name="goal_name";
	private static final String image="image";
	private static final String initial="initial";
	private static final String goal="goal";
	private static final String start_date="start_date";
	private static final String end_date="end_date";
	
	/**
	 * CorrectAnswer columns: quesanswerId is unique, and currentIndex holds the stored index as
	 * text.
	 */
	private static final String quesanswerId="quesanswerId";
	private static final String currentIndex="currentIndex";
	// Constructor
	public QuestionAswerDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("			
		        + quesCount + " TEXT,"
		        + ques + " TEXT,"
		        + ques_id + " TEXT unique,"
		        + que_type + " TEXT,"
		        + que_answer + " TEXT,"
		        + JsonData + " TEXT,"
		        + SeekPrgs + " TEXT" 		        
		        +")";
				db.execSQL(CREATE_CONTACTS_TABLE);
				
				String CREATE_CONTACTS_TABLE1 = "CREATE TABLE " + TABLE_CONTACTS1 + "("			
				        + metrics_id + " TEXT unique,"
				        + current_value + " TEXT,"
				        + goal_name + " TEXT unique,"
				        + image + " TEXT,"
				        + initial + " TEXT,"
				        + goal + " TEXT,"
				        + start_date + " TEXT,"
				        + end_date + " TEXT" 		        
				        +")";
						db.execSQL(CREATE_CONTACTS_TABLE1);
						
				String CREATE_CORRECT_TABLE="CREATE TABLE "+TABLE_CORRECT+"("
						+ quesanswerId + " TEXT unique,"
				        + currentIndex + " TEXT"
				        		        
				        +")";
				
				db.execSQL(CREATE_CORRECT_TABLE);
	}
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS1);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CORRECT);
		// Create tables again
		onCreate(db);
}
public void delete() {
	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_CONTACTS);
		db.close();
}
public void deleteGoal() {
	SQLiteDatabase db = this.getWritableDatabase();
	db.execSQL("delete from "+ TABLE_CONTACTS1);
	db.close();
}
/**
 * Inserts or fully replaces the question row for getQues_id(); a replace rewrites all seven
 * columns, so an existing q7 row holding SeekPrgs "40" afterwards holds whatever getSeekPrgs()
 * returns. Insert errors are swallowed and the connection is left open.
 */
public void addData(DataBaseModel db1)
{
	SQLiteDatabase db = this.getWritableDatabase();
	ContentValues values = new ContentValues();	
	values.put(quesCount,db1.getQuesCount() );
	values.put(ques,db1.getQues());
	values.put(ques_id,db1.getQues_id());
	values.put(que_type,db1.getQue_type());
	values.put(que_answer,db1.getQue_answer());
	values.put(JsonData,db1.getJsonData());
	values.put(SeekPrgs,db1.getSeekPrgs());
	try{
	db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);}
catch(Exception e){
	}
		}
/**
 * Because two columns are unique, a replace removes every row that clashes on either: with a
 * stored (m1, Steps) row, adding (m2, Steps) deletes the m1 row and inserts m2, leaving one goal
 * named Steps.
 */
public void addGoal(SetGoalsModel set) {
	SQLiteDatabase db = this.getWritableDatabase();
    
    ContentValues values = new ContentValues();
    
    values.put(metrics_id,set.getMetrics_id());
    values.put(current_value, set.getCurrent_value());
    values.put(goal_name, set.getGoal_name());
    values.put(image, set.getImage());
    values.put(initial, set.getInitial());
    values.put(goal, set.getGoal());
    values.put(start_date, set.getStart_date());
    values.put(end_date, set.getEnd_date());
    
    // Inserting Row
    try{
    db.insertWithOnConflict(TABLE_CONTACTS1, null, values, SQLiteDatabase.CONFLICT_REPLACE);}
catch(Exception e){
	}
    // Closing database connection
    db.close();
}

/**
 * Acts as an upsert on quesanswerId, whereas updateCorrectAns only changes a row that is already
 * there.
 */
public void addCorrectAnswer(String id,String currentIndex){
	SQLiteDatabase db = this.getWritableDatabase();
    
    ContentValues values = new ContentValues();
    
    values.put(quesanswerId,id);
    values.put(QuestionAswerDatabase.currentIndex, currentIndex);
    
    try{
    db.insertWithOnConflict(TABLE_CORRECT, null, values, SQLiteDatabase.CONFLICT_REPLACE);}
catch(Exception e){
	}
    // Closing database connection
    db.close();
}
// Getting all question rows
public ArrayList<DataBaseModel> getAllData()
{
	// Reads columns 0 to 5 into each model; SeekPrgs at index 6 is not copied, and callers fetch
	// it with getSeekBarProgress. A failure midway returns the rows read so far.
	ArrayList<DataBaseModel> entryList = new ArrayList<DataBaseModel>();
	// Select All Query
	try
	{
		String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);		
		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do {
				DataBaseModel data = new DataBaseModel();				
				data.setQuesCount(cursor.getString(0));
				data.setQues(cursor.getString(1));
				data.setQues_id(cursor.getString(2));
				data.setQue_type(cursor.getString(3));
				data.setQue_answer(cursor.getString(4));
				data.setJsonData(cursor.getString(5));
				entryList.add(data);
			}
			while (cursor.moveToNext());
		}
			
		}
			
		catch (Exception e) {
			}
			
		return entryList;
	}

public boolean deleteId(String s)
{
	SQLiteDatabase db = this.getWritableDatabase();
	// Returns true when a row was removed; since ques_id is unique, at most one row can match.
	int noDeleted = db.delete(TABLE_CONTACTS, "ques_id=?", new String[]{String.valueOf(s)});
	return noDeleted > 0;
}




/**
 * This has no try block, so a query failure reaches the caller; columns 0 to 7 follow the Goals
 * order in onCreate.
 */
public ArrayList<SetGoalsModel> getAllGoal(){
	ArrayList<SetGoalsModel> list=new ArrayList<SetGoalsModel>();
	SQLiteDatabase db = this.getWritableDatabase();
	String selectQuery="SELECT  * FROM "+TABLE_CONTACTS1;
	Cursor cursor =db.rawQuery(selectQuery, null);
	if(cursor.moveToFirst()){
	do{
		SetGoalsModel goal=new SetGoalsModel();
		goal.setMetrics_id(cursor.getString(0));
		goal.setCurrent_value(cursor.getString(1));
		goal.setGoal_name(cursor.getString(2));
		goal.setImage(cursor.getString(3));
		goal.setInitial(cursor.getString(4));
		goal.setGoal(cursor.getString(5));
		goal.setStart_date(cursor.getString(6));
		goal.setEnd_date(cursor.getString(7));
		list.add(goal);
		
	}while(cursor.moveToNext());}
	db.close();
	return list;
}



public ArrayList<String> getAllQueId(){
	ArrayList<String> list=new ArrayList<String>();
	try{
	String selectQuery="SELECT  * FROM "+TABLE_CONTACTS;
	SQLiteDatabase db=this.getWritableDatabase();
	Cursor cursor=db.rawQuery(selectQuery, null);
	if(cursor.moveToFirst()){
		do{
			
			// Index 2 is ques_id.
			list.add(cursor.getString(2));
		}while(cursor.moveToNext());
	}
	}catch(Exception e){}
	return list;
}

/**
 * Returns column 0, the quesanswerId of each CorrectAnswer row, not the stored currentIndex
 * values.
 */
public ArrayList<String> getCurrentIndex(){
	ArrayList<String> list=new ArrayList<String>();
	SQLiteDatabase db=this.getWritableDatabase();
	String selectQuery="SELECT  * FROM "+TABLE_CORRECT;
	Cursor cursor=db.rawQuery(selectQuery, null);
	if(cursor.moveToFirst()){
		do{
			list.add(cursor.getString(0));
		}while(cursor.moveToNext());}
	db.close();
	return list;
}

public ArrayList<String> getDataJdonData(){
	ArrayList<String> list=new ArrayList<String>();
	try{
	String selectQuery="SELECT  * FROM "+TABLE_CONTACTS;
	SQLiteDatabase db=this.getWritableDatabase();
	Cursor cursor=db.rawQuery(selectQuery, null);
	if(cursor.moveToFirst()){
		do{
			
			// Index 5 is JsonData, giving one entry per question row.
			list.add(cursor.getString(5));
		}while(cursor.moveToNext());
	}
	}catch(Exception e){}
	return list;
}
/**
 * Returns the que_answer column (index 4) for the question, or "" if the id is absent or the query
 * fails; ques_id is unique, so the loop runs at most once.
 */
public String getDataAnswer(String id){
	
	String selectQuery="SELECT  * FROM "+TABLE_CONTACTS+" WHERE "+ques_id+"=?";
	String Jsondata="";
	try{
	SQLiteDatabase db=this.getWritableDatabase();
	Cursor cursor=db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
	if(cursor.moveToFirst()){
		do{
			
			Jsondata=cursor.getString(4);
		}while(cursor.moveToNext());
	}
	}catch(Exception e){}
	return Jsondata;
}
/**
 * Changes the index only for an existing quesanswerId; an absent id leaves the table unchanged, so
 * addCorrectAnswer must run first.
 */
public void updateCorrectAns(String id,String currentindex){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updatequery="UPDATE "+TABLE_CORRECT+" SET "+currentIndex+"=? WHERE "+quesanswerId+"=?";
	db.execSQL(updatequery, new Object[]{currentindex, id});
	db.close();
}

/**
 * Deletes the row only when both the id and the stored index match, so a stale index leaves the
 * row in place.
 */
public void deleteCurrentIndex(String id,String currentindex){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String deletequery="DELETE FROM "+TABLE_CORRECT+" WHERE "+quesanswerId+"=? and "+currentIndex+" =?";
	db.execSQL(deletequery, new Object[]{id, currentindex});
	db.close();
}

/**
 * Writes the answer text into an existing question row; a missing ques_id changes nothing, and SQL
 * errors are swallowed.
 */
public void updateAnswer(String que_ansvalue,String id){
	
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updatequery="UPDATE "+TABLE_CONTACTS+" SET "+que_answer+"=? WHERE "+ques_id+"=?";
	 try{
		db.execSQL(updatequery, new Object[]{que_ansvalue, id});
	 }
	 catch(Exception e){
		 
	 }
}

public void updateJsonData(String JsonData1,String id){
	
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updatequery="UPDATE "+TABLE_CONTACTS+" SET "+JsonData+"=? WHERE "+ques_id+"=?";
	 try{
		db.execSQL(updatequery, new Object[]{JsonData1, id});
	 }
	 catch(Exception e){
		 
	 }
}

/**
 * Has no try block, so SQL errors reach the caller, unlike updateAnswer and updateJsonData.
 */
public void updateSeekProgress(String SeekPrgs1,String id){

	SQLiteDatabase db = this.getWritableDatabase();
    
    String updatequery="UPDATE "+TABLE_CONTACTS+" SET "+SeekPrgs+"=? WHERE "+ques_id+"=?";
	
	db.execSQL(updatequery, new Object[]{SeekPrgs1, id});
}

/**
 * Returns the SeekPrgs value (index 6) for the question, or "" when no row matches or the query
 * fails.
 */
public String getSeekBarProgress(String id) {
	
    String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE "
			+ ques_id + "=?";
    String SeekprogressValue="";
	try {
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
	
		if (cursor.moveToFirst()) {
			do {
				SeekprogressValue=cursor.getString(6);
				
			} while (cursor.moveToNext());
		
		}
		
	} catch (Exception e) {
		
	}
	try{
		if(SeekprogressValue.equals(null)){
			
			SeekprogressValue="";
		}
			 
		 }catch(Exception e){
		   
		 }
	
	return SeekprogressValue;
}


/**
 * Removes the goal with this metrics_id and reports whether a row went; because metrics_id is
 * unique, at most one row is removed.
 */
public boolean deleteSingleGoal(String id){
	
	SQLiteDatabase db = this.getWritableDatabase();
    int noDeleted = db.delete(TABLE_CONTACTS1, metrics_id+"=?", new String[]{String.valueOf(id)});
    
    return noDeleted > 0;
}

/**
 * This and the goal update methods after it each set one Goals column for an existing metrics_id
 * and do nothing when the id is absent; only this one closes the connection afterwards.
 */
public void updateCurrentValue(String KeyId,String val){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updateQuery="UPDATE "+TABLE_CONTACTS1+" SET "+current_value+"=? WHERE "+metrics_id+"=?";
    db.execSQL(updateQuery, new Object[]{val, KeyId});
    db.close();
}

public void updateGoal(String KeyId,String Goal){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updateQuery="UPDATE "+TABLE_CONTACTS1+" SET "+goal+"=? WHERE "+metrics_id+"=?";
   
    db.execSQL(updateQuery, new Object[]{Goal, KeyId});
    
}

public void updateInintialGoal(String keyId,String initial1){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updateQuery="UPDATE "+TABLE_CONTACTS1+" SET "+initial+"=? WHERE "+metrics_id+"=?";
   
    db.execSQL(updateQuery, new Object[]{initial1, keyId});
    
}

/**
 * Start and end dates are stored as the given text, and no format is checked here.
 */
public void updateStartTime(String keyId,String Start){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updateQuery="UPDATE "+TABLE_CONTACTS1+" SET "+start_date+"=? WHERE "+metrics_id+"=?";
   
    db.execSQL(updateQuery, new Object[]{Start, keyId});
    
}

public void updateEndTime(String keyId,String endDate){
	SQLiteDatabase db = this.getWritableDatabase();
    
    String updateQuery="UPDATE "+TABLE_CONTACTS1+" SET "+end_date+"=? WHERE "+metrics_id+"=?";
   
    db.execSQL(updateQuery, new Object[]{endDate, keyId});
    
}

}

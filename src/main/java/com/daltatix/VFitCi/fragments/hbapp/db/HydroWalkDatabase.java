/*
 * Keeps one local SQLite database with three text-only tables: an activity table keyed by a unique
 * id, a store of dated entries located by date and value id, and a sync table of dated step counts
 * with done and last-step fields. Every method opens the helper's writable database itself, so
 * callers only construct the helper with a Context. The tables are created on first open and are
 * all dropped and recreated whenever the version number changes. Writes go through inserts or
 * UPDATE statements, and reads rebuild model objects from cursor columns by position. Most insert
 * and read failures are caught and ignored, leaving an empty list, an empty string or false as the
 * result.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daltatix.VFitCi.fragments.hbapp.model.HydraStepModel;
import com.daltatix.VFitCi.fragments.hbapp.model.HydroStoreModel;
import com.daltatix.VFitCi.fragments.hbapp.model.HydroWalkModel;

import java.util.ArrayList;

public class HydroWalkDatabase extends SQLiteOpenHelper{
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 10;
	// Database Name
	private static final String DATABASE_NAME = "ActivityList";
	// Activity table name
	private static final String TABLE_CONTACTS = "Activity";
	/**
	 * Activityid is the only column declared unique in any of the three tables, so only activity
	 * inserts can overwrite an existing row instead of adding one.
	 */
	private static final String Activityid = "Activityid";
    private static final String ActivityParamId = "ActivityParamId";
    private static final String ActivityName = "ActivityName";
    private static final String ActivityValue = "ActivityValue";
    private static final String ActivitySelectValue = "ActivitySelectValue";
    private static final String ActivityTotalValue = "ActivityTotalValue";
    
 // Hydra sync table name
 	private static final String TABLE_HYDRA = "HydraSync";
 	/**
 	 * The sync table has no key column, so several rows may share a date, and each update or
 	 * delete by date touches all of them.
 	 */
 	private static final String HydraSync_date = "HydraSync_date";
     private static final String HydraSync_Step = "HydraSync_Step";
     private static final String HydraSync_Done = "HydraSync_Done";
     private static final String HydraSync_OtherID = "HydraSync_OtherID";
     private static final String HydraSync_ChaleengeID = "HydraSync_ChaleengeID";
     private static final String HydraSync_LastStep = "HydraSync_LastStep";
 	
 	
 	/**
 	 * The store table has no unique column either, so Data_id values may repeat; the methods below
 	 * locate rows by Data_Date together with Data_ValueId.
 	 */
 	private static final String TABLE_STORE = "ActivityStore";
 	private static final String Data_id = "Data_id";
     private static final String Data_Date = "Data_Date";
     private static final String Data_Name = "Data_Name";
     private static final String Data_Value = "Data_Value";
     private static final String Data_EnterValue = "Data_EnterValue";
     private static final String Data_ValueId = "Data_ValueId";
     private static final String Data_TotalValue = "Data_TotalValue";
     
     
    
    
    
    

	/**
	 * Passing the version to the superclass makes onUpgrade run when it exceeds the version stored
	 * on the device; the file is not opened until the first getWritableDatabase call.
	 */
	public HydroWalkDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The read methods index columns in this order: 0 Activityid through 5 ActivityTotalValue.
		// Adding or reordering a column here shifts every cursor.getString position that reads
		// this table.
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + Activityid + " TEXT unique,"  + ActivityParamId + " TEXT,"  + ActivityName + " TEXT,"
                + ActivityValue + " TEXT," +  ActivitySelectValue + " TEXT," +  ActivityTotalValue + " TEXT"+")";

		db.execSQL(CREATE_CONTACTS_TABLE);
		
		// Store column positions used by the reads: 0 Data_id, 1 Data_Date, 2 Data_Name, 3
		// Data_Value, 4 Data_EnterValue, 5 Data_ValueId, 6 Data_TotalValue.
		String CREATE_CONTACTS_TABLE1 = "CREATE TABLE " + TABLE_STORE + "("
                + Data_id + " TEXT,"  + Data_Date + " TEXT,"  + Data_Name + " TEXT,"
                + Data_Value + " TEXT," +  Data_EnterValue + " TEXT," +  Data_ValueId + " TEXT,"+  Data_TotalValue + " TEXT"+")";

		db.execSQL(CREATE_CONTACTS_TABLE1);
		
		// Sync column positions used by the reads: 0 date, 1 step, 2 done, 3 other id, 4 challenge
		// id, 5 last step.
		String CREATE_CONTACTS_TABLE2 = "CREATE TABLE " + TABLE_HYDRA + "("
                + HydraSync_date + " TEXT,"  + HydraSync_Step + " TEXT,"  + HydraSync_Done + " TEXT,"
                + HydraSync_OtherID + " TEXT," +  HydraSync_ChaleengeID + " TEXT," +  HydraSync_LastStep + " TEXT"+")";
		
		db.execSQL(CREATE_CONTACTS_TABLE2);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		// Because all three tables are dropped, any version change erases stored activities,
		// entries and sync rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HYDRA);

		// Create tables again
		onCreate(db);
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	public void addActivity(HydroWalkModel contact) {
		// With CONFLICT_REPLACE and the unique Activityid, inserting an id that already exists
		// deletes the old row and writes this one. Rows with a null id never conflict, because
		// SQLite treats NULLs as distinct under UNIQUE.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Activityid, contact.getId());
		values.put(ActivityParamId, contact.getChallenge_parameter_id());
		values.put(ActivityName, contact.getName());
		values.put(ActivityValue, contact.getValue());
		values.put(ActivitySelectValue, contact.getSelectvalue()); 
		values.put(ActivityTotalValue, contact.getTotalValue());
		

		// Any insert failure is swallowed, so the caller gets no signal that the row was not
		// written.
		try
		{
		// Inserting Row
		db.insertWithOnConflict(TABLE_CONTACTS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch(Exception ee)
		{
			
			
		}
	}
	
	public void addHydraStep(HydraStepModel contact) {
		// The sync table has no unique constraint, so CONFLICT_REPLACE never fires and each call
		// appends a row, even for a date already present. Changing an existing date's values goes
		// through updateHydraSteps, updateHydraStatus or updateLastSteps instead.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(HydraSync_date, contact.getHydraSync_date());
		values.put(HydraSync_Step, contact.getHydraSync_Step());
		values.put(HydraSync_Done, contact.getHydraSync_Done());
		values.put(HydraSync_OtherID, contact.getHydraSync_OtherID());
		values.put(HydraSync_ChaleengeID, contact.getHydraSync_ChaleengeID());
		values.put(HydraSync_LastStep, contact.getHydraSync_LastStep());

		try
		{
		// Inserting Row
		db.insertWithOnConflict(TABLE_HYDRA, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch(Exception ee)
		{
		}
	}
	
	/**
	 * As with the sync table, nothing here is unique, so each call adds a new store row even when
	 * the date and value id already exist.
	 */
	public void addHydraStoreData(HydroStoreModel contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Data_id, contact.getData_id());
		values.put(Data_Date, contact.getData_Date());
		values.put(Data_Name, contact.getData_Name());
		values.put(Data_Value, contact.getData_Value());
		values.put(Data_EnterValue, contact.getData_EnterValue());
		values.put(Data_ValueId, contact.getData_ValueId());
		values.put(Data_TotalValue, contact.getData_TotalValue());

		try
		{
		// Inserting Row
		db.insertWithOnConflict(TABLE_STORE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch(Exception ee)
		{
		}
		// This method closes the connection after the insert, while addActivity and addHydraStep
		// leave it open.
		db.close(); // Closing database connection
	}

	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the activity and store tables are emptied here; sync rows stay until
		// deleteHydraStep or deleteHydra.
		db.execSQL("delete from "+ TABLE_CONTACTS);
		db.execSQL("delete from "+ TABLE_STORE);
		db.close();

	}

	// True when the last stored row for the date and value id has a non-empty, non-zero value id
	public boolean isavailable(String Date,String ActivityParamId) {
		String selectQuery = "SELECT  * FROM " + TABLE_STORE + " WHERE " + Data_ValueId + "=?"
				+ " and "+Data_Date+"=?";
	boolean dataper=false;
		SQLiteDatabase db;
		try {
			db = this.getWritableDatabase();
			// Both arguments pass through String.valueOf, so a null date or id is bound as the
			// text "null" and matches only rows holding that text.
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ActivityParamId), String.valueOf(Date)});
			if (cursor.moveToFirst()) {
				do {
					dataper = false;															
						// Column 5 is Data_ValueId, the same column the WHERE clause matches, so
						// every returned row holds the passed id. For example, id "7" with a
						// matching row gives true, while id "0" or "" gives false even when rows
						// exist, and no matching rows leaves the initial false.
						String msg=cursor.getString(5);
						if(msg.equals("")||msg.equals("0"))
						{
							dataper=false;
						}
						else
						{
							dataper=true;
						}
						Log.e("value ",""+cursor.getString(5));
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {

		}

		// An exception, for example while opening the database, leaves dataper at whatever value
		// it held when the exception was thrown.
		return dataper;
		
	}
	// Getting all stored rows for a date
		public ArrayList<HydroStoreModel> getHydraStoreData(String Date) {
	 // No ORDER BY is applied, so rows come back in SQLite's storage order.
	 String selectQuery = "SELECT  * FROM " + TABLE_STORE + " WHERE " + Data_Date+"=?";
			ArrayList<HydroStoreModel> leadList = new ArrayList<HydroStoreModel>();
			SQLiteDatabase db;
	try {
				db = this.getWritableDatabase();
				Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Date)});
				if (cursor.moveToFirst()) {
					do {
						// Each row becomes a fresh model whose fields are filled by column
						// position, following the store layout created in onCreate.
						HydroStoreModel calList = new HydroStoreModel();
						calList.setData_id(cursor.getString(0));
						calList.setData_Date(cursor.getString(1));
						calList.setData_Name(cursor.getString(2));																		
						calList.setData_Value(cursor.getString(3));
						calList.setData_EnterValue(cursor.getString(4));
						calList.setData_ValueId(cursor.getString(5));
						calList.setData_TotalValue(cursor.getString(6));
						

						
						leadList.add(calList);
					} while (cursor.moveToNext());
				}
				db.close();
			} catch (Exception e) {
				
			}

			// If the read fails partway, the list holds the rows read before the failure, possibly
			// none.
			return leadList;
}
	// Getting all stored rows for a date
	public ArrayList<HydroStoreModel> getHydraStore(String Date) {
 // Runs the same query and mapping as getHydraStoreData, so for the same date the two return equal
 // lists.
 String selectQuery = "SELECT  * FROM " + TABLE_STORE + " WHERE " + Data_Date+"=?";
		ArrayList<HydroStoreModel> leadList = new ArrayList<HydroStoreModel>();
		SQLiteDatabase db;
try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Date)});
			if (cursor.moveToFirst()) {
				do {
					HydroStoreModel calList = new HydroStoreModel();
					calList.setData_id(cursor.getString(0));
					calList.setData_Date(cursor.getString(1));
					calList.setData_Name(cursor.getString(2));																		
					calList.setData_Value(cursor.getString(3));
					calList.setData_EnterValue(cursor.getString(4));
					calList.setData_ValueId(cursor.getString(5));
					calList.setData_TotalValue(cursor.getString(6));
					

					
					leadList.add(calList);
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			
		}

		return leadList;
}
		
		// Getting all hydra sync rows
		public ArrayList<HydraStepModel> getHydraSteps() {
	          // Reads the whole sync table with no filter and no ordering.
	          String selectQuery = "SELECT  * FROM " + TABLE_HYDRA;

			ArrayList<HydraStepModel> leadList = new ArrayList<HydraStepModel>();

			SQLiteDatabase db;
try {
		db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					// Fields are filled by position, following the sync layout created in
					// onCreate.
					HydraStepModel calList = new HydraStepModel();
					calList.setHydraSync_date(cursor.getString(0));
					calList.setHydraSync_Step(cursor.getString(1));																		
					calList.setHydraSync_Done(cursor.getString(2));
					calList.setHydraSync_OtherID(cursor.getString(3));
					calList.setHydraSync_ChaleengeID(cursor.getString(4));
					calList.setHydraSync_LastStep(cursor.getString(5));
						
					leadList.add(calList);
				} while (cursor.moveToNext());
			}
} catch (Exception e) {	
}

			// The list is empty when the table has no rows or the read fails.
			return leadList;
}
		
		
		 public void updateHydraStatus(String date, String done) {
		        SQLiteDatabase db = this.getWritableDatabase();
		        // Sets the done flag on every sync row with this date; a date with no row changes
		        // nothing and raises no error.
		        String strSQL = "UPDATE "+TABLE_HYDRA+" SET "+HydraSync_Done+"=? WHERE "+HydraSync_date+"=?";
		        Log.e("strSQL ", strSQL);
		        
		        // This runs outside a try block, so, unlike the reads, a SQL error reaches the
		        // caller.
		        db.execSQL(strSQL, new Object[]{String.valueOf(done), String.valueOf(date)});
		        db.close();
		    }
		 
		 public void updateHydraSteps(String date, String step) {
		        SQLiteDatabase db = this.getWritableDatabase();
		        // Overwrites the step count on every row for the date; it does not add to the
		        // stored value.
		        String strSQL = "UPDATE "+TABLE_HYDRA+" SET "+HydraSync_Step+"=? WHERE "+HydraSync_date+"=?";
		        Log.e("strSQL ", strSQL);
		        
		        db.execSQL(strSQL, new Object[]{String.valueOf(step), String.valueOf(date)});
		    }
		 
		 public void updateLastSteps(String date, String step) {
			        SQLiteDatabase db = this.getWritableDatabase();
			        // Writes HydraSync_LastStep, column 5, which getHydraWalkSteps reads back.
			        String strSQL = "UPDATE "+TABLE_HYDRA+" SET "+HydraSync_LastStep+"=? WHERE "+HydraSync_date+"=?";
			        Log.e("strSQL ", strSQL);
			        
			        db.execSQL(strSQL, new Object[]{String.valueOf(step), String.valueOf(date)});
			    }
		 
		 
		 
		 public String getHydraWalkSteps(String date)
		 {
			// Select all rows for the date
				String selectQuery = "SELECT  * FROM " + TABLE_HYDRA + " WHERE "+HydraSync_date+" =?" ;

				// The empty string is returned when no row has the date or the read fails. A
				// matching row whose last step is NULL gives null, because Cursor.getString
				// returns null for NULL.
				String step="";
				SQLiteDatabase db;
	try {
				db = this.getWritableDatabase();
				Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});

				// keeps the last step of the last matching row
				if (cursor.moveToFirst()) {
					do {
						// Each matching row overwrites step, so with two rows for one date the
						// second one in cursor order decides the result.
						step = cursor.getString(5);
						
					} while (cursor.moveToNext());
				}
} catch (Exception e) {
	
}

				Log.e("Last Step ",""+step);
				return step;
		 }
		
		
		public ArrayList<String> getHyrdaDate() {
	          String selectQuery = "SELECT  * FROM " + TABLE_HYDRA;

            ArrayList<String> date=new ArrayList<String>();
			SQLiteDatabase db;
try {
		db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					
					// One entry per sync row in storage order, so a date stored twice appears
					// twice.
					date.add(cursor.getString(0));
					
						
					
				} while (cursor.moveToNext());
			}
			db.close();
} catch (Exception e) {

}

			return date;
}
		
		public void deleteHydraStep() {
			SQLiteDatabase db = this.getWritableDatabase();
			// Empties only the sync table; the activity and store tables are left as they are.
			db.execSQL("delete from "+ TABLE_HYDRA);
			db.close();

		}
		public void deleteHydra(String date) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes every sync row with this date, since dates are not unique.
			db.execSQL("DELETE FROM "+ TABLE_HYDRA + " WHERE "+HydraSync_date+"=?", new Object[]{String.valueOf(date)});
			db.close();

		}
		public void deleteRow(String selectedDate, String dataID) {
			SQLiteDatabase db = this.getWritableDatabase();
	        
			// dataID is compared with Data_ValueId, not Data_id, and all rows matching both the
			// date and that value id are removed.
			String query="DELETE FROM "+TABLE_STORE+" WHERE "+Data_Date+"=? and "+Data_ValueId+"=?";
			db.execSQL(query, new Object[]{String.valueOf(selectedDate), String.valueOf(dataID)});
	        Log.e("quesry ",query);
			db.close();
		}
		
		// Updating stored rows for a date and value id
		public void updateHydraStore(String date, String dataId,
				String dataEnter, String dataName) {
			
			
			  SQLiteDatabase db = this.getWritableDatabase();
		        // Only Data_EnterValue and Data_Name change, while Data_Value and Data_TotalValue
		        // keep their stored text. The placeholders bind in order: dataEnter, dataName,
		        // date, dataId.
		        String strSQL = "UPDATE "+TABLE_STORE+" SET "+Data_EnterValue+" =? , "+Data_Name+" =? WHERE "+Data_Date+"=? and "+Data_ValueId+"=?";
		        Log.e("strSQL ", strSQL);
		        
		        db.execSQL(strSQL, new Object[]{String.valueOf(dataEnter), String.valueOf(dataName), String.valueOf(date), String.valueOf(dataId)});
		        db.close();
		  
			
		}
		public void updateActivity(String dataId, String dataEnter,
				String dataTotal) {
				
				
				 SQLiteDatabase db = this.getWritableDatabase();
			        // Matching on the unique Activityid changes at most one row: dataEnter goes to
			        // ActivitySelectValue and dataTotal to ActivityTotalValue.
			        String strSQL = "UPDATE "+TABLE_CONTACTS+" SET "+ActivitySelectValue+" =? , "+ActivityTotalValue+" =? WHERE "+Activityid+" =?";
			        Log.e("strSQL ", strSQL);
			        
			        db.execSQL(strSQL, new Object[]{String.valueOf(dataEnter), String.valueOf(dataTotal), String.valueOf(dataId)});
			        db.close();
					
				
			}
		public String getActivitySelectValue(String Date,String ActivityParamId) {
		 
	    // The second argument is compared with Data_Name, not with a value id.
	    String selectQuery = "SELECT  * FROM " + TABLE_STORE + " WHERE " + Data_Date+"=?"+" and "+Data_Name+"=?";

			String tempData="";
			SQLiteDatabase db;
try {
			 db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Date), String.valueOf(ActivityParamId)});
			if (cursor.moveToFirst()) {
				do {
					// Column 4 is Data_EnterValue. Later matches overwrite earlier ones, so the
					// last matching row wins, and "" is returned when nothing matches or the read
					// fails.
					tempData= cursor.getString(4);
				} while (cursor.moveToNext());
			}
			db.close();
} catch (Exception e) {

}

			return tempData;
}

}

/*
 * Caches meal items in one local SQLite table, with FLOAT affinity for the nutrient columns and
 * TEXT for the rest. Items are appended one at a time through addMealPlans and read back as model
 * objects, either all at once or through a caller-built WHERE condition, and delete empties the
 * table between loads. Every read maps columns by position in the order onCreate declares them.
 * Query failures are caught and produce an empty or partial list.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daltatix.VFitCi.fragments.hbapp.model.GutlessMealPlannerItems;

import java.util.ArrayList;

public class MealPlannerDatabase extends SQLiteOpenHelper{
	// All Static variables
		// Database Version
		private static final int DATABASE_VERSION = 3;
		// Database Name
		private static final String DATABASE_NAME = "MealPlanner";
		// Meal items table name
		private static final String TABLE_CONTACTS = "Mealitems";
		/**
		 * Together with onCreate, this column order fixes the read positions, from 0 optionName to
		 * 17 difficulty.
		 */
		private static final String optionName = "optionName";
		private static final String itemId = "itemId";
		private static final String itemName = "itemName";
		private static final String itemCalories = "itemCalories";
		private static final String itemProtein = "itemProtein";
		private static final String itemFat_total = "itemFat_total";
		private static final String itemFat_saturated = "itemFat_saturated";
		private static final String itemCarbohydrates = "itemCarbohydrates";
		private static final String itemSugars = "itemSugars";
		private static final String itemSodium = "itemSodium";
		private static final String itemDietary_fibre = "itemDietary_fibre";
		private static final String itemImage_name = "itemImage_name";
		private static final String itemDescription = "itemDescription";
		private static final String itemNutrition = "itemNutrition";
		private static final String itemCreated = "itemCreated";
		private static final String servings = "servings";
		private static final String duration = "duration";
		private static final String difficulty = "difficulty";
		  

		/**
		 * Raising DATABASE_VERSION makes onUpgrade drop the table, so every stored item is lost
		 * and must be added again.
		 */
		public MealPlannerDatabase(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Creating Tables
		@Override
		public void onCreate(SQLiteDatabase db) {
			// FLOAT gives these columns REAL affinity, so numeric text written to them is stored
			// as a number. getString then returns SQLite's text form of it; for example, "12"
			// comes back as "12.0".
			String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
	                + optionName + " TEXT ," + itemId + " TEXT ," + itemName + " TEXT ,"+ itemCalories + " FLOAT ,"
	                + itemProtein + " FLOAT ," + itemFat_total + " FLOAT ," + itemFat_saturated + " FLOAT ," + itemCarbohydrates + " FLOAT ,"
	                + itemSugars + " FLOAT ," + itemSodium + " FLOAT ," + itemDietary_fibre + " FLOAT ," 
	                + itemImage_name + " TEXT ,"+ itemDescription + " TEXT ,"+ itemNutrition + " TEXT,"
	                + itemCreated + " TEXT,"+ servings + " TEXT,"+ duration + " TEXT,"+ difficulty + " TEXT" + ")";

			db.execSQL(CREATE_CONTACTS_TABLE);
		}

		// Upgrading database
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop older table if existed
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

			// Create tables again
			onCreate(db);
		}

		/**
		 * All CRUD(Create, Read, Update, Delete) Operations
		 */

		public void addMealPlans(GutlessMealPlannerItems contact) {
			// This is opened outside the try, so a failure to open the database reaches the
			// caller, while insert errors are swallowed.
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(optionName, contact.getOptionName());
			values.put(itemId, contact.getId());
			values.put(itemName, contact.getName());
			values.put(itemCalories, contact.getCalories());
			values.put(itemProtein, contact.getProtein());
			values.put(itemFat_total, contact.getFat_total());
			values.put(itemFat_saturated, contact.getFat_saturated());
			values.put(itemCarbohydrates, contact.getCarbohydrates());
			values.put(itemSugars, contact.getSugars());
			values.put(itemSodium, contact.getSodium());
			values.put(itemDietary_fibre, contact.getDietary_fibre());
			values.put(itemImage_name, contact.getImage_name());
			values.put(itemDescription, contact.getDescription());
			values.put(itemNutrition, contact.getNutrition());
			values.put(itemCreated,contact.getCreated());	
			values.put(servings,contact.getServings());
			values.put(duration,contact.getDuration());
			values.put(difficulty,contact.getDifficulty());
			

			
			// No column is unique, so CONFLICT_REPLACE never replaces anything. Adding the same
			// item twice stores two rows, and both stay until delete.
			try
			{
			// Inserting Row
			db.insertWithOnConflict(TABLE_CONTACTS, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			}
			catch(Exception ee)
			{
				
			}
			// The connection is closed after every insert, so adding many items reopens the
			// database on each call.
			db.close(); // Closing database connection
		}

		public void delete() {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes every row but keeps the table and its schema.
			db.execSQL("delete from "+ TABLE_CONTACTS);
			db.close();

		}

		// filter is a raw SQL condition appended after WHERE
		public ArrayList<GutlessMealPlannerItems> getFilterList(String filter)
		{
			// A null filter becomes the text "WHERE null", which matches no rows. An empty filter
			// leaves a bare WHERE, which fails to prepare; the exception is caught and an empty
			// list is returned.
			String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE "+ filter;
			
			Log.e("selectQuery ",selectQuery);
			ArrayList<GutlessMealPlannerItems> leadList = new ArrayList<GutlessMealPlannerItems>();

			// The open happens outside the try, so an open failure propagates, while query errors
			// are caught.
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor;
			try {
				cursor = db.rawQuery(selectQuery, null);
			
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					// Each row becomes a fresh model filled by position; a new column added to
					// onCreate must be mapped here and in getAllData at the matching index.
					GutlessMealPlannerItems calList = new GutlessMealPlannerItems();
					calList.setOptionName(cursor.getString(0));
					calList.setId(cursor.getString(1));
					calList.setName(cursor.getString(2));
					calList.setCalories(cursor.getString(3));
					calList.setProtein(cursor.getString(4));
					calList.setFat_total(cursor.getString(5));
					calList.setFat_saturated(cursor.getString(6)); 
					calList.setCarbohydrates(cursor.getString(7));
					calList.setSugars(cursor.getString(8));
					calList.setSodium(cursor.getString(9));
					calList.setDietary_fibre(cursor.getString(10));
					calList.setImage_name(cursor.getString(11)); 
					calList.setDescription(cursor.getString(12));
					calList.setNutrition(cursor.getString(13));
					calList.setCreated(cursor.getString(14));
					calList.setServings(cursor.getString(15));
					calList.setDuration(cursor.getString(16));
					calList.setDifficulty(cursor.getString(17));
					
					leadList.add(calList);
				} while (cursor.moveToNext());
			}
			} catch (Exception e) {
			
		} 
			// After a mid-read failure, the list holds only the rows read before it.
			return leadList;
			
		}
		
		// Getting all meal items
		public ArrayList<GutlessMealPlannerItems> getAllData() {
		    // Uses the same mapping as getFilterList but with no condition; rows come back in
		    // storage order with no ORDER BY.
		    String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

			ArrayList<GutlessMealPlannerItems> leadList = new ArrayList<GutlessMealPlannerItems>();
			Log.e("selectQuery ",selectQuery);

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor;
			try {
				cursor = db.rawQuery(selectQuery, null);
			

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					GutlessMealPlannerItems calList = new GutlessMealPlannerItems();
					calList.setOptionName(cursor.getString(0));
					calList.setId(cursor.getString(1));
					calList.setName(cursor.getString(2));
					calList.setCalories(cursor.getString(3));
					calList.setProtein(cursor.getString(4));
					calList.setFat_total(cursor.getString(5));
					calList.setFat_saturated(cursor.getString(6)); 
					calList.setCarbohydrates(cursor.getString(7));
					calList.setSugars(cursor.getString(8));
					calList.setSodium(cursor.getString(9));
					calList.setDietary_fibre(cursor.getString(10));
					calList.setImage_name(cursor.getString(11)); 
					calList.setDescription(cursor.getString(12));
					calList.setNutrition(cursor.getString(13));
					calList.setCreated(cursor.getString(14));
					calList.setServings(cursor.getString(15));
					calList.setDuration(cursor.getString(16));
					calList.setDifficulty(cursor.getString(17));					
					leadList.add(calList);
				} while (cursor.moveToNext());
			}
			}
 catch (Exception e) {
	
} 
			return leadList;

		}
		
		
		// Getting the option name of every meal item
				public ArrayList<String> getArticleId() {
					ArrayList<String> leadList = new ArrayList<String>();
					SQLiteDatabase db = this.getWritableDatabase();
					Cursor cursor;
					try {
						cursor = db.rawQuery("SELECT  * FROM " + TABLE_CONTACTS, null);
						if (cursor.moveToFirst()) {
							do {											
								// Adds one entry per row in storage order; repeated option names
								// are kept because the table has no key.
								leadList.add(cursor.getString(0));					
							} while (cursor.moveToNext());
						} 
						}
		 catch (Exception e) {
			
		} 
					return leadList;
					

				}

}

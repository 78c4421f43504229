/*
 * Keeps menu entries and per-id web view heights in a local SQLite database, creating a
 * twelve-column Menu table and a two-column WebView table when the file is first opened. Each
 * writer opens a writable connection, inserts or deletes, then closes it, and each reader maps
 * cursor columns by position into MenuModel objects or an int height. Neither table declares a
 * unique or key column, so CONFLICT_REPLACE never finds a row to replace and every add appends a
 * new row until delete or deleteWeb clears the table.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.MenuModel;

import java.util.ArrayList;

public class MenuDatabase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "MenuList";
	private static final String TABLE_CONTACTS = "Menu";
	/**
	 * Menu column names; their order in onCreate fixes the indexes 0 to 11 that getMenuList reads,
	 * so a new column must go at the end or those indexes must shift with it.
	 */
	private static final String id = "Menuid";
	private static final String Name = "MenuName";
	private static final String Images = "MenuImage";
	private static final String Links = "MenuLinks";
	
	private static final String walking_challenge_id		= "walking_challenge_id";
	private static final String walking_challenge_name 		= "walking_challenge_name";
	private static final String challenge_type 				= "challenge_type";
	private static final String total_msg 					= "total_msg";
	private static final String menu_bg_color               = "menu_bg_color";
	private static final String menu_url		= "menu_url";
	private static final String menu_font_color	= "menu_font_color";
	private static final String is_survey	= "is_survey";
	
	/**
	 * The WebView table keeps each height as TEXT under a TEXT id, and getHeight parses that text
	 * back to an int.
	 */
	private static final String WEBVIEW="WebView";
	private static final String Web_id="Web_id";
	private static final String Web_Height="Web_Height";

	public MenuDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_CONTACTS_TABLE= "CREATE TABLE "+TABLE_CONTACTS+"("
				+id+" TEXT,"
				+Name+" TEXT,"
				+Images+" TEXT,"
				+Links+" TEXT,"
				+walking_challenge_id+" TEXT,"
				+walking_challenge_name+" TEXT,"
				+challenge_type+" TEXT,"
				+total_msg+" TEXT,"
				+menu_bg_color		+" TEXT,"
				+menu_url		+" TEXT,"
				+menu_font_color	+" TEXT,"
				+is_survey	+" TEXT"+")";
		db.execSQL(CREATE_CONTACTS_TABLE);
		
		String CREATE_TABLE= "CREATE TABLE "+WEBVIEW+"("
				+Web_id+" TEXT,"
				+Web_Height+" TEXT"+")";
		db.execSQL(CREATE_TABLE);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		db.execSQL("DROP TABLE IF EXISTS " +TABLE_CONTACTS);
		onCreate(db);
	}
	/**
	 * Stores one height row for the id; since nothing is unique, two calls for the same id leave
	 * two rows, and getHeight then reports the later one. Any exception, including one from
	 * opening the database, is caught, so the call returns without a signal.
	 */
	public void addHeight(String id,String height){
		try{
		    SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(Web_id, id);
			values.put(Web_Height, height);
			try{
				db.insertWithOnConflict(WEBVIEW, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			catch(Exception e){
				
			}
			db.close();
			}
			catch(Exception e){
				
			}
		}
	/**
	 * Keeps the height from column 1 of the last row whose Web_id matches: for rows ("menu","300")
	 * then ("menu","450") the loop ends with 450. With no match, or a failure before the first
	 * parse, the result stays 0.
	 */
	public int getHeight(String id) {
		int height=0;
		String selectQuery = "SELECT  * FROM " +WEBVIEW+" WHERE "+Web_id+" =?";
		try{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
		if(cursor.moveToFirst())
		{
		do{
			height=Integer.parseInt(cursor.getString(1));
			}
			while(cursor.moveToNext());
		}
		db.close();
		}
		catch(Exception e){
			
		}
		return height;
	}
	/**
	 * Clears every stored height, so getHeight returns 0 for any id until addHeight runs again.
	 */
	public void deleteWeb() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ WEBVIEW);
		db.close();
	}
	public void addMenu(MenuModel contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(id, contact.getId());
		values.put(Name, contact.getName());
		values.put(Images, contact.getImage());
		values.put(Links, contact.getLink());
		values.put(walking_challenge_id, contact.getWalking_challenge_id());
		values.put(walking_challenge_name, contact.getWalking_challenge_name());
		values.put(challenge_type, contact.getChallenge_type());
		values.put(total_msg, contact.getTotal_msg());
		values.put(menu_bg_color,contact.getColor());
		values.put(menu_url,contact.getMenu_url());
		values.put(menu_font_color,contact.getMenu_font_color());
		values.put(is_survey,contact.getIs_survey());
		try{
		db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);}
		catch(Exception e){
			
		}
		db.close();
	}
	
	/**
	 * Builds one MenuModel per row by column index, so it depends on the column order in onCreate;
	 * an empty table gives an empty list, and a failure partway returns the items read so far.
	 */
	public ArrayList<MenuModel>getMenuList(){
		ArrayList<MenuModel> menulist=new ArrayList<MenuModel>();
		try{
		String selectQuery = "SELECT  * FROM " +TABLE_CONTACTS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				MenuModel menuitem=new MenuModel();
				menuitem.setId(cursor.getString(0));
				menuitem.setName(cursor.getString(1));
				menuitem.setImage(cursor.getString(2));
				menuitem.setLink(cursor.getString(3));
				menuitem.setWalking_challenge_id(cursor.getString(4));
				menuitem.setWalking_challenge_name(cursor.getString(5));
				menuitem.setChallenge_type(cursor.getString(6));
				menuitem.setTotal_msg(cursor.getString(7));
				menuitem.setColor(cursor.getString(8));
				menuitem.setMenu_url(cursor.getString(9));
				menuitem.setMenu_font_color(cursor.getString(10));
				menuitem.setIs_survey(cursor.getString(11));
				menulist.add(menuitem);
			} while (cursor.moveToNext());
		}
		db.close();
		}
		catch(Exception e){
			
		}
		return menulist;
	} 
	
	
	/**
	 * Removes every Menu row but keeps the table, so later addMenu calls start from an empty list.
	 */
	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_CONTACTS);
		db.close();
	}

}

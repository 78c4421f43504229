/*
 * Keeps the values that the survey's Lua rules read, as rows of question id, variable name and
 * value. The table has no key, so addLuaCodeValue simply appends a row. updateLuaValue rewrites
 * every row of a question, and deleteAll clears the table. getLuaList and getLuaID read the rows
 * back, and each call opens and closes its own handle.
 */
package com.daltatix.VFitCi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.model.LuaModel;

import java.util.ArrayList;

/**
 * The values that the survey's Lua rules read: one row per variable, with the question it came
 * from ("No" for the profile values stored at login).
 */
public class LuaCodeDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "LuaCode";

    // Table Names
    private static final String TABLE_LUA = "LuaValues";

    // LuaValues Table - column names
    private static final String que_id = "que_id";
    private static final String variable = "variable";
    private static final String value = "value";

    public LuaCodeDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so one que_id can have many rows, and the
        // same row can be added twice.
        String CREATE_LUA_TABLE = "CREATE TABLE " + TABLE_LUA + "(" + que_id + " TEXT," + variable + " TEXT," + value + " TEXT" + ")";
        db.execSQL(CREATE_LUA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops every stored value.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LUA);
        onCreate(db);
    }

    /**
     * Appends a row without checking for one that already exists. Calling this twice with the same
     * model gives two equal rows.
     */
    public void addLuaCodeValue(LuaModel luaModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(que_id, luaModel.getLua_QuestionID());
        values.put(variable, luaModel.getLua_Variable());
        values.put(value, luaModel.getLua_Value());
        db.insert(TABLE_LUA, null, values);
        db.close();
    }

    // Sets the value of every row of this question
    public void updateLuaValue(String queId, String newValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(value, newValue);
        // Every row whose que_id matches gets the same value, whatever its variable. If no row
        // matches, nothing changes and no row is added.
        db.update(TABLE_LUA, values, que_id + "=?", new String[]{queId});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_LUA, null, null);
        db.close();
    }

    /**
     * Returns every row in the order it was added.
     */
    public ArrayList<LuaModel> getLuaList() {
        ArrayList<LuaModel> luaList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + que_id + "," + variable + "," + value + " FROM " + TABLE_LUA, null);
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, and that follows the order of the SELECT list, not
                // the table definition.
                luaList.add(new LuaModel(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return luaList;
    }

    /**
     * Returns the question ids that have a row.
     */
    public ArrayList<String> getLuaID() {
        ArrayList<String> ids = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // A question with several rows appears once per row, so the list can hold repeats. An
        // empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT " + que_id + " FROM " + TABLE_LUA, null);
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ids;
    }
}

/*
 * Stores chart points for named metrics in a local SQLite table, one row per point with its date,
 * value, description and colour all kept as text. addChartData appends a row built from a
 * ChartModel, getChartData rebuilds ChartModel objects for one metric name, deleteByID removes
 * that metric's rows, and delete clears the table. The helper creates the table on first open and
 * drops and recreates it, losing all rows, when the version number rises.
 */
package com.daltatix.VFitCi.fragments.hbapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatix.VFitCi.fragments.hbapp.model.ChartModel;

import java.util.ArrayList;

public class ChartDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "ChartData";

    // Table Names
    private static final String TABLE_CONTACTS = "ChartList";

    // ChartList table - column names
    private static final String metrics_name = "metrics_name";
    /**
     * The declaration order of these columns in onCreate fixes cursor indexes 0 to 4, which
     * getChartData relies on.
     */
    private static final String date_created = "date_created";
    private static final String value = "value";
    private static final String description = "description";
    private static final String color = "color";

    public ChartDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is unique or a key, so the same metric and date can appear in several rows.
        String CREATE_NOTES_TABLE = "CREATE TABLE "+TABLE_CONTACTS+"("
                +metrics_name+" TEXT,"+
                date_created + " TEXT,"+
                value + " TEXT,"+
                description + " TEXT," +
                color + " TEXT" + ")";
        db.execSQL(CREATE_NOTES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    // Adding new chart entry
    public void addChartData(ChartModel chartModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(metrics_name, chartModel.getMetrics_name());
        values.put(date_created, chartModel.getDate_created());
        values.put(value,chartModel.getValue());
        values.put(description,chartModel.getDescription());
        values.put(color,chartModel.getColor());

        // Inserting Row
        try{
            // With no unique constraint in the table CONFLICT_REPLACE never finds a row to
            // replace, so every call appends a new row; any exception is dropped.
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

    /**
     * Removes every point whose metrics_name equals the argument, not a single row; the name is
     * bound as an argument, so quotes in it are safe for the SQL text.
     */
    public void deleteByID(String metricsName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, metrics_name+"=?", new String[]{metricsName});
    }
    public  ArrayList<ChartModel> getChartData(String metricsname)
    {
        ArrayList<ChartModel> chartModelList = new ArrayList<ChartModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS+
                " WHERE " +metrics_name+ " =?";
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{metricsname});
            // A metric with no rows, or a failing query, yields an empty list.
            if (cursor .moveToFirst()) {
                do {
                    ChartModel chartModel=new ChartModel();
                    // Positions 0 to 4 follow the column order from onCreate: name, date, value,
                    // description, colour.
                    chartModel.setMetrics_name(cursor.getString(0));
                    chartModel.setDate_created(cursor.getString(1));
                    chartModel.setValue(cursor.getString(2));
                    chartModel.setDescription(cursor.getString(3));
                    chartModel.setColor(cursor.getString(4));
                    chartModelList.add(chartModel);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){}
        return chartModelList;
    }
}

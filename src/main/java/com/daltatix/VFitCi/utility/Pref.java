/*
 * Reads and writes ints and strings in the app's private SharedPreferences file named by
 * Constant.APP_NAME, through static synchronized methods sharing one static field. Each accessor
 * reopens the file into that field with openPref, then commits or reads, then sets the field back
 * to null, so every call goes through openPref first; clearPref reopens the file and removes every
 * key.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class Pref {
    private static SharedPreferences sharedPreferences;

    public static synchronized void openPref(Context context) {
        try {
            sharedPreferences = context.getSharedPreferences(Constant.APP_NAME,Context.MODE_PRIVATE);
        } catch (Exception e) {
        }

    }
    public static synchronized void clearPref(Context context) {
        try {
            sharedPreferences = context.getSharedPreferences(Constant.APP_NAME,Context.MODE_PRIVATE);
        } catch (Exception e) {
        }
        // commit writes synchronously before returning; unlike the other methods, this one leaves
        // the field set afterwards.
        sharedPreferences.edit().clear().commit();
    }
    public static synchronized void setValue(Context context, String key, int value) {
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
        sharedPreferences = null;
    }
    public static synchronized void setValue(Context context, String key, String value) {
        openPref(context);
        try {
            sharedPreferences = context.getSharedPreferences(Constant.APP_NAME,Context.MODE_PRIVATE);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        sharedPreferences = null;
    }

    public static synchronized void setValue(Context context, String key, Bitmap value) {
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A Bitmap is stored as the String that Utils.encodeTobase64 returns, so it is read back
        // through the String getValue.
        editor.putString(key, Utils.encodeTobase64(value));
        editor.commit();
        sharedPreferences = null;
    }
    public static synchronized String getValue(Context context, String key, String value) {
        openPref(context);
        String data = "";
        try {
            // If the key holds a non-String value, getString throws, and the caught exception
            // leaves data as the empty string rather than the given default.
            data = sharedPreferences.getString(key, value);
        } catch (Exception e) {
        }
        sharedPreferences = null;
        return data;
    }
    public static synchronized int getValue(Context context, String key, int value) {
        openPref(context);
        int data = sharedPreferences.getInt(key, value);
        sharedPreferences = null;
        return data;
    }

}

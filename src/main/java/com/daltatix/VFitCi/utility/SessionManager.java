/*
 * Keeps the signed-in user's details as strings in a private preferences file, one entry per key
 * constant. getUserSession returns "" for anything missing, and clearSession empties the whole
 * file at once. The survey fields are plain static fields, not stored in the file, so they last
 * only as long as the process.
 */
package com.daltatix.VFitCi.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session, kept in its own preferences file. The key names below are passed to
 * getUserSession and setUserSession.
 */
public class SessionManager {
    /**
     * Every method opens this same file name, so a key written by setUserSession can be read by
     * getUserSession and is removed by clearSession.
     */
    private static final String SESSION_FILE = "VFitCi_session";

    /**
     * These hold key names, not user data; pass one as the key argument, as in
     * getUserSession(context, SessionManager.mail).
     */
    public static String id = "session_user_id";
    public static String mail = "session_email";
    public static String f_name = "session_first_name";
    public static String l_name = "session_last_name";
    public static String department = "session_department";
    public static String job_title = "session_job_title";
    public static String site_id = "session_site_id";
    public static String company_id = "session_company_id";

    /**
     * The API key pair, the same as Constant.Apik and Constant.Apip.
     */
    public static String apik = Constant.Apik;
    public static String apip = Constant.Apip;

    /**
     * The inventory survey that StartTake shows (JSON with survey_questions) and its id.
     */
    public static String result = "";
    public static String survey_id = "";

    /**
     * Returns the stored value, or "" when there is none.
     */
    public static String getUserSession(Context context, String key) {
        return context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setUserSession(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to disk before it returns, so a read straight afterwards sees the new
        // value; the write runs on the calling thread.
        editor.commit();
    }

    /**
     * Removes every session value.
     */
    public static void clearSession(Context context) {
        context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }
}

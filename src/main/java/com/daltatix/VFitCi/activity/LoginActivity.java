/*
 * Signs a user in. The email and password fields are checked on the main thread. A background task
 * then sends them, with the device's push token and API keys, as URL-encoded JSON to the login
 * endpoint. A reply with an id is copied key by key into the local database, the session store and
 * preferences, along with a Base64 copy of the profile photo. Back on the main thread, the stored
 * company id decides whether the user moves on to the home screen or the stored data is wiped
 * again.
 */
package com.daltatix.VFitCi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.database.LuaCodeDatabase;
import com.daltatix.VFitCi.fcm.MyFirebaseMessagingService;
import com.daltatix.VFitCi.model.LuaModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Looked up in getIds. The three text views act as buttons, and their clicks are all routed
     * through onClick.
     */
    EditText emailEditText, passwordEditText;
    TextView signInText, forgotPasswordText, registerText;
    /**
     * Created fresh by each CallLogin in onPreExecute and dismissed in that task's onPostExecute,
     * so it always refers to the latest task's dialog.
     */
    ProgressDialog progressDialog;
    /**
     * The private "ah_firebase" store, opened in onCreate. Its regId entry supplies the device
     * token sent with the login.
     */
    SharedPreferences preferences;
    /**
     * Created in getIds and written from the background thread in CallLogin, with one row per
     * top-level key of the login reply.
     */
    LuaCodeDatabase database;

    /**
     * Downloads and decodes an image synchronously, so it has to run off the main thread, as it
     * does inside doInBackground. It returns null on an IOException, and decodeStream also returns
     * null when the bytes cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String imageURL) {
        try
        {
            URL url = new URL(imageURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private void displayFirebaseRegId() {
        String regId = preferences.getString("regId", null);
        if (!TextUtils.isEmpty(regId)) {
            Log.e("Firebase Reg Id: ", regId);
        }
    }

    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Must run after getIds, because it registers this activity on the views that getIds looks up.
     */
    public void clickEvent() {
        try {
            signInText.setOnClickListener(this);
            forgotPasswordText.setOnClickListener(this);
            registerText.setOnClickListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the login request body. If regId is absent, null is put, which JSONObject.put treats
     * as removing the key, so the token field is left out. Returns an empty string if any put
     * throws.
     */
    public String collectData() {
        String login_data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WebFields.email, emailEditText.getText().toString().trim());
            jsonObject.put(WebFields.device_type, "1");
            jsonObject.put(WebFields.DeviceToken, preferences.getString("regId", null));
            jsonObject.put(WebFields.password, passwordEditText.getText().toString().trim());
            jsonObject.put(WebFields.apik, SessionManager.apik);
            jsonObject.put(WebFields.apip, SessionManager.apip);
            login_data = jsonObject.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return login_data;
    }

    public void getIds() {
        // The database is opened here rather than in onCreate, so getIds has to run before any
        // login task can use it.
        database = new LuaCodeDatabase(this);
        try {
            emailEditText = (EditText) findViewById(R.id.login_edt_email);
            passwordEditText = (EditText) findViewById(R.id.login_edt_password);
            signInText = (TextView) findViewById(R.id.login_tv_signin);
            forgotPasswordText = (TextView) findViewById(R.id.login_tv_forgotpassword);
            registerText = (TextView) findViewById(R.id.login_new_register);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.login_tv_signin :
                    // The checks are chained with else-if, so only the first failing one shows a
                    // toast. For example, an empty email with an empty password shows only "Please
                    // enter email".
                    Boolean required = true;
                    Toast toast;
                    if (emailEditText.getText().toString().trim().equals("")) {
                        required = false;
                        toast = Toast.makeText(getApplicationContext(), "Please enter email", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if (!isValidEmail(emailEditText.getText().toString().trim())) {
                        required = false;
                        toast = Toast.makeText(getApplicationContext(), "Enter valid mail", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if (passwordEditText.getText().toString().trim().equals("")) {
                        required = false;
                        toast = Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (required) {
                        // The network check comes only after the input passes validation. Without
                        // a connection a dialog is shown and no task starts.
                        if (Utils.isNetworkAvailable(LoginActivity.this))
                            new CallLogin().execute();
                        else
                            Utils.showNoInternetDialog(LoginActivity.this);
                    }
                    break;

                case R.id.login_tv_forgotpassword :
                    Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    startActivity(i);
                    break;

                case R.id.login_new_register :
                    // The static flag is set before the register screen starts. Calling finish
                    // removes login from the back stack, whereas the forgot-password route keeps
                    // it.
                    Constant.RegisterFromLogin = true;
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Opened before getIds and before any click is possible, because collectData reads regId
        // from it.
        preferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        startService(new Intent(this, MyFirebaseMessagingService.class));
        getIds();
        clickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen by its simple class name on every resume.
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }

    /**
     * Runs the login request off the main thread. The fields message and userId carry the outcome
     * from doInBackground to onPostExecute, and both stay empty unless the reply sets them.
     */
    private class CallLogin extends AsyncTask<Void, Void, Void> {
        String message = "", userId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The JSON body is percent-encoded with Uri.encode and appended to the login URL,
                // so all fields, the password included, travel in the query string.
                String url = WebFields.login_url + Uri.encode(collectData());
                HttpHandler sh = new HttpHandler();
                String jsonStr = sh.makeServiceCall(url);
                Log.e("JSON", jsonStr);
                // If the reply is not valid JSON, the JSONObject constructor throws and control
                // jumps to the outer catch. Both message and userId then stay empty, so
                // onPostExecute shows a toast with empty text.
                if (new JSONObject(jsonStr).has("Message"))
                    message = new JSONObject(jsonStr).getString("Message");

                if (new JSONObject(jsonStr).has("id")) {
                    // userId is assigned before any other field is read. A reply that has an id
                    // but lacks a field read by getString below therefore still leaves userId
                    // non-empty, while the outer catch skips the remaining writes.
                    userId = new JSONObject(jsonStr).getString("id");
                    JSONObject profile = new JSONObject(jsonStr);
                    Iterator<String> keys = profile.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each top-level key is stored with a user_ prefix and its value as a
                        // string. For example, site_id with the number 5 becomes user_site_id =
                        // "5", and a nested object is stored as its JSON text.
                        database.addLuaCodeValue(new LuaModel("No", "user_"+key, profile.optString(key)));
                    }
                    // getString throws when a key is missing, while the optString calls below give
                    // an empty string instead. So only these eight fields are required for the
                    // session and preferences to be written.
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.id, new JSONObject(jsonStr).getString("id"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.mail, new JSONObject(jsonStr).getString("email"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.f_name, new JSONObject(jsonStr).getString("first_name"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.l_name, new JSONObject(jsonStr).getString("last_name"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.department, new JSONObject(jsonStr).getString("departmentname"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.job_title, new JSONObject(jsonStr).getString("jobtitle"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.site_id, new JSONObject(jsonStr).getString("site_id"));
                    SessionManager.setUserSession(LoginActivity.this, SessionManager.company_id, new JSONObject(jsonStr).getString("company_id"));
                    // The PREF_COMPANY_ID written here is the value onPostExecute reads to accept
                    // or refuse the login.
                    Pref.setValue(LoginActivity.this, Constant.PREF_USERID, profile.optString("id"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_FIRST_NAME, profile.optString("first_name"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_LAST_NAME, profile.optString("last_name"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_EMAIL, profile.optString("email"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_DOB, profile.optString("dob"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_GENDER, profile.optString("gender"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_MOBILE, profile.optString("mobile"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_PHONE, profile.optString("phone"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_COMPANY_ID, profile.optString("company_id"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_SITE_ID, profile.optString("site_id"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_COMPANY_NAME, profile.optString("companyname"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_SITE_NAME, profile.optString("sitename"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_DEPARTMENT, profile.optString("departmentname"));
                    Pref.setValue(LoginActivity.this, Constant.PREF_JOB_TITLE, profile.optString("jobtitle"));
                    try {
                        // The photo URL is saved only after the image has been fetched and
                        // encoded, so this reply never stores the URL without its image.
                        Bitmap bitmap = getBitmapFromURL(profile.optString("photo_filename"));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Quality 100 is the highest JPEG setting. The bytes are then
                        // Base64-encoded so the image can be stored as a string preference.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        String image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                        Pref.setValue(LoginActivity.this, Constant.PREF_USER_PROFILE_IMAGE, image);
                        Pref.setValue(LoginActivity.this, Constant.PREF_USER_PROFILE_IMAGE_URL, profile.optString("photo_filename"));
                    }
                    catch (Exception e) {
                        // a missing or unreadable profile photo is ignored
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread once doInBackground returns, whether it finished normally or
            // left through its catch.
            progressDialog.dismiss();
            // only accounts of company 182 may log in; a refused login shows the server's message
            if (userId.equals("") || Pref.getValue(LoginActivity.this, Constant.PREF_COMPANY_ID, "").equals("182")) {
                if (!userId.equals("")) {
                    // HomeActivity.finishActivity is called before a new home screen starts. The
                    // password is stored only as the result of Utils.hashPassword.
                    HomeActivity.finishActivity();
                    Pref.setValue(LoginActivity.this, Constant.PREF_PASSWORD, Utils.hashPassword(passwordEditText.getText().toString()));
                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(i);
                    LoginActivity.this.finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // the refused account was stored above: it is wiped again
                SessionManager.clearSession(LoginActivity.this);
                Pref.clearPref(LoginActivity.this);
                Toast.makeText(getApplicationContext(), "You can not LOGIN with this company...", Toast.LENGTH_LONG).show();
            }
        }
    }
}

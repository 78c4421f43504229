/*
 * Collects a new account's details, validates them on the main thread, and sends them as
 * URL-encoded JSON to the registration endpoint through the CallRegister task. getIds binds the
 * views and fills the gender spinner, and clickEvent wires the date and register buttons. onClick
 * either opens a date picker that writes the birth-date text, or runs checkValidation, which
 * starts the task when every check passes and a network is available. The task treats a reply
 * message containing a fixed success sentence as success, stores the new id and the typed details
 * in the session and Pref stores, and moves on to RegisterSecondActivity. Any other outcome shows
 * the reply message.
 */
package com.daltatix.VFitCi.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{
    EditText firstNameEditText, lastNameEditText, emailEditText, mobileEditText, phoneEditText, passwordEditText, confirmPasswordEditText;
    TextView dobText, registerText;
    Spinner genderSpinner;
    ProgressDialog progressDialog;
    /**
     * Index 0 is a placeholder: checkValidation rejects position 0, and collectData sends only the
     * first letter, so "Male" goes as "M" and "Female" as "F".
     */
    String[] genderOptions = { "Gender","Male", "Female"};

    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Checks run top to bottom and only the first failure is toasted. Phone is never checked, so
     * it may be sent empty. Passwords are compared after trimming, so "abc " and "abc" count as a
     * match.
     */
    public void checkValidation() {
        try {
            Boolean required = true;
            Toast toast;
            if (firstNameEditText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter firstname", Toast.LENGTH_LONG);
                toast.show();
            } else if (lastNameEditText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter lastname", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (emailEditText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter email", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (!isValidEmail(emailEditText.getText().toString().trim())) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Invalid email id", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (mobileEditText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter mobile", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (dobText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter date of birth", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (genderSpinner.getSelectedItemPosition() == 0) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter gender", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (passwordEditText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (confirmPasswordEditText.getText().toString().trim().equals("")) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Please enter confirm password", Toast.LENGTH_LONG);
                toast.show();
            }
            else if (!confirmPasswordEditText.getText().toString().trim().equals(passwordEditText.getText().toString().trim())) {
                required = false;
                toast = Toast.makeText(getApplicationContext(), "Password mismatch", Toast.LENGTH_LONG);
                toast.show();
            }
            // The request starts only after every check passes and a connection is present.
            if (required) {
                if (Utils.isNetworkAvailable(RegisterActivity.this))
                    new CallRegister().execute();
                else
                    Utils.showNoInternetDialog(RegisterActivity.this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs getIds first; the catch prints any failure, leaving that listener and the later one
     * unset.
     */
    public void clickEvent() {
        try {
            dobText.setOnClickListener(this);
            registerText.setOnClickListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DeviceToken is always sent as "", whereas login sends the stored push token. The gender
     * substring assumes a non-empty item, which validation guarantees by refusing position 0. If
     * building throws, the method returns "".
     */
    public String collectData() {
        String reg_data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WebFields.email, emailEditText.getText().toString().trim());
            jsonObject.put(WebFields.device_type, "1");
            jsonObject.put(WebFields.DeviceToken, "");
            jsonObject.put(WebFields.fname, firstNameEditText.getText().toString().trim());
            jsonObject.put(WebFields.lname, lastNameEditText.getText().toString().trim());
            jsonObject.put(WebFields.dob, dobText.getText().toString().trim());
            jsonObject.put(WebFields.phone, phoneEditText.getText().toString().trim());
            jsonObject.put(WebFields.mobile, mobileEditText.getText().toString().trim());
            jsonObject.put(WebFields.gender, genderSpinner.getSelectedItem().toString().substring(0, 1));
            jsonObject.put(WebFields.password, passwordEditText.getText().toString().trim());
            jsonObject.put(WebFields.apik, SessionManager.apik);
            jsonObject.put(WebFields.apip, SessionManager.apip);
            reg_data = jsonObject.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return reg_data;
    }

    public void getIds() {
        try {
            firstNameEditText = (EditText) findViewById(R.id.res_edt_fname);
            lastNameEditText = (EditText) findViewById(R.id.res_edt_lname);
            emailEditText = (EditText) findViewById(R.id.res_edt_email);
            mobileEditText = (EditText) findViewById(R.id.res_edt_mobile);
            phoneEditText = (EditText) findViewById(R.id.res_edt_phone);
            passwordEditText = (EditText) findViewById(R.id.res_edt_password);
            confirmPasswordEditText = (EditText) findViewById(R.id.res_edt_confirmpassword);
            dobText = (TextView) findViewById(R.id.res_tv_dob);
            registerText = (TextView) findViewById(R.id.res_tv_register);
            genderSpinner = (Spinner) findViewById(R.id.res_spn_gender);
            // The adapter lists genderOptions in order, so spinner positions match the array
            // indexes used by checkValidation and collectData.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, genderOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login finished itself when it opened this screen, so back starts a new LoginActivity;
     * super.onBackPressed already finishes this one by default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.res_tv_dob :
                    // The calendar starts at the current time, so the picker opens on today's
                    // date, and the listener updates this same instance.
                    final Calendar calendar = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener string = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, like Calendar.MONTH, so picking 5 March
                            // 1990 passes 2, and the format below writes "1990-03-05".
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            String myFormat = "yyyy-MM-dd";
                            // Locale.US keeps Western digits whatever the device locale, since
                            // collectData sends this text with only trimming.
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            dobText.setText(sdf.format(calendar.getTime()));
                        }
                    };
                    new DatePickerDialog(RegisterActivity.this, string, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    break;

                case R.id.res_tv_register :
                    checkValidation();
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
        setContentView(R.layout.activity_register);
        // getIds must run before clickEvent, which attaches listeners to the views getIds finds.
        getIds();
        clickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under its simple class name, "RegisterActivity".
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }

    /**
     * Runs one registration request; doInBackground fills message and userId, and onPostExecute
     * reads them on the main thread after it finishes.
     */
    private class CallRegister extends AsyncTask<Void, Void, Void> {
        String message = "", userId = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("Please Wait...");
            // Non-cancelable so the form can't be submitted again while the request is pending;
            // onPostExecute always dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The payload is URL-encoded and appended to the registration URL, so quotes,
                // braces and colons travel percent-escaped.
                String url = WebFields.register_url + Uri.encode(collectData());
                HttpHandler sh = new HttpHandler();
                String jsonStr = sh.makeServiceCall(url);
                Log.e("JSON", jsonStr);
                // Message is read before userid. If Message is missing, both fields stay "" and an
                // empty toast follows; if only userid is missing, message is set and userId stays
                // "".
                message = new JSONObject(jsonStr).getString("Message");
                userId = new JSONObject(jsonStr).getString("userid");
            }
            catch (Exception e) {
                // Network and JSON failures are printed and swallowed, so onPostExecute always
                // runs with whatever was set.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Success is decided by a substring of the reply text, not by userId: "You have
            // successfully registered. Welcome" passes, and userId may still be "" if the reply
            // had no userid.
            if (message.contains("You have successfully registered.")) {
                SessionManager.setUserSession(RegisterActivity.this, SessionManager.id, userId);
                // The email and names come from the form fields, trimmed as they were sent,
                // because the reply supplies only the id.
                SessionManager.setUserSession(RegisterActivity.this, SessionManager.mail, emailEditText.getText().toString().trim());
                // the rest of the app reads the signed-in user from the preferences, as after a login
                Pref.setValue(RegisterActivity.this, Constant.PREF_USERID, userId);
                Pref.setValue(RegisterActivity.this, Constant.PREF_EMAIL, emailEditText.getText().toString().trim());
                Pref.setValue(RegisterActivity.this, Constant.PREF_FIRST_NAME, firstNameEditText.getText().toString().trim());
                Pref.setValue(RegisterActivity.this, Constant.PREF_LAST_NAME, lastNameEditText.getText().toString().trim());
                // This screen finishes after starting the next step, so going back from there does
                // not return to the form.
                Intent i = new Intent(RegisterActivity.this, RegisterSecondActivity.class);
                startActivity(i);
                RegisterActivity.this.finish();
            }
            else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}

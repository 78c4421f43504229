/*
 * Lets a signed-in user change their password: the old password is checked against the stored
 * preference, and the new one is sent to the server in a background task. The click handler checks
 * the fields in a fixed order and stops at the first failure. Only when every check passes does it
 * start changePasswordCall. The task builds a JSON payload and URL-encodes it onto the
 * change-password endpoint, then reads the response's Message field. On the exact success message
 * it stores the hashed new password and returns to HomeActivity. The newPassword field is shared
 * state: the click handler writes it before execute, and the task reads it later.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordScreen extends AppCompatActivity {

    TextView submitButton;
    EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    /**
     * Must be assigned before the task starts, because both sendRequest and handleResult read it
     * instead of taking it as a parameter.
     */
    String newPassword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds content, so
        // these two calls cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);

        init();
    }


    private void init() {
        submitButton = (TextView) findViewById(R.id.tv_password_submit);
        oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_confirmpassword);

        // Each failed check focuses the offending field and sets the toast text, and the single
        // Toast below shows it. For example, a correct old password with new "abc" and confirm
        // "abd" focuses the confirm field and shows "Please Confirm Password.".
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toast = "";
                if (!oldPasswordEdit.getText().toString().equals("")) {
                    // The stored value defaults to an empty string when no password has been saved
                    // yet.
                    if (Utils.passwordMatches(oldPasswordEdit.getText().toString(), Pref.getValue(getApplicationContext(), Constant.PREF_PASSWORD, ""))) {
                        if (!newPasswordEdit.getText().toString().equals("")) {
                            if (newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                                if (Utils.isNetworkAvailable(ChangePasswordScreen.this)) {
                                    newPassword = newPasswordEdit.getText().toString();
                                    // The parameter array is empty because the request reads the
                                    // activity's fields rather than its arguments.
                                    new changePasswordCall().execute(new String[0]);
                                    // Returning here skips the shared Toast, which would otherwise
                                    // show an empty string.
                                    return;
                                } else {
                                    Utils.showNoInternetDialog(ChangePasswordScreen.this);
                                    return;
                                }
                            } else {
                                confirmPasswordEdit.requestFocus();
                                toast = "Please Confirm Password.";
                            }
                        } else {
                            newPasswordEdit.requestFocus();
                            toast = "Please enter New Password.";
                        }
                    } else {
                        oldPasswordEdit.requestFocus();
                        toast = "Please enter correct Old Password.";
                    }
                } else {
                    oldPasswordEdit.requestFocus();
                    toast = "Please enter Old Password.";
                }
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view under the simple class name on every resume, not only on first
        // creation.
        Utils.firebaseAnalysis(ChangePasswordScreen.this, getClass().getSimpleName());
    }

    /**
     * Raw AsyncTask, so doInBackground and onPostExecute only cast their arguments and hand off to
     * sendRequest and handleResult.
     */
    public class changePasswordCall extends AsyncTask {
        ProgressDialog progressDialog;
        String message;
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ChangePasswordScreen.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Always returns null, so the outcome reaches the UI thread only through the message field
         * set here.
         */
        protected String sendRequest(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(ChangePasswordScreen.this, Constant.PREF_USERID, ""));
                jsonObject.put("new_pass", newPassword);
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String call = Constant.CHANGE_PASSWORD + Uri.encode(jsonObject.toString());
            try {
                URL url = new URL(call);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // 60 * 1000 gives 60000 ms, so a stalled read or connect gives up after one
                // minute.
                httpURLConnection.setReadTimeout(60 * 1000);
                httpURLConnection.setConnectTimeout(60 * 1000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                // Any code other than 200 leaves responseBody null, so message also stays null.
                if (responseCode == 200) {
                    InputStream responseStream = httpURLConnection.getInputStream();
                    responseBody = Utils.readStream(responseStream);
                }
                if (responseBody != null) {
                    JSONObject jo = new JSONObject(responseBody);
                    // optString yields an empty string when the response has no Message key.
                    message = jo.optString("Message");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work. The string argument is always null.
         */
        protected void handleResult(String string) {
            super.onPostExecute(string);
            progressDialog.dismiss();
            // Success is recognised only by this exact server text. Any other value is shown as a
            // toast and the user stays on the screen.
            if ("Your password has been changed successfully!".equals(message)) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // Stores the hash of the new password, so a later old-password check on this
                // screen compares against it.
                Pref.setValue(ChangePasswordScreen.this, Constant.PREF_PASSWORD, Utils.hashPassword(newPassword));
                Intent intent = new Intent(ChangePasswordScreen.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute was given a String array, which AsyncTask passes
            // through as the params array.
            return sendRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }
    }
}

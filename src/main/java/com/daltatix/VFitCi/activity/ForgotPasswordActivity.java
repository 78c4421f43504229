/*
 * Collects an email address, checks it locally and asks the server to start a password reset.
 * onCreate binds the views with getIds before clickEvent wires the listeners, an order the
 * listeners depend on. A click with a valid email starts CallForgotPass, which shows a blocking
 * progress dialog and sends the JSON from collectData in the URL. When the request ends, it shows
 * the server's message and closes the screen.
 */
package com.daltatix.VFitCi.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView closeButton;
    EditText emailInput;
    ImageView goButton;
    ProgressDialog progressDialog;

    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void clickEvent() {
        try {
            this.closeButton.setOnClickListener(this);
            this.goButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns JSON holding the trimmed email, isNew set to "1" and the API credentials. If
     * building it throws, it returns an empty string and the URL carries no payload.
     */
    public String collectData() {
        String data = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put(WebFields.email, this.emailInput.getText().toString().trim());
            obj.put(WebFields.isNew, "1");
            obj.put(WebFields.apik, SessionManager.apik);
            obj.put(WebFields.apip, SessionManager.apip);
            data = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void getIds() {
        try {
            this.closeButton = (ImageView) findViewById(R.id.fp_iv_close);
            this.goButton = (ImageView) findViewById(R.id.fp_iv_gobtn);
            this.emailInput = (EditText) findViewById(R.id.fp_edt_email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.fp_iv_close:
                    finish();
                    return;
                case R.id.fp_iv_gobtn:
                    boolean isValid = true;
                    // The empty check comes first so a blank field gets its own message. Both
                    // toasts pass duration 1, which is Toast.LENGTH_LONG.
                    if (this.emailInput.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter email", 1).show();
                        isValid = false;
                    } else if (!isValidEmail(this.emailInput.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "Invalid email", 1).show();
                        isValid = false;
                    }
                    if (isValid) {
                        if (Utils.isNetworkAvailable(this))
                            new CallForgotPass().execute(new Void[0]);
                        else
                            Utils.showNoInternetDialog(this);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CallForgotPass extends AsyncTask {
        String message = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return requestReset((Void[]) params);
        }

        protected Void requestReset(Void... arg0) {
            try {
                // The JSON payload is placed straight after the base URL, followed by a fixed
                // "?debug=0" suffix.
                String url = WebFields.forgotPass_url + ForgotPasswordActivity.this.collectData() + "?debug=0";
                String jsonStr = new HttpHandler().makeServiceCall(url);

                Log.e("JSON", jsonStr);

                JSONObject object = new JSONObject(jsonStr);
                // getString throws if "Message" is missing. The catch then leaves message empty,
                // and showResult still shows it and finishes.
                this.message = object.getString("Message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Void) o);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            ForgotPasswordActivity.this.progressDialog.dismiss();
            Toast.makeText(ForgotPasswordActivity.this.getApplicationContext(), this.message, 1).show();
            // The screen closes after every request, whether or not the server reported success.
            ForgotPasswordActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created before doInBackground runs, so showResult can always dismiss it. Being
            // non-cancelable keeps the user on the dialog until the call ends.
            ForgotPasswordActivity.this.progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
            ForgotPasswordActivity.this.progressDialog.setMessage("Please Wait...");
            ForgotPasswordActivity.this.progressDialog.setCancelable(false);
            ForgotPasswordActivity.this.progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getIds();
        clickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's simple class name through Utils.firebaseAnalysis on every resume.
        Utils.firebaseAnalysis(this,getClass().getSimpleName());
    }
}

/*
 * Lets the user write a message with a subject to a manager picked from a server-supplied list,
 * then posts it. On creation, ManagerListCall fills the shared managerMaps (id and full name) and
 * managerNames (a "Select" entry followed by the same names), then binds managerNames to the
 * spinner. The send click reads the inputs into the subject, body and toUserId fields and
 * validates them. It then starts sendMessage, which posts those fields and finishes the screen
 * when the server reports success.
 */
package com.daltatix.VFitCi.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComposeMessageScreen extends AppCompatActivity implements View.OnClickListener{

    TextView sendView, cancelView;
    EditText messageInput, subjectInput;
    Spinner managerSpinner;
    /**
     * Each entry maps "id" and "name" for one manager, in server order. Its index is one less than
     * the matching managerNames index, because managerNames starts with the placeholder.
     */
    ArrayList<HashMap<String, String>> managerMaps = new ArrayList<>();
    ArrayList<String> managerNames = new ArrayList<>();
    /**
     * onClick fills these just before sendMessage starts; the background task reads these fields
     * rather than taking parameters.
     */
    String toUserId = "", subject = "", body ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message_screen);
        init();
    }

    private void init(){
        managerSpinner = (Spinner) findViewById(R.id.spn_managerList);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        sendView = (TextView) findViewById(R.id.tv_send);

        subjectInput = (EditText) findViewById(R.id.edt_subject);
        messageInput = (EditText) findViewById(R.id.edt_message);

        // The manager list is fetched only here. Without a connection the spinner gets no adapter,
        // and onResume does not retry.
        if (Utils.isNetworkAvailable(this))
            new ManagerListCall().execute(new String[0]);
        else
            Utils.showNoInternetDialog(this);

        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_send:
                body = messageInput.getText().toString();
                subject = subjectInput.getText().toString();

                if (Utils.isNetworkAvailable(this)){
                    // item 0 is the "Select" placeholder
                    if (managerSpinner.getSelectedItemPosition() > 0){
                        // The id is found by matching display names, so if two managers share a
                        // full name the later one's id wins. For example, two entries named "A B"
                        // with ids 3 and 7 give 7.
                        for (int i = 0; i < managerMaps.size(); i++) {
                            if (managerMaps.get(i).get("name").equals(managerSpinner.getSelectedItem()))
                                toUserId = managerMaps.get(i).get("id");
                        }

                        // Checks run in this order: manager, then subject, then message. Only an
                        // exactly empty string is rejected, so whitespace-only input passes.
                        if (subjectInput.getText().toString().equals("")){
                            String msg = "Enter subject";
                            Toast.makeText(ComposeMessageScreen.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (messageInput.getText().toString().equals("")){
                            String msg = "Enter message";
                            Toast.makeText(ComposeMessageScreen.this, msg, Toast.LENGTH_SHORT).show();
                        } else
                            new sendMessage().execute(new String[0]);
                    } else {
                        Toast.makeText(ComposeMessageScreen.this, "Select manager.", Toast.LENGTH_SHORT).show();
                        // Opens the spinner's dropdown so the user can pick a manager right away.
                        managerSpinner.performClick();
                    }
                } else
                    Utils.showNoInternetDialog(this);
                break;
        }
    }

    public class ManagerListCall extends AsyncTask{

        String response;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchManagers((String[]) params);
        }

        protected String fetchManagers(String... uri){
            // Both lists are cleared so a repeated run does not append duplicates. The placeholder
            // is then added back ahead of every manager.
            managerMaps.clear();
            managerNames.clear();

            managerNames.add("Select");
            // The keys and values are unquoted. org.json parses this leniently, and toString
            // re-emits it as quoted JSON that is appended to the URL.
            String tempData = "{apik:" + SessionManager.apik
                    + ",apip:" + SessionManager.apip
                    + ",user_id:" + Pref.getValue(ComposeMessageScreen.this, Constant.USER_ID, "")
                    + "}";

            JSONObject jobj = null;
            try {
                jobj = new JSONObject(tempData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data2 = jobj.toString();
            String url = WebFields.msg_manager+data2;
            Log.e("MESSAGE_MANAGER= ", WebFields.msg_manager);

            try {
                URL tempUrl = new URL(url);
                HttpURLConnection tempCon = (HttpURLConnection) tempUrl.openConnection();
                tempCon.setReadTimeout(60000);
                tempCon.setConnectTimeout(60000);
                tempCon.setDoOutput(true);
                tempCon.setDoInput(true);
                tempCon.setRequestMethod("POST");

                tempCon.connect();
                int r2 = tempCon.getResponseCode();
                // The body is read only for HTTP 200. Any other code leaves response null, and the
                // spinner then holds just the placeholder.
                if (r2 == 200) {
                    response = Utils.readStream(tempCon.getInputStream());
                }

                if (response != null){
                    JSONObject jobjectObject = new JSONObject(response);
                    JSONArray array = jobjectObject.optJSONArray("managers_list");
                    if (array != null){
                        for (int i=0; i < array.length(); i++){
                            JSONObject object = array.optJSONObject(i);
                            HashMap<String, String> tempMap = new HashMap<>();
                            tempMap.put("id", object.optString("id"));
                            // The display name is first_name, a space and last_name; optString
                            // turns a missing field into an empty string, giving for example "
                            // Smith".
                            tempMap.put("name", object.optString("first_name") + " " + object.optString("last_name"));
                            managerMaps.add(tempMap);
                            managerNames.add(object.optString("first_name") + " " + object.optString("last_name"));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Results travel through the shared lists, not through this return value, which
            // populateSpinner receives but does not use.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread after the background work ends, so the adapter sees the
            // complete list.
            populateSpinner((String) o);
        }

        protected void populateSpinner(String str){
            super.onPostExecute(str);

            // The adapter wraps managerNames itself, so position 0 is "Select", which the position
            // check in onClick relies on.
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(ComposeMessageScreen.this, R.layout.msg_text, managerNames);
            managerSpinner.setAdapter(typeAdapter);
        }
    }

    public class sendMessage extends AsyncTask{

        ProgressDialog progressDialog;
        /**
         * successValue starts empty, so every failure path (non-200 status, exception, no success
         * field) ends in the error toast.
         */
        String response, successValue = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        protected String sendRequest(String... uri){

            // Only the API credentials go into the URL; the message fields travel in the request
            // body below.
            String tempData = "{apik:" + SessionManager.apik
                    + ",apip:" +SessionManager.apip + "}";

            JSONObject jobj = null;
            try {
                jobj = new JSONObject(tempData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String data2 = jobj.toString();
            String url = WebFields.msg_compose+data2;
            Log.e("COMPOSE_MESSAGE= ", WebFields.msg_compose);

            try {
                URL tempUrl = new URL(url);
                HttpURLConnection tempCon = (HttpURLConnection) tempUrl.openConnection();
                tempCon.setReadTimeout(60000);
                tempCon.setConnectTimeout(60000);
                tempCon.setDoOutput(true);
                tempCon.setDoInput(true);
                tempCon.setRequestMethod("POST");

                // The POST body carries subject, body, user_id and to_user, formatted by
                // Utils.getQuery and written as bytes before the response is read.
                DataOutputStream wr = new DataOutputStream(tempCon.getOutputStream());

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("subject", subject));
                params.add(new BasicNameValuePair("body", body));

                params.add(new BasicNameValuePair("user_id", Pref.getValue(ComposeMessageScreen.this, Constant.USER_ID, "")));
                params.add(new BasicNameValuePair("to_user", toUserId));

                wr.writeBytes(Utils.getQuery(params));
                Log.e("JSON Input", params.toString());
                wr.flush();
                wr.close();

                tempCon.connect();
                int r2 = tempCon.getResponseCode();
                if (r2 == 200) {
                    response = Utils.readStream(tempCon.getInputStream());
                }

                if (response != null){
                    Log.e("server_response ", response);

                    JSONObject jobjectObject = new JSONObject(response);
                    // optString also turns a JSON boolean true into "true", so either form counts
                    // as success in showResult.
                    successValue = jobjectObject.optString("success");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected void showResult(String str){
            super.onPostExecute(str);

            // The dialog from onPreExecute is dismissed before the outcome shows. The screen
            // closes only on success, so the user can edit and retry otherwise.
            progressDialog.dismiss();
            if (successValue.equals("true")){
                Toast.makeText(ComposeMessageScreen.this, "Success", Toast.LENGTH_SHORT).show();
                finish();
            } else
                Toast.makeText(ComposeMessageScreen.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs before doInBackground, so progressDialog exists when showResult
            // dismisses it. Being non-cancelable keeps the user on the dialog while the request
            // runs.
            progressDialog = new ProgressDialog(ComposeMessageScreen.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's simple class name through Utils.firebaseAnalysis each time the
        // screen comes to the foreground.
        Utils.firebaseAnalysis(this,getClass().getSimpleName());
    }

}

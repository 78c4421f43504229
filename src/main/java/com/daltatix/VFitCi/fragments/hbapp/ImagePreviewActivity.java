/*
 * Shows a captured photo from the shared static Constant.imageByte as a preview, lets the user
 * choose a company, a user of that company, a position and a note, and uploads the photo (or the
 * video in Constant.videoByte, when set) with that metadata. onCreate calls init, which wires the
 * views and starts companyListCall to fill the company lists. Picking a company clears the user
 * field and starts userListCall for that company. The upload button maps the typed names back to
 * ids, validates them and runs uploadUserPicCall, which writes the bytes to a file on external
 * storage and posts it as multipart with the metadata URL-encoded in the query. It then shows the
 * server's message, finishes this screen and finishes the screen chosen by the "type" extra.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreviewActivity extends AppCompatActivity {


    RelativeLayout previewLayout;
    Spinner positionSpinner;
    Button uploadButton;


    AutoCompleteTextView companyInput, userInput;
    EditText notesInput;
    TextView titleView;
    /**
     * notes is read when the upload button is clicked; formType is derived from the "type" extra
     * in init and stays "" when there are no extras.
     */
    String notes, formType = "";

    /**
     * The spinner's index into this array, not the text, is what gets uploaded as "position".
     */
    public static final String[] ARGO_POSITIONS = new String[]{
            "Ideal",
            "Kyphosis Lordosis",
            "Flat back",
            "Sway Back"
    };

    /**
     * Backs the autocomplete adapters with a prompt string at index 0, so each name sits one index
     * after its entry in companies or users.
     */
    ArrayList<String> companyNames = new ArrayList<>();
    ArrayList<String> userNames = new ArrayList<>();

    /**
     * Each map holds the "Id" and "Name" strings parsed from the server; names typed or picked in
     * the inputs are turned back into ids by an exact match against "Name".
     */
    ArrayList<HashMap<String, String>> companies = new ArrayList<>();
    ArrayList<HashMap<String, String>> users = new ArrayList<>();

    /**
     * An empty companyId or userId means no name matched; position holds the spinner index as
     * text, set by the spinner listener.
     */
    String companyId = "", userId = "", position = "";

    Bundle extras = null;

    /**
     * Must run after setContentView, because every view lookup here depends on the inflated
     * layout.
     */
    private void init() {
        companyInput = (AutoCompleteTextView) this.findViewById(R.id.edit_spn_company);
        userInput = (AutoCompleteTextView) this.findViewById(R.id.edit_spn_user);
        previewLayout = (RelativeLayout) findViewById(R.id.iv_preview);
        titleView = (TextView) findViewById(R.id.tv_title);
        uploadButton = (Button) findViewById(R.id.btn_image_upload);
        positionSpinner = (Spinner) findViewById(R.id.spn_user_position);
        notesInput = (EditText) findViewById(R.id.edt_notes);

        // This first adapter only shows the prompt; companyListCall replaces the adapter and
        // rebuilds the list with its own prompt.
        companyNames.add(0, "Please select company");

        ArrayAdapter<String> adapterCompany = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyNames);
        adapterCompany.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companyInput.setAdapter(adapterCompany);

        userNames.add(0, "Please select User");

        ArrayAdapter<String> adapterUser = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, userNames);
        adapterUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userInput.setAdapter(adapterUser);

        // The spinner order follows ARGO_POSITIONS, so index 0 is "Ideal" and index 3 is "Sway
        // Back".
        ArrayAdapter<String> adapterPosition = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ARGO_POSITIONS);
        adapterPosition.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        positionSpinner.setAdapter(adapterPosition);

        extras = getIntent().getExtras();

        if (extras != null) {
            titleView.setText(extras.getString("type"));
            // "Posture Grid" maps to "posturegrid" and shows the position spinner, "Manual
            // Handling" maps to "analysistool", and any other type maps to "ergonomic"; the
            // spinner is hidden for both of those.
            if (extras.getString("type").equals("Posture Grid")) {
                positionSpinner.setVisibility(View.VISIBLE);
                formType = "posturegrid";
            } else if (extras.getString("type").equals("Manual Handling")) {
                positionSpinner.setVisibility(View.GONE);
                formType = "analysistool";
            } else {
                positionSpinner.setVisibility(View.GONE);
                formType = "ergonomic";
            }

        }


        // Decoding errors are caught here, so the screen still opens, only without a preview
        // background.
        if (Constant.imageByte != null) {

            try {

                BitmapDrawable dr = new BitmapDrawable(getResources(), getBitmap(Constant.imageByte));
                previewLayout.setBackgroundDrawable(dr);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // When offline, the lists keep only their prompts, no name can match an id, and the upload
        // stops at "Please select Company."
        if (Utils.isNetworkAvailable(this)) {

            new companyListCall().execute();

        } else {
            Toast.makeText(this, "No Internet.", Toast.LENGTH_LONG).show();
        }


        // Ids are resolved again from the current text instead of relying on the item-click
        // handlers, so a name typed in full matches too. Checks run in order: company, user, note,
        // network. The first one that fails focuses its field and shows a toast.
        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (companyInput.getText().toString().equals("")) {

                    companyId = "";

                } else {

                    // Resetting before the loop keeps an id from an earlier pick from surviving
                    // when the text no longer matches any name.
                    companyId = "";

                    // The match is exact and case-sensitive, and the loop never breaks, so when
                    // two companies share a name the last one wins.
                    for (int i = 0; i < companies.size(); i++) {

                        if (companies.get(i).get("Name").equals("" + companyInput.getText())) {
                            companyId = companies.get(i).get("Id");

                        }
                    }
                }

                if (userInput.getText().toString().equals("")) {

                    userId = "";

                } else {

                    userId = "";

                    for (int i = 0; i < users.size(); i++) {

                        if (users.get(i).get("Name").equals("" + userInput.getText())) {
                            userId = users.get(i).get("Id");

                        }
                    }
                }


                // Notes are not trimmed, so a note made only of spaces passes the empty check.
                notes = notesInput.getText().toString();


                if (!companyId.equals("")) {

                    if (!userId.equals("")) {

                        if (!notes.equals("")) {

                            if (Utils.isNetworkAvailable(ImagePreviewActivity.this)) {

                                // uploadUserPicCall reads companyId, userId, notes, position and
                                // formType from these fields on its background thread.
                                new uploadUserPicCall().execute();

                            } else {
                                Toast.makeText(ImagePreviewActivity.this, "No Internet.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            notesInput.requestFocus();
                            Toast.makeText(ImagePreviewActivity.this, "Please enter note.", Toast.LENGTH_LONG).show();
                        }


                    } else {

                        userInput.requestFocus();
                        Toast.makeText(ImagePreviewActivity.this, "Please select User.", Toast.LENGTH_LONG).show();

                    }

                } else {

                    companyInput.requestFocus();
                    Toast.makeText(ImagePreviewActivity.this, "Please select Company.", Toast.LENGTH_LONG).show();

                }


            }
        });

        // A newly picked company makes the old user list stale, so the user field is cleared and
        // the users for the resolved company are fetched.
        companyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                userInput.setText("");

                if (companyInput.getText().toString().equals("")) {

                    companyId = "";

                } else {

                    for (int i = 0; i < companies.size(); i++) {

                        if (companies.get(i).get("Name").equals("" + companyInput.getText().toString())) {
                            companyId = companies.get(i).get("Id");
                        }
                    }

                    // Users are requested only when a company name matched an id; when offline a
                    // dialog is shown instead of a toast.
                    if (!companyId.equals("") && !companyId.equals(null)) {

                        if (Utils.isNetworkAvailable(ImagePreviewActivity.this)) {
                            // userListCall reads the companyId field when it builds its request.
                            new userListCall().execute();
                        } else {
                            Utils.showNoInternetDialog(ImagePreviewActivity.this);
                        }

                    }

                }

            }
        });


        // Resolves userId from the picked name; the upload click resolves it again anyway before
        // sending.
        userInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (userInput.getText().toString().equals("")) {

                    userId = "";

                } else {

                    for (int i = 0; i < users.size(); i++) {

                        if (users.get(i).get("Name").equals("" + userInput.getText().toString())) {
                            userId = users.get(i).get("Id");
                        }
                    }

                    if (!userId.equals("")) {

                        if (!userId.equals(null)) {

                        }
                    }

                }

            }
        });


        // Stores the index as text; for example, picking "Flat back" sets position to "2".
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                position = "" + pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    /**
     * Runs the upload off the main thread and hands a message string to onPostExecute, which
     * reports it and closes the screens.
     */
    public class uploadUserPicCall extends AsyncTask {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(ImagePreviewActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();

        }


        @Override
        protected Object doInBackground(Object... params) {


            // manager_id comes from stored preferences and falls back to "" when nothing is
            // stored.
            JSONObject json = new JSONObject();
            try {

                json.put("apik", Constant.Apik);
                json.put("apip", Constant.Apip);
                json.put("manager_id", Pref.getValue(ImagePreviewActivity.this, Constant.PREF_USERID, ""));
                json.put("user_id", userId);
                json.put("company_id", companyId);

                // position is sent only for Posture Grid uploads, the only type that shows the
                // spinner.
                if (formType.equals("posturegrid")) {
                    json.put("position", position);
                }
                json.put("notes", notes);
                json.put("type", formType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // All metadata travels URL-encoded in the query string; the multipart body carries
            // only a name part and the file.
            String url = Constant.USER_PHOTO_UPLOAD + Uri.encode(json.toString());

            // the query carries the API credentials, so only the endpoint is logged
            Log.e("Upload req= ", Constant.USER_PHOTO_UPLOAD);

            String response = null;

            // A video takes precedence whenever Constant.videoByte is set, even if an image is
            // also present.
            if (Constant.videoByte != null) {

                // getFile overwrites a fixed uploadedFile.mp4 on external storage, and that file
                // is deleted once sendVideo returns.
                File file = getFile(Constant.videoByte);

                try {

                    response = sendVideo(url, file);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Log.e("TAG", "Exception in photoCallback");
                }

            } else {


                // The raw bytes go to a fixed photo.jpeg, which is deleted first so each upload
                // starts from a fresh file.
                byte[] imageByte = Constant.imageByte;
                File extstorage = Environment.getExternalStorageDirectory();
                File file = new File(extstorage, "photo.jpeg");
                if (file.exists()) file.delete();

                //write the bytes in file
                FileOutputStream fo = null;
                try {
                    fo = new FileOutputStream(file.getPath());
                    fo.write(imageByte);
                    fo.close();

                    // A null result from compression is turned into an IOException, so the user
                    // sees the save-error text and nothing is sent.
                    File compresedfile = Utils.compressFile(file);
                    if (compresedfile == null) throw new IOException("The photo could not be compressed.");

                    response = sendFile(url, compresedfile);

                    // Only the compressed copy is removed here; photo.jpeg stays until the next
                    // upload deletes it.
                    if (compresedfile.exists()) {
                        compresedfile.delete();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    response = "Unable to save the photo. Please try again.";
                }


            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The result is the server's message text, the timeout text that sendFile and
            // sendVideo return on any failure, or a save error text if the photo file fails.
            String res = (String) result;
            super.onPostExecute(res);

            pd.dismiss();

            Log.e("Response ", res);


            // Whatever text came back is shown, and the form is reset and the screen closed,
            // whether or not the server accepted the upload.
            Toast.makeText(ImagePreviewActivity.this, "" + res, Toast.LENGTH_LONG).show();

            positionSpinner.setSelection(0);
            companyInput.setText("");
            userInput.setText("");
            notesInput.setText("");
            ImagePreviewActivity.this.finish();

            // Uses the same type strings as init to choose which launching screen to close through
            // its static finishActivity method.
            if (extras.getString("type").equals("Posture Grid")) {

                PostureGridActivity.finishActivity();

            } else if (extras.getString("type").equals("Manual Handling")) {

                ManualHandlingScreen.finishActivity();

            } else {

                ErgonomicScreen.finishActivity();

            }

        }
    }


    /**
     * Sends a multipart POST with 30-second connect and read timeouts, a "name" text part fixed to
     * "sign.jpeg" and an "image" part typed image/jpeg. The reply body is read whole and parsed as
     * a JSON object, and its "Message" or "message" text is returned. For example,
     * {"message":"Saved"} returns "Saved", while a plain body such as OK fails to parse and
     * returns the timeout text, because every exception maps to that text.
     */
    public String sendFile(String url, File file) {

        try {

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);

            FileBody fileBody = new FileBody(file, "image/jpeg");

            System.out.println("File body >> " + fileBody.getContentLength());

            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost postRequest = new HttpPost(url);

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            String fileNm = "sign.jpeg";

            reqEntity.addPart("name", new StringBody(fileNm));
            reqEntity.addPart("image", fileBody);
            postRequest.setEntity(reqEntity);

            // the request URI carries the API credentials, so only the method is logged
            Log.e("postRequest ", "" + postRequest.getMethod());

            HttpResponse response = client.execute(postRequest);

            InputStream in = response.getEntity().getContent();
            String result = null;
            // With no content stream, result stays null, json stays null, and null is returned.
            if (in != null) {
                result = convertInputStreamToString(in);
            }

            JSONObject json = null;

            if (result != null) {
                json = new JSONObject(result.toString());
            }

            if (json != null) {
                // "Message" is checked before "message"; a JSON reply with neither key returns "".
                if (json.has("Message")) {
                    return json.getString("Message");
                } else if (json.has("message")) {
                    return json.getString("message");
                } else {
                    return "";
                }
            } else {
                return result;
            }

        } catch (ConnectTimeoutException e) {

            return "Connection timeout.Please check your internet connection.";

        } catch (Exception e) {

            e.printStackTrace();

            return "Connection timeout.Please check your internet connection.";

        }
    }


    /**
     * Works like sendFile, except that the file part is named "uploadedFile", typed video/mp4, and
     * the name part is "uploadedFile.mp4".
     */
    public String sendVideo(String url, File file) {

        try {

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);

            FileBody fileBody = new FileBody(file, "video/mp4");

            System.out.println("File body >>" + fileBody.getContentLength());

            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost postRequest = new HttpPost(url);

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            String fileNm = "uploadedFile.mp4";

            reqEntity.addPart("name", new StringBody(fileNm));
            reqEntity.addPart("uploadedFile", fileBody);
            postRequest.setEntity(reqEntity);

            HttpResponse response = client.execute(postRequest);

            InputStream in = response.getEntity().getContent();
            String result = null;
            if (in != null) {
                result = convertInputStreamToString(in);
            }

            JSONObject json = null;

            if (result != null) {
                json = new JSONObject(result.toString());
            }

            if (json != null) {
                if (json.has("Message")) {
                    return json.getString("Message");
                } else if (json.has("message")) {
                    return json.getString("message");
                } else {
                    return "";
                }
            } else {
                return result;
            }

        } catch (ConnectTimeoutException e) {

            return "Connection timeout.Please check your internet connection.";

        } catch (Exception e) {

            e.printStackTrace();

            return "Connection timeout.Please check your internet connection.";

        }
    }

    /**
     * BitmapFactory.decodeStream returns null for bytes it cannot decode; exceptions are logged
     * and rethrown to the caller.
     */
    public Bitmap getBitmap(byte[] bytes) {
        Bitmap outputBitmap = null;
        try {

            outputBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return outputBitmap;
    }

    /**
     * A failed write is only logged, and the File is returned either way, so the caller may get a
     * missing or partial file.
     */
    public File getFile(byte[] senddatabytes) {
        //create a file to write the video bytes
        File extstorage = Environment.getExternalStorageDirectory();
        File file = new File(extstorage, "uploadedFile.mp4");
        if (file.exists()) file.delete();

        //write the bytes in file
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(file.getPath());
            fo.write(senddatabytes);
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 and returns Base64 text in DEFAULT mode, which
     * inserts line breaks.
     */
    public String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Line breaks are dropped while joining lines, so "{\n\"a\":1\n}" becomes {"a":1}, which still
     * parses as JSON.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }


    /**
     * setContentView must come before init, because init looks up views in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        init();

    }

    /**
     * Passes this screen's simple class name to Utils.firebaseAnalysis on every resume, not only
     * on creation.
     */
    @Override
    public void onResume() {
        super.onResume();

        Utils.firebaseAnalysis(this, this.getClass().getSimpleName());

    }

    /**
     * Posts to the company endpoint with the credentials in the URL and parses a JSON array of
     * objects with "id" and "name" into companies and companyNames in matching order, with the
     * prompt kept first in companyNames.
     */
    public class companyListCall extends AsyncTask {

        String response;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ImagePreviewActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();

        }


        @Override
        protected Object doInBackground(Object... strings) {

            // Clearing first keeps repeated calls from duplicating entries.
            companies.clear();
            companyNames.clear();


            companyNames.add(0, "Please select Company");

            // The keys and values are unquoted, which org.json's lenient parser accepts; toString
            // then writes the object with quoted strings. Unlike the upload URL, this query is not
            // URL-encoded.
            String reqBody = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}";

            JSONObject json = null;

            try {
                json = new JSONObject(reqBody);

            } catch (JSONException e) {
                e.printStackTrace();

            }

            String url = Constant.ASSESS_COMPANY_NAME + json.toString();

            // the query carries the API credentials, so only the endpoint is logged
            Log.e("Comapny req= ", Constant.ASSESS_COMPANY_NAME);

            try {
                URL requestURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) requestURL.openConnection();
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // 200 represents HTTP OK
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    response = Utils.readStream(urlConnection.getInputStream());

                }

                if (response != null) {

                    JSONArray jsonArray = new JSONArray(response);

                    for (int a = 0; a < jsonArray.length(); a++) {

                        JSONObject obj = jsonArray.optJSONObject(a);

                        HashMap<String, String> companyMap = new HashMap<>();

                        // optString yields "" for a missing key, so an entry without an id can
                        // never pass the non-empty id checks.
                        companyMap.put("Id", obj.optString("id"));
                        companyMap.put("Name", obj.optString("name"));

                        companies.add(companyMap);

                        companyNames.add(obj.optString("name"));


                    }

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The result is always null; onPostExecute only uses the list built here.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            String res = (String) result;

            super.onPostExecute(res);

            pd.dismiss();

            // A new adapter is built over the refilled list; with threshold 2, suggestions appear
            // only after two characters are typed.
            ArrayAdapter<String> adapterCompany = new ArrayAdapter<String>(ImagePreviewActivity.this, R.layout.auto_text, companyNames);
            adapterCompany.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapterCompany.notifyDataSetChanged();
            companyInput.setThreshold(2);//will start working from second character
            companyInput.setAdapter(adapterCompany);

        }
    }

    /**
     * Same flow as companyListCall, but for the users of the currently resolved companyId, filling
     * users and userNames.
     */
    public class userListCall extends AsyncTask {

        String response;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ImagePreviewActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();

        }


        @Override
        protected Object doInBackground(Object... strings) {

            users.clear();
            userNames.clear();


            userNames.add(0, "Please select User");

            // company_id is inserted unquoted like the credentials and is re-quoted when the
            // parsed object is written back out.
            String reqBody = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",company_id:" + companyId + "}";

            JSONObject json = null;

            try {
                json = new JSONObject(reqBody);

            } catch (JSONException e) {
                e.printStackTrace();

            }

            String url = Constant.ASSESS_COMPANY_USER + json.toString();

            // the query carries the API credentials, so only the endpoint is logged
            Log.e("User req= ", Constant.ASSESS_COMPANY_USER);

            try {
                URL requestURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) requestURL.openConnection();
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // 200 represents HTTP OK
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    response = Utils.readStream(urlConnection.getInputStream());

                }

                if (response != null) {

                    JSONArray jsonArray = new JSONArray(response);

                    for (int a = 0; a < jsonArray.length(); a++) {

                        JSONObject obj = jsonArray.optJSONObject(a);

                        HashMap<String, String> userMap = new HashMap<>();

                        userMap.put("Id", obj.optString("id"));
                        userMap.put("Name", obj.optString("name"));

                        users.add(userMap);

                        userNames.add(obj.optString("name"));


                    }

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

        @Override
        protected void onPostExecute(Object result) {

            String res = (String) result;

            super.onPostExecute(res);

            pd.dismiss();

            // Replaces the user adapter with one over the refilled userNames, again showing
            // suggestions after two typed characters.
            ArrayAdapter<String> adapterUser = new ArrayAdapter<String>(ImagePreviewActivity.this, R.layout.auto_text, userNames);
            adapterUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapterUser.notifyDataSetChanged();
            userInput.setThreshold(2);//will start working from second character
            userInput.setAdapter(adapterUser);

        }
    }
}

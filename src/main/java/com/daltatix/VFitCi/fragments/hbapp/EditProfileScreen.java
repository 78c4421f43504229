/*
 * Lets the user edit their stored profile and photo. init fills the form from Pref, and onClick
 * checks the required fields before starting editProfileCall. editProfileCall sends the fields as
 * URI-encoded JSON appended to UPDATE_PROFILE; on the server's exact success message it writes the
 * values back to Pref and closes the screen. The photo path runs from onClick through the
 * permission requests to showPhotoDialog, then to the camera or gallery and back into
 * onActivityResult, which JPEG-encodes the picture, starts imageUpload and shows a circular crop.
 * year, month and day are shared by init, onCreateDialog and the date listener.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.HttpEntity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileScreen extends Activity implements View.OnClickListener{
    EditText firstNameField,lastNameField,emailField,mobileField,phoneField,passwordField
    ,confirmPasswordField,departmentField,jobTitleField;
    TextView dobView,updateButton,changePasswordView,companyNameView,siteNameView;
    ImageView editPhotoButton,profileImageView;
    /**
     * Index 0 is a placeholder label: onClick rejects a selected item id of 0, so only indices 1
     * and 2 pass validation.
     */
    String[] genderOptions={"Gender","Male","Female"};
    private int year,month,day;
    Spinner genderSpinner;
    /**
     * onActivityResult tells camera results from gallery results only by comparing against these
     * two fields, so the two values must differ.
     */
    int cameraRequestCode =0x1dde, galleryRequestCode =0x2662;
    /**
     * onClick copies the form into these strings on the UI thread, and editProfileCall reads them
     * later on its background thread. encodedImage holds the Base64 of the last picked JPEG and is
     * written to Pref only in sendFile.
     */
    String firstName, lastName, email, mobile, department, jobTitle,
            companyName, siteName, dob, phone, gender,encodedImage ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_profile);
        init();
    }

    private void init() {
        firstNameField = (EditText)findViewById(R.id.edit_fname);
        lastNameField = (EditText)findViewById(R.id.edit_lname);
        emailField = (EditText)findViewById(R.id.edit_email);
        mobileField = (EditText)findViewById(R.id.edit_mobile);
        phoneField = (EditText)findViewById(R.id.edit_phone);
        passwordField = (EditText)findViewById(R.id.edit_password);
        genderSpinner = (Spinner)findViewById(R.id.edit_spn_gender);
        dobView = (TextView)findViewById(R.id.edit_tv_dob);
        updateButton = (TextView)findViewById(R.id.edit_tv_update);
        confirmPasswordField = (EditText)findViewById(R.id.edit_confirmpassword);
        profileImageView = (ImageView)findViewById(R.id.iv_user_profile);
        editPhotoButton = (ImageView)findViewById(R.id.iv_edit_profile);
        departmentField = (EditText)findViewById(R.id.edit_department);
        jobTitleField = (EditText)findViewById(R.id.edit_job);
        changePasswordView = (TextView)findViewById(R.id.tv_change_password);
        companyNameView = (TextView)findViewById(R.id.tv_company_name);
        siteNameView = (TextView)findViewById(R.id.tv_site_name);

        // Each field starts from the Pref key that handleUpdateResult writes after a successful
        // update, so reopening the screen shows the last saved values.
        firstNameField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_FIRST_NAME,""));
        lastNameField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_LAST_NAME,""));
        emailField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_EMAIL,""));
        mobileField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_MOBILE,""));
        phoneField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_PHONE,""));
        dobView.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_DOB,""));
        departmentField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_DEPARTMENT,""));
        jobTitleField.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_JOB_TITLE,""));
        companyNameView.setText(Pref.getValue(EditProfileScreen.this,Constant.PREF_COMPANY_NAME,""));
        siteNameView.setText(Pref.getValue(EditProfileScreen.this, Constant.PREF_SITE_NAME, ""));

        // The date picker opens on today's date at first; onDateSet overwrites these fields with
        // the chosen date.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditProfileScreen.this, android.R.layout.simple_spinner_item,genderOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.notifyDataSetChanged();
        genderSpinner.setAdapter(adapter);

        // Only a stored "f" selects Female at index 2. Any other value, including an empty one,
        // selects Male, so the placeholder at index 0 is never preselected.
        if(Pref.getValue(EditProfileScreen.this,Constant.PREF_GENDER,"").equals("f")){
            genderSpinner.setSelection(2);
        }else {
            genderSpinner.setSelection(1);
        }

        // The stored value is the Base64 JPEG that sendFile saves from encodedImage. It is
        // decoded, cropped to its centred square and masked to a circle before display.
        if(!Pref.getValue(EditProfileScreen.this,Constant.PREF_USER_PROFILE_IMAGE,"").equals("") &&
                !Pref.getValue(EditProfileScreen.this,Constant.PREF_USER_PROFILE_IMAGE,"").equals(null)) {
            byte[] out = Base64.decode(Pref.getValue(EditProfileScreen.this, Constant.PREF_USER_PROFILE_IMAGE, ""), Base64.DEFAULT);

            profileImageView.setImageBitmap(getCircleBitmap(getResizedBitmap(BitmapFactory.decodeByteArray(out, 0, out.length))));
        }

        updateButton.setOnClickListener(this);
        dobView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        editPhotoButton.setOnClickListener(this);
    }

    /**
     * Joins every line with a trailing '\n'. If an IOException occurs mid-read, it is logged and
     * the text read so far is returned. The stream is closed in the finally block whether or not
     * reading succeeded. editProfileCall uses this to read the server reply.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * showDialog(1113) in onClick lands here; the activity keeps managed dialogs and reuses them,
     * so year, month and day seed the picker only the first time. Any other id gives no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1113:
                return new DatePickerDialog(this, pickerListener, year, month,day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int monthOfYear, int dayOfMonth) {
            year  = selectedYear;
            month = monthOfYear;
            day   = dayOfMonth;
            // monthOfYear is zero-based, hence the +1, and no zero padding is added: monthOfYear 2
            // with dayOfMonth 5 shows as year-3-5.
            dobView.setText(year+"-"+(month+1)+"-"+day);
        }
    };

    /**
     * Paints an opaque oval that fills the bitmap's bounds, then draws the bitmap with SRC_IN so
     * its pixels survive only inside the oval. A square input therefore gives a circle and a
     * non-square one an ellipse. The input bitmap is recycled, so callers must not draw it again
     * afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap){
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the corners outside the oval transparent. The red
        // paint only acts as an opaque mask; SRC_IN takes its colours from the bitmap, so the red
        // never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return  output;
    }

    /**
     * Crops the largest centred square. For example, a 640x480 image gets an x offset of 640/2 -
     * 480/2 = 80 and yields the 480x480 block starting at column 80. A 480x640 image gets the same
     * 80 as a y offset. If the crop cannot be allocated, the method returns null.
     */
    public static Bitmap getResizedBitmap(Bitmap bmSource) {
        Bitmap resizedBitmap = null;
        try {
            if(bmSource.getWidth() >= bmSource.getHeight()){

                resizedBitmap = Bitmap.createBitmap(
                        bmSource,
                        bmSource.getWidth()/2 - bmSource.getHeight()/2,
                        0,
                        bmSource.getHeight(),
                        bmSource.getHeight()
                );

            }else{

                resizedBitmap = Bitmap.createBitmap(
                        bmSource,
                        0,
                        bmSource.getHeight()/2 - bmSource.getWidth()/2,
                        bmSource.getWidth(),
                        bmSource.getWidth()
                );
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // the result stays null when the cropped bitmap cannot be allocated
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        return resizedBitmap;
    }

    /**
     * Posts a multipart form with a fixed "name" part and the file as the "image" part typed
     * image/jpeg. It returns "" once any response body has been handled, and the timeout text on a
     * ConnectTimeoutException or any other exception.
     */
    public String sendFile(String postUrl, File file,String filename) {
        HttpResponse response = null;
        InputStream is = null;
        try {
            // Both limits are 30000 ms, that is 30 seconds: one for opening the connection and one
            // (SO_TIMEOUT) for waiting on data from the socket.
            int timeOut=30000;
            int socketTimeout=30000;
            BasicHttpParams params=new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeOut);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            FileBody fileBody = new FileBody(file, "image/jpeg");
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpPost postRequest = new HttpPost(postUrl);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody name = new StringBody("sign.jpeg");
            reqEntity.addPart("name", name);
            reqEntity.addPart("image", fileBody);

            postRequest.setEntity(reqEntity);
            Log.e("postRequest ", "" + postRequest);

            response = httpClient.execute(postRequest);
            HttpEntity resEntity = response.getEntity();

            is = resEntity.getContent();
            String result = null;
            if (is != null) {
                result = convertInputStreamToString(is);
            }

            // Any response body that could be read counts as success here, whatever its content.
            // encodedImage, set in onActivityResult, is then saved so that init shows this photo
            // the next time the screen opens.
            if (result != null) {
                Log.e("result ", "" + result);
                Pref.setValue(EditProfileScreen.this,
                        Constant.PREF_USER_PROFILE_IMAGE, encodedImage);
            }
            return "";

        }
        catch(ConnectTimeoutException e){
            return "Connection timeout.Please check your internet connection.";
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        return "Connection timeout.Please check your internet connection.";
    }

    /**
     * A raw AsyncTask: onPreExecute shows a non-cancelable dialog, doInBackground runs uploadImage
     * off the UI thread, and onPostExecute hands the String result to handleUploadResult.
     */
    public class imageUpload extends AsyncTask {
        byte[] imageBytes;
        ProgressDialog progressDialog;

        public imageUpload(byte[] imageBytes){
            this.imageBytes = imageBytes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditProfileScreen.this);
            progressDialog.setMessage("Uploading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Appends URI-encoded JSON holding apik, apip and user_id to PROFILE_UPLOAD_IMAGES. It
         * then writes the JPEG bytes to a file in the external storage root, compresses the file
         * and sends it. The result is sendFile's message, or null if writing the file failed.
         */
        protected String uploadImage(Object... args) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("apik", Constant.Apik);
                postDataParams.put("apip", Constant.Apip);
                postDataParams.put("user_id",
                        Pref.getValue(EditProfileScreen.this, Constant.PREF_USERID, ""));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String requestData  = Uri.encode(postDataParams.toString());
            String pUrl = Constant.PROFILE_UPLOAD_IMAGES + requestData;
            Log.e("Upload req= ", "" + pUrl);

            byte[] byteArray =imageBytes;
            OutputStream output = null;
            String result = null;
            // The millisecond timestamp plus user id gives each upload its own name, and the
            // exists check removes a leftover file with the same name.
            String filename = System.currentTimeMillis()+"_"+
                    Pref.getValue(EditProfileScreen.this,Constant.PREF_USERID, "") + ".jpeg";
            File imageFile = new File(Environment.getExternalStorageDirectory(),filename);
            if (imageFile.exists()) {
                imageFile.delete();
            }

            try {
                output = new FileOutputStream(imageFile.getPath());
                output.write(byteArray);
                output.close();
                try{
                    // imageFile is replaced by whatever Utils.compressFile returns, so the delete
                    // below removes that returned file, and its null check covers a null return.
                    imageFile = Utils.compressFile(imageFile);
                    result = sendFile(pUrl, imageFile,filename);

                }catch(Exception e){
                    progressDialog.dismiss();
                }
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }

            return result;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return uploadImage(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The String cast matches uploadImage's return type. handleUploadResult only closes
            // the dialog, so the user sees no message about success or failure.
            handleUploadResult((String) result);

        }

        private void handleUploadResult(String result){
            progressDialog.dismiss();

        }

    }

    /**
     * Unlike convertStreamToString, this drops line breaks entirely, so the lines "a" and "b"
     * become "ab". An IOException propagates up to sendFile's catch.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        /* Close Stream */
        if (null != inputStream) {
            inputStream.close();
        }
        return result;
    }

    void showToast(String message){
        Toast.makeText(EditProfileScreen.this,""+ message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One listener serves the four views registered in init and dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_tv_dob:
                showDialog(1113);
                break;
            case R.id.edit_tv_update:
                firstName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                email = emailField.getText().toString();
                mobile = mobileField.getText().toString();
                phone = phoneField.getText().toString();
                department = departmentField.getText().toString();
                jobTitle = jobTitleField.getText().toString();
                dob = dobView.getText().toString();
                // This is the spinner's label text, "Male" or "Female"; editProfileCall turns it
                // into the "m" or "f" code.
                gender=genderSpinner.getSelectedItem() + "";
                companyName = companyNameView.getText().toString() + "";
                siteName = siteNameView.getText().toString() + "";

                // First name, last name, email, mobile, date of birth and a non-placeholder gender
                // are required. Phone, department and job title may be empty, and no field's
                // format is checked.
                if(!firstName.equals("") && !lastName.equals("") && !email.equals("") &&
                        !mobile.equals("") && !dobView.getText().toString().equals("") &&
                        genderSpinner.getSelectedItemId()!=0){
                    if(Utils.isNetworkAvailable(EditProfileScreen.this)) {
                        new editProfileCall().execute();
                    }else{
                        Utils.showNoInternetDialog(EditProfileScreen.this);
                    }
                }else{
                    Toast.makeText(EditProfileScreen.this,"Enter all fields.",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_edit_profile:
                // Storage is requested only when both write and read are denied. Request code 5463
                // then chains to the camera request in onRequestPermissionsResult, and 5462 opens
                // the photo dialog once granted.
                if(ContextCompat.checkSelfPermission(EditProfileScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditProfileScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(EditProfileScreen.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},5463);
                }else if(ContextCompat.checkSelfPermission(EditProfileScreen.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(EditProfileScreen.this,new String[]{Manifest.permission.CAMERA},5462);
                }else {
                    showPhotoDialog();
                }
                break;
            case R.id.tv_change_password:
                startActivity(new Intent(EditProfileScreen.this,ChangePasswordScreen.class));
                break;
            default:
                break;
        }
    }

    void showPhotoDialog(){
        final Dialog dialog = new Dialog(EditProfileScreen.this);
        try {
            // Any exception from requestWindowFeature is swallowed, so the dialog is still shown,
            // just possibly with a title bar.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }catch(Exception e){

        }
        dialog.setContentView(R.layout.raw_photo_dialog);
        ImageView cameraButton, galleryButton;
        cameraButton = (ImageView)dialog.findViewById(R.id.iv_camera);
        galleryButton= (ImageView)dialog.findViewById(R.id.iv_gallery);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap in
                // the "data" extra, which onActivityResult reads.
                startActivityForResult(cameraIntent, cameraRequestCode);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                // ACTION_PICK returns a content Uri in getData; onActivityResult resolves it to a
                // file path through the MediaStore DATA column.
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, galleryRequestCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted. After a cancelled capture, data is null, the extras lookup
        // throws, and the empty catch leaves the screen unchanged with no upload.
        if (requestCode == cameraRequestCode) {
            try{
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Log.e("photo ", bitmap.getWidth() + " * " + bitmap.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The same quality-100 JPEG bytes feed the upload and the Base64 copy kept in
                // encodedImage.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                new imageUpload(b).execute();
                try {
                    // If Base64 encoding runs out of memory, encodedImage keeps its previous
                    // value.
                    encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                }catch (OutOfMemoryError e){

                }
                profileImageView.setImageBitmap(getCircleBitmap(getResizedBitmap(bitmap)));

            }catch (Exception e){

            }
        }
        else if (requestCode == galleryRequestCode) {
            String filePath;
            try {
                Uri selectedImage = data.getData();
                String[]filePathColumn = { MediaStore.Images.Media.DATA };
                // If the query fails, for example because of a null cursor or a missing DATA
                // column, the handler returns before any upload starts.
                Cursor cur = getApplicationContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cur.moveToFirst();
                filePath = cur.getString(cur.getColumnIndex(filePathColumn[0]));
                cur.close();
            }catch (Exception e){
                return;
            }
            try {
                // decodeFile gives null for a path it cannot decode. compress on null then throws
                // again inside the inner catch, and the outer catch ends handling before any
                // upload.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                } catch (Exception e) {
                    // Falls back to quality 10 when compressing at 100 throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                }

                byte[] b = baos.toByteArray();
                new imageUpload(b).execute();
                try {
                    encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                }catch (OutOfMemoryError e){

                }

                profileImageView.setImageBitmap(getCircleBitmap(getCircleBitmap(getResizedBitmap(bitmap))));

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only grantResults[0] is checked. For 5463 that is WRITE_EXTERNAL_STORAGE, the first entry of
     * the array requested in onClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 5462:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    showPhotoDialog();
                }else {
                    Toast.makeText(EditProfileScreen.this,
                            "Until you grant the permission, we cannot proceed further",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 5463:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(ContextCompat.checkSelfPermission(EditProfileScreen.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(EditProfileScreen.this,new String[]{Manifest.permission.CAMERA},5462);
                    }else{
                        showPhotoDialog();
                    }
                }else {
                    Toast.makeText(EditProfileScreen.this,
                            "Until you grant the permission, we cannot proceed further",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the profile as Uri-encoded JSON appended to UPDATE_PROFILE. Spaces in the date are
     * removed.
     */
    public class editProfileCall extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * message is filled from the server's "Message" key and compared verbatim in
         * handleUpdateResult. genderCode is set in doInBackground and persisted on success.
         */
        String message = "",genderCode;
        String userId = "";
        String response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditProfileScreen.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Any label other than "Female" maps to "m"; onClick's check keeps the placeholder
            // from reaching here.
            genderCode = gender.equals("Female") ? "f" : "m";
            JSONObject postDataparams = new JSONObject();
            try {
                postDataparams.put("email", email);
                postDataparams.put("userid", Pref.getValue(EditProfileScreen.this,
                        Constant.PREF_USERID,""));
                postDataparams.put("fname", firstName);
                postDataparams.put("lname", lastName);
                // Dates built by onDateSet contain no spaces; the replace only matters for a
                // stored date that does.
                postDataparams.put("dob", dob.replace(" ", ""));
                postDataparams.put("gender", genderCode);
                postDataparams.put("mobile", mobile);
                postDataparams.put("phone", phone);
                postDataparams.put("companyname", companyName);
                postDataparams.put("sitename", siteName);
                postDataparams.put("departmentname", department);
                postDataparams.put("jobtitle", jobTitle);
                postDataparams.put("company_id", Pref.getValue(EditProfileScreen.this,
                        Constant.PREF_COMPANY_ID,""));
                postDataparams.put("site_id", Pref.getValue(EditProfileScreen.this,
                        Constant.PREF_SITE_ID,""));

                postDataparams.put("apik",Constant.Apik);
                postDataparams.put("apip",Constant.Apip);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The whole JSON travels in the URL and the POST body stays empty. Uri.encode escapes
            // the braces, quotes and colons so they fit in a query string.
            String url= Constant.UPDATE_PROFILE + Uri.encode(postDataparams.toString());

            Log.e("EditProfile req= ", "" + url);

            try {
                URL myurl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
                conn.setRequestMethod("POST");

                // HttpURLConnection throws an IOException here for HTTP error statuses of 400 and
                // above. message then stays "", and handleUpdateResult shows the generic failure
                // toast.
                InputStream in = new BufferedInputStream(conn.getInputStream());
                response = convertStreamToString(in);
                if (response != null) {
                    final JSONObject json = new JSONObject(response);

                    message = json.optString("Message");
                    userId = json.optString("userid");
                    // optString returns "" for a missing key, so the stored user id and name are
                    // overwritten only when the reply carries a non-empty userid.
                    if(!userId.equals("") && !userId.equals(null)) {

                        Pref.setValue(EditProfileScreen.this,
                                Constant.PREF_USERID,
                                json.optString("userid"));
                        Pref.setValue(EditProfileScreen.this,
                                Constant.PREF_USER_NAME,
                                json.optString("name"));

                    }
                }

            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value carries nothing; the outcome reaches onPostExecute only through the
            // message field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            handleUpdateResult(result);

        }

        private void handleUpdateResult(String result){
            progressDialog.dismiss();
            // Success depends on this exact text. On a match, the form values are saved under the
            // keys init reads and the screen finishes. Any other text, including "" after a
            // network error, shows a generic toast and keeps the form open.
            if (message.equals("Your profile has been successfully updated.")) {
                Pref.setValue(EditProfileScreen.this, Constant.PREF_FIRST_NAME, firstName);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_LAST_NAME,lastName);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_EMAIL,email);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_DOB,dob);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_GENDER,genderCode);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_MOBILE,mobile);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_PHONE,phone);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_COMPANY_NAME,companyName);
                Pref.setValue(EditProfileScreen.this, Constant.PREF_SITE_NAME, siteName);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_DEPARTMENT,department);
                Pref.setValue(EditProfileScreen.this,Constant.PREF_JOB_TITLE,jobTitle);
                showToast(message);
                EditProfileScreen.this.finish();
            } else {
                showToast("Something went wrong. Please try again.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, passing the simple class name, "EditProfileScreen", to
        // Utils.firebaseAnalysis.
        Utils.firebaseAnalysis(EditProfileScreen.this,
                EditProfileScreen.this.getClass().getSimpleName());

    }
}

/*
 * Lets the user publish a social post made of a bitmap, a video file path or text alone,
 * previewing the media held in the static Constant fields before it is sent. init chooses the
 * preview from Constant.POSTPUBLISH_BITMAP and Constant.POSTPUBLISH_STRING, and onClick starts one
 * of three AsyncTasks: a JPEG multipart upload, a video multipart upload with a progress bar, or a
 * text-only POST whose fields ride in the URL query. A successful upload calls refreshPostList,
 * which sets the static isPublish flag and runs getPostDataList to reload Constant.postArrayList;
 * that task then closes the screen. onClick stores postText before any task starts, and every
 * upload task reads it.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MyMenuFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.GC_SocialClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.model.PostCommentModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel;
import com.daltatix.VFitCi.utility.AndroidMultiPartEntity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPostScreen extends AppCompatActivity implements View.OnClickListener {
    VideoView videoPreview;
    ImageView imageForPublish;
    TextView cancelText, publishText, progressText;
    EditText commentEdit;
    /**
     * Post text copied from commentEdit when publish is tapped; each upload path sends it as the
     * post text.
     */
    String postText = "";
    /**
     * Set to true by refreshPostList before the post list reloads; nothing in this class resets
     * it.
     */
    public static boolean isPublish;
    /**
     * Total multipart size in bytes, set by uploadFile before the request runs so that the
     * progress callback can turn bytes sent into a percent.
     */
    long contentLength = 0;
    RelativeLayout progressLayout, centerLayout;
    ProgressBar progressBar;
    /**
     * True when onCreate received a saved state; init reads it to avoid rotating the stored bitmap
     * a second time.
     */
    boolean isRecreated;

    /**
     * Binds the views, chooses the preview from the static media fields and fills the comment box
     * from an optional "content" extra; it needs setContentView to have run first.
     */
    private void init() {
        imageForPublish = (ImageView) findViewById(R.id.image_for_publish);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        publishText = (TextView) findViewById(R.id.tv_publish);
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        centerLayout = (RelativeLayout) findViewById(R.id.layout_center);
        videoPreview = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        progressText = (TextView) findViewById(R.id.tv_progrss);
        // No bitmap and an empty video path mean a text-only post, so the whole media area is
        // hidden.
        if (Constant.POSTPUBLISH_BITMAP == null && Constant.POSTPUBLISH_STRING.equals("")) {
            centerLayout.setVisibility(View.GONE);
            videoPreview.setVisibility(View.GONE);
        } else if (!Constant.POSTPUBLISH_STRING.equals("")) {
            imageForPublish.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
            videoPreview.setVisibility(View.VISIBLE);
            videoPreview.setVideoPath(Constant.POSTPUBLISH_STRING);
            MediaController controller = new MediaController(UploadPostScreen.this);
            controller.setAnchorView(videoPreview);
            videoPreview.setMediaController(new MediaController(UploadPostScreen.this));
            videoPreview.requestFocus();
            videoPreview.start();
        } else {
            videoPreview.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
            imageForPublish.setVisibility(View.VISIBLE);
            try {
                // The bitmap is turned by ImageEditingScreen.exifRotation and written back to the
                // static field, so on a recreated activity it is already turned and rotating again
                // would turn it twice; any failure leaves the bitmap as it was.
                if (!isRecreated)
                    Constant.POSTPUBLISH_BITMAP = RotateBitmap(Constant.POSTPUBLISH_BITMAP, ImageEditingScreen.exifRotation);
            } catch (Exception e) {
            }
            imageForPublish.setImageBitmap(Constant.POSTPUBLISH_BITMAP);

        }

        // The "content" extra holds HTML; Html.fromHtml turns it into styled text for the edit
        // box, while htmlContent keeps the raw string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            htmlContent = extras.getString("content");
            commentEdit.setText(Html.fromHtml(htmlContent));
        }

        cancelText.setOnClickListener(this);
        publishText.setOnClickListener(this);
    }

    /**
     * Draws the whole source through a rotation matrix with filtering on; createBitmap sizes the
     * result to the rotated bounds, so a 400x300 source turned by 90 degrees comes back 300x400.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle)

    {

        Matrix matrix = new Matrix();

        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

    }

    /**
     * Writes the JPEG bytes to a file on external storage, compresses it with Utils.compressFile
     * and posts it through sendFile, keeping a non-cancelable dialog up meanwhile.
     */
    public class imageUpload extends AsyncTask {
        byte[] imgByte;
        ProgressDialog progress;

        /**
         * Keeps the array passed in; the bytes are written out only later, in doInBackground.
         */
        public imageUpload(byte[] imgByteArray) {
            imgByte = imgByteArray;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(UploadPostScreen.this);
            progress.setMessage("Uploading...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the API key pair goes into the URL, as JSON that Uri.encode escapes; the post
            // fields travel in the multipart body built by sendFile.
            JSONObject j = new JSONObject();
            try {
                j.put("apik", Constant.Apik);
                j.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String request_url = "";
            // The static fromMyMenu flag selects the menu-item image endpoint instead of the
            // social post one; sendFile adds an item_id part in the same case.
            if (GC_MenuItemDetailsFragment.fromMyMenu) {
                request_url = Constant.MY_MENU_IMAGE_UPLOAD + (Uri.encode(j.toString()));
            } else {
                request_url = Constant.SOCIAL_ADD_POST + (Uri.encode(j.toString()));
            }
            Log.e("Upload req= ", request_url);
            byte[] imageByte = imgByte;
            String str = null;

            // The name joins the current milliseconds and the user id, so a user id of 42 gives a
            // name like 123456_42.jpeg.
            String fileName = System.currentTimeMillis() + "_" + Pref.getValue(UploadPostScreen.this, Constant.PREF_USERID, "") + ".jpeg";

            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            // Any file already at that path is deleted before the bytes are written.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file.getPath());
                fos.write(imageByte);
                fos.close();
                try {
                    // compressFile may hand back another file; whichever file the variable points
                    // at after the send attempt is the one deleted below, whether the send worked
                    // or threw.
                    file = Utils.compressFile(file);
                    str = sendFile(request_url, file, fileName);
                } catch (Exception e) {
                    progress.dismiss();
                }
                if (file != null && file.exists())
                    file.delete();

            } catch (IOException e) {

            }
            // Holds sendFile's status text, or null when writing the file failed; onPostExecute
            // ignores it and only dismisses the dialog.
            return str;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progress.dismiss();
        }
    }

    /**
     * Runs on the UI thread when called from the onPostExecute methods, but on imageUpload's
     * background thread when called from sendFile. Without a network only a toast appears and the
     * screen stays open; otherwise getPostDataList reloads the posts and closes the screen.
     */
    void refreshPostList() {
        isPublish = true;
        if (Utils.isNetworkAvailable(this)) {
            new getPostDataList().execute(new String[0]);
        } else {
            Toast.makeText(this, "No Internet.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posts the file as browser-compatible multipart data with the parts name, file, challenge_id,
     * user_id, text and, for menu items, item_id. Returns an empty string once a response arrives
     * and a timeout message on any failure; a non-null body also triggers refreshPostList.
     */
    public String sendFile(String url, File file, String filename) {

        try {
            final BasicHttpParams httpParams = new BasicHttpParams();
            // The connect timeout of 3,200,000 ms is about 53 minutes and the socket timeout of
            // 1,200,000 ms is 20 minutes.
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    3200000);
            HttpConnectionParams.setSoTimeout(httpParams, 1200000);

            FileBody fbody = new FileBody(file, "image/jpeg");
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpPost post = new HttpPost(url);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // The name part is a fixed string; the generated file name reaches the server only as
            // the file name carried by the file part.
            multipartEntity.addPart("name", new StringBody("sign.jpeg"));
            multipartEntity.addPart("file", fbody);
            multipartEntity.addPart("challenge_id", new StringBody(Constant.Social_challenge_id));
            multipartEntity.addPart("user_id", new StringBody(Pref.getValue(this, Constant.PREF_USERID, "")));
            multipartEntity.addPart("text", new StringBody(postText));
            if (GC_MenuItemDetailsFragment.fromMyMenu)
                multipartEntity.addPart("item_id", new StringBody(GC_MyMenuFragment.MyMenuId));
            post.setEntity(multipartEntity);
            Log.e("postRequest ", post + "");
            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            InputStream instream = resEntity.getContent();
            // result stays null only when the entity has no content stream; an empty body becomes
            // "" from convertInputStreamToString and still triggers refreshPostList.
            String result = null;
            if (instream != null) {
                result = convertInputStreamToString(instream);
            }
            if (result != null) {
                Log.e("result ", result + "");
                refreshPostList();
            }
            return "";
        } catch (ConnectTimeoutException e) {
            return "Connection timeout.Please check your internet connection.";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Connection timeout.Please check your internet connection.";

    }

    /**
     * Joins the lines without separators, so a body of "a", newline, "b" comes back as "ab"; the
     * reader decodes with the platform default charset and the stream is closed once all lines are
     * read.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String result = "";
        String line = "";

        while ((line = bufferedReader.readLine()) != null) {

            result += line;
        }
        /* Close Stream */
        if (null != inputStream) {
            inputStream.close();
        }

        return result;

    }

    /**
     * Cancel closes the screen without sending. Publish stores the text, then checks the bitmap
     * first, the video path second and falls back to a text-only post; without a network nothing
     * is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_publish:
                postText = commentEdit.getText().toString();
                if (Utils.isNetworkAvailable(this)) {
                    try{
                        // Moves the static social club pager to its first page; any exception from
                        // this is ignored so publishing goes on.
                        GC_SocialClubFragment.viewPager.setCurrentItem(0);
                    }catch (Exception e){}
                    if (Constant.POSTPUBLISH_BITMAP != null) {
                        // The bitmap is compressed to JPEG at quality 100 into memory, and those
                        // bytes are what imageUpload writes to disk.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int height = metrics.heightPixels;
                        int width = metrics.widthPixels;
                        // Both sides take the screen width, so a 1080x1920 screen gives a
                        // 1080x1080 target.
                        width = height = width;
                        int finalHeight = height;
                        int finalWidth = width;
                        Bitmap.createScaledBitmap(Constant.POSTPUBLISH_BITMAP, finalWidth, finalHeight, false);
                        Constant.POSTPUBLISH_BITMAP.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] imageByteArray = stream.toByteArray();
                        new imageUpload(imageByteArray).execute();
                    } else if (!Constant.POSTPUBLISH_STRING.equals("")) {
                        // A video upload reads the path from Constant.POSTPUBLISH_STRING itself,
                        // so no argument is passed.
                        new UploadFileToServer().execute();
                    } else {
                        // uploadText casts its params to String[], so the call must pass a String
                        // array; a bare execute() would give an Object[] and the cast would throw.
                        new uploadText().execute(new String[0]);
                    }

                } else {
                    Toast.makeText(this, "No Internet.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The layout must be set before init looks up views, and isRecreated must be set before init
     * reads it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        isRecreated = savedInstanceState != null;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under its simple class name each time it comes to the front.
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }

    /**
     * Raw HTML from the "content" extra, or "" when the screen was opened without one.
     */
    String htmlContent = "";

    /**
     * Sends a text-only post as a POST with an empty body; every field, including the text, is
     * carried in the URL query as escaped JSON.
     */
    public class uploadText extends AsyncTask {

        ProgressDialog pdialog;
        String response;
        /**
         * Default message, shown when the request fails or the reply is not HTTP 200.
         */
        String result = "Something went to wrong. Please try again.";
        boolean uploaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(UploadPostScreen.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Please Wait...");
            pdialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Delegates to sendText with the params cast to String[]; the callers in this class
            // pass new String[0].
            return sendText((String[]) params);
        }

        protected String sendText(String... params) {
            String request_url = "";
            JSONObject j = new JSONObject();
            try {
                j.put("apik", Constant.Apik);
                j.put("apip", Constant.Apip);
                j.put("user_id", Pref.getValue(UploadPostScreen.this, Constant.PREF_USERID, ""));
                try {
                    // The text is URL-encoded as UTF-8 before it goes into the JSON, then
                    // Uri.encode escapes the whole JSON again, so "a b" becomes "a+b" and then
                    // "a%2Bb" in the URL.
                    j.put("text", URLEncoder.encode(postText, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                j.put("challenge_id", Constant.Social_challenge_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request_url = Constant.SOCIAL_ADD_POST + Uri.encode(j.toString());
            Log.e("SOCIAL_ADD_POST = ", request_url);
            URL url;
            try {
                url = new URL(request_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(1200000);
                conn.setConnectTimeout(1200000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                // The body is read only on HTTP 200, which marks the post as made. On any other
                // status response stays null, parsing is skipped and the error text is shown.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                    uploaded = true;
                }
                if (response != null) {
                    Log.e("server_response ", response + "");

                    // The reply's "Message" field replaces the default text; optString yields ""
                    // when the field is absent.
                    JSONObject youtube = new JSONObject(response);
                    result = youtube.optString("Message");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Casts the result back to String and hands it to onTextSent.
            onTextSent((String) o);
        }

        /**
         * Dismisses the dialog. A made post refreshes the list; otherwise the error is shown and
         * the screen stays, as for a video.
         */
        protected void onTextSent(String html) {
            super.onPostExecute(html);
            pdialog.dismiss();
            if (uploaded)
                refreshPostList();
            else
                Toast.makeText(UploadPostScreen.this, html, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads the user's posts into the shared Constant.postArrayList, then closes this screen
     * with a success toast.
     */
    public class getPostDataList extends AsyncTask {
        String response;
        String result = "Something went to wrong. Please try again.";

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPosts((String[]) params);
        }

        protected String fetchPosts(String... params) {
            // The shared list is cleared first, so after a failed request it stays empty.
            Constant.postArrayList.clear();
            JSONObject j = new JSONObject();
            try {
                j.put("profile_id", Pref.getValue(UploadPostScreen.this, Constant.PREF_USERID, ""));
                j.put("user_id", Pref.getValue(UploadPostScreen.this, Constant.PREF_USERID, ""));
                j.put("apik", Constant.Apik);
                j.put("apip", Constant.Apip);
                j.put("challenge_id", Constant.Social_challenge_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // profile_id and user_id both take the stored user id, so the request asks for the
            // current user's own posts.
            String request_url = Constant.SOCIAL_GET_USER_POST + (j.toString());
            Log.e("SOCIAL_GET_USER_POST = ", request_url);
            URL url;
            try {
                url = new URL(request_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(1200000);
                conn.setConnectTimeout(1200000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", response + "");
                    JSONObject youtube = new JSONObject(response);
                    JSONArray data2 = youtube.optJSONArray("posts");

                    // Each post object is mapped field by field into a SocialPostDataModel, with
                    // its comments and liking users attached.
                    if (data2 != null) {
                        for (int i = 0; i < data2.length(); i++) {
                            JSONObject product = data2.optJSONObject(i);
                            SocialPostDataModel post = new SocialPostDataModel();

                            post.setPost_id(product.optString("post_id"));
                            post.setText(product.optString("text"));
                            post.setCreated(product.optString("created"));
                            post.setLike_counts(product.optString("like_counts"));
                            post.setComment_counts(product.optString("comment_counts"));
                            post.setUrl(product.optString("url"));
                            post.setMy_like(product.optString("my_like"));
                            post.setUser_photo(product.optString("user_photo"));
                            post.setUser_name(product.optString("user_name"));
                            post.setUser_id(product.optString("user_id"));

                            JSONArray data3 = product.optJSONArray("comments");
                            ArrayList<PostCommentModel> commentList = new ArrayList<PostCommentModel>();
                            for (int j1 = 0; j1 < data3.length(); j1++) {
                                JSONObject comment = data3.optJSONObject(j1);
                                PostCommentModel comments = new PostCommentModel();
                                comments.setId(comment.optString("id"));
                                comments.setComment(comment.optString("comment"));
                                comments.setUsername(comment.optString("username"));
                                comments.setCreated(comment.optString("created"));
                                comments.setUser_photo(comment.optString("user_photo"));
                                commentList.add(comments);
                            }
                            // The comment order is flipped, so server order c1, c2, c3 is stored
                            // as c3, c2, c1.
                            Collections.reverse(commentList);
                            post.setArrayComments(commentList);
                            JSONArray likeArray = product.optJSONArray("like_users");
                            ArrayList<String> likeList = new ArrayList<String>();
                            // Each entry of like_users is kept as a plain string in the post's
                            // likes list.
                            for (int j1 = 0; j1 < likeArray.length(); j1++) {
                                likeList.add(likeArray.optString(j1));
                            }
                            post.setLikesArray(likeList);
                            Constant.postArrayList.add(post);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The fetch result is not carried on; onFetchFinished acts the same way whatever
            // happened.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            onFetchFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Closes the screen and reports success whether or not any post was fetched.
         */
        protected void onFetchFinished(String html) {
            super.onPostExecute(html);
            finish();
            Toast.makeText(UploadPostScreen.this, "Post Successfully...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploading the file to server
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * Set only when the server answers 200; onPostExecute reads it on the UI thread after
         * doInBackground ends.
         */
        boolean uploaded;


        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            progressBar.setProgress(0);
            // Inputs are disabled while the video uploads so text and cancel can't change
            // mid-send; onPostExecute enables them again.
            commentEdit.setEnabled(false);
            videoPreview.setEnabled(false);
            cancelText.setEnabled(false);
            publishText.setEnabled(false);
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread for each publishProgress call; the progress layout first appears
         * with the first update.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making progress bar visible
            progressLayout.setVisibility(View.VISIBLE);

            // updating progress bar value
            progressBar.setProgress(progress[0]);

            // updating percentage value
            progressText.setText(progress[0] + " %");
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            JSONObject j = new JSONObject();
            try {
                j.put("apik", Constant.Apik);
                j.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String request_url = "";
            if (GC_MenuItemDetailsFragment.fromMyMenu) {
                request_url = Constant.MY_MENU_IMAGE_UPLOAD + (Uri.encode(j.toString()));
            } else {
                request_url = Constant.SOCIAL_ADD_POST + (Uri.encode(j.toString()));
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(request_url);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Bytes sent over contentLength times 100, truncated by the cast:
                                // 2,499,000 of 10,000,000 bytes gives 24.99 and shows 24.
                                publishProgress((int) ((num / (float) contentLength) * 100));
                            }
                        });
                File file = new File(Constant.POSTPUBLISH_STRING.replace("file://", ""));
                // Adding file data to http body
                entity.addPart("file", new FileBody(file));
                // The name sent for the video joins the current milliseconds, the user id and
                // ".mp4".
                String image_name = System.currentTimeMillis() + "_" + Pref.getValue(UploadPostScreen.this, Constant.PREF_USERID, "") + ".mp4";
                entity.addPart("name", new StringBody(image_name));
                entity.addPart("challenge_id", new StringBody(Constant.Social_challenge_id));
                entity.addPart("user_id", new StringBody(Pref.getValue(UploadPostScreen.this, Constant.PREF_USERID, "")));
                entity.addPart("text", new StringBody(postText));
                if (GC_MenuItemDetailsFragment.fromMyMenu)
                    entity.addPart("item_id", new StringBody(GC_MyMenuFragment.MyMenuId));
                // Must be set before the request runs, because the progress listener divides by it
                // while the body is written.
                contentLength = entity.getContentLength();
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                if (response != null) {
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only a 200 response keeps the server body. Other codes become an error text,
                    // which onPostExecute shows instead of refreshing.
                    if (statusCode == 200) {
                        // Server response
                        responseString = EntityUtils.toString(r_entity);
                        uploaded = true;
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                    }
                }
            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        /**
         * Hides the progress layout and enables the inputs again, then either reloads the posts,
         * which closes the screen, or shows the error or status text and keeps the screen open.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            commentEdit.setEnabled(true);
            videoPreview.setEnabled(true);
            cancelText.setEnabled(true);
            publishText.setEnabled(true);
            if (uploaded)
                refreshPostList();
            else
                Toast.makeText(UploadPostScreen.this, result, Toast.LENGTH_LONG).show();
        }

    }
}

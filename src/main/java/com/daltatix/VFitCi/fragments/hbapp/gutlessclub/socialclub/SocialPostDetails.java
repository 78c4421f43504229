/*
 * Shows one social post, named by the "postID" intent extra, and lets the user like or unlike it,
 * comment on it, or delete it when they wrote it. Every network call runs in an inner AsyncTask.
 * getPostDetails fills the shared post field and redraws the screen. LikeDislikePost and
 * CommentOnPost send their change and then start getPostDetails again, so the screen ends up
 * showing the server's state. The activity-wide progressDialog they show is dismissed by that
 * reload, or by their own no-network branch. The userActed flag, set by clicks, tells later
 * reloads to skip the spinner and leave the media area untouched.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.PostCommentModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the like, send and delete views, dispatching on the clicked view's id.
 */
public class SocialPostDetails extends AppCompatActivity implements View.OnClickListener {

    TextView userName, timeText, postText, likesText;
    ImageView profileImage, postImage, favImage;
    RelativeLayout centerLayout;
    /**
     * Shared spinner, shown by the first getPostDetails, LikeDislikePost and CommentOnPost, and
     * dismissed either in getPostDetails.onPostExecute or in the no-network branches of the other
     * two; deletePost uses its own dialog instead.
     */
    ProgressDialog progressDialog;
    VideoView postVideo;
    LinearLayout commentsLayout;
    EditText commentInput;
    ImageView sendButton, deleteButton;
    ScrollView scrollView;

    /**
     * Null until the first getPostDetails runs. Each run replaces it with a new model and fills
     * that from the reply, so every click handler and task below reads whichever model is current.
     */
    SocialPostDataModel post;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_post_details);
        // All view lookups and the first load happen here, so setContentView must run before it.
        init();
    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot close the spinner; it goes away only through the
        // dismiss() calls in the tasks.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        profileImage = (ImageView) findViewById(R.id.iv_profile_image);
        userName = (TextView) findViewById(R.id.tv_user_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        postText = (TextView) findViewById(R.id.tv_post_text);
        centerLayout = (RelativeLayout) findViewById(R.id.layout_center);
        postImage = (ImageView) findViewById(R.id.image_post);
        postVideo = (VideoView) findViewById(R.id.videoView);
        likesText = (TextView) findViewById(R.id.tv_likes);
        favImage = (ImageView) findViewById(R.id.image_fav);
        commentsLayout = (LinearLayout) findViewById(R.id.layout_comments);
        commentInput = (EditText) findViewById(R.id.edt_add_comment);
        sendButton = (ImageView) findViewById(R.id.iv_btnsend);
        scrollView = (ScrollView) findViewById(R.id.layout_scroll);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        // The launching intent must carry a "postID" string extra; getExtras() returns null for an
        // intent with no extras, and the chained call would then throw.
        postId = getIntent().getExtras().getString("postID");
        if (Utils.isNetworkAvailable(this)){
            // Content stays hidden until the load finishes, because getPostDetails.onPostExecute
            // makes it visible as its last step; without a network only the toast appears and the
            // scroll view stays hidden.
            scrollView.setVisibility(View.GONE);
            new getPostDetails().execute();
        }else {
            Toast.makeText(this, "No Internet.", Toast.LENGTH_SHORT).show();
        }
        // Listeners are set even when offline; the like and send branches of onClick return early
        // while post is still null.
        favImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * likeState is "1" or "0" after a like tap and tells LikeDislikePost whether to send "like" or
     * "unlike"; postId is the extra read in init and sent by getPostDetails.
     */
    String likeState = "", postId = "";
    /**
     * False during the first load; any like or comment tap sets it, and nothing in this class
     * resets it, so every later reload skips its own spinner and the media redraw.
     */
    boolean userActed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_fav:
                // Requires a loaded post with a my_like value and a like count made only of
                // digits, so the parseInt calls below get a number: "12" passes, while "", "-1" or
                // "1.0" make the tap do nothing.
                if (post == null || post.getMy_like() == null || post.getLike_counts() == null
                        || !post.getLike_counts().matches("\\d+")) {
                    break;
                }
                userActed = true;
                // Ignored until post is filled by getPostDetails. A my_like of "1" means the current
                // user already likes the post. The flag and count are flipped locally first so the
                // screen reacts at once, and the reload after LikeDislikePost replaces them with
                // the server's values.
                if (post.getMy_like().equals("1")){
                    post.setMy_like("0");
                    likeState = "0";
                    post.setLike_counts((Integer.parseInt(post.getLike_counts())-1)+"");
                }else {
                    post.setMy_like("1");
                    likeState = "1";
                    post.setLike_counts((Integer.parseInt(post.getLike_counts())+1)+"");
                }
                // Counts above 1 get "Likes", 0 and 1 get "Like": going from 1 to 2 shows "2
                // Likes", going from 1 to 0 shows "0 Like". If parsing fails, the catch shows "0
                // Like".
                try {
                    if (Integer.parseInt(post.getLike_counts().toLowerCase()) > 1) {
                        likesText.setText(post.getLike_counts()+" Likes");
                    } else {
                        likesText.setText(post.getLike_counts()+" Like");
                    }
                } catch (Exception e) {
                    likesText.setText("0 Like");
                }
                // When offline, the flipped icon count stays on screen but no request or reload is
                // made, so the server never learns of the change.
                if (Utils.isNetworkAvailable(this)){
                    new LikeDislikePost().execute();
                }
                break;
            case R.id.iv_btnsend:
                // Ignored until the post is loaded, because CommentOnPost reads post.getPost_id()
                // for its request.
                if (post == null) {
                    break;
                }
                userActed = true;
                // Only the exact empty string is refused; text made only of spaces passes this
                // check and is sent as typed.
                if (!commentInput.getText().toString().equals("")) {
                    if (Utils.isNetworkAvailable(this)) {
                        new CommentOnPost().execute();
                    } else {
                        Toast.makeText(this, "No Internet.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Enter Comment.", Toast.LENGTH_LONG).show();
                }
                break;
            // This button is made visible only for the post's author in
            // getPostDetails.onPostExecute; the click itself does not check the author again.
            case R.id.iv_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure want to delete this post ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Utils.isNetworkAvailable(SocialPostDetails.this)) {
                            new deletePost().execute();
                        } else {
                            Toast.makeText(SocialPostDetails.this, "No Internet.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                // Any exception from show() is swallowed, and the dialog simply does not appear.
                try {
                    dialog.show();
                } catch (Exception e) {
                }

                break;
        }
    }

    /**
     * Loads one post with its comments and likers into post, then draws it. It is a raw AsyncTask,
     * so the parameters and the result are plain Objects, and doInBackground returns null on every
     * path.
     */
    public class getPostDetails extends AsyncTask {
        String response, errorMessage = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On reloads after a like or comment, the calling task's onPreExecute has already
            // shown this same shared dialog, so it is not shown twice.
            if (!userActed){
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A new model per run means a value from an earlier load is never carried over;
            // optString below yields "" for a missing key, so absent fields become empty strings.
            post = new SocialPostDataModel();
            JSONObject input = new JSONObject();
            try {
                input.put("post_id", postId);
                input.put("user_id", Pref.getValue(SocialPostDetails.this, Constant.PREF_USERID, ""));
                input.put("apik", Constant.Apik);
                input.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is appended straight to the endpoint constant to form the URL, and no
            // body is written, even though the method is POST.
            String url = Constant.SOCIAL_GET_USER_POST_DETAILS + input.toString();
            Log.e("POST_DETAILS = ", Constant.SOCIAL_GET_USER_POST_DETAILS);
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // Twenty-second connect and read limits. A timeout ends as a caught IOException,
                // which leaves post unfilled.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream responseStream = conn.getInputStream();
                    response = Utils.readStream(responseStream);
                }
                // response stays null for any code other than 200, which skips parsing;
                // onPostExecute then draws the empty model, and its try blocks absorb the
                // resulting failures.
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject mainObject = new JSONObject(response);
                    // All post data sits under "posts". If that key is missing or not an object,
                    // the new model keeps only what its constructor gave it.
                    JSONObject postObject = mainObject.optJSONObject("posts");
                    if (postObject != null) {
                        post.setPost_id(postObject.optString("post_id"));
                        post.setText(postObject.optString("text"));
                        post.setCreated(postObject.optString("created"));
                        post.setLike_counts(postObject.optString("like_counts"));
                        post.setComment_counts(postObject.optString("comment_counts"));
                        post.setUrl(postObject.optString("url"));
                        post.setMy_like(postObject.optString("my_like"));
                        post.setUser_photo(postObject.optString("user_photo"));
                        post.setUser_name(postObject.optString("user_name"));
                        post.setUser_id(postObject.optString("user_id"));
                        JSONArray commentArray = postObject.optJSONArray("comments");
                        ArrayList<PostCommentModel> comments = new ArrayList<>();
                        // The null check in the loop condition makes a missing "comments" array
                        // yield an empty list instead of throwing.
                        for (int i = 0; commentArray != null && i < commentArray.length(); i++) {
                            JSONObject o = commentArray.optJSONObject(i);
                            PostCommentModel comment = new PostCommentModel();
                            comment.setId(o.optString("id"));
                            comment.setComment(o.optString("comment"));
                            comment.setUsername(o.optString("username"));
                            comment.setCreated(o.optString("created"));
                            comment.setUser_photo(o.optString("user_photo"));
                            comments.add(comment);
                        }
                        // Reversed, so rows appear in the opposite order to the server's array: a
                        // reply of [A, B, C] is drawn C, B, A.
                        Collections.reverse(comments);
                        post.setArrayComments(comments);
                        // Each element of like_users is taken as a string; a missing array gives
                        // an empty list, as with comments.
                        JSONArray likesArray = postObject.optJSONArray("like_users");
                        ArrayList<String> likes = new ArrayList<>();
                        for (int i = 0; likesArray != null && i < likesArray.length(); i++) {
                            String o = likesArray.optString(i);
                            likes.add(o);
                        }
                        post.setLikesArray(likes);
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
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            progressDialog.dismiss();
            try {
                // The delete button shows only when the post's user_id equals the stored user id.
                // If getUser_id() returns null, the exception skips the rest of this block,
                // leaving name, time and photo unset.
                if (post.getUser_id().equals(Pref.getValue(SocialPostDetails.this, Constant.PREF_USERID, ""))){
                    deleteButton.setVisibility(View.VISIBLE);
                }else {
                    deleteButton.setVisibility(View.GONE);
                }
                userName.setText(post.getUser_name());
                timeText.setText(post.getCreated());
                if (!post.getUser_photo().equals("") && !post.getUser_photo().equals(null)) {
                    // Spaces in the photo URL become %20 before loading, and fit() scales the
                    // image to the view. On success the loaded bitmap is swapped for a circular
                    // drawable; on error the default profile icon is used.
                    Picasso.with(SocialPostDetails.this).load(post.getUser_photo().replace(" ", "%20")).fit().into(profileImage, new Callback() {

                        @Override
                        public void onSuccess() {
                            Bitmap b = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), b);
                            roundedDrawable.setCircular(true);
                            profileImage.setImageDrawable(roundedDrawable);
                        }

                        @Override
                        public void onError() {
                            profileImage.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {
            }
            try {
                // The media area is drawn only on the first load, so a reload after a like or
                // comment does not restart the video or reload the image.
                if (!userActed){
                    if (!post.getUrl().equals("") && !post.getUrl().equals(null)) {
                        centerLayout.setVisibility(View.VISIBLE);
                        // The media type is chosen by substring: a URL containing ".mp4", ".3gp",
                        // ".flv" or ".mkv" anywhere plays in the VideoView, such as "…/clip.mp4".
                        // Anything else, such as "…/photo.jpg", is loaded into the ImageView with
                        // Glide.
                        if (post.getUrl().contains(".mp4") || post.getUrl().contains(".3gp") || post.getUrl().contains(".flv") || post.getUrl().contains(".mkv")) {
                            postImage.setVisibility(View.GONE);
                            postVideo.setVisibility(View.VISIBLE);
                            postVideo.setVideoPath(post.getUrl());
                            MediaController mediaController = new MediaController(SocialPostDetails.this);
                            mediaController.setAnchorView(postVideo);
                            postVideo.setMediaController(new MediaController(SocialPostDetails.this));
                            postVideo.requestFocus();
                            // Playback starts right away, without waiting for a tap.
                            postVideo.start();
                        } else {
                            postImage.setVisibility(View.VISIBLE);
                            postVideo.setVisibility(View.GONE);
                            Glide.with(SocialPostDetails.this).load(post.getUrl().replace(" ", "%20")).into(postImage);
                        }
                    } else {
                        // An empty URL hides the whole center area, which holds both postImage and
                        // the video view.
                        centerLayout.setVisibility(View.GONE);
                        postImage.setImageDrawable(getResources().getDrawable(R.drawable.no_img));
                    }
                }
            } catch (Exception e) {
            }
            postText.setText(post.getText());
            try {
                // A my_like of exactly "1" selects fav1; any other value, including "", selects
                // fav.
                if (post.getMy_like().equals("1")) {
                    favImage.setImageDrawable(getResources().getDrawable(R.drawable.fav1));
                } else {
                    favImage.setImageDrawable(getResources().getDrawable(R.drawable.fav));
                }
            } catch (Exception e) {
            }
            try {
                // Same plural rule as in onClick, here applied to the count from the server.
                if (Integer.parseInt(post.getLike_counts().toLowerCase()) > 1) {
                    likesText.setText(post.getLike_counts() + " Likes");
                } else {
                    likesText.setText(post.getLike_counts() + " Like");
                }
            } catch (Exception e) {
                likesText.setText("0 Like");
            }
            try {
                // Rows are rebuilt only when there is at least one comment; removeAllViews first
                // keeps a reload from adding the same comments twice.
                if (post.getArrayComments().size() > 0) {
                    try {
                        commentsLayout.removeAllViews();
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < post.getArrayComments().size(); i++) {
                        // Inflating with the parent but without attaching lets the row take
                        // commentsLayout's layout params, and addView at the end of the loop
                        // attaches it.
                        View v = LayoutInflater.from(SocialPostDetails.this).inflate(R.layout.raw_activity, commentsLayout, false);
                        TextView comment = (TextView) v.findViewById(R.id.tv_message);
                        TextView commentTime = (TextView) v.findViewById(R.id.tv_time);
                        // Final so the Picasso callback below can set the rounded image on this
                        // row's own view.
                        final ImageView commentProPic = (ImageView) v.findViewById(R.id.iv_user_profile);
                        View view = v.findViewById(R.id.view);
                        view.setVisibility(View.VISIBLE);
                        // The comment is parsed as HTML, so tags in it render as formatting and
                        // entities are decoded.
                        comment.setText(Html.fromHtml(post.getArrayComments().get(i).getComment()));
                        commentTime.setText(post.getArrayComments().get(i).getCreated());
                        try {
                            if (!post.getArrayComments().get(i).getUser_photo().equals("")
                                    && !post.getArrayComments().get(i).getUser_photo().equals(null)) {
                                Picasso.with(SocialPostDetails.this).load(post.getArrayComments().get(i).getUser_photo().replace(" ", "%20"))
                                        .fit().into(commentProPic, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Bitmap b = ((BitmapDrawable) commentProPic.getDrawable()).getBitmap();
                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), b);
                                        roundedDrawable.setCircular(true);
                                        commentProPic.setImageDrawable(roundedDrawable);
                                    }

                                    @Override
                                    public void onError() {
                                        commentProPic.setImageResource(R.drawable.pro_icon);
                                    }
                                });
                            } else {
                                commentProPic.setImageDrawable(getResources().getDrawable(R.drawable.pro_icon));
                            }
                        } catch (Exception e) {
                        }
                        commentsLayout.addView(v);
                    }
                }
            } catch (Exception e) {
            }
            // Runs on every path, so the content is revealed even when the load failed and only
            // parts were filled.
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the loaded post on the server, shows the server's message, drops the post from the
     * shared Constant.postArrayList and closes the screen.
     */
    public class deletePost extends AsyncTask {
        /**
         * This field hides the activity's progressDialog, so the delete spinner is separate from
         * the shared one.
         */
        ProgressDialog progressDialog;
        /**
         * The default message is shown when no 200 reply arrives or parsing fails. Otherwise it is
         * replaced by the reply's "Message" value, which is "" when that key is missing.
         */
        String response, message = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SocialPostDetails.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject input = new JSONObject();
            try {
                input.put("user_id", Pref.getValue(SocialPostDetails.this, Constant.PREF_USERID, ""));
                input.put("apik", Constant.Apik);
                input.put("apip", Constant.Apip);
                // Uses the id of the loaded model rather than the postId extra; the two match only
                // after a successful load.
                input.put("post_id", post.getPost_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.SOCIAL_DELETE_POST + input.toString();
            Log.e("SOCIAL_DELETE_POST = ", Constant.SOCIAL_DELETE_POST);
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream responseStream = conn.getInputStream();
                    response = Utils.readStream(responseStream);
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject mainObject = new JSONObject(response);
                    message = mainObject.optString("Message");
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
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            progressDialog.dismiss();
            Toast.makeText(SocialPostDetails.this, ""+message, Toast.LENGTH_LONG).show();
            // Walking backwards keeps the indices still to be visited from shifting on removal,
            // and every entry with a matching id is removed, not just the first. For example, with
            // size 3 and a match at index 1, the loop goes on to index 0 unaffected.
            for (int i = Constant.postArrayList.size() - 1; i >= 0; i--) {
                if (Constant.postArrayList.get(i).getPost_id().equals(post.getPost_id())) Constant.postArrayList.remove(i);
            }
            // The screen closes and the list entry is dropped whatever message came back,
            // including the default failure text.
            finish();
        }
    }

    /**
     * Sends a like or unlike as a form-encoded POST body, then reloads the post so the shown count
     * and state come from the server.
     */
    public class LikeDislikePost extends AsyncTask {
        String response, message = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shown here stays up through the following getPostDetails run, which
            // dismisses it.
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject input = new JSONObject();
            try {
                input.put("apik", Constant.Apik);
                input.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only apik and apip go into the URL; post id, user id and the like flag travel in the
            // body written below.
            String url = Constant.SOCIAL_LIKECOMMENT_POST + input.toString();
            Log.e("SOCIAL_LIKE_POST = ", Constant.SOCIAL_LIKECOMMENT_POST);
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                // getOutputStream() opens the connection itself, so the later connect() call is
                // ignored, as HttpURLConnection does for an already opened connection.
                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                List<NameValuePair> adParam = new ArrayList<>();
                adParam.add(new BasicNameValuePair("post_id", post.getPost_id()));
                // This endpoint is also used by CommentOnPost; here the comment is blank, and
                // exactly one of "like" or "unlike" is sent with the value "1".
                adParam.add(new BasicNameValuePair("comment", ""));
                adParam.add(new BasicNameValuePair("user_id", Pref.getValue(SocialPostDetails.this, Constant.PREF_USERID, "")));
                // likeState "0" (just unliked) sends unlike=1; anything else, normally "1", sends
                // like=1.
                if (likeState.equals("0")) {
                    adParam.add(new BasicNameValuePair("unlike", "1"));
                } else {
                    adParam.add(new BasicNameValuePair("like", "1"));
                }
                writer.writeBytes(Utils.getQuery(adParam));
                Log.e("JSON Input", adParam.toString());
                writer.flush();
                writer.close();

                conn.connect();

                int responseCode = conn.getResponseCode();

                // The reply is stored but never inspected; onPostExecute reloads whether or not
                // the server accepted the change.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream responseStream = conn.getInputStream();
                    response = Utils.readStream(responseStream);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            // The reload brings back the server's like state and count. The offline branch has to
            // dismiss the spinner itself, because no reload will run.
            if (Utils.isNetworkAvailable(SocialPostDetails.this)){
                new getPostDetails().execute();
            }else {
                progressDialog.dismiss();
                Toast.makeText(SocialPostDetails.this, "No Internet.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the typed comment to the shared like/comment endpoint, clears the input and hides the
     * keyboard, then reloads the post to show the new comment row.
     */
    public class CommentOnPost extends AsyncTask {
        String response, message = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject input = new JSONObject();
            try {
                input.put("apik", Constant.Apik);
                input.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.SOCIAL_LIKECOMMENT_POST + input.toString();
            Log.e("SOCIAL_LIKE_POST = ", Constant.SOCIAL_LIKECOMMENT_POST);
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                List<NameValuePair> adParam = new ArrayList<>();
                adParam.add(new BasicNameValuePair("post_id", post.getPost_id()));
                // The text is read from the input at send time, so whatever is in the field when
                // this line runs is what gets sent.
                adParam.add(new BasicNameValuePair("comment", commentInput.getText().toString()));
                adParam.add(new BasicNameValuePair("user_id", Pref.getValue(SocialPostDetails.this, Constant.PREF_USERID, "")));
                // This inner catch swallows any failure while writing or reading, so nothing is
                // logged and response stays null.
                try {
                    writer.writeBytes(Utils.getQuery(adParam));
                    Log.e("JSON Input", adParam.toString());
                    writer.flush();
                    writer.close();

                    conn.connect();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        InputStream responseStream = conn.getInputStream();
                        response = Utils.readStream(responseStream);
                    }
                } catch (Exception e) {
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            try {
                // The input is cleared and the keyboard hidden whether or not the server accepted
                // the comment.
                commentInput.setText("");
                // The focused view supplies the window token needed to hide the keyboard; when
                // nothing has focus this step is skipped.
                final View view = SocialPostDetails.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) SocialPostDetails.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (Utils.isNetworkAvailable(SocialPostDetails.this)){
                    new getPostDetails().execute();
                }else {
                    progressDialog.dismiss();
                    Toast.makeText(SocialPostDetails.this, "No Internet.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any failure in this block still dismisses the shared spinner, which would
                // otherwise stay up because it cannot be canceled.
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the simple class name, "SocialPostDetails", is passed to
        // Utils.firebaseAnalysis.
        Utils.firebaseAnalysis(this, this.getClass().getSimpleName());
    }
}

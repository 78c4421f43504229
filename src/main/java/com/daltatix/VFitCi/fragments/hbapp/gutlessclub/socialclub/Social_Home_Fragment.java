/*
 * Shows a pull-to-refresh feed of the current user's challenge posts and lets the user like a
 * post, open its comments, view the author's profile or share the post to friends and groups.
 * setupViews and onRefresh start getPostDataList, which fills the shared static
 * Constant.postArrayList off the UI thread and then binds a SwipeListAdapter over that same list
 * object. Taps on a row either toggle a like in place and send it with likePost, or open other
 * screens, or start the share chain GetFriendsList, then dialogFriendsList, then
 * shareToFriendOrGroups. The share chain passes its data through the fragment fields textShare,
 * image_url, friendsList, groupsList and the two selected-id lists. Each network task appends a
 * JSON object with credentials to an endpoint URL and sends a POST with 20-second timeouts.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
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
import com.daltatix.VFitCi.utility.TouchImageView;
import com.daltatix.VFitCi.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Social_Home_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Stays null until the first fetch that returns at least one post, and each later fetch with
     * posts replaces it with a new adapter.
     */
    private SwipeListAdapter adapter;
    private ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;

    /**
     * Each entry is a map with the keys "id", "name" and "image". GetFriendsList clears and
     * refills these lists on a background thread, and the dialog builders read them on the UI
     * thread after that task has finished.
     */
    ArrayList<HashMap<String, String>> friendsList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> groupsList = new ArrayList<HashMap<String, String>>();

    /**
     * The share click sets these before GetFriendsList starts, and shareToFriendOrGroups later
     * sends them as "text" and "post". For a text-only post, image_url is set to "".
     */
    public String textShare = "";
    public String image_url = "";

    /**
     * Read once in setupViews. While it is non-null, every completed feed fetch opens the details
     * screen for its "typeId".
     */
    Bundle arguments = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that setupViews can look up the child views after this method has
        // returned.
        rootView = inflater.inflate(R.layout.fragment_social_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // View lookups wait until this point, because rootView is only set once onCreateView has
        // returned.
        setupViews();
    }

    void setupViews() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs the first load later on the view's message queue instead of inside setup. It turns
        // on the refresh spinner and starts the fetch only when a network is available.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getPostDataList().execute(new String[0]);
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
            }
        });

        arguments = getArguments();
    }

    @Override
    public void onRefresh() {
        // Each swipe starts a new getPostDataList task. When offline, only a toast appears and the
        // current list stays as it is.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getPostDataList().execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
        }
    }

    /***************API Method***************/
    public class getPostDataList extends AsyncTask {
        /**
         * Stays null unless the server answers HTTP 200, and a null value skips all parsing.
         */
        String response;
        String errorMessage = "Something went to wrong. Please try again.";

        /**
         * Runs on the UI thread before the background fetch, so the spinner and the detached list
         * are in place before the shared list is cleared.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            // the fetch refills the shown list in the background: the list lets go of it until then
            listView.setAdapter(null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast to String[] holds because every caller passes new String[0]. The params are
            // not read after this point.
            return sendMenuDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        protected String sendMenuDetails(String... params) {
            // Clearing happens before any network work, so a failed or non-200 request leaves the
            // feed empty rather than showing old posts.
            Constant.postArrayList.clear();
            try {
                ArrayList<SocialPostDataModel> arrTempList = new ArrayList<SocialPostDataModel>();
            } catch (Exception e) {
            }
            // profile_id and user_id both carry the stored user id, which is "" when none is
            // saved. The credentials and the social challenge id complete the request.
            JSONObject json = new JSONObject();
            try {
                json.put("profile_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                json.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                json.put("apik", Constant.Apik);
                json.put("apip", Constant.Apip);
                json.put("challenge_id", Constant.Social_challenge_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text is appended as it is to the endpoint URL, and this POST writes no
            // request body.
            String url = Constant.SOCIAL_GET_USER_POST + json.toString();
            Log.e("SOCIAL_GET_USER_POST = ", Constant.SOCIAL_GET_USER_POST);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                // Both limits are 20000 ms, or 20 s. A timeout raises an IOException, which the
                // catch at the end absorbs.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                // Any status other than 200 leaves response null, so no posts are added.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jObj = new JSONObject(response);

                    // optJSONArray returns null when "posts" is missing or is not an array, and
                    // the null check then leaves the list empty.
                    JSONArray jArray = jObj.optJSONArray("posts");

                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jPost = jArray.optJSONObject(i);
                            SocialPostDataModel obj_post = new SocialPostDataModel();
                            obj_post.setPost_id(jPost.optString("post_id"));
                            obj_post.setText(jPost.optString("text"));
                            obj_post.setCreated(jPost.optString("created"));
                            obj_post.setLike_counts(jPost.optString("like_counts"));
                            obj_post.setComment_counts(jPost.optString("comment_counts"));
                            obj_post.setUrl(jPost.optString("url"));
                            obj_post.setMy_like(jPost.optString("my_like"));
                            obj_post.setUser_photo(jPost.optString("user_photo"));
                            obj_post.setUser_name(jPost.optString("user_name"));
                            obj_post.setUser_id(jPost.optString("user_id"));

                            // When a post has no "comments" or no "like_users" array, optJSONArray
                            // gives null and length() throws a NullPointerException. The catch at
                            // the end handles it, which stops parsing and keeps only the posts
                            // added before that one.
                            JSONArray jArrComment = jPost.optJSONArray("comments");
                            ArrayList<PostCommentModel> arrPostComment = new ArrayList<PostCommentModel>();
                            for (int j = 0; j < jArrComment.length(); j++) {
                                JSONObject jPostComment = jArrComment.optJSONObject(j);
                                PostCommentModel objComment = new PostCommentModel();
                                objComment.setId(jPostComment.optString("id"));
                                objComment.setComment(jPostComment.optString("comment"));
                                objComment.setUsername(jPostComment.optString("username"));
                                objComment.setCreated(jPostComment.optString("created"));
                                objComment.setUser_photo(jPostComment.optString("user_photo"));
                                arrPostComment.add(objComment);
                            }
                            // Stores the comments in the reverse of server order: [c1, c2, c3]
                            // becomes [c3, c2, c1].
                            Collections.reverse(arrPostComment);
                            obj_post.setArrayComments(arrPostComment);

                            JSONArray jArrLikes = jPost.optJSONArray("like_users");
                            ArrayList<String> arrLikes = new ArrayList<String>();
                            // Each liker entry is read as a string, so a numeric id 42 is stored
                            // as "42".
                            for (int k = 0; k < jArrLikes.length(); k++) {
                                String jUser_Id = jArrLikes.optString(k);
                                arrLikes.add(jUser_Id);
                            }
                            obj_post.setLikesArray(arrLikes);

                            // Posts are appended in the order the server sends them, and row
                            // positions follow that order.
                            Constant.postArrayList.add(obj_post);
                        }

                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Always returns null. showResult reads the parsed posts from Constant.postArrayList
            // instead of from this value.
            return null;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            try {
                // The spinner stops whatever the outcome of the fetch, including a failure.
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
            }

            // An empty result creates no adapter, so the list keeps the null adapter set in
            // onPreExecute and shows no rows.
            if (Constant.postArrayList.size() > 0) {
                // The adapter keeps a reference to Constant.postArrayList itself rather than a
                // copy. As a result, like toggles made through DataList.set change the shared
                // static list.
                adapter = new SwipeListAdapter(getActivity(), Constant.postArrayList);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }

            // arguments is never cleared, so this also runs after every pull-to-refresh and opens
            // the details screen again for the same "typeId".
            if (arguments != null) {
                Intent get = new Intent(getActivity(), SocialPostDetails.class);
                get.putExtra("postID", arguments.getString("typeId"));
                startActivity(get);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Before any fetch has produced posts, adapter is null and the empty catch absorbs the
            // exception. Otherwise this redraws the rows from the current contents of the shared
            // list.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        // Logs the screen visit under this class's simple name.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Binds each row straight from DataList. A row's position serves as its list index and its
     * item id.
     */
    public class SwipeListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<SocialPostDataModel> DataList;

        public SwipeListAdapter(Activity activity, List<SocialPostDataModel> objDataModel) {
            this.activity = activity;
            this.DataList = objDataModel;
        }

        @Override
        public int getCount() {
            return DataList.size();
        }

        @Override
        public Object getItem(int location) {
            return DataList.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Turns a count string into an int for the like toggle, so "7" gives 7. Integer.parseInt
         * throws NumberFormatException for null, "" and "abc", and each of those gives 0.
         */
        private int parseLikeCount(String count) {
            try {
                return Integer.parseInt(count);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is looked up once per adapter, on the first call to getView.
            if (inflater == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Recycled rows are reused as they are. That is why each branch below resets
            // visibility and images itself: otherwise a reused row would keep another post's photo
            // or video.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.raw_post_data, null);
            }

            final ImageView image_user = (ImageView) convertView.findViewById(R.id.iv_profile_image);
            final TextView tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            final TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            final ImageView image_post = (ImageView) convertView.findViewById(R.id.image_post);
            final TextView tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
            final TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            final RelativeLayout layout_favorite = (RelativeLayout) convertView.findViewById(R.id.layout_favorite);
            final ImageView image_fav = (ImageView) convertView.findViewById(R.id.image_fav);
            final RelativeLayout layout_share = (RelativeLayout) convertView.findViewById(R.id.layout_share);
            final RelativeLayout layout_comment = (RelativeLayout) convertView.findViewById(R.id.layout_comment);
            final TextView tv_post_text = (TextView) convertView.findViewById(R.id.tv_post_text);
            final RelativeLayout layout_center = (RelativeLayout) convertView.findViewById(R.id.layout_center);
            final LinearLayout main_layout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            final VideoView videoView = (VideoView) convertView.findViewById(R.id.videoView);
            final ImageView image_play = (ImageView) convertView.findViewById(R.id.image_play);
            try {
                tv_user_name.setText(DataList.get(position).getUser_name());
                tv_time.setText(DataList.get(position).getCreated());

                // Spaces in the photo URL are replaced before loading, so "a b.jpg" becomes
                // "a%20b.jpg". An empty URL shows the default icon instead.
                if (!DataList.get(position).getUser_photo().equals("") && !DataList.get(position).getUser_photo().equals(null)) {
                    Picasso.with(getActivity()).load(DataList.get(position).getUser_photo().replace(" ", "%20")).fit().into(image_user, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Redraws the loaded bitmap as a circle. If the drawable is not a
                            // BitmapDrawable, the cast throws and the square image stays.
                            try {
                                Bitmap imageBitmap = ((BitmapDrawable) image_user.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                image_user.setImageDrawable(imageDrawable);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                            image_user.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    image_user.setImageDrawable(activity.getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {
            }

            try {
                if (!DataList.get(position).getUrl().equals("") && !DataList.get(position).getUrl().equals(null)) {
                    layout_center.setVisibility(View.VISIBLE);

                    // Video is detected by a substring anywhere in the URL. "x.mp4?t=1" counts as
                    // video, while "clip.MP4" does not, because contains is case-sensitive.
                    if (DataList.get(position).getUrl().contains(".mp4") || DataList.get(position).getUrl().contains(".3gp") || DataList.get(position).getUrl().contains(".flv") || DataList.get(position).getUrl().contains(".mkv")) {
                        image_post.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        image_play.setVisibility(View.VISIBLE);

                        // Sets the source only. Playback waits until the user taps the play
                        // overlay.
                        videoView.setVideoPath(DataList.get(position).getUrl());

                        MediaController mediaController = new MediaController(activity);
                        mediaController.setAnchorView(videoView);

                        // set the media controller in the VideoView
                        videoView.setMediaController(new MediaController(activity));
                        videoView.requestFocus();
                    } else {
                        image_play.setVisibility(View.GONE);
                        image_post.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        // Any URL without a video extension is treated as an image, with spaces
                        // encoded the same way as for the profile photo.
                        Glide.with(activity).load(DataList.get(position).getUrl().replace(" ", "%20")).into(image_post);
                    }
                } else {
                    // A post without a URL hides the whole media area, which the share click later
                    // uses to detect a text-only post.
                    layout_center.setVisibility(View.GONE);
                    image_post.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_img));
                }
            } catch (Exception e) {
            }

            try {
                tv_post_text.setText(DataList.get(position).getText());

                // Only "1" shows the filled heart. Any other value, including "0" and "", shows
                // the outline.
                if (DataList.get(position).getMy_like().equals("1")) {
                    image_fav.setImageDrawable(activity.getResources().getDrawable(R.drawable.fav1));
                } else {
                    image_fav.setImageDrawable(activity.getResources().getDrawable(R.drawable.fav));
                }
            } catch (Exception e) {
            }

            try {
                // The plural is chosen from the parsed number: "5" gives "5 Likes", "1" gives "1
                // Like" and "0" gives "0 Like". A null or non-numeric count lands in the catch and
                // shows "0 Like".
                if (Integer.parseInt(DataList.get(position).getLike_counts().toLowerCase()) > 1) {
                    tv_likes.setText(DataList.get(position).getLike_counts() + " Likes");
                } else {
                    tv_likes.setText(DataList.get(position).getLike_counts() + " Like");
                }
            } catch (Exception e) {
                tv_likes.setText("0 Like");
            }

            try {
                // Uses the same rule for comments: "3" gives "3 Comments", and an unparsable count
                // shows "0 Comment".
                if (Integer.parseInt(DataList.get(position).getComment_counts().toLowerCase()) > 1) {
                    tv_comment.setText(DataList.get(position).getComment_counts() + " Comments");
                } else {
                    tv_comment.setText(DataList.get(position).getComment_counts() + " Comment");
                }
            } catch (Exception e) {
                tv_comment.setText("0 Comment");
            }

            // All listeners are set again on every getView call, so each one captures the current
            // row's position even when the row view is recycled.
            image_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        image_play.setVisibility(View.GONE);
                        videoView.start();
                    } catch (Exception e) {
                    }
                }
            });

            layout_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds a replacement model instead of editing the existing one. The comment
                    // and liker lists are carried over by reference.
                    SocialPostDataModel modal = new SocialPostDataModel();
                    modal.setPost_id(DataList.get(position).getPost_id());
                    modal.setText(DataList.get(position).getText());
                    modal.setCreated(DataList.get(position).getCreated());
                    modal.setComment_counts(DataList.get(position).getComment_counts());
                    modal.setUrl(DataList.get(position).getUrl());

                    String status = "0";
                    // Toggles the like. A liked post ("1") becomes unliked with status "0", so a
                    // count of 5 becomes 4. Otherwise it becomes liked with status "1", so 5
                    // becomes 6. An unparsable count counts as 0, giving "1" on like and "-1" on
                    // unlike.
                    if (DataList.get(position).getMy_like().equals("1")) {
                        status = "0";
                        modal.setMy_like("0");
                        modal.setLike_counts(parseLikeCount(DataList.get(position).getLike_counts()) - 1 + "");
                    } else {
                        status = "1";
                        modal.setMy_like("1");
                        modal.setLike_counts(parseLikeCount(DataList.get(position).getLike_counts()) + 1 + "");
                    }
                    modal.setUser_photo(DataList.get(position).getUser_photo());
                    modal.setUser_name(DataList.get(position).getUser_name());
                    modal.setUser_id(DataList.get(position).getUser_id());
                    modal.setArrayComments(DataList.get(position).getArrayComments());
                    modal.setLikesArray(DataList.get(position).getLikesArray());
                    // DataList is Constant.postArrayList, so the new state lasts until the next
                    // fetch clears that list.
                    DataList.set(position, modal);

                    // The row changes before, and regardless of, the request. When offline, no
                    // request is sent and the change stays local. likePost does not read the
                    // server's reply back into the list.
                    if (Utils.isNetworkAvailable(activity)) {
                        new likePost(DataList.get(position).getPost_id(), status).execute(new String[0]);
                    }
                    notifyDataSetChanged();
                }
            });

            layout_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the row index in a shared static field before opening the details
                    // screen with the post id.
                    Constant.singlePostArray = position;
                    String postID = DataList.get(position).getPost_id();
                    Intent get = new Intent(activity, SocialPostDetails.class);
                    get.putExtra("postID", postID);
                    activity.startActivity(get);
                }
            });

            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stores the post author's id in a static field of
                        // Social_Activity_Fragment before the profile fragment replaces this one.
                        Social_Activity_Fragment.UserId = DataList.get(position).getUser_id();
                    } catch (Exception e) {
                    }

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Added to the back stack under "UserProfile", so Back returns to this feed.
                    transaction.replace(R.id.my_home_fragment, new Social_UserProfile_Fragment());
                    transaction.addToBackStack("UserProfile");
                    transaction.commit();
                }
            });

            layout_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks the share content by whether the media area is visible. No media
                    // shares only the text, and only when that text is non-empty. A video shares
                    // its URL. An image also saves a rendered copy to the device before sharing
                    // its URL.
                    if (!layout_center.isShown()) {
                        if (!tv_post_text.getText().toString().equals("")) {
                            textShare = tv_post_text.getText().toString();
                            image_url = "";
                            // Selections are cleared before each share, so the picker always
                            // starts with nothing selected.
                            arr_selectedGroupList.clear();
                            arr_selectedFriendList.clear();
                            new GetFriendsList().execute(new String[0]);
                        }
                    } else {
                        if (DataList.get(position).getUrl().contains(".mp4") || DataList.get(position).getUrl().contains(".3gp") || DataList.get(position).getUrl().contains(".flv") || DataList.get(position).getUrl().contains(".mkv")) {
                            arr_selectedGroupList.clear();
                            arr_selectedFriendList.clear();
                            image_url = DataList.get(position).getUrl();
                            Uri videoURI = Uri.parse(DataList.get(position).getUrl());
                            textShare = tv_post_text.getText().toString();
                            new GetFriendsList().execute(new String[0]);
                        } else {
                            arr_selectedGroupList.clear();
                            arr_selectedFriendList.clear();
                            // Draws image_post at its current on-screen size into an ARGB_8888
                            // bitmap and inserts it into the device image store, named by the
                            // current time in milliseconds. insertImage returns null when that
                            // insert fails.
                            Bitmap bm = Bitmap.createBitmap(image_post.getWidth(), image_post.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas bigCanvas = new Canvas(bm);
                            image_post.layout(image_post.getLeft(), image_post.getTop(), image_post.getRight(), image_post.getBottom());
                            image_post.draw(bigCanvas);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bm, System.currentTimeMillis() + "", null);
                            Uri imageUri = path == null ? null : Uri.parse(path);

                            image_url = DataList.get(position).getUrl();
                            textShare = tv_post_text.getText().toString();
                            new GetFriendsList().execute(new String[0]);
                        }
                    }
                }
            });

            image_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's photo in a zoomable dialog, and only when the photo URL
                    // is non-empty.
                    if (!DataList.get(position).getUser_photo().equals("") && !DataList.get(position).getUser_photo().equals(null)) {
                        final Dialog dialog = new Dialog(getActivity());
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {
                        }
                        dialog.setContentView(R.layout.raw_imageview);

                        com.daltatix.VFitCi.utility.TouchImageView img_data = (com.daltatix.VFitCi.utility.TouchImageView) dialog.findViewById(R.id.image_user);

                        Picasso.with(getActivity()).load(DataList.get(position).getUser_photo().replace(" ", "%20")).fit().into(img_data);
                        dialog.show();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Sends one like or unlike request for a single post. The row has already been updated before
     * this task starts.
     */
    public class likePost extends AsyncTask {
        String response;
        String errorMessage = "Something went to wrong. Please try again.";
        String postId = "", likeValue = "";


        /**
         * A LikeValue of "0" means unlike, and any other value means like.
         */
        public likePost(String postID, String LikeValue) {
            this.postId = postID;
            this.likeValue = LikeValue;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLike((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLikeResult((String) result);
        }

        protected String sendLike(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("apik", Constant.Apik);
                json.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the credentials go into the URL. The post id, the action and the user travel in
            // the request body.
            String url = Constant.SOCIAL_LIKECOMMENT_POST + json.toString();
            Log.e("SOCIAL_LIKE_POST = ", Constant.SOCIAL_LIKECOMMENT_POST);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");


                // Opening the output stream already connects, so the later connect() call has no
                // further effect.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // "0" sends the field unlike=1 and any other value sends like=1. The comment is
                // always sent as an empty string on this endpoint.
                if (likeValue.equals("0")) {
                    nameValuePairs.add(new BasicNameValuePair("unlike", "1"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("like", "1"));
                }
                nameValuePairs.add(new BasicNameValuePair("post_id", postId));
                nameValuePairs.add(new BasicNameValuePair("comment", ""));
                nameValuePairs.add(new BasicNameValuePair("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, "")));

                // The request body is the string that Utils.getQuery builds from these pairs,
                // written as bytes.
                wr.writeBytes(Utils.getQuery(nameValuePairs));
                Log.e("JSON Input", nameValuePairs.toString());
                wr.flush();
                wr.close();

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }

                // The reply is only logged. The UI is not touched, because the row already shows
                // the new state.
                if (response != null) {
                    Log.e("server_response ", "" + response);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Does nothing with the result beyond calling the base method.
         */
        protected void onLikeResult(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Sends a new post built from textShare and image_url to the selected friends and groups, then
     * reports the server's message in a toast.
     */
    public class shareToFriendOrGroups extends AsyncTask {
        String response;
        /**
         * This default is shown when there is no HTTP 200 reply or when an exception occurs.
         */
        String message = "Error! Please Try Again.";
        String errorMessage = "Something went to wrong. Please try again.";
        String friendIds, groupIds;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lists are joined on the UI thread before the background work starts: ["12", "7"]
            // becomes "12,7", and an empty list becomes "".
            friendIds = TextUtils.join(",", arr_selectedFriendList);
            groupIds = TextUtils.join(",", arr_selectedGroupList);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendMenuDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        protected String sendMenuDetails(String... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("apik", Constant.Apik);
                json.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constant.SOCIAL_ADD_POST + json.toString();
            Log.e("MENU_DETAILS = ", Constant.SOCIAL_ADD_POST);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");


                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // Both the friend and the group ids are sent as comma-joined strings, and either
                // one may be "" when only the other kind was chosen.
                nameValuePairs.add(new BasicNameValuePair("challenge_id", Constant.Social_challenge_id));
                nameValuePairs.add(new BasicNameValuePair("friend_id", friendIds));
                nameValuePairs.add(new BasicNameValuePair("group_id", groupIds));
                nameValuePairs.add(new BasicNameValuePair("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, "")));
                nameValuePairs.add(new BasicNameValuePair("text", textShare));
                nameValuePairs.add(new BasicNameValuePair("post", image_url));

                wr.writeBytes(Utils.getQuery(nameValuePairs));
                Log.e("JSON Input", nameValuePairs.toString());
                wr.flush();
                wr.close();

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", response);
                    JSONObject jObj = new JSONObject(response);
                    // optString returns "" when "Message" is missing, and the toast is then blank.
                    message = jObj.optString("Message");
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

        protected void showResult(String result) {
            super.onPostExecute(result);

            // The toast appears for both success and failure. Nothing else refreshes, so the feed
            // shows the new post only after a later fetch.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the user's friends and groups and then opens the share picker, which is the middle
     * step between the share click and shareToFriendOrGroups.
     */
    private class GetFriendsList extends AsyncTask {
        String response;
        ProgressDialog progressDialog;
        String errorMessage = "Something went to wrong. Please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until the fetch ends.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendMenuDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        protected String sendMenuDetails(String... params) {
            // Both lists are cleared first, so a failed fetch leaves them empty and the picker
            // shows its "no friends" and "no groups" texts.
            friendsList.clear();
            groupsList.clear();

            JSONObject json = new JSONObject();
            try {
                json.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                json.put("apik", Constant.Apik);
                json.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constant.SOCIAL_CLUB_USER_FRIEND_GROUP + json.toString();
            Log.e("MENU_DETAILS = ", Constant.SOCIAL_CLUB_USER_FRIEND_GROUP);
            try {
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jObj = new JSONObject(response);

                    // Maps friend_id to "id", name to "name" and photo_filename to "image", which
                    // are the keys the picker rows read.
                    JSONArray friends = jObj.optJSONArray("friends");

                    if (friends != null) {
                        for (int i = 0; i < friends.length(); i++) {
                            JSONObject jPost = friends.optJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", jPost.optString("friend_id"));
                            map.put("name", jPost.optString("name"));
                            map.put("image", jPost.optString("photo_filename"));
                            friendsList.add(map);
                        }
                    }

                    // Groups come under the key "group", with group_id, group_name and image_name
                    // mapped to the same three keys.
                    JSONArray groups = jObj.optJSONArray("group");


                    if (groups != null) {
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject jGroup = groups.optJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", jGroup.optString("group_id"));
                            map.put("name", jGroup.optString("group_name"));
                            map.put("image", jGroup.optString("image_name"));
                            groupsList.add(map);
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
            return null;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // Dismissed whatever the outcome, and the picker then opens even when the fetch
            // failed.
            progressDialog.dismiss();

            dialogFriendsList();
        }
    }

    /**
     * Filled by row taps in the picker, cleared by each share click and read once in
     * shareToFriendOrGroups.onPreExecute.
     */
    private ArrayList<String> arr_selectedFriendList = new ArrayList<String>();
    private ArrayList<String> arr_selectedGroupList = new ArrayList<String>();

    /**
     * Builds the share picker from friendsList and groupsList. Row taps add or remove ids in the
     * selected lists, and Share starts the post only when at least one id is selected.
     */
    public void dialogFriendsList() {
        final Dialog dialog = new Dialog(getActivity());
        final Context pcontext = getActivity();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_steps);

        final Button btn_share = (Button) dialog.findViewById(R.id.btn_share);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        final LinearLayout list_of_groups = (LinearLayout) dialog.findViewById(R.id.list_of_groups);
        final TextView tv_no_groups = (TextView) dialog.findViewById(R.id.tv_no_groups);
        final LinearLayout list_of_friends = (LinearLayout) dialog.findViewById(R.id.list_of_friends);
        final TextView tv_no_friends = (TextView) dialog.findViewById(R.id.tv_no_friends);

        // An empty list hides its container and shows the placeholder text instead.
        if (friendsList.size() > 0)  {
            tv_no_friends.setVisibility(View.GONE);
            list_of_friends.setVisibility(View.VISIBLE);
            populateFriendsList(list_of_friends);
        } else  {
            tv_no_friends.setVisibility(View.VISIBLE);
            list_of_friends.setVisibility(View.GONE);
        }

        if (groupsList.size() > 0)  {
            tv_no_groups.setVisibility(View.GONE);
            list_of_groups.setVisibility(View.VISIBLE);
            populateGroupsList(list_of_groups);
        } else  {
            tv_no_groups.setVisibility(View.VISIBLE);
            list_of_groups.setVisibility(View.GONE);
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are empty when nothing has been ticked, and the dialog then stays
                // open with a prompt.
                if (arr_selectedFriendList.size() <= 0 && arr_selectedGroupList.size() <= 0)  {
                    Toast.makeText(pcontext, "Please Select Friends Or Group For Share", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // The dialog closes before the task starts. The selections stay in the lists
                    // until the next share click clears them.
                    new shareToFriendOrGroups().execute(new String[0]);
                }
            }
        });

        dialog.show();
    }

    void populateFriendsList(LinearLayout linearLayout) {
        // Removing the old views first keeps repeated calls from stacking duplicate rows.
        linearLayout.removeAllViews();
        for (int i = 0; i < friendsList.size(); i++) {
            View view = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.raw_share_todays_steps, null);

            final ImageView iv_user_profile = (ImageView) view.findViewById(R.id.iv_user_profile);
            final TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            final RelativeLayout main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
            final ImageView iv_checked = (ImageView) view.findViewById(R.id.iv_checked);

            tv_user_name.setText(friendsList.get(i).get("name"));

            try {
                // Images are loaded with spaces encoded and drawn as circles, and an empty or
                // failed image shows the default icon.
                if (!friendsList.get(i).get("image").equals("") && !friendsList.get(i).get("image").equals(null)) {
                    Picasso.with(getActivity()).load(friendsList.get(i).get("image").replace(" ", "%20")).fit().into(iv_user_profile, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Bitmap imageBitmap = ((BitmapDrawable) iv_user_profile.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                iv_user_profile.setImageDrawable(imageDrawable);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                            iv_user_profile.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    iv_user_profile.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {
            }

            // The anonymous listeners need a final copy of the loop index to know which friend
            // they belong to.
            final int position = i;

            iv_user_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the friend's photo in a zoomable dialog, and only when its URL is
                    // non-empty.
                    if (!friendsList.get(position).get("image").equals("") && !friendsList.get(position).get("image").equals(null)) {
                        final Dialog dialog = new Dialog(getActivity());
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {
                        }
                        dialog.setContentView(R.layout.raw_imageview);

                        com.daltatix.VFitCi.utility.TouchImageView img_data = (com.daltatix.VFitCi.utility.TouchImageView) dialog.findViewById(R.id.image_user);

                        Picasso.with(getActivity()).load(friendsList.get(position).get("image").replace(" ", "%20")).fit().into(img_data);
                        dialog.show();
                    }
                }
            });

            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is keyed by id. A first tap adds the id and shows the check mark,
                    // and a second tap removes it. Two rows with the same id share one entry.
                    if (!arr_selectedFriendList.contains(friendsList.get(position).get("id"))) {
                        iv_checked.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_check));
                        arr_selectedFriendList.add(friendsList.get(position).get("id"));
                    } else  {
                        iv_checked.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_uncheck));
                        // Casting to Object calls List.remove(Object), which removes by value,
                        // dropping the first equal id string.
                        arr_selectedFriendList.remove((Object) friendsList.get(position).get("id"));
                    }
                }
            });
            linearLayout.addView(view);
        }
    }

    /**
     * Builds the group rows in the same way as populateFriendsList, but reads groupsList and
     * records choices in arr_selectedGroupList.
     */
    void populateGroupsList(LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        for (int i = 0; i < groupsList.size(); i++) {
            View view = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.raw_share_todays_steps, null);

            final ImageView iv_user_profile = (ImageView) view.findViewById(R.id.iv_user_profile);
            final TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            final RelativeLayout main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
            final ImageView iv_checked = (ImageView) view.findViewById(R.id.iv_checked);

            tv_user_name.setText(groupsList.get(i).get("name"));

            try {
                if (!groupsList.get(i).get("image").equals("") && !groupsList.get(i).get("image").equals(null)) {
                    Picasso.with(getActivity()).load(groupsList.get(i).get("image").replace(" ", "%20")).fit().into(iv_user_profile, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Bitmap imageBitmap = ((BitmapDrawable) iv_user_profile.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                iv_user_profile.setImageDrawable(imageDrawable);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                            iv_user_profile.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    iv_user_profile.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {
            }

            // The anonymous listeners need a final copy of the loop index to know which group they
            // belong to.
            final int position = i;

            iv_user_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!groupsList.get(position).get("image").equals("") && !groupsList.get(position).get("image").equals(null)) {
                        final Dialog dialog = new Dialog(getActivity());
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {
                        }
                        dialog.setContentView(R.layout.raw_imageview);

                        com.daltatix.VFitCi.utility.TouchImageView img_data = (com.daltatix.VFitCi.utility.TouchImageView) dialog.findViewById(R.id.image_user);

                        Picasso.with(getActivity()).load(groupsList.get(position).get("image").replace(" ", "%20")).fit().into(img_data);
                        dialog.show();
                    }
                }
            });

            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the group by id in the same way as the friend rows, adding the id on
                    // the first tap and removing it on the second.
                    if (!arr_selectedGroupList.contains(groupsList.get(position).get("id"))) {
                        iv_checked.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_check));
                        arr_selectedGroupList.add(groupsList.get(position).get("id"));
                    } else  {
                        iv_checked.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_uncheck));
                        arr_selectedGroupList.remove((Object) groupsList.get(position).get("id"));
                    }
                }
            });

            linearLayout.addView(view);
        }
    }
}

/*
 * Shows the signed-in user's social activity feed as a pull-to-refresh list, and lets the user act
 * on each entry. The getActivityData task fetches the feed from the server and builds a new
 * SwipeListAdapter over it on the main thread. Each row binds one SocialActivityModel: unread
 * entries get a grey background, friend requests get accept and decline controls, and tapping
 * opens either a post or a user profile. Accept and decline send the choice through addToFriend
 * and then run getActivityData again, so the list always shows the server's latest state. Tapping
 * a row also sends a fire-and-forget ReadActivity call for that entry.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialActivityModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.TouchImageView;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that doubles as its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh
 * here. The nested tasks and adapter are inner classes and use its fields and getActivity()
 * directly.
 */
public class Social_Activity_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Current feed shown by the adapter. onPostExecute replaces this reference with each newly
     * loaded list rather than changing the old list in place.
     */
    ArrayList<SocialActivityModel> activityList = new ArrayList<>();
    ArrayList<SocialActivityModel> pendingList = new ArrayList<>();
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt on every successful load, so an old adapter is never reused with new data.
     */
    private SwipeListAdapter adapter;
    /**
     * Reassigned on every getView call. After a layout pass they point at the views of whichever
     * row was bound last, so they are only meaningful inside getView.
     */
    LinearLayout cancelLayout;
    TextView acceptText, declineText;

    /**
     * Static, so it is shared by all instances. It is set to the tapped row's user_id just before
     * the app navigates away from the feed.
     */
    public static String UserId= "";

    /**
     * Static field that holds the header title view of the most recently initialised instance.
     */
    public static TextView tv_header_title;

    public Social_Activity_Fragment() {
        // Required empty public constructor
    }

    /**
     * Kept so that init can look up child views after onCreateView has returned.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_social_activity, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView because rootView is only assigned
        // once inflation has finished.
        init();
    }

    private void init() {
        // Clears the social-count badge on the club screen through its static views. Any failure
        // is swallowed, for example when those static fields have not been set yet.
        try {
            GC_New_GutlessClubFragment.tv_total_socialcount.setText("");
            GC_New_GutlessClubFragment.layout_count_social.setVisibility(View.GONE);
        }catch (Exception e){}
        listView = (ListView) rootView.findViewById(R.id.list_of_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        tv_header_title = (TextView) rootView.findViewById(R.id.tv_header_title);

        swipeRefreshLayout.setOnRefreshListener(this);
        // showing refresh animation before making http call
        swipeRefreshLayout.post(
                new Runnable() {
                    public void run() {
                        // Posting this to the view's queue delays it until the layout is attached.
                        // That makes the spinner appear for the first load, which is started from
                        // the same runnable.
                        swipeRefreshLayout.setRefreshing(true);
                        try {
                            // With no network, only a toast is shown and no task starts.
                            if (Utils.isNetworkAvailable(getActivity())) {
                                new getActivityData().execute();
                            } else {
                                Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){}
                    }
                }
        );
    }

    // this method will send refresh method for load activity
    @Override
    public void onRefresh() {
        // Called by SwipeRefreshLayout when the user pulls down. The layout turns on its own
        // spinner, and getActivityData.onPostExecute turns it off.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getActivityData().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the feed on a background thread and hands the result to the list on the main thread.
     * Any failure (bad URL, I/O or JSON) is only printed, which leaves loadedList empty or partly
     * filled.
     */
    public class getActivityData extends AsyncTask<String, Void, Void> {
        String response;
        ProgressDialog progressDialog;
        /**
         * Created once per task instance, so each execution starts from an empty list.
         */
        ArrayList<SocialActivityModel> loadedList = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            // Entries are collected into a fresh list and swapped in on the main thread, so each
            // refresh replaces the feed instead of appending to it.
            pendingList.clear();

            // Request parameters are the stored user id plus the two constant API values. A
            // missing stored id is sent as "".
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jObj.put("apik", Constant.Apik);
                jObj.put("apip", Constant.Apip);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text is appended straight onto the endpoint string. The request is then
            // sent as a POST with no body, so all parameters travel in the URL.
            String SOCIAL_ACTIVITY = Constant.SOCIAL_ACTIVITY + jObj.toString();

            Log.e("SOCIAL_ACTIVITY = ", Constant.SOCIAL_ACTIVITY);

            try {
                URL url = new URL(SOCIAL_ACTIVITY);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 20000 ms, which is 20 seconds, for connecting and for each
                // read.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();
                // Only a 200 reply is read. For any other status, response stays null, nothing is
                // parsed, and the list ends up empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    // Expects a top-level JSON array of objects. optString turns a missing key
                    // into "", so a model never receives null from these calls. If parsing fails
                    // partway, the objects already added stay in loadedList.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        SocialActivityModel model = new SocialActivityModel();
                        model.setId(object.optString("id"));
                        model.setUser_id(object.optString("user_id"));
                        model.setPost_id(object.optString("post_id"));
                        model.setMessage(object.optString("message"));
                        model.setCreated(object.optString("created"));
                        model.setUser_photo(object.optString("user_photo"));
                        model.setType(object.optString("type"));
                        model.setStatus(object.optString("status"));
                        model.setRead(object.optString("read"));
                        loadedList.add(model);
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
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built and configured here but never shown or dismissed in this class.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog .setMessage("Please Wait...");
            progressDialog .setCancelable(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // stopping swipe refresh
            swipeRefreshLayout.setRefreshing(false);
            // Swapping in the fresh list and a new adapter replaces the feed instead of adding to
            // it. This runs even when the load failed, which clears the list in that case.
            activityList = loadedList;
            adapter = new SwipeListAdapter(getActivity(), activityList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Binds each SocialActivityModel to a recycled row view and attaches that row's click
     * handlers. The adapter holds the list it is given, not a copy.
     */
    public class SwipeListAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        private List<SocialActivityModel> DataList;

        public SwipeListAdapter(Activity activity, List<SocialActivityModel> DataList) {
            this.activity = activity;
            this.DataList = DataList;
        }

        @Override
        public int getCount() {
            return DataList.size();
        }

        @Override
        public Object getItem(int position) {
            return DataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every visual property and listener is set again on each call. This matters because a
         * recycled convertView still carries the state of the row it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched lazily on the first bind and then reused for later rows.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates only when there is no view to recycle. A recycled view keeps its old
            // content until the lines below overwrite it.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.raw_activity, null);

            final ImageView iv_user_profile = (ImageView) convertView.findViewById(R.id.iv_user_profile);
            TextView tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            RelativeLayout main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);

            cancelLayout = (LinearLayout) convertView.findViewById(R.id.lin_act_cancel);
            acceptText = (TextView) convertView.findViewById(R.id.tv_accept);
            declineText = (TextView) convertView.findViewById(R.id.tv_decline);

            // An unread flag of "0" gives grey #e7e7e7. Any other value, such as "1", gives white
            // #ffffff. The colour is set in both cases, so recycled rows never keep a stale shade.
            String read = DataList.get(position).getRead();
            String color = "#ffffff";

            if (read.equals("0"))
                color = "#e7e7e7";

            main_layout.setBackgroundColor(Color.parseColor(color));


            // The message is treated as HTML, so markup such as bold tags in the server text is
            // rendered as styling.
            tv_message.setText(Html.fromHtml(DataList.get(position).getMessage()));
            tv_time.setText(DataList.get(position).getCreated());

            // The type must match "friend request" exactly, including case, for the accept and
            // decline controls to appear.
            if (DataList.get(position).getType().equals("friend request")) {
                cancelLayout.setVisibility(View.VISIBLE);

                declineText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured as final, so the listener acts on the row it was
                        // bound for. A later rebind of this view installs a new listener.
                        declineRequest(DataList.get(position).getUser_id().toString());
                    }
                });
                acceptText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptRequest(DataList.get(position).getUser_id().toString());
                    }
                });

            } else {
                // Hidden explicitly so that a recycled friend-request row does not keep its
                // buttons.
                cancelLayout.setVisibility(View.GONE);
            }

            try {
                // An empty photo URL shows the default pro_icon instead of starting a network
                // load.
                if(DataList.get(position).getUser_photo().equals("")|| DataList.get(position).getUser_photo().equals(null)){
                    Drawable userImg = activity.getResources().getDrawable(R.drawable.pro_icon);
                    iv_user_profile.setImageDrawable(userImg);
                }else {
                    // Spaces are encoded before loading, so "my pic.jpg" becomes "my%20pic.jpg".
                    // fit() scales the image to the ImageView's measured size.
                    Picasso.with(getActivity())
                            .load(DataList.get(position).getUser_photo().replace(" ", "%20"))
                            .fit()
                            .into(iv_user_profile, new Callback() {
                                @Override
                                public void onSuccess() {

                                    try {

                                        RoundedBitmapDrawable roundDrawable;
                                        // After Picasso delivers the image, its bitmap is
                                        // rewrapped as a circular drawable. If the drawable is not
                                        // a BitmapDrawable, the exception is swallowed and the
                                        // square image stays.
                                        Bitmap mutableBitmap = ((BitmapDrawable) iv_user_profile.getDrawable()).getBitmap();
                                        roundDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                                                mutableBitmap);
                                        roundDrawable.setCircular(true);
                                        iv_user_profile.setImageDrawable(roundDrawable);

                                    } catch (Exception e) { }
                                }

                                @Override
                                public void onError() {
                                    // A failed download falls back to the same default icon used
                                    // for empty URLs.
                                    iv_user_profile.setImageResource(R.drawable.pro_icon);
                                }
                            });
                        }
            }catch (Exception e){

            }

            // Tapping a row marks it read on the server and opens either the related post or the
            // sender's profile.
            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before either navigation branch, so it already holds the tapped row's
                    // user when the next screen is created.
                    UserId = DataList.get(position).getUser_id();

                    try {
                        String Activity_Id = DataList.get(position).getId();
                        // The local list is not updated here, so the row keeps its unread grey
                        // until the next feed load.
                        new ReadActivity(Activity_Id).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only "comment" entries, matched without regard to case, open the post screen
                    // with the entry's post_id as "postID". Every other type, friend requests
                    // included, goes to the profile branch.
                    if (DataList.get(position).getType().equalsIgnoreCase("comment")) {
                        String PostID = DataList.get(position).getPost_id();
                        Intent i = new Intent(getActivity(), SocialPostDetails.class);
                        i.putExtra("postID", PostID);
                        startActivity(i);
                    }
                    else
                    {
                        // Replaces the my_profile_fragment container with a new profile fragment
                        // and adds it to the back stack as "UserProfile", so Back returns to this
                        // feed.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.my_profile_fragment, new Social_UserProfile_Fragment());
                        ft.addToBackStack("UserProfile");
                        ft.commit();
                    }
                }
            });

            // Shows the full photo in a title-less dialog using a TouchImageView. Nothing happens
            // when the row has no photo URL.
            iv_user_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userImage = DataList.get(position).getUser_photo();
                    if (!userImage.equals("") && !userImage.equals(null)) {
                        final Dialog dialog = new Dialog(getActivity());
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        }catch (Exception e){}
                        dialog.setContentView(R.layout.raw_imageview);

                        TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.image_user);

                        Picasso.with(getActivity())
                                .load(DataList.get(position).getUser_photo().replace(" ", "%20"))
                                .fit()
                                .into(imageView);
                        dialog.show();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Tells the server that one activity entry was read. The reply is only logged, and
     * onPostExecute does no further work.
     */
    public class ReadActivity extends AsyncTask<String, Void, Void> {
        String errorMessage = "Something went to wrong. Please try again.";
        String response;

        private String activityId = "", placeholder ="";

        public ReadActivity(String activityId) {
            this.activityId = activityId;
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("activity_id", activityId);
                object.put("apik", Constant.Apik);
                object.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Built the same way as the feed request: JSON appended to the endpoint, then an
            // empty-bodied POST with 20-second timeouts.
            String readActivity = Constant.READ_ACTIVITY + object.toString();

            Log.e("SOCIAL_LIKE_POST = ", Constant.READ_ACTIVITY);
            try {
                URL url = new URL(readActivity);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                int responseCode = conn.getResponseCode();

                // A non-200 reply leaves response null, so nothing is logged. JSON and I/O errors
                // are only printed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sends a friend-request decision, then reloads the whole feed so the handled request
     * disappears or updates.
     */
    public class addToFriend extends AsyncTask<String, Void, Void> {
        String response;
        String friendId = "", status = "", errorMessage = "Something went to wrong. Please try again.";

        public addToFriend(String friendId, String status) {
            super();
            this.friendId = friendId;
            this.status = status;
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("apik", Constant.Apik);
                object.put("apip", Constant.Apip);
                // Combines the stored user id, the other user's id from the row, and the status
                // chosen by acceptRequest or declineRequest.
                object.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                object.put("friend_id", friendId);
                object.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String followUserAPI = Constant.SOCIAL_ADD_TO_FRIENDS + object.toString();

            Log.e("SOCIAL_ADD_FOLLOW = ", Constant.SOCIAL_ADD_TO_FRIENDS);
            try {
                URL url = new URL(followUserAPI);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                }
            } catch (IOException ignored) {
            }
            // I/O failures are silently ignored, so onPostExecute still runs and reloads the feed
            // whether or not the server accepted the change.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The reload goes through getActivityData, which swaps in a new adapter once it
            // finishes.
            if (Utils.isNetworkAvailable(getActivity()))
                new getActivityData().execute();
            else {
                Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Status "2" is sent for a decline. It is wired to the decline text of friend-request rows.
     */
    public void declineRequest(String friendId) {
        if (Utils.isNetworkAvailable(getActivity()))
            new addToFriend(friendId, "2").execute();
        else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Status "1" is sent for an accept. It is wired to the accept text of friend-request rows.
     */
    public void acceptRequest(String friendId) {
        if (Utils.isNetworkAvailable(getActivity()))
            new addToFriend(friendId, "1").execute();
        else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics each time the fragment resumes, using the class's simple
        // name "Social_Activity_Fragment".
        Utils.firebaseAnalysis(getActivity(),this.getClass().getSimpleName());

    }

}

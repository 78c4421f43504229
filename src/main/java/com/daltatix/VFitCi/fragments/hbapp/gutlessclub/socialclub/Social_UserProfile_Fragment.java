/*
 * Shows one user's social profile (header counts, name, email, photo, a friendship button and that
 * user's posts) and lets the viewer change the friendship, like posts and share a post with
 * friends or groups. onViewCreated calls init, which binds the views and starts getPostDataList;
 * its onPostExecute fills the header and calls showPosts, which builds one row per entry in
 * Constant.postArrayList and dismisses the shared progressDialog. Friendship taps run addToFriend,
 * whose onPostExecute reloads the profile. A row's share tap stores image_url and textShare and
 * runs GetFriendsList; dialogFriendsList then collects selections that shareToFriendOrGroups
 * posts. Each request appends a JSON object's text to an endpoint string taken from Constant.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.daltatix.VFitCi.fragments.hbapp.SocialFollowersScreen;
import com.daltatix.VFitCi.fragments.hbapp.model.PostCommentModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialPostDataModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.TouchImageView;
import com.daltatix.VFitCi.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Implements View.OnClickListener so init can register this fragment as the one handler for all
 * the header views; onClick tells them apart by view id.
 */
public class Social_UserProfile_Fragment extends Fragment implements View.OnClickListener {


    View rootView;
    ImageView profileImage;
    TextView userNameText, totalPostText, totalFollowerText, totalFollowingText, userEmailText, followText, declineText, acceptText, cancelText;
    RelativeLayout followersLayout, followingLayout;
    LinearLayout postLayout, cancelActionLayout;
    /**
     * Created by getPostDataList.onPreExecute and dismissed at the end of showPosts; each reload
     * assigns a new dialog here, so the dismiss acts on the most recently created one.
     */
    ProgressDialog progressDialog;
    ScrollView scrollView;


    /**
     * Profile values written by getPostDataList on the background thread and read in its
     * onPostExecute; all start empty, so the header shows nothing before the first load.
     * friendStatus drives the friendship button: "0" Add to Friend, "1" Unfriend, "2" Request
     * Pending with cancel, "3" the accept/decline row. onClick also sets it locally before each
     * addToFriend request.
     */
    String postCount = "", profileName = "", profilePhotoUrl = "", totalFollowingCount = "", totalFollowersCount = "", email = "", gender = "", birthday = "", friendStatus = "";
    /**
     * Set to "Followers" or "Followings" by onClick just before SocialFollowersScreen starts;
     * being static, it keeps whichever value was set last, across fragment instances.
     */
    public static String FolloName = "";
    /**
     * The post being shared: image_url is the post's media URL and is empty for text-only posts;
     * textShare is its text. The share tap in showPosts sets both before GetFriendsList runs, and
     * shareToFriendOrGroups sends them as the "post" and "text" fields.
     */
    public String image_url = "";
    public String textShare = "";

    /**
     * Rows for the share dialog, each a map with keys "id", "name" and "image". GetFriendsList
     * clears and refills both lists from the "friends" and "group" arrays, and the populate
     * methods read them by index.
     */
    ArrayList<HashMap<String, String>> friendList = new ArrayList<>();
    ArrayList<HashMap<String, String>> groupList = new ArrayList<>();


    /**
     * Ids ticked in the share dialog. A row tap adds the id if it is absent and removes it
     * otherwise. The share tap in showPosts clears both lists before a new dialog opens, and
     * shareToFriendOrGroups joins them with commas.
     */
    private ArrayList<String> arr_selectedFriendList = new ArrayList<>();
    private ArrayList<String> arr_selectedGroupList = new ArrayList<>();


    /**
     * Must run after onCreateView has set rootView, since every lookup goes through it. The
     * profile request starts before the listeners are attached; offline, only a toast appears and
     * the header keeps the layout's own texts.
     */
    private void init() {
        profileImage = (ImageView) rootView.findViewById(R.id.iv_user_profile);
        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        totalPostText = (TextView) rootView.findViewById(R.id.tv_total_post);
        totalFollowerText = (TextView) rootView.findViewById(R.id.tv_total_follower);
        totalFollowingText = (TextView) rootView.findViewById(R.id.tv_total_following);
        userEmailText = (TextView) rootView.findViewById(R.id.tv_user_email);
        followText = (TextView) rootView.findViewById(R.id.tv_follow);
        declineText = (TextView) rootView.findViewById(R.id.tv_decline);
        acceptText = (TextView) rootView.findViewById(R.id.tv_accept);
        followersLayout = (RelativeLayout) rootView.findViewById(R.id.layout_followers);
        postLayout = (LinearLayout) rootView.findViewById(R.id.layout_of_post);
        cancelActionLayout = (LinearLayout) rootView.findViewById(R.id.lin_act_cancel);
        followingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_following);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        if (Utils.isNetworkAvailable(getActivity())) {
            new getPostDataList().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
        }


        declineText.setOnClickListener(this);
        acceptText.setOnClickListener(this);
        followText.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);


    }

    //*********************************************Share page Dialog ......**************************************
    void populateFriendList(LinearLayout layout) {
        // Clearing first means a repeated call on the same layout does not duplicate rows; one row
        // is inflated from raw_share_todays_steps for each friendList entry.
        layout.removeAllViews();
        for (int i = 0; i < friendList.size(); i++) {
            View vi = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.raw_share_todays_steps, null);
            final ImageView userImage = (ImageView) vi.findViewById(R.id.iv_user_profile);
            TextView name = (TextView) vi.findViewById(R.id.tv_user_name);
            RelativeLayout main_layout = (RelativeLayout) vi.findViewById(R.id.main_layout);
            final ImageView id_checked = (ImageView) vi.findViewById(R.id.iv_checked);

            // Copied into a final local so the click listeners below keep this row's position
            // rather than reading the loop variable.
            final int index = i;

            name.setText(friendList.get(i).get("name"));

            try {
                // An empty image value shows the default pro_icon. Otherwise spaces are encoded
                // before loading, so "my pic.jpg" becomes "my%20pic.jpg", and Picasso fits the
                // image to the view; any exception here is swallowed and the row still appears.
                if (!friendList.get(i).get("image").equals("") && !friendList.get(i).get("image").equals(null)) {
                    Picasso.with(getActivity()).load(friendList.get(i).get("image").replace(" ", "%20")).fit().into(userImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // On success the loaded bitmap is wrapped in a circular drawable.
                                // If the view's drawable is not a BitmapDrawable, the cast throws
                                // and the square image stays.
                                Bitmap imageBitmap = ((BitmapDrawable) userImage.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                userImage.setImageDrawable(imageDrawable);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError() {
                            userImage.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    userImage.setImageDrawable(getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception ex) {
            }
            // Tapping the avatar opens a title-less dialog whose zoomable TouchImageView loads the
            // same URL; with an empty image value the tap does nothing.
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!friendList.get(index).get("image").equals("") && !friendList.get(index).get("image").equals(null)) {
                        Dialog settingsDialog = new Dialog(getActivity());
                        try {
                            // The title feature has to be requested before setContentView; any
                            // exception is ignored and the dialog is still shown.
                            settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception ex) {
                        }
                        settingsDialog.setContentView(R.layout.raw_imageview);
                        TouchImageView image_user = (TouchImageView) settingsDialog.findViewById(R.id.image_user);
                        Picasso.with(getActivity()).load(friendList.get(index).get("image").replace(" ", "%20")).fit().into(image_user);
                        settingsDialog.show();
                    }
                }
            });


            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles selection by id, changing the checkmark background and
                    // arr_selectedFriendList together so the row matches the list. Removing by
                    // value drops the first equal id string.
                    if (!arr_selectedFriendList.contains(friendList.get(index).get("id"))) {
                        id_checked.setBackground(getResources().getDrawable(R.drawable.grain_check));
                        arr_selectedFriendList.add(friendList.get(index).get("id"));
                    } else {
                        id_checked.setBackground(getResources().getDrawable(R.drawable.grain_uncheck));
                        arr_selectedFriendList.remove(friendList.get(index).get("id"));
                    }

                }
            });

            layout.addView(vi);
        }

    }

    /**
     * Builds rows the same way as populateFriendList, but reads groupList and toggles ids in
     * arr_selectedGroupList.
     */
    void populateGroupList(LinearLayout layout) {
        layout.removeAllViews();
        for (int i = 0; i < groupList.size(); i++) {
            View vi = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.raw_share_todays_steps, null);
            final ImageView groupImage = (ImageView) vi.findViewById(R.id.iv_user_profile);
            TextView name = (TextView) vi.findViewById(R.id.tv_user_name);
            RelativeLayout main_layout = (RelativeLayout) vi.findViewById(R.id.main_layout);
            final ImageView id_checked = (ImageView) vi.findViewById(R.id.iv_checked);

            final int index = i;

            name.setText(groupList.get(i).get("name"));


            try {
                if (!groupList.get(i).get("image").equals("") && !groupList.get(i).get("image").equals(null)) {
                    Picasso.with(getActivity()).load(groupList.get(i).get("image").replace(" ", "%20")).fit().into(groupImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Bitmap imageBitmap = ((BitmapDrawable) groupImage.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                groupImage.setImageDrawable(imageDrawable);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError() {
                            groupImage.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    groupImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception ex) {
            }


            groupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!groupList.get(index).get("image").equals("") && !groupList.get(index).get("image").equals(null)) {
                        Dialog settingsDialog = new Dialog(getActivity());
                        try {
                            settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception ex) {
                        }
                        settingsDialog.setContentView(R.layout.raw_imageview);
                        TouchImageView image_user = (TouchImageView) settingsDialog.findViewById(R.id.image_user);
                        Picasso.with(getActivity()).load(groupList.get(index).get("image").replace(" ", "%20")).fit().into(image_user);
                        settingsDialog.show();
                    }
                }
            });

            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same add-or-remove toggle as the friend rows, kept in a separate list so
                    // shareToFriendOrGroups can send friend and group ids as different fields.
                    if (!arr_selectedGroupList.contains(groupList.get(index).get("id"))) {
                        id_checked.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_check));
                        arr_selectedGroupList.add(groupList.get(index).get("id"));
                    } else {
                        id_checked.setBackground(getResources().getDrawable(R.drawable.grain_uncheck));
                        arr_selectedGroupList.remove(groupList.get(index).get("id"));
                    }

                }
            });

            layout.addView(vi);
        }
    }

    /**
     * Builds the share dialog from the lists GetFriendsList has just filled. An empty list hides
     * its container and shows the matching "no friends" or "no groups" text instead, so a failed
     * request still opens the dialog with both empty messages. Selections start empty because the
     * share tap cleared them.
     */
    public void dialogFriendsList() {

        final Dialog dialog = new Dialog(getActivity());
        final Context context = getActivity();
        // requestWindowFeature has to come before setContentView, which is why it precedes the
        // layout here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_steps);

        Button Btn_Share = (Button) dialog.findViewById(R.id.btn_share);
        Button Btn_Close = (Button) dialog.findViewById(R.id.btn_close);

        LinearLayout listGroupData = (LinearLayout) dialog.findViewById(R.id.list_of_groups);
        TextView tv_noGroup = (TextView) dialog.findViewById(R.id.tv_no_groups);
        LinearLayout listFriendData = (LinearLayout) dialog.findViewById(R.id.list_of_friends);
        TextView tv_noFriend = (TextView) dialog.findViewById(R.id.tv_no_friends);

        if (friendList.size() > 0) {
            tv_noFriend.setVisibility(View.GONE);
            listFriendData.setVisibility(View.VISIBLE);
            populateFriendList(listFriendData);
        } else {
            tv_noFriend.setVisibility(View.VISIBLE);
            listFriendData.setVisibility(View.GONE);
        }
        // Groups are handled on their own: the dialog can list friends and show "no groups", or
        // the other way round.
        if (groupList.size() > 0) {
            tv_noGroup.setVisibility(View.GONE);
            listGroupData.setVisibility(View.VISIBLE);
            populateGroupList(listGroupData);
        } else {
            tv_noGroup.setVisibility(View.VISIBLE);
            listGroupData.setVisibility(View.GONE);
        }

        Btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Btn_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs at least one friend or group ticked. The dialog is dismissed
                // before the request starts, and the result appears only as a toast from
                // shareToFriendOrGroups.
                if (arr_selectedFriendList.size() > 0 || arr_selectedGroupList.size() > 0) {
                    dialog.dismiss();
                    new shareToFriendOrGroups().execute();
                } else {
                    Toast.makeText(context, "Please Select Friends Or Group For Share", Toast.LENGTH_SHORT).show();
                }


            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Friendship taps set friendStatus locally before each addToFriend
        // request. addToFriend's onPostExecute draws the button from that local value, then
        // reloads the profile, which replaces it with the server's status.
        switch (v.getId()) {
            case R.id.iv_user_profile:

                // With an empty profilePhotoUrl the tap does nothing; otherwise the photo opens in
                // the same zoomable dialog used for list avatars.
                if (!profilePhotoUrl.equals("") && !profilePhotoUrl.equals(null)) {
                    Dialog settingsDialog = new Dialog(getActivity());
                    try {
                        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception ex) {
                    }
                    settingsDialog.setContentView(R.layout.raw_imageview);
                    TouchImageView image_user = (TouchImageView) settingsDialog.findViewById(R.id.image_user);
                    Picasso.with(getActivity()).load(profilePhotoUrl.replace(" ", "%20")).fit().into(image_user);
                    settingsDialog.show();
                }

                break;
            case R.id.layout_followers:
                // Opens the list only when the last profile load put at least one entry in
                // Constant.followersId. FolloName is set first so its value is in place when the
                // new screen starts.
                if (Constant.followersId.size() > 0) {
                    FolloName = "Followers";
                    Intent i = new Intent(getActivity(), SocialFollowersScreen.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "No Followers.", Toast.LENGTH_LONG).show();
                }


                break;
            case R.id.layout_following:
                // Same check against Constant.followingId, which getPostDataList fills from the
                // "following_list" array.
                if (Constant.followingId.size() > 0) {
                    FolloName = "Followings";
                    Intent i = new Intent(getActivity(), SocialFollowersScreen.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "No Followers.", Toast.LENGTH_LONG).show();
                }

                break;

            // Cancelling a pending request sends status "2" and redraws the button as Add to
            // Friend.
            case R.id.tv_cancel:

                if (Utils.isNetworkAvailable(getActivity())) {
                    friendStatus = "0";
                    new addToFriend(Social_Activity_Fragment.UserId, "2").execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tv_accept:

                // Accepting an incoming request sends status "1" and redraws the button as
                // Unfriend.
                if (Utils.isNetworkAvailable(getActivity())) {
                    friendStatus = "1";
                    new addToFriend(Social_Activity_Fragment.UserId, "1").execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tv_decline:
                // Sends the same status "2" as cancel. Unlike accept and cancel, friendStatus
                // changes here even when offline, although the button is only redrawn after an
                // addToFriend completes.
                friendStatus = "0";
                if (Utils.isNetworkAvailable(getActivity())) {
                    new addToFriend(Social_Activity_Fragment.UserId, "2").execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tv_follow:
                // The follow button acts only in states "0" and "1". From "0" it sends status "0"
                // and moves to Request Pending ("2"); from "1" it sends "3" and moves to Add to
                // Friend ("0"). In state "2" a tap does nothing, because the separate cancel view
                // handles that state.
                if (friendStatus.equals("0")) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        friendStatus = "2";
                        new addToFriend(Social_Activity_Fragment.UserId, "0").execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                    }
                } else if (friendStatus.equals("1")) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        friendStatus = "0";
                        new addToFriend(Social_Activity_Fragment.UserId, "3").execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Loads the viewer's friends and groups for the share dialog and then opens it. Its own
     * progressDialog field hides the fragment's, so this spinner is separate from the one
     * showPosts dismisses.
     */
    private class GetFriendsList extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String errorMessage = "Something went to wrong. Please try again.";
        String response;


        @Override
        protected String doInBackground(String... params) {

            // Cleared on the background thread before the request, so any failure leaves both
            // lists empty and the dialog shows its empty messages.
            friendList.clear();
            groupList.clear();

            JSONObject _jsonObject = new JSONObject();
            try {
                _jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                _jsonObject.put("apik", Constant.Apik);
                _jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON object's text is appended directly to the endpoint string, so user_id, apik
            // and apip travel in the URL. No body is written, although output is enabled.
            String urlString = Constant.SOCIAL_CLUB_USER_FRIEND_GROUP + _jsonObject.toString(); // our api url
            Log.e("MENU_DETAILS = ", Constant.SOCIAL_CLUB_USER_FRIEND_GROUP);

            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 20000 ms, so a stalled server fails the request after 20
                // seconds of connecting or of waiting for data.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                try {
                    conn.connect();
                    int statusCode = conn.getResponseCode();
                    // Only a 200 reply is read. Any other code leaves response null, nothing is
                    // parsed, and the lists stay empty.
                    if (statusCode == 200) {
                        InputStream stream = conn.getInputStream();
                        response = Utils.readStream(stream);
                    }


                    if (response != null) {
                        Log.e("server_response ", "" + response);

                        JSONObject json = new JSONObject(response);

                        // optJSONArray returns null for a missing or non-array key, so an absent
                        // "friends" or "group" adds no rows. Server keys are renamed into the row
                        // maps: friend_id or group_id becomes "id", and photo_filename or
                        // image_name becomes "image".
                        JSONArray friendlist = json.optJSONArray("friends");
                        if (friendlist != null) {
                            for (int i = 0; i < friendlist.length(); i++) {
                                JSONObject object = friendlist.optJSONObject(i);
                                HashMap<String, String> arrayItem = new HashMap<>();
                                arrayItem.put("id", object.optString("friend_id"));
                                arrayItem.put("name", object.optString("name"));
                                arrayItem.put("image", object.optString("photo_filename"));
                                friendList.add(arrayItem);
                            }
                        }


                        JSONArray grouplist = json.optJSONArray("group");
                        if (grouplist != null) {
                            for (int i = 0; i < grouplist.length(); i++) {
                                JSONObject object = grouplist.optJSONObject(i);
                                HashMap<String, String> arrayItem = new HashMap<>();
                                arrayItem.put("id", object.optString("group_id"));
                                arrayItem.put("name", object.optString("group_name"));
                                arrayItem.put("image", object.optString("image_name"));
                                groupList.add(arrayItem);
                            }
                        }

                    }

                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();


                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute works only from friendList and
            // groupList.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground has finished filling the lists, so
            // dialogFriendsList sees the complete data even when the request failed and the lists
            // are empty.
            progressDialog.dismiss();
            dialogFriendsList();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    /**
     * Posts the chosen post to the selected friends and groups and toasts the server's reply
     * message.
     */
    public class shareToFriendOrGroups extends AsyncTask {

        String friendIds, groupIds, response;
        String message = "Error! Please Try Again.";
        private String error_msg = "Something went to wrong. Please try again.";

        public shareToFriendOrGroups() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Joined on the UI thread before doInBackground starts. For example, selected friend
            // ids ["12","40"] become "12,40", and an empty selection gives "".
            friendIds = TextUtils.join(",", arr_selectedFriendList);
            groupIds = TextUtils.join(",", arr_selectedGroupList);


        }


        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject _jsonObject = new JSONObject();
            try {
                _jsonObject.put("apik", Constant.Apik);
                _jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Here the URL carries only apik and apip; the share data goes in a form-encoded body
            // built below.
            String urlString = Constant.SOCIAL_ADD_POST + _jsonObject.toString(); // our api url
            Log.e("MENU_DETAILS = ", Constant.SOCIAL_ADD_POST);
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                try {
                    // The body is written and closed before getResponseCode. getOutputStream
                    // already opens the connection, so the later connect call has no further
                    // effect.
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                    // challenge_id is Constant.Social_challenge_id, the same value getPostDataList
                    // sends. "post" carries image_url, which the share tap leaves empty for
                    // text-only posts.
                    params2.add(new BasicNameValuePair("challenge_id", Constant.Social_challenge_id));
                    params2.add(new BasicNameValuePair("friend_id", friendIds));
                    params2.add(new BasicNameValuePair("group_id", groupIds));
                    params2.add(new BasicNameValuePair("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, "")));
                    params2.add(new BasicNameValuePair("text", textShare));
                    params2.add(new BasicNameValuePair("post", image_url));
                    String query = Utils.getQuery(params2);
                    os.writeBytes(query);
                    Log.e("JSON Input", params2.toString());
                    os.flush();
                    os.close();
                    conn.connect();
                    int statusCode = conn.getResponseCode();
                    if (statusCode == 200) {
                        InputStream stream = conn.getInputStream();
                        response = Utils.readStream(stream);
                    }


                    if (response != null) {
                        Log.e("server_response ", "" + response);
                        JSONObject json = new JSONObject(response);
                        // optString returns "" when "Message" is absent, so such a reply shows an
                        // empty toast. The default error text remains only when the request fails
                        // or the reply is not 200.
                        message = json.optString("Message");

                    }

                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();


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
            super.onPostExecute(result);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Sends one like or unlike for a post. The favourite tap in showPosts has already changed the
     * on-screen state, and the reply is only logged.
     */
    public class likePost extends AsyncTask {

        String response;
        String error_msg = "Something went to wrong. Please try again.";
        String post_id, like_status;

        public likePost(String post_id, String like_status) {
            this.post_id = post_id;
            this.like_status = like_status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }


        @Override
        protected Object doInBackground(Object[] params) {

            JSONObject _jsonObject = new JSONObject();
            try {
                _jsonObject.put("apik", Constant.Apik);
                _jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String urlString = Constant.SOCIAL_LIKECOMMENT_POST + _jsonObject.toString(); // our api url
            Log.e("SOCIAL_LIKE_POST = ", Constant.SOCIAL_LIKECOMMENT_POST);
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                try {
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    List<NameValuePair> params2 = new ArrayList<>();
                    params2.add(new BasicNameValuePair("post_id", post_id));
                    params2.add(new BasicNameValuePair("comment", ""));
                    params2.add(new BasicNameValuePair("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, "")));
                    // like_status "0" means the user has just removed their like, so the body
                    // carries unlike=1; any other value sends like=1. The comment field is empty
                    // for every request this class makes.
                    if (like_status.equals("0")) {
                        params2.add(new BasicNameValuePair("unlike", "1"));
                    } else {
                        params2.add(new BasicNameValuePair("like", "1"));
                    }
                    String query = Utils.getQuery(params2);
                    os.writeBytes(query);
                    Log.e("JSON Input", params2.toString());
                    os.flush();
                    os.close();
                    conn.connect();
                    int statusCode = conn.getResponseCode();
                    if (statusCode == 200) {
                        InputStream stream = conn.getInputStream();
                        response = Utils.readStream(stream);
                    }


                    if (response != null) {
                        Log.e("server_response ", "" + response);
                    }

                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Sends a friendship change for friendId with a status code chosen in onClick: "0" from Add to
     * Friend, "1" accept, "2" cancel or decline, "3" unfriend. Every parameter goes in the URL.
     * Failures are dropped without logging, and the flow still reaches onPostExecute.
     */
    public class addToFriend extends AsyncTask {

        String response, friendId = "", status = "";

        public addToFriend(String friendId, String status) {
            this.friendId = friendId;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject _jsonObject = new JSONObject();
            try {
                _jsonObject.put("apik", Constant.Apik);
                _jsonObject.put("apip", Constant.Apip);
                // friend_id is the viewed profile's id that onClick passes in from
                // Social_Activity_Fragment.UserId.
                _jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                _jsonObject.put("friend_id", friendId);
                _jsonObject.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String urlString = Constant.SOCIAL_ADD_TO_FRIENDS + _jsonObject.toString(); // our api url
            Log.e("SOCIAL_ADD_FOLLOW = ", Constant.SOCIAL_ADD_TO_FRIENDS);
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                try {
                    conn.connect();
                    int statusCode = conn.getResponseCode();
                    if (statusCode == 200) {
                        InputStream stream = conn.getInputStream();
                        response = Utils.readStream(stream);
                    }


                    if (response != null) {
                        Log.e("server_response ", "" + response);
                    }

                } catch (MalformedURLException ex) {
                } catch (IOException ex) {
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The button is redrawn from the friendStatus that onClick set, not from the response.
            // The reload below then replaces friendStatus with the server's value and draws the
            // button again.
            try {
                //Following Button Visibility
                if (friendStatus.equals("1")) {
                    followText.setText("Unfriend");
                    followText.setTextColor(Color.WHITE);
                    followText.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.GONE);
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                } else if (friendStatus.equals("0")) {
                    followText.setText("Add to Friend");
                    followText.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.GONE);
                    followText.setTextColor(Color.WHITE);
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                } else if (friendStatus.equals("2")) {
                    cancelText.setVisibility(View.VISIBLE);
                    followText.setText("Request Pending");
                    followText.setTextColor(Color.WHITE);
                    followText.setVisibility(View.VISIBLE);
                    cancelActionLayout.setVisibility(View.GONE);
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                } else if (friendStatus.equals("3")) {
                    followText.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.VISIBLE);
                    // In state "3" followText is hidden but still gets the outlined style; the
                    // accept/decline row is shown in its place.
                    followText.setTextColor(Color.parseColor("#14355E"));
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_brdr));
                }
            } catch (Exception ex) {
            }
            // The profile is reloaded after every request, successful or not, so counts, follow
            // lists and friendStatus reflect the server.
            if (Utils.isNetworkAvailable(getActivity())) {
                new getPostDataList().execute();
            } else {
                Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Loads the profile header, the follower and following lists and the posts for
     * Social_Activity_Fragment.UserId, as seen by the logged-in user.
     */
    public class getPostDataList extends AsyncTask {

        String response;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Assigned to the fragment field rather than a local because showPosts dismisses it
            // after building the rows.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Cleared before the request, so a failed load shows no posts rather than the previous
            // ones.
            Constant.postArrayList.clear();
            JSONObject _jsonObject = new JSONObject();
            try {
                // profile_id is the profile being viewed and user_id the logged-in viewer; the
                // reply's "status" field is stored in friendStatus.
                _jsonObject.put("profile_id", Social_Activity_Fragment.UserId);
                _jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                _jsonObject.put("apik", Constant.Apik);
                _jsonObject.put("apip", Constant.Apip);
                _jsonObject.put("challenge_id", Constant.Social_challenge_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String urlString = Constant.SOCIAL_GET_USER_POST + _jsonObject.toString(); // our api url
            Log.e("SOCIAL_GET_USER_POST = ", Constant.SOCIAL_GET_USER_POST);
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                try {
                    conn.connect();
                    int statusCode = conn.getResponseCode();
                    if (statusCode == 200) {
                        InputStream stream = conn.getInputStream();
                        response = Utils.readStream(stream);
                    }


                    if (response != null) {
                        Log.e("server_response ", "" + response);

                        JSONObject json = new JSONObject(response);

                        // The header fields, friendStatus and both follow lists change only when a
                        // "profile" object is present; otherwise they keep their previous values
                        // while posts are still parsed.
                        if (json.optJSONObject("profile") != null) {
                        postCount = json.optJSONObject("profile").optString("post_count");

                        profileName = json.optJSONObject("profile").optString("name");

                        profilePhotoUrl = json.optJSONObject("profile").optString("user_photo");

                        totalFollowingCount = json.optJSONObject("profile").optString("total_following");

                        totalFollowersCount = json.optJSONObject("profile").optString("total_followers");

                        email = json.optJSONObject("profile").optString("email");

                        gender = json.optJSONObject("profile").optString("gender");

                        birthday = json.optJSONObject("profile").optString("birthday");

                        friendStatus = json.optJSONObject("profile").optString("status");

                        //Followers data
                        Constant.followersId.clear();
                        // Follower and following entries reuse PostCommentModel and fill only id,
                        // user_photo and username. onClick checks the sizes of these static lists
                        // before opening SocialFollowersScreen.
                        JSONArray followersData = json.optJSONObject("profile").optJSONArray("followers");
                        if (followersData != null) {
                            for (int i = 0; i < followersData.length(); i++) {
                                JSONObject object = followersData.optJSONObject(i);
                                PostCommentModel postCommentModel = new PostCommentModel();
                                postCommentModel.setId(object.optString("id"));
                                postCommentModel.setUser_photo(object.optString("user_photo"));
                                postCommentModel.setUsername(object.optString("user_name"));
                                Constant.followersId.add(postCommentModel);
                            }
                        }

                        //Followings data
                        Constant.followingId.clear();
                        JSONArray followingsData = json.optJSONObject("profile").optJSONArray("following_list");
                        if (followingsData != null) {
                            for (int i = 0; i < followingsData.length(); i++) {
                                JSONObject object = followingsData.optJSONObject(i);
                                PostCommentModel postCommentModel = new PostCommentModel();
                                postCommentModel.setId(object.optString("id"));
                                postCommentModel.setUser_photo(object.optString("user_photo"));
                                postCommentModel.setUsername(object.optString("user_name"));
                                Constant.followingId.add(postCommentModel);
                            }
                        }
                        }


                        //Posts data
                        JSONArray postData = json.optJSONArray("posts");
                        // Each post is copied into a SocialPostDataModel in server order.
                        // optString turns missing fields into "", which showPosts treats as no
                        // media for url and as the default avatar for user_photo.
                        if (postData != null) {
                            for (int i = 0; i < postData.length(); i++) {
                                JSONObject object = postData.optJSONObject(i);
                                SocialPostDataModel socialPostDataModel = new SocialPostDataModel();
                                socialPostDataModel.setPost_id(object.optString("post_id"));
                                socialPostDataModel.setText(object.optString("text"));
                                socialPostDataModel.setCreated(object.optString("created"));
                                socialPostDataModel.setLike_counts(object.optString("like_counts"));
                                socialPostDataModel.setComment_counts(object.optString("comment_counts"));
                                socialPostDataModel.setUrl(object.optString("url"));
                                socialPostDataModel.setMy_like(object.optString("my_like"));
                                socialPostDataModel.setUser_photo(object.optString("user_photo"));
                                socialPostDataModel.setUser_name(object.optString("user_name"));
                                socialPostDataModel.setUser_id(object.optString("user_id"));


                                //Creating comment array of this post
                                JSONArray arrayComments = object.optJSONArray("comments");
                                ArrayList<PostCommentModel> arrayCommentList = new ArrayList<>();
                                if (arrayComments != null) {
                                    for (int j = 0; j < arrayComments.length(); j++) {
                                        JSONObject objectofComment = arrayComments.optJSONObject(j);
                                        PostCommentModel postCommentModel = new PostCommentModel();
                                        postCommentModel.setId(objectofComment.optString("id"));
                                        postCommentModel.setComment(objectofComment.optString("comment"));
                                        postCommentModel.setUsername(objectofComment.optString("username"));
                                        postCommentModel.setCreated(objectofComment.optString("created"));
                                        arrayCommentList.add(postCommentModel);
                                    }
                                    // The comment list is reversed after parsing, so comments that
                                    // arrive as [a, b, c] are stored as [c, b, a].
                                    Collections.reverse(arrayCommentList);


                                }
                                socialPostDataModel.setArrayComments(arrayCommentList);


                                //Creating like array of this post
                                JSONArray arrayLikes = object.optJSONArray("like_users");
                                ArrayList<String> arrayLikesList = new ArrayList<>();
                                if (arrayLikes != null) {
                                    for (int j = 0; j < arrayLikes.length(); j++) {
                                        // like_users entries are kept as plain strings in server
                                        // order; optString gives "" for an entry that is not a
                                        // string.
                                        arrayLikesList.add(arrayLikes.optString(j));
                                    }
                                }
                                socialPostDataModel.setLikesArray(arrayLikesList);

                                Constant.postArrayList.add(socialPostDataModel);
                            }
                        }

                    }

                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();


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
            super.onPostExecute(result);

            // For example, postCount "3" shows "3 Post"; the suffix stays the same for every
            // count.
            totalPostText.setText(postCount + " Post");
            totalFollowerText.setText(totalFollowersCount);
            totalFollowingText.setText(totalFollowingCount);
            userNameText.setText("" + profileName);
            userEmailText.setText("" + email);

            // Same four-state mapping as addToFriend.onPostExecute. Any other status value,
            // including "" after a load without a profile, leaves the buttons as they were.
            try {
                //Following Button Visibility
                if (friendStatus.equals("1")) {
                    followText.setText("Unfriend");
                    cancelText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.GONE);
                    followText.setVisibility(View.VISIBLE);
                    followText.setTextColor(Color.WHITE);
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                } else if (friendStatus.equals("0")) {
                    followText.setText("Add to Friend");
                    followText.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.GONE);
                    followText.setTextColor(Color.WHITE);
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                } else if (friendStatus.equals("2")) {
                    followText.setText("Request Pending");
                    followText.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    cancelActionLayout.setVisibility(View.GONE);
                    followText.setTextColor(Color.WHITE);
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_bg));
                } else if (friendStatus.equals("3")) {
                    followText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    followText.setTextColor(Color.parseColor("#14355E"));
                    followText.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_brdr));
                }
            } catch (Exception ex) {
            }

            try {
                // The header avatar follows the same rules as the list avatars: spaces are
                // encoded, the image is cropped to a circle once loaded, and an empty or failing
                // URL shows pro_icon.
                if (!profilePhotoUrl.equals("") && !profilePhotoUrl.equals(null)) {
                    Picasso.with(getActivity()).load(profilePhotoUrl.replace(" ", "%20")).fit().into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Bitmap imageBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                profileImage.setImageDrawable(imageDrawable);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError() {
                            profileImage.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    profileImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception ex) {
            }
            try {
                // Runs after the status block so it takes precedence: on the viewer's own profile
                // every friendship control is hidden, whatever status came back.
                if (Social_Activity_Fragment.UserId.equals(Pref.getValue(getActivity(), Constant.PREF_USERID, ""))) {
                    followText.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                    cancelActionLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }

            // showPosts also dismisses the dialog opened in onPreExecute, so it runs on every
            // completion, including failed loads with an empty list.
            showPosts();

        }
    }

    /**
     * Rebuilds the post list from Constant.postArrayList, one raw_post_data row per entry, and
     * wires each row's open, share, avatar and like actions by index. The listeners capture
     * currentIndex, so they rely on postArrayList keeping the same order until the next rebuild.
     */
    void showPosts() {
        postLayout.removeAllViews();

        if (Constant.postArrayList.size() > 0) {
            for (int i = 0; i < Constant.postArrayList.size(); i++) {
                final int currentIndex = i;
                // Inflated with postLayout as parent but not attached, so the row gets proper
                // layout params; it is added at the end of the iteration.
                final View mView = LayoutInflater.from(getActivity()).inflate(R.layout.raw_post_data, postLayout, false);

                final ImageView profileImage = (ImageView) mView.findViewById(R.id.iv_profile_image);
                TextView userNameText = (TextView) mView.findViewById(R.id.tv_user_name);
                TextView timeText = (TextView) mView.findViewById(R.id.tv_time);
                final ImageView image_post = (ImageView) mView.findViewById(R.id.image_post);
                final TextView likesText = (TextView) mView.findViewById(R.id.tv_likes);
                final TextView commentText = (TextView) mView.findViewById(R.id.tv_comment);
                RelativeLayout favoriteLayout = (RelativeLayout) mView.findViewById(R.id.layout_favorite);
                final ImageView favoriteImage = (ImageView) mView.findViewById(R.id.image_fav);
                RelativeLayout layout_share = (RelativeLayout) mView.findViewById(R.id.layout_share);
                RelativeLayout layout_comment = (RelativeLayout) mView.findViewById(R.id.layout_comment);
                final TextView tv_post_text = (TextView) mView.findViewById(R.id.tv_post_text);
                final RelativeLayout layout_center = (RelativeLayout) mView.findViewById(R.id.layout_center);
                LinearLayout main_layout = (LinearLayout) mView.findViewById(R.id.main_layout);

                final VideoView videoView = (VideoView) mView.findViewById(R.id.videoView);
                final ImageView image_play = (ImageView) mView.findViewById(R.id.image_play);


                main_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index goes into Constant.singlePostArray and the post id into the
                        // "postID" extra before SocialPostDetails starts.
                        Constant.singlePostArray = currentIndex;

                        Intent i = new Intent(getActivity(), SocialPostDetails.class);
                        i.putExtra("postID", Constant.postArrayList.get(currentIndex).getPost_id());
                        startActivity(i);
                    }
                });
                try {
                    // A URL containing ".mp4" goes to the VideoView with a play icon; any other
                    // non-empty URL goes to the ImageView through Glide. An empty URL hides the
                    // media area and sets no_img.
                    if (!Constant.postArrayList.get(i).getUrl().equals("") && !Constant.postArrayList.get(i).getUrl().equals(null)) {
                        layout_center.setVisibility(View.VISIBLE);


                        //Checking whether Post is video or image
                        if (Constant.postArrayList.get(i).getUrl().contains(".mp4")) {

                            image_post.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            image_play.setVisibility(View.VISIBLE);

                            videoView.setVideoPath(Constant.postArrayList.get(i).getUrl());
                            MediaController mediaController = new MediaController(getActivity());
                            mediaController.setAnchorView(videoView);
                            videoView.setMediaController(new MediaController(getActivity()));

                        } else {
                            image_play.setVisibility(View.GONE);
                            image_post.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.GONE);
                            Glide.with(getActivity()).load(Constant.postArrayList.get(i).getUrl().replace(" ", "%20")).into(image_post);
                        }
                    } else {
                        layout_center.setVisibility(View.GONE);
                        image_post.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_img));
                    }
                } catch (Exception ex) {
                }


                userNameText.setText(Constant.postArrayList.get(i).getUser_name());
                timeText.setText(Constant.postArrayList.get(i).getCreated());

                // Sharing picks one of three paths by whether the media area is on screen and by
                // the URL's extension; each path stores image_url and textShare and then runs
                // GetFriendsList.
                layout_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //If post having image or video
                        if (layout_center.isShown()) {
                            //For Image Post
                            if (!Constant.postArrayList.get(currentIndex).getUrl().contains(".mp4")
                                    && !Constant.postArrayList.get(currentIndex).getUrl().contains(".3gp")
                                    && !Constant.postArrayList.get(currentIndex).getUrl().contains(".flv")
                                    && !Constant.postArrayList.get(currentIndex).getUrl().contains(".mkv")) {

                                // Any URL without .mp4, .3gp, .flv or .mkv counts as an image
                                // here. The ImageView is drawn into a new ARGB_8888 bitmap of its
                                // current size and inserted into MediaStore, titled with the
                                // current time in milliseconds. createBitmap rejects a zero width
                                // or height, so the view must already be laid out.
                                arr_selectedGroupList.clear();
                                arr_selectedFriendList.clear();
                                Bitmap bitmap = Bitmap.createBitmap(image_post.getWidth(), image_post.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                image_post.layout(image_post.getLeft(), image_post.getTop(), image_post.getRight(), image_post.getBottom());

                                image_post.draw(canvas);

                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, System.currentTimeMillis() + "", null);
                                Uri imgUri = path == null ? null : Uri.parse(path);

                                // Only image_url and textShare reach shareToFriendOrGroups; the
                                // bitmap saved above is not sent.
                                image_url = Constant.postArrayList.get(currentIndex).getUrl();

                                textShare = tv_post_text.getText().toString();

                                new GetFriendsList().execute();

                            }
                            //For Video Post
                            else {
                                // Video posts skip the bitmap step and share the media URL
                                // unchanged.
                                arr_selectedGroupList.clear();
                                arr_selectedFriendList.clear();
                                image_url = Constant.postArrayList.get(currentIndex).getUrl();

                                Uri imgUri = Uri.parse(Constant.postArrayList.get(currentIndex).getUrl());
                                textShare = tv_post_text.getText().toString();
                                new GetFriendsList().execute();
                            }
                        }

                        //For post having no image or video..
                        else {
                            // A post with no media and empty text does nothing. Otherwise only the
                            // text is shared, and image_url is reset so an earlier share's media
                            // is not sent again.
                            if (tv_post_text.getText().toString().equals("")) {
                                return;
                            } else {
                                textShare = tv_post_text.getText().toString();
                                image_url = "";
                                arr_selectedGroupList.clear();
                                arr_selectedFriendList.clear();
                                new GetFriendsList().execute();
                            }
                        }

                    }
                });
                try {
                    // The row avatar uses the same load, circular crop and pro_icon fallback as
                    // the header photo.
                    if (!Constant.postArrayList.get(i).getUser_photo().equals("") && !Constant.postArrayList.get(i).getUser_photo().equals(null)) {
                        Picasso.with(getActivity()).load(Constant.postArrayList.get(i).getUser_photo().replace(" ", "%20")).fit().into(profileImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    Bitmap imageBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                    imageDrawable.setCircular(true);
                                    profileImage.setImageDrawable(imageDrawable);
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onError() {
                                profileImage.setImageResource(R.drawable.pro_icon);
                            }
                        });
                    } else {
                        profileImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                    }
                } catch (Exception ex) {
                }

                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a non-empty user_photo opens the zoom dialog, which loads through
                        // Glide.
                        if (!Constant.postArrayList.get(currentIndex).getUser_photo().equals("") && !Constant.postArrayList.get(currentIndex).getUser_photo().equals(null)) {
                            Dialog settingsDialog = new Dialog(getActivity());
                            try {
                                settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            } catch (Exception ex) {
                            }
                            settingsDialog.setContentView(R.layout.raw_imageview);
                            TouchImageView image_user = (TouchImageView) settingsDialog.findViewById(R.id.image_user);
                            Glide.with(getActivity()).load(Constant.postArrayList.get(currentIndex).getUser_photo().replace(" ", "%20")).into(image_user);
                            settingsDialog.show();
                        }
                    }
                });

                try {
                    // The media URL is loaded into image_post a second time and the media area's
                    // visibility is set from the same empty check; for .mp4 posts image_post stays
                    // GONE from the branch above.
                    if (!Constant.postArrayList.get(i).getUrl().equals("") && !Constant.postArrayList.get(i).getUrl().equals(null)) {
                        Glide.with(getActivity()).load(Constant.postArrayList.get(i).getUrl().replace(" ", "%20")).into(image_post);
                        layout_center.setVisibility(View.VISIBLE);
                    } else {
                        layout_center.setVisibility(View.GONE);
                        image_post.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_img));
                    }
                } catch (Exception ex) {
                }

                // The share listener reads tv_post_text only when tapped, so it sees the text set
                // here even though it was attached earlier.
                tv_post_text.setText(Constant.postArrayList.get(i).getText());

                //Like Image Initialization

                if (Constant.postArrayList.get(i).getMy_like().equals("1")) {
                    // Reached when my_like is "1"; any other value, including "", takes the else
                    // branch and shows the empty fav icon.
                    favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav1));
                } else {
                    favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav));
                }

                //Like Text initialization
                try {
                    // The plural is used only above 1: "2" shows "2 Likes", while "1" and "0" show
                    // "1 Like" and "0 Like". A non-numeric count such as "" throws and is shown as
                    // "0 Like".
                    if (Integer.parseInt(Constant.postArrayList.get(i).getLike_counts().toLowerCase()) > 1) {
                        likesText.setText(Constant.postArrayList.get(i).getLike_counts() + " Likes");
                    } else {
                        likesText.setText(Constant.postArrayList.get(i).getLike_counts() + " Like");
                    }
                } catch (Exception ex) {
                    likesText.setText("0 Like");
                }


                //Comment Text initialization
                try {
                    // Same wording rule for comments: "3" shows "3 Comments", "" falls back to "0
                    // Comment".
                    if (Integer.parseInt(Constant.postArrayList.get(i).getComment_counts().toLowerCase()) > 1) {
                        commentText.setText(Constant.postArrayList.get(i).getComment_counts() + " Comments");
                    } else {
                        commentText.setText(Constant.postArrayList.get(i).getComment_counts() + " Comment");
                    }
                } catch (Exception ex) {
                    commentText.setText("0 Comment");
                }

                favoriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list and the row change before the server is told. A new model built
                        // from the stored post replaces entry currentIndex, with my_like flipped
                        // and the count moved by one. For example, my_like "1" with count "5"
                        // becomes "0" and "4"; my_like "0" with count "" becomes "1" and "1",
                        // because parseLikeCount maps "" to 0.
                        SocialPostDataModel model = new SocialPostDataModel();
                        model.setPost_id(Constant.postArrayList.get(currentIndex).getPost_id());
                        model.setText(Constant.postArrayList.get(currentIndex).getText());
                        model.setCreated(Constant.postArrayList.get(currentIndex).getCreated());
                        model.setComment_counts(Constant.postArrayList.get(currentIndex).getComment_counts());
                        model.setUrl(Constant.postArrayList.get(currentIndex).getUrl());
                        String like_status = "";
                        if (Constant.postArrayList.get(currentIndex).getMy_like().equals("1")) {
                            model.setMy_like("0");
                            like_status = "0";
                            model.setLike_counts((parseLikeCount(Constant.postArrayList.get(currentIndex).getLike_counts()) - 1) + "");

                        } else {
                            model.setMy_like("1");
                            like_status = "1";
                            model.setLike_counts((parseLikeCount(Constant.postArrayList.get(currentIndex).getLike_counts()) + 1) + "");
                        }
                        model.setUser_photo(Constant.postArrayList.get(currentIndex).getUser_photo());
                        model.setUser_name(Constant.postArrayList.get(currentIndex).getUser_name());
                        model.setArrayComments(Constant.postArrayList.get(currentIndex).getArrayComments());
                        model.setLikesArray(Constant.postArrayList.get(currentIndex).getLikesArray());

                        // Replacing the entry means a later tap on this row reads the flipped
                        // state, so repeated taps alternate between like and unlike.
                        Constant.postArrayList.set(currentIndex, model);

                        //Like Image
                        if (Constant.postArrayList.get(currentIndex).getMy_like().equals("1")) {
                            favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav1));
                        } else {
                            favoriteImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav));
                        }
                        //Like Text
                        try {
                            if (Integer.parseInt(Constant.postArrayList.get(currentIndex).getLike_counts().toLowerCase()) > 1) {
                                likesText.setText(Constant.postArrayList.get(currentIndex).getLike_counts() + " Likes");
                            } else {
                                likesText.setText(Constant.postArrayList.get(currentIndex).getLike_counts() + " Like");
                            }
                        } catch (Exception ex) {
                            likesText.setText("0 Like");
                        }

                        // Offline, the local change stays and no request is sent, so the server
                        // keeps the old like state until the next action.
                        if (Utils.isNetworkAvailable(getActivity())) {
                            new likePost(Constant.postArrayList.get(currentIndex).getPost_id(), like_status).execute();
                        }
                    }
                });
                postLayout.addView(mView);
            }
        }
        // Posted to the view's message queue so it runs after the new rows are laid out; the three
        // calls all bring the list back to the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
                scrollView.pageScroll(View.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);
            }
        });

        // Dismisses the dialog getPostDataList opened. In this class showPosts is called only from
        // getPostDataList.onPostExecute, where that dialog exists.
        progressDialog.dismiss();
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, which includes null and "": "7" gives 7, ""
     * gives 0.
     */
    private static int parseLikeCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so init can look up the views. attachToRoot is false because the
        // fragment manager adds the view to the container itself.
        rootView = inflater.inflate(R.layout.activity_social_profile, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under its class's simple name each time it resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init needs rootView, which onCreateView has already set at this point.
        init();
    }
}

/*
 * Shows the signed-in user's friends, groups and recent chats as three tabs, and lets the user
 * build a new group from the friend list. init binds the views, wires the tabs and the
 * create-group button, and starts getUserFriendsAndGroups, which fills the three shared lists in
 * the background and then selects the recent tab. The tab handler onClick sets currentType and
 * passes the matching list to populateList, which rebuilds the rows. Each row opens
 * MessageListActivity with the current type. createGroup posts the chosen name and members, toasts
 * the server message and starts the fetch again.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.MessageListActivity;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.TouchImageView;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Social_New_Messenger_Fragment extends Fragment implements View.OnClickListener {

    View rootView;
    TextView noDataText;
    LinearLayout dataLayout;
    RelativeLayout recentLayout, friendLayout, groupLayout;
    View recentIndicator, friendIndicator, groupIndicator;
    FloatingActionButton createGroupButton;
    /**
     * The three row lists hold one map per entry with the keys "id", "name" and "image"; the fetch
     * task fills them off the main thread and the rows and dialogs read them by index.
     */
    ArrayList<HashMap<String, String>> friendList = new ArrayList<>();
    ArrayList<HashMap<String, String>> groupList = new ArrayList<>();
    ArrayList<HashMap<String, String>> recentList = new ArrayList<>();
    /**
     * Read when a row is tapped, not when it is built, and sent as the "type" extra; the recent
     * and friend tabs both set "friend", only the group tab sets "group".
     */
    String currentType = "friend";

    /**
     * Runs from both onViewCreated and onResume, so each resume re-finds the views, replaces every
     * listener and starts a new fetch when the network is up.
     */
    private void init() {
        recentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_recent);
        friendLayout = (RelativeLayout) rootView.findViewById(R.id.layout_friend);
        groupLayout = (RelativeLayout) rootView.findViewById(R.id.layout_group);

        recentIndicator = (View) rootView.findViewById(R.id.view_recent);
        friendIndicator = (View) rootView.findViewById(R.id.view_friend);
        groupIndicator = (View) rootView.findViewById(R.id.view_group);

        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        dataLayout = (LinearLayout) rootView.findViewById(R.id.layout_of_data1);
        createGroupButton = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // The dialog's friend checklist is built from friendList as it stands when the button is
        // tapped, so it is empty until a fetch has filled that list.
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new selection list per dialog, so ids picked in a closed dialog never carry
                // into the next one.
                final ArrayList<String> selectUserFOrGroups = new ArrayList<>();
                final Dialog dialog = new Dialog(getActivity());
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                }
                dialog.setContentView(R.layout.raw_create_group);
                final EditText groupName = (EditText) dialog.findViewById(R.id.edt_playlist_name);
                TextView cancelBtn = (TextView) dialog.findViewById(R.id.tv_cancel);
                TextView createBtn = (TextView) dialog.findViewById(R.id.tv_create);

                LinearLayout listFriends = (LinearLayout) dialog.findViewById(R.id.list_friends);
                // The dialog inflates a new layout each time; clearing it first still guarantees
                // one checklist row per friend.
                listFriends.removeAllViews();

                for (int i = 0; i < friendList.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                    View promoView = inflater.inflate(R.layout.raw_add_friend_checked, null);
                    final ImageView imageFriend = (ImageView) promoView.findViewById(R.id.iv_user_profile);
                    TextView nameFriend = (TextView) promoView.findViewById(R.id.tv_user_name);
                    RelativeLayout mainLayout = (RelativeLayout) promoView.findViewById(R.id.main_layout);
                    final ImageView checkedImage = (ImageView) promoView.findViewById(R.id.checked);

                    nameFriend.setText(friendList.get(i).get("name"));

                    try {
                        // optString fills a missing key with an empty string, so an entry without
                        // a photo falls to the else branch and shows the default icon.
                        if (!friendList.get(i).get("image").equals("") && !friendList.get(i).get("image").equals(null)) {
                            // Spaces in the URL are sent as %20, for example "my photo.jpg"
                            // becomes "my%20photo.jpg".
                            Picasso.with(getActivity())
                                    .load(friendList.get(i).get("image").replace(" ", "%20"))
                                    .fit()
                                    .into(imageFriend, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                // Reads the bitmap Picasso just set and swaps in a
                                                // circular copy; if the drawable is not a
                                                // BitmapDrawable the cast throws, it is caught, and
                                                // the square image stays.
                                                Bitmap imageBitmap = ((BitmapDrawable) imageFriend.getDrawable()).getBitmap();
                                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                                imageDrawable.setCircular(true);
                                                imageFriend.setImageDrawable(imageDrawable);
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            imageFriend.setImageResource(R.drawable.pro_icon);
                                        }
                                    });
                        } else {
                            imageFriend.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                        }
                    } catch (Exception e) {
                    }

                    // Copied into a final local so each row's click listener keeps its own
                    // position in friendList.
                    final int index = i;
                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.e("selectUserFOrGroups1 ", "" + String.valueOf(selectUserFOrGroups));

                            // Each tap toggles one id: the first tap on friend "7" adds "7" and
                            // shows the checked mark, a second tap removes it and shows the
                            // unchecked mark.
                            if (!selectUserFOrGroups.contains(friendList.get(index).get("id"))) {
                                checkedImage.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_check));
                                selectUserFOrGroups.add(friendList.get(index).get("id"));
                            } else {
                                checkedImage.setBackground(getActivity().getResources().getDrawable(R.drawable.grain_uncheck));
                                selectUserFOrGroups.remove(friendList.get(index).get("id"));
                            }

                            Log.e("selectUserFOrGroups2 ", "" + String.valueOf(selectUserFOrGroups));
                        }
                    });
                    listFriends.addView(promoView);
                }

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                createBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.e("selectUserFOrGroups ", "" + String.valueOf(selectUserFOrGroups));

                        if (Utils.isNetworkAvailable(getActivity())) {
                            // Checks run in order network, non-empty name, at least one member;
                            // the dialog closes only when all three pass, so the user can correct
                            // the input in place.
                            if (!groupName.getText().toString().equals("")) {
                                if (selectUserFOrGroups.size() > 0) {
                                    dialog.dismiss();
                                    // Member ids are sent as one comma-joined string, for example
                                    // ["7", "12"] becomes "7,12".
                                    String exploded = TextUtils.join(",", selectUserFOrGroups);
                                    new createGroup(groupName.getText().toString(), exploded).execute();
                                } else {
                                    Toast.makeText(getActivity(), "Select Group member", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Enter Name.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Without a network the lists stay as they were and only a toast is shown; no tab is
        // repainted.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getUserFriendsAndGroups().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
        }

        recentLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
    }


    /**
     * Clears dataLayout before adding rows so repeated tab taps never stack copies; an empty list
     * hides the rows and shows the no-data text instead.
     */
    void populateList(final ArrayList<HashMap<String, String>> list) {
        dataLayout.removeAllViews();

        if (list.size() > 0) {

            noDataText.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < list.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                View promoView = inflater.inflate(R.layout.raw_friend_groups, null);
                final ImageView image = (ImageView) promoView.findViewById(R.id.iv_user_profile);
                final TextView name = (TextView) promoView.findViewById(R.id.tv_user_name);
                RelativeLayout mainLayout = (RelativeLayout) promoView.findViewById(R.id.main_layout);
                name.setText(list.get(i).get("name"));

                try {
                    // The avatar loads the same way as in the create-group dialog: a missing image
                    // gives the default icon, a loaded one is made circular, and a load error sets
                    // the default icon.
                    if (!list.get(i).get("image").equals("") && !list.get(i).get("image").equals(null)) {
                        Picasso.with(getActivity())
                                .load(list.get(i).get("image").replace(" ", "%20"))
                                .fit()
                                .into(image, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        try {
                                            Bitmap imageBitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                            imageDrawable.setCircular(true);
                                            image.setImageDrawable(imageDrawable);
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        image.setImageResource(R.drawable.pro_icon);
                                    }
                                });
                    } else {
                        image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pro_icon));
                    }
                } catch (Exception e) {
                }

                // index and the captured list reference tie each listener to this row's map, so
                // later taps read that map through list.get(index).
                final int index = i;
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full-size view opens only for entries with an image; tapping a
                        // default icon does nothing.
                        if (!list.get(index).get("image").equals("") && !list.get(index).get("image").equals(null)) {
                            final Dialog dialog = new Dialog(getActivity());
                            try {
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            } catch (Exception e) {
                            }
                            // The dialog loads the same URL into a TouchImageView so the picture
                            // can be enlarged.
                            dialog.setContentView(R.layout.raw_imageview);
                            TouchImageView dialogImage = (TouchImageView) dialog.findViewById(R.id.image_user);
                            Picasso.with(getActivity())
                                    .load(list.get(index).get("image").replace(" ", "%20"))
                                    .fit()
                                    .into(dialogImage);
                            dialog.show();
                        }
                    }
                });

                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only entries with a non-empty id open a chat; the intent carries the
                        // row's name, image and id plus currentType.
                        if (!list.get(index).get("id").equals("") && !list.get(index).get("id").equals(null)) {
                            Intent intent = new Intent(getActivity(), MessageListActivity.class);
                            intent.putExtra("name", list.get(index).get("name"));
                            intent.putExtra("image", list.get(index).get("image"));
                            intent.putExtra("id", list.get(index).get("id"));
                            intent.putExtra("type", currentType);
                            startActivity(intent);
                        }
                    }
                });
                dataLayout.addView(promoView);
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the three tab layouts: it shows one indicator, hides the other two, shows the
     * create-group button only on the group tab, and sets currentType before populateList so rows
     * open chats with the matching type.
     */
    @Override
    public void onClick(View v) {
        ArrayList<HashMap<String, String>> list = null;
        switch (v.getId()) {
            case R.id.layout_recent:
                recentIndicator.setVisibility(View.VISIBLE);
                friendIndicator.setVisibility(View.GONE);
                groupIndicator.setVisibility(View.GONE);
                createGroupButton.setVisibility(View.GONE);
                currentType = "friend";
                list = recentList;
                break;
            case R.id.layout_friend:
                friendIndicator.setVisibility(View.VISIBLE);
                recentIndicator.setVisibility(View.GONE);
                groupIndicator.setVisibility(View.GONE);
                createGroupButton.setVisibility(View.GONE);
                currentType = "friend";
                list = friendList;
                break;
            case R.id.layout_group:
                friendIndicator.setVisibility(View.GONE);
                recentIndicator.setVisibility(View.GONE);
                groupIndicator.setVisibility(View.VISIBLE);
                createGroupButton.setVisibility(View.VISIBLE);
                currentType = "group";
                list = groupList;
                break;
        }

        // Any other view id leaves list null, so the shown rows are kept unchanged.
        if (list != null) {
            populateList(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and keeps the root; the views inside it are looked up in init.
        rootView = inflater.inflate(R.layout.fragment_new_social_messenger, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs here as well as in onViewCreated, so the lists are fetched again each time the
        // fragment comes back to the front.
        init();
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first init, run once the root view exists.
        init();
    }

    /**
     * Keeps pages and titles in two parallel lists; addFrag appends to both so a position gives
     * the page and its title together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList1 = new ArrayList<>();
        private final List<String> mFragmentTitleList1 = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList1.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList1.add(fragment);
            mFragmentTitleList1.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList1.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }

    /**
     * Loads the friend, group and recent lists in the background behind a non-cancelable progress
     * dialog, then shows the recent tab.
     */
    public class getUserFriendsAndGroups extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected String doInBackground(String... params) {
            // All three lists are emptied before the request, so a failed or non-200 reply leaves
            // every tab empty.
            friendList.clear();
            groupList.clear();
            recentList.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parameters are sent as a JSON string appended to the endpoint; the POST itself
            // has no body.
            String url = Constant.SOCIAL_CLUB_USER_FRIEND_GROUP + jsonObject.toString();

            // The request parameters carry the API credentials, so only the endpoint is logged
            Log.e("FRIEND_GROUP = ", Constant.SOCIAL_CLUB_USER_FRIEND_GROUP);
            try {
                java.net.URL urlObj;
                urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                // Read and connect each wait up to 20 000 ms before an IOException ends the
                // request.
                conn.setReadTimeout(1000 * 20);
                conn.setConnectTimeout(1000 * 20);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                // A reply is read only for HTTP 200; any other code leaves response null and skips
                // the parsing.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    JSONObject jsonObject1 = new JSONObject(response);
                    // Each array is optional: a missing "friends", "group" or "recent" key just
                    // leaves that list empty.
                    JSONArray friendsArray = jsonObject1.optJSONArray("friends");
                    if (friendsArray != null) {
                        for (int i = 0; i < friendsArray.length(); i++) {
                            JSONObject jsonObject2 = friendsArray.optJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The server keys differ per list, but each map is stored under "id",
                            // "name" and "image" so populateList can show all three tabs the same
                            // way.
                            hashMap.put("id", jsonObject2.optString("friend_id"));
                            hashMap.put("name", jsonObject2.optString("name"));
                            hashMap.put("image", jsonObject2.optString("photo_filename"));
                            friendList.add(hashMap);
                        }
                    }

                    JSONArray groupArray = jsonObject1.optJSONArray("group");
                    if (groupArray != null) {
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject jsonObject2 = groupArray.optJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("id", jsonObject2.optString("group_id"));
                            hashMap.put("name", jsonObject2.optString("group_name"));
                            hashMap.put("image", jsonObject2.optString("image_name"));
                            groupList.add(hashMap);
                        }
                    }

                    JSONArray recentArray = jsonObject1.optJSONArray("recent");
                    if (recentArray != null) {
                        for (int i = 0; i < recentArray.length(); i++) {
                            JSONObject jsonObject2 = recentArray.optJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("id", jsonObject2.optString("id"));
                            hashMap.put("name", jsonObject2.optString("name"));
                            hashMap.put("image", jsonObject2.optString("image"));
                            recentList.add(hashMap);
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
            // The result is always null; the task reports through the shared lists instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onFetchComplete(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot tap the old rows while the lists are being
            // refilled.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * After every fetch the recent tab is shown; the result argument is not used.
         */
        protected void onFetchComplete(String string) {
            // If the fragment is no longer attached, it returns before touching the dialog or the
            // views.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // Passing recentLayout to the tab handler selects the recent tab, sets currentType to
            // "friend" and shows recentList.
            onClick(recentLayout);
        }
    }

    /**
     * Sends a new group with its name and comma-joined member ids, then shows the server's message
     * as a toast and fetches the lists again.
     */
    public class createGroup extends AsyncTask<String, String, String> {

        String response;
        /**
         * Stays as the toast text when the request fails or the reply is not HTTP 200.
         */
        String message = "Something went to wrong. Please try again.";
        String groupName = "";
        String groupUsers = "";

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                // Spaces in the name are sent as %20, for example "Run Club" becomes "Run%20Club";
                // groupUsers is already the comma-joined id string.
                jsonObject.put("group_name", groupName.replace(" ", "%20"));
                jsonObject.put("group_users", groupUsers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent the same way as the fetch: the JSON string appended to the endpoint, with the
            // request timeouts also at 20 000 ms.
            String url = Constant.SOCIAL_CLUB_CREATE_GROUP + jsonObject.toString();

            // The request parameters carry the API credentials, so only the endpoint is logged
            Log.e("CREATE_GROUP = ", Constant.SOCIAL_CLUB_CREATE_GROUP);
            try {
                java.net.URL urlObj;
                urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                conn.setReadTimeout(1000 * 20);
                conn.setConnectTimeout(1000 * 20);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObject1 = new JSONObject(response);
                    // The reply's "Message" becomes the toast text; if the key is missing,
                    // optString gives an empty string and the toast is blank.
                    message = jsonObject1.optString("Message");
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
         * Takes the trimmed-to-nothing name and the joined ids from the dialog's create handler;
         * execute runs with no params.
         */
        public createGroup(String groupName, String groupUsers) {
            this.groupName = groupName;
            this.groupUsers = groupUsers;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // No progress dialog here; the refetch started in showResult shows its own.
            super.onPreExecute();
        }

        /**
         * If the fragment is detached it returns before the toast and the refetch; otherwise it
         * toasts the message whether or not the group was made.
         */
        protected void showResult(String string) {
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            // Emptied here on the main thread, not while the shown rows may still be tapped; the
            // fetch's dialog covers them from now on.
            friendList.clear();
            groupList.clear();
            // The new fetch refills all three lists and ends by showing the recent tab, not the
            // group tab.
            new getUserFriendsAndGroups().execute();
        }
    }
}

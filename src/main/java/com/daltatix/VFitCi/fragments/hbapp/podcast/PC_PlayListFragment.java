/*
 * Lists the podcast playlists for the user id stored in Pref, and lets the user create, delete and
 * open them. init checks the network and starts getPlayList, an AsyncTask that posts to the
 * playlist endpoint and fills the shared playLists list, which PlayListAdapter displays through
 * the same reference. Creating runs CreatePlayList from a dialog and reloads with getPlayList
 * after a success text. A long press on a row runs DeletePlayList, which removes the row locally
 * on success. Tapping a row opens PC_TrackListFragment for that playlist, and the favourites row
 * swaps in PC_FavouriteFragment, both inside R.id.frame_playlist.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PC_PlayListFragment extends Fragment implements View.OnClickListener {
    View rootView;
    LinearLayout searchLayout, favouriteLayout, createPlayListLayout;
    ListView playListView;
    ImageView playlistIcon, backButton;
    TextView noDataText, noListText;
    /**
     * Shared with PlayListAdapter, which keeps this same list object. Changes made here show on
     * screen after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> playLists = new ArrayList<HashMap<String, String>>();
    /**
     * Stays null until a load returns at least one playlist, and is replaced on each later
     * non-empty load.
     */
    PlayListAdapter playListAdapter;
    RelativeLayout centerLayout;

    private void init() {
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        centerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_center);
        playListView = (ListView) rootView.findViewById(R.id.list_of_playlist);
        noListText = (TextView) rootView.findViewById(R.id.tv_no_list);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);
        favouriteLayout = (LinearLayout) rootView.findViewById(R.id.layout_favourite);
        playlistIcon = (ImageView) rootView.findViewById(R.id.iv_playlist);
        createPlayListLayout = (LinearLayout) rootView.findViewById(R.id.layout_create_new);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        try {
            playlistIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#184471"), PorterDuff.Mode.SRC_ATOP));
        } catch (Exception e) {
        }

        // Without a network the center area stays hidden and no request is made. The click
        // listeners below are still attached in both cases.
        if (Utils.isNetworkAvailable(getActivity())) {
            centerLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            new getPlayList().execute();
        } else {
            noDataText.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
        }
        searchLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        createPlayListLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction;
        switch (v.getId()) {
            case R.id.layout_search:
                break;
            case R.id.layout_favourite:
                // Pops the top back-stack entry first, so the favourites screen takes its place
                // instead of stacking on top of it.
                getActivity().getSupportFragmentManager().popBackStack();
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_playlist, new PC_FavouriteFragment());
                transaction.addToBackStack("PodCastFavourite");
                transaction.commit();
                break;
            case R.id.layout_create_new:
                // A new dialog is built on each tap. The request is only sent with a non-empty
                // name and a network; otherwise a toast explains why and the dialog stays open.
                final Dialog dialog = new Dialog(getActivity());
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                }
                dialog.setContentView(R.layout.raw_create_playlist);
                final EditText playListName = (EditText) dialog.findViewById(R.id.edt_playlist_name);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
                TextView createButton = (TextView) dialog.findViewById(R.id.tv_create);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(getActivity())) {
                            if (!playListName.getText().toString().equals("")) {
                                // Dismissed before the task starts, so the task's progress dialog
                                // is the only one on screen.
                                dialog.dismiss();
                                new CreatePlayList(playListName.getText().toString()).execute();
                            } else {
                                Toast.makeText(getActivity(), "Enter Name.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_playlist, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState2) {
        // init runs here rather than in onCreateView, because it looks up every view through
        // rootView, which onCreateView has set by now.
        init();
    }

    /**
     * Loads playlists on a worker thread into its own loaded list. The results are copied into
     * playLists only in onPostExecute on the main thread, so the adapter's list never changes
     * while a request is running.
     */
    public class getPlayList extends AsyncTask<String, Void, String> {
        String response;
        ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            loaded.clear();
            String json = "";
            JSONObject jsonObject = null;
            try {
                // The parameters travel as a JSON object appended to the endpoint address. The
                // connection is opened with POST but nothing is written to it.
                json = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ","
                        + "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String android = "";
            try {
                // If the JSON could not be built, jsonObject is null and the address falls back to
                // empty. new URL then throws MalformedURLException, which is caught below, and
                // loaded stays empty.
                android = Constant.PODCAST_PLAY_LIST + jsonObject.toString();
            } catch (Exception e) {
                android = "";
            }
            Log.e("PODCAST_PLAY_LISTF = ", Constant.PODCAST_PLAY_LIST);
            try {
                URL url = new URL(android);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Read and connect timeouts are 50 seconds each.
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                // On any status other than 200, response stays null and nothing is parsed, so an
                // empty result follows.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    // Expects a JSON array of objects, each stored as a map with id and name. For
                    // example, [{"id":"7","name":"Run"}] gives one map, and a missing key becomes
                    // an empty string through optString.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = array.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", jObj.optString("id"));
                        map.put("name", jObj.optString("name"));
                        loaded.add(map);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The data comes back through the loaded field, so the null return value is not used.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment that was detached during the request has no activity, so the screen
            // update is skipped.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // Clear and addAll keep the same list object, so the adapter built earlier still
            // points at the current data.
            playLists.clear();
            playLists.addAll(loaded);
            // The previous adapter is told first, so it matches the emptied list when this load
            // returns nothing and the list is hidden.
            if (playListAdapter != null) {
                playListAdapter.notifyDataSetChanged();
            }
            if (playLists.size() > 0) {
                playListView.setVisibility(View.VISIBLE);
                noListText.setVisibility(View.GONE);

                // Each non-empty load sets a fresh adapter over the same playLists object,
                // replacing the one notified above.
                playListAdapter = new PlayListAdapter(getActivity(), playLists);
                playListView.setAdapter(playListAdapter);
            } else {
                playListView.setVisibility(View.GONE);
                noListText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends a new playlist name, then reloads the whole list only when the server returns a
     * non-empty success text.
     */
    public class CreatePlayList extends AsyncTask<String, Void, String> {
        String response, playListName = "", successMessage = "";
        ProgressDialog progressDialog;

        public CreatePlayList(String name) {
            this.playListName = name;
        }

        @Override
        protected String doInBackground(String... params) {
            // playLists is left as it is here. The getPlayList that runs after a success message
            // replaces its contents.
            String json = "";
            JSONObject jsonObject = null;
            try {
                // The name is URL-encoded before it is placed in the JSON. An encoding or JSON
                // failure leaves jsonObject null, and the request then fails the same way as in
                // getPlayList.
                json = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ","
                        + "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ","
                        + "name:" + URLEncoder.encode(playListName, "utf-8") + "}?debug=0";
                jsonObject = new JSONObject(json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String android = "";
            try {
                android = Constant.PODCAST_CREATE_PLAY_LIST + jsonObject.toString();
            } catch (Exception e) {
                android = "";
            }
            Log.e("CREATE_PLAY_LIST = ", Constant.PODCAST_CREATE_PLAY_LIST);
            try {
                URL url = new URL(android);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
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
                    // Only the success field is read. An error reply, a missing field or a failed
                    // request leaves successMessage empty, so onPostExecute just dismisses the
                    // progress dialog.
                    successMessage = new JSONObject(response).optString("success");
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
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // The server's success text is shown as is, and its presence is also what triggers the
            // reload.
            if (!successMessage.equals(null) && !successMessage.equals("")) {
                Toast.makeText(getActivity(), "" + successMessage, Toast.LENGTH_LONG).show();

                // Reloads through getPlayList, checking the network again just as init does, since
                // the connection may have dropped since the dialog opened.
                if (Utils.isNetworkAvailable(getActivity())) {
                    centerLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    new getPlayList().execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Deletes one playlist on the server by its id, then updates the shared list in onPostExecute.
     */
    public class DeletePlayList extends AsyncTask<String, Void, String> {
        String response, playListId = "", successMessage = "";
        ProgressDialog progressDialog;

        public DeletePlayList(String id) {
            this.playListId = id;
        }

        @Override
        protected String doInBackground(String... params) {
            String json = "";
            JSONObject jsonObject = null;
            try {
                json = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ","
                        + "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ","
                        + "id:" + playListId + "}?debug=0";
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String android = "";
            try {
                android = Constant.PODCAST_DELETE_PLAY_LIST + jsonObject.toString();
            } catch (Exception e) {
                android = "";
            }
            Log.e("DELETE_PLAY_LIST = ", Constant.PODCAST_DELETE_PLAY_LIST);
            try {
                URL url = new URL(android);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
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
                    // As in CreatePlayList, a missing success field or failed request leaves
                    // successMessage empty, and the list is not changed.
                    successMessage = new JSONObject(response).optString("success");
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
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            if (!successMessage.equals(null) && !successMessage.equals("")) {
                Toast.makeText(getActivity(), "" + successMessage, Toast.LENGTH_LONG).show();
                // Removes the deleted row and redraws the list. Without a non-empty success text
                // the row stays.
                for (int i = 0; i < playLists.size(); i++) {
                    // Matches rows by id and removes only the first match, then stops the loop.
                    if (playListId.equals(playLists.get(i).get("id"))) {
                        playLists.remove(i);
                        break;
                    }
                }
                // playListAdapter is set by this point, because a delete can only start from one
                // of its rows.
                playListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws each playlist in items as a row with its name. A tap opens the playlist's tracks and a
     * long press offers deletion.
     */
    public class PlayListAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> items;
        private LayoutInflater mInflater;
        Context context;

        public PlayListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            try {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
            }
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, giving zero rows.
            int count = 0;
            if (items != null) {
                count = items.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (items == null || (position < 0 || position >= getCount())) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            try {
                if (items == null || (position < 0 || position >= getCount())) {
                    return 0;
                }
                // Parses the id string as an int, so "12" gives 12. A missing or non-numeric id is
                // caught and gives 0.
                return Integer.parseInt(items.get(position).get("id"));
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Only new rows are inflated. Recycled rows reuse the ViewHolder stored in their tag,
            // so findViewById runs once per inflated row.
            if (view == null) {
                view = mInflater.inflate(R.layout.raw_playlist, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                holder.nameText.setText(items.get(position).get("name"));
            } catch (Exception e) {
            }
            // Listeners are attached again on every bind, so a recycled row acts on the position
            // it currently shows, not the one it was created for.
            holder.nameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final ArrayAdapter<String> dlgadapter = new ArrayAdapter<String>(
                            context, R.layout.dialog_podcast_text);
                    // The menu holds a single Delete entry, so any choice deletes this row's
                    // playlist.
                    dlgadapter.add("Delete");
                    builder.setAdapter(dlgadapter,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which1) {
                                    new DeletePlayList(items.get(position).get(
                                            "id")).execute();
                                    // The row leaves the local list only once the server answers
                                    // with a success text.
                                }
                            });
                    builder.show();
                    // Consumed, so the tap handler below does not also open the track list.
                    return true;
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a row with a non-empty id opens; otherwise a toast asks the user to try
                    // again. The id and name are passed to PC_TrackListFragment as arguments.
                    if (!items.get(position).get("id").equals("")
                            && !items.get(position).get("id").equals(null)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", items.get(position).get("id"));
                        bundle.putString("name", items.get(position).get("name"));
                        Fragment fragment = new PC_TrackListFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction();
                        // Added to the back stack, so pressing back returns to this list.
                        transaction.replace(R.id.frame_playlist, fragment);
                        transaction.addToBackStack("PodCastTrackList");
                        transaction.commit();
                    } else {
                        Toast.makeText(getActivity(), "Something went to wrong. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            TextView nameText;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}

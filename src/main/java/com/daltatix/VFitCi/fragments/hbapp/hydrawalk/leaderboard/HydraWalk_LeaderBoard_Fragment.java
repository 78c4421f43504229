/*
 * Fetches one challenge's leaderboard from a web endpoint on a background task and lists it with
 * text search and a highlight on the user's own row. init reads the challenge id, wires the views
 * and starts a team load, and each tab tap starts the matching task. Each task posts a request,
 * parses the JSON rows into LeaderBoardModel objects plus myPosition, then on the UI thread swaps
 * leaderBoardModels and sets a fresh MyAdapter. The adapter filters rows by search text, and
 * getView colours the row whose pos equals myPosition while showingMyTeam is on.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.leaderboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.LeaderBoardModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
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
 * Shows either the team or the individual leaderboard for one challenge, with search and a toggle
 * that highlights the user's own row. Both loaders replace leaderBoardModels with their rows and
 * show them in the same list view.
 */
public class HydraWalk_LeaderBoard_Fragment extends Fragment implements View.OnClickListener {

    View rootView;
    RelativeLayout teamLeaderboardLayout;
    RelativeLayout individualLeaderboardLayout;
    View teamView;
    View individualView;
    LinearLayout leaderboardLayout;
    TextView toggleTeamText;
    EditText searchEdit;
    ListView listView;

    /**
     * Rank of the user's team or of the user, as text, written by whichever loader ran last.
     * getView compares it as a string with each row's pos, and the toggle parses it to scroll, so
     * it must hold the same text the rows carry in pos.
     */
    String myPosition = "";
    /**
     * Rows of the latest load. Each loader replaces the whole list rather than appending, and the
     * adapter built over it holds this same list object.
     */
    ArrayList<LeaderBoardModel> leaderBoardModels = new ArrayList<>();
    /**
     * Null until a loader finishes or the toggle is tapped, which is why the search listener
     * checks it.
     */
    MyAdapter adapter;
    /**
     * Highlight switch read by getView. Both tabs reset it to false so a new board starts
     * unhighlighted.
     */
    boolean showingMyTeam = false;

    /**
     * Sent in every request. Stays "" when the fragment has no arguments.
     */
    String challengeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.hydrawalk_leaderboard_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init needs rootView, which exists only after onCreateView has returned.
        init();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null)
            challengeId = bundle.getString("challenge_id");

        teamLeaderboardLayout = (RelativeLayout) rootView.findViewById(R.id.team_leaderboard);
        individualLeaderboardLayout = (RelativeLayout) rootView.findViewById(R.id.individual_leaderboard);
        teamView = rootView.findViewById(R.id.view_team);
        individualView = rootView.findViewById(R.id.view_individual);
        leaderboardLayout = (LinearLayout) rootView.findViewById(R.id.layout_of_leaderboard);
        toggleTeamText = (TextView) rootView.findViewById(R.id.tv_show_my_team);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search_team);
        listView = (ListView) rootView.findViewById(R.id.list_of_data);

        // The first load is always the team board. Without a network only a toast shows and the
        // list stays empty, with no adapter.
        if (Utils.isNetworkAvailable(getActivity()))
            new getLeaderBoard().execute();
        else Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter only exists once a leaderboard has been loaded
                if (adapter != null)
                    adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // All three taps land in onClick, which tells them apart by view id.
        teamLeaderboardLayout.setOnClickListener(this);
        individualLeaderboardLayout.setOnClickListener(this);
        toggleTeamText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.team_leaderboard: {
                // Team tab: marks the team tab, clears the highlight state and bold text, then
                // reloads the team board from the server.
                toggleTeamText.setText("Show my team");
                teamView.setVisibility(View.VISIBLE);
                individualView.setVisibility(View.GONE);
                toggleTeamText.setTypeface(Typeface.DEFAULT);
                showingMyTeam = false;
                if (Utils.isNetworkAvailable(getActivity()))
                    new getLeaderBoard().execute();
                else Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.individual_leaderboard: {
                // Individual tab: same reset as the team tab, but the label changes and the
                // individual board is loaded, which overwrites myPosition with the user's own
                // rank.
                toggleTeamText.setText("Show me");
                toggleTeamText.setTypeface(Typeface.DEFAULT);
                showingMyTeam = false;
                teamView.setVisibility(View.GONE);
                individualView.setVisibility(View.VISIBLE);
                if (Utils.isNetworkAvailable(getActivity()))
                    new getIndividual().execute();
                else Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.tv_show_my_team: {
                // Flips the highlight on or off; bold text shows the current state.
                if (!showingMyTeam) {
                    toggleTeamText.setTypeface(Typeface.DEFAULT_BOLD);
                    showingMyTeam = true;
                } else {
                    toggleTeamText.setTypeface(Typeface.DEFAULT);
                    showingMyTeam = false;
                }
                // A fresh adapter over the full list makes every row redraw with the new flag. It
                // starts unfiltered, so any search text still in the box no longer narrows the
                // rows until it is edited again.
                adapter = new MyAdapter(getActivity(), leaderBoardModels);
                listView.setAdapter(adapter);
                listView.invalidateViews();

                // Positions are 1-based while list indexes are 0-based, so myPosition "5" scrolls
                // to index 4. An empty or non-numeric myPosition throws NumberFormatException,
                // which is swallowed, and the list stays where it is.
                try {
                    if (showingMyTeam) {
                        listView.smoothScrollToPosition(Integer.parseInt(myPosition) - 1);
                    } else {
                        listView.smoothScrollToPosition(0);
                    }
                } catch (Exception e) {
                }
            }
            break;
        }
    }

    /**
     * Binds LeaderBoardModel rows to the row layout and supports search through getFilter.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        /**
         * items is what the list shows now. originalItems is the full-list snapshot taken on the
         * first filter and used as the source for every later filter.
         */
        List<LeaderBoardModel> items, originalItems;

        public MyAdapter(Context context, List<LeaderBoardModel> items) {
            // Keeps the caller's list itself, so while unfiltered it is the same object as
            // leaderBoardModels.
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the model. Callers must look rows up in items themselves.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Inflates and caches child views only for a new row. Recycled rows reuse the holder
            // stored in their tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.hw_raw_leaderboard, null);
                holder.textPosition = (TextView) view.findViewById(R.id.tv_position);
                holder.textTeamName = (TextView) view.findViewById(R.id.tv_team_name);
                holder.textCompany = (TextView) view.findViewById(R.id.tv_company);
                holder.textSite = (TextView) view.findViewById(R.id.tv_site);
                holder.textStepTotal = (TextView) view.findViewById(R.id.tv_step_total);
                holder.textStepAvg = (TextView) view.findViewById(R.id.tv_step_avg);
                holder.typeImage = (ImageView) view.findViewById(R.id.iv_imagetype);
                holder.rowBackground = (RelativeLayout) view.findViewById(R.id.view_7);
                holder.rowLayout = (LinearLayout) view.findViewById(R.id.layout_leaderboard_view);
                view.setTag(holder);
            } else holder = (ViewHolder) view.getTag();

            // The highlighted row matches on pos text, so only a row whose pos equals myPosition
            // exactly is marked, and only while the toggle is on.
            if (showingMyTeam && items.get(i).getPos().equals(myPosition)) {
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                holder.rowLayout.startAnimation(myAnim);
                holder.textPosition.setBackgroundColor(Color.parseColor("#CEDA46"));
                holder.textTeamName.setBackgroundColor(Color.parseColor("#CAD936"));
                holder.textCompany.setBackgroundColor(Color.parseColor("#CEDA46"));
                holder.textSite.setBackgroundColor(Color.parseColor("#CAD936"));
                holder.textStepTotal.setBackgroundColor(Color.parseColor("#CEDA46"));
                holder.textStepAvg.setBackgroundColor(Color.parseColor("#CAD936"));
                holder.rowBackground.setBackgroundColor(Color.parseColor("#CEDA46"));
            } else {
                // Every non-matching row gets the plain colours set again, because a recycled view
                // may still carry the highlight colours from an earlier row.
                holder.textPosition.setBackgroundColor(Color.parseColor("#72A4D9"));
                holder.textTeamName.setBackgroundColor(Color.parseColor("#669FD6"));
                holder.textCompany.setBackgroundColor(Color.parseColor("#72A4D9"));
                holder.textSite.setBackgroundColor(Color.parseColor("#669FD6"));
                holder.textStepTotal.setBackgroundColor(Color.parseColor("#72A4D9"));
                holder.textStepAvg.setBackgroundColor(Color.parseColor("#669FD6"));
                holder.rowBackground.setBackgroundColor(Color.parseColor("#72A4D9"));
            }

            // All values are shown as the strings the server sent; no number formatting happens
            // here.
            holder.textPosition.setText(items.get(i).getPos());
            holder.textTeamName.setText(items.get(i).getTeam_name());
            holder.textCompany.setText(items.get(i).getCompany());
            holder.textSite.setText(items.get(i).getSite());
            holder.textStepTotal.setText(items.get(i).getStep_total());
            holder.textStepAvg.setText(items.get(i).getStep_avg());
            // Types "1", "2" and "3" pick one of three arrow drawables. Any other value sets no
            // image on the row.
            if (items.get(i).getType().equals("1"))
                holder.typeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_leaderboard_white_arrow));
            else if (items.get(i).getType().equals("2"))
                holder.typeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_leaderboard_blue_arrow));
            else if (items.get(i).getType().equals("3"))
                holder.typeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_leaderboard_red_arrow));

            return view;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. performFiltering runs on a worker thread, and
            // publishResults runs on the UI thread.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    List<LeaderBoardModel> filteredList = new ArrayList<>();

                    // The snapshot is taken once, so later searches always start from the full
                    // list rather than from the last filtered result.
                    if (originalItems == null) {
                        originalItems = new ArrayList<>(items);
                    }

                    // An empty query restores the full snapshot, for example after the user clears
                    // the box.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = originalItems.size();
                        results.values = originalItems;

                    } else {
                        // Matching ignores case and looks for the text anywhere in team name,
                        // company or site. For example "NOR" becomes "nor" and keeps a row named
                        // "North Stars" or one with site "Northgate".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < originalItems.size(); i++) {

                            String team_name = originalItems.get(i).getTeam_name();
                            String company = originalItems.get(i).getCompany();
                            String site = originalItems.get(i).getSite();

                            if (team_name.toLowerCase().contains(constraint.toString())
                                    || company.toLowerCase().contains(constraint.toString())
                                    || site.toLowerCase().contains(constraint.toString())) {
                                filteredList.add(originalItems.get(i));
                            }
                        }

                        results.count = filteredList.size();
                        results.values = filteredList;
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swapping items changes what getCount and getView see; notifyDataSetChanged
                    // makes the list redraw.
                    items = (List<LeaderBoardModel>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Cached child views of one row, so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            TextView textPosition;
            TextView textTeamName;
            TextView textCompany;
            TextView textSite;
            TextView textStepTotal;
            TextView textStepAvg;
            ImageView typeImage;
            RelativeLayout rowBackground;
            LinearLayout rowLayout;
        }
    }

    /**
     * Loads the team board: shows a blocking dialog, fetches and parses on a worker thread, then
     * shows the rows.
     */
    class getLeaderBoard extends AsyncTask<String, Object, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread. The dialog is not cancelable, so the screen
            // stays blocked until showResult dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(final String... params) {
            // Runs off the UI thread, so it only fills rows and myPosition and does not touch
            // views.
            return fetchLeaderBoard(params);
        }

        @Override
        protected void onPostExecute(final String result) {
            showResult(result);
        }

        /**
         * Per-task state. response stays null unless the server answers 200, and rows carries the
         * parsed rows from the worker thread to showResult.
         */
        String response;
        ArrayList<LeaderBoardModel> rows;

        protected String fetchLeaderBoard(String... params) {
            // A fresh list is started first so only this response's rows are shown. If the
            // request fails it stays empty.
            rows = new ArrayList<>();

            JSONObject jsonObject = null;
            try {
                // Request parameters are written as JSON text and parsed with org.json, which
                // accepts unquoted keys and values. The user id comes from preferences, with ""
                // when none is stored.
                String obj = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",challenge_id:" + challengeId + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
                jsonObject = new JSONObject(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The serialized parameters are appended to the endpoint URL itself; the POST sends no
            // body.
            String url = Constant.HYDRAWALK_TEAM_LEADERBOARD + jsonObject.toString();
            Log.e("TEAM_LEADERBOARD", Constant.HYDRAWALK_TEAM_LEADERBOARD);

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each time out after 60000 ms, which is 60 seconds.
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                // Any status other than 200 leaves response null, so parsing is skipped and the
                // board shows no rows.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(connection.getInputStream());
                }

                if (response != null) {
                    JSONObject respObj = new JSONObject(response);
                    // The team board reports the user's team rank under my_team_position.
                    // optString gives "" when the key is missing.
                    myPosition = respObj.optString("my_team_position");
                    JSONArray dataArray = respObj.optJSONArray("data");
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.optJSONObject(i);
                            LeaderBoardModel leaderBoardModel = new LeaderBoardModel();
                            // optString yields "" for missing keys, so each model field is set to
                            // a string even when the server omits it.
                            leaderBoardModel.setPos(dataObj.optString("pos"));
                            leaderBoardModel.setTeam_name(dataObj.optString("team_name"));
                            leaderBoardModel.setStep_avg(dataObj.optString("step_avg"));
                            leaderBoardModel.setStep_total(dataObj.optString("step_total"));
                            leaderBoardModel.setCompany(dataObj.optString("company"));
                            leaderBoardModel.setSite(dataObj.optString("site"));
                            leaderBoardModel.setType(dataObj.optString("type"));
                            rows.add(leaderBoardModel);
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
            // The return value carries nothing; the parsed data travels through rows and
            // myPosition instead.
            return null;
        }

        protected void showResult(String result) {
            // Runs on the UI thread. If both tasks are running, the list ends up with whichever
            // one finishes last.
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The old list is dropped and a new adapter is built, so any earlier search filter and
            // its snapshot are discarded.
            leaderBoardModels = rows;
            adapter = new MyAdapter(getActivity(), leaderBoardModels);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Loads the individual board. It follows the same steps as getLeaderBoard but uses a different
     * endpoint and different response keys.
     */
    class getIndividual extends AsyncTask<String, Object, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(final String... params) {
            return fetchLeaderBoard(params);
        }

        @Override
        protected void onPostExecute(final String result) {
            showResult(result);
        }


        String response;
        ArrayList<LeaderBoardModel> rows;

        protected String fetchLeaderBoard(String... params) {
            // Starts an empty list so a failed request shows an empty board rather than the
            // previous board's rows.
            rows = new ArrayList<>();

            JSONObject jsonObject = null;
            try {
                String obj = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",challenge_id:" + challengeId + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
                jsonObject = new JSONObject(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same URL building as the team loader, but against the individual endpoint.
            String url = Constant.HYDRAWALK_INDIVIDUAL_LEADERBOARD + jsonObject.toString();
            Log.e("INDIVIDUAL_LEADERBOARD", Constant.HYDRAWALK_INDIVIDUAL_LEADERBOARD);

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(connection.getInputStream());
                }

                if (response != null) {
                    JSONObject respObj = new JSONObject(response);
                    // The user's own rank comes under my_position, replacing any team rank stored
                    // earlier.
                    myPosition = respObj.optString("my_position");
                    JSONArray dataArray = respObj.optJSONArray("data");
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.optJSONObject(i);
                            LeaderBoardModel leaderBoardModel = new LeaderBoardModel();
                            leaderBoardModel.setPos(dataObj.optString("pos"));
                            // user_name goes into the team name field so the shared adapter, row
                            // layout and search show people's names in the same column.
                            leaderBoardModel.setTeam_name(dataObj.optString("user_name"));
                            leaderBoardModel.setStep_avg(dataObj.optString("step_avg"));
                            leaderBoardModel.setStep_total(dataObj.optString("step_total"));
                            leaderBoardModel.setCompany(dataObj.optString("company"));
                            leaderBoardModel.setSite(dataObj.optString("site"));
                            leaderBoardModel.setType(dataObj.optString("type"));
                            rows.add(leaderBoardModel);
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
            // Always null; showResult reads rows instead.
            return null;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Replaces the team rows if they were showing, and the search box filters these rows
            // once it is edited.
            leaderBoardModels = rows;
            adapter = new MyAdapter(getActivity(), leaderBoardModels);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment's simple class name to Utils.firebaseAnalysis on every resume, not
        // only the first.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }
}

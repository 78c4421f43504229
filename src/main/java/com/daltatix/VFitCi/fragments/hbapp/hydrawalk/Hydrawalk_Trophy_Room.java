/*
 * Fetches one challenge's trophies for the current user from the server and shows them in a grid;
 * tapping an unlocked trophy opens a dialog with its HTML description. init reads challenge_id
 * from the fragment arguments and, given a network, starts getTrophyRoomData. That task fills the
 * shared trophies list on a background thread and then, on the main thread, binds a new
 * TrophyAdapter to that same list. Each trophy is a map of string fields copied from the response,
 * which the adapter reads by key for text, badge image, dimming and the click dialog.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hydrawalk_Trophy_Room extends Fragment implements View.OnClickListener {
    View rootView;
    GridView gridView;
    /**
     * Filled by getTrophyRoomData and handed to TrophyAdapter as the same list object. Each entry
     * holds the keys id, subject, steps, template, available, position and badge_image.
     */
    ArrayList<HashMap<String, String>> trophies = new ArrayList<>();
    /**
     * Stays empty when the fragment has no arguments. If arguments exist without challenge_id,
     * getString returns null and the text "null" is concatenated into the request.
     */
    String challengeId = "";

    /**
     * Runs from onViewCreated, after onCreateView has set rootView. Without a network, only a
     * toast appears and the grid is left without an adapter.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            challengeId = bundle.getString("challenge_id");
        }
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        if (Utils.isNetworkAvailable(getActivity())) {
            new getTrophyRoomData().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hydrawalk_trophyroom_fragment, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * Performs one trophy request: it shows a blocking progress dialog, runs the network call and
     * parsing off the main thread, then binds the adapter. Every path of doInBackground returns
     * null, so only the changes to trophies matter.
     */
    class getTrophyRoomData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Clearing first means a failed or non-200 request leaves an empty list, so the grid
            // shows no trophies rather than stale ones.
            trophies.clear();
            JSONObject postdata = null;
            String userId = Pref.getValue(getActivity(), Constant.PREF_USERID, "");
            // The API keys, challenge id and user id are written as JSON text and parsed into a
            // JSONObject. If parsing fails, the task returns before any request is made, with the
            // list already cleared.
            String jsonData = "{apik:" + Constant.Apik + ",challenge_id:" + challengeId + ",apip:" + Constant.Apip + ",user_id:" + userId + "}?debug=0";
            try {
                postdata = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // The parsed payload is serialized again and appended straight to the endpoint URL;
            // the POST writes no request body.
            String url = Constant.HYDRAWALK_TROPHY_ROOM + postdata.toString();
            Log.e("TROPHY_ROOM", url);
            try {
                URL urlNw = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlNw.openConnection();
                conn.setReadTimeout(60000 /* milliseconds */);
                conn.setConnectTimeout(60000 /* milliseconds */);
                conn.setDoOutput(true);
                conn.setDoInput(true);


                conn.setRequestMethod("POST");

                conn.connect();
                int mReqResponse = conn.getResponseCode();
                // Only a 200 response is read. Any other code leaves responseBody null, which
                // skips the parsing below.
                if (mReqResponse == 200) {
                    responseBody = Utils.readStream(conn.getInputStream());
                }

                if (responseBody != null) {

                    JSONObject employeeAPIData = new JSONObject(responseBody);

                    // A missing or non-array "data" gives null and an empty list. optString yields
                    // "" for absent keys, so every map holds all seven keys; an absent "available"
                    // becomes "" and is later drawn undimmed.
                    JSONArray jsonarray = employeeAPIData.optJSONArray("data");
                    if (jsonarray != null) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.optJSONObject(i);
                            HashMap<String, String> traphy = new HashMap<>();
                            traphy.put("id", jsonobject.optString("id"));
                            traphy.put("subject", jsonobject.optString("subject"));
                            traphy.put("steps", jsonobject.optString("steps"));
                            traphy.put("template", jsonobject.optString("template"));
                            traphy.put("available", jsonobject.optString("available"));
                            traphy.put("position", jsonobject.optString("position"));
                            traphy.put("badge_image", jsonobject.optString("badge_image"));
                            trophies.add(traphy);
                        }
                    }
                }


            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment was detached while the request ran, this returns before touching the
            // dialog or the grid.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // The adapter keeps a reference to the fragment's own list rather than a copy, so
            // later changes to trophies reach the grid once it is notified or redrawn.
            TrophyAdapter tr = new TrophyAdapter(getActivity(),trophies);
            gridView.setAdapter(tr);

        }
    }

    class TrophyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> trophies;
        Context context;

        public TrophyAdapter(Context context, ArrayList<HashMap<String, String>> trophies) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.trophies = trophies;

        }

        @Override
        public int getCount() {
            if (trophies != null) {
                return trophies.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if (trophies != null && i >= 0 && i < getCount()) {
                return trophies.get(i);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int i) {
            try {
                if (trophies != null && i >= 0 && i < getCount()) {
                    // The id comes from parsing subject as an int. For example, subject "12" gives
                    // 12, while a non-numeric subject such as "Gold", a missing value or an
                    // out-of-range position gives 0.
                    return Integer.parseInt(trophies.get(i).get("subject"));
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A cell is inflated, and its children cached in a ViewHolder, only when the grid
            // offers no view to recycle. A recycled view brings back its holder through getTag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hw_raw_trophy_room, parent, false);
                mHolder = new ViewHolder();
                mHolder.subjectText = (TextView) convertView.findViewById(R.id.tv_trophy);
                mHolder.trophyLayout = (LinearLayout) convertView.findViewById(R.id.layout_trophy);

                mHolder.circleLayout = (RelativeLayout) convertView.findViewById(R.id.layout_circle);
                mHolder.badgeImage = (ImageView) convertView.findViewById(R.id.iv_trophy);
                mHolder.positionText = (TextView) convertView.findViewById(R.id.tv_trophy_position);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.subjectText.setText(trophies.get(position).get("subject"));
            mHolder.positionText.setText(trophies.get(position).get("position"));
            try {
                // Spaces in the badge URL become %20 before Picasso loads it; for example,
                // "badges/gold cup.png" becomes "badges/gold%20cup.png". Exceptions raised here
                // are only logged.
                Picasso.with(getActivity()).load(trophies.get(position).get("badge_image").replace(" ", "%20")).into(mHolder.badgeImage);
            } catch (Exception e) {
                Log.e("Error ", e.getMessage() + "");
            }
            // An available value of "0" dims the badge to 20% opacity, and any other value, ""
            // included, draws it fully opaque. The position label gets the same background colour
            // in both branches.
            if (trophies.get(position).get("available").equals("0")) {
                mHolder.badgeImage.setAlpha(Float.parseFloat("0.2"));
                mHolder.positionText.setBackgroundColor(Color.parseColor("#669FD5"));
            } else if (!trophies.get(position).get("available").equals("0")) {
                mHolder.badgeImage.setAlpha(Float.parseFloat("1"));
                mHolder.positionText.setBackgroundColor(Color.parseColor("#669FD5"));
            }
            // Each bind sets a new listener that replaces the old one, so a recycled cell opens
            // the trophy at its current position.
            mHolder.trophyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog opens only when available is exactly "1". An opaque badge whose
                    // value is "" or "2" therefore ignores taps.
                    if (trophies.get(position).get("available").equals("1")) {
                        final Dialog dialog = new Dialog(getActivity());
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {

                        }
                        dialog.setContentView(R.layout.dialog_hw_trophy_info);
                        WebView webTrophyText = (WebView) dialog.findViewById(R.id.webview_trophy_text);
                        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
                        TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
                        // Initial scale 1, combined with a wide viewport and overview mode, scales
                        // the template to the dialog's width. The default font size is the
                        // articleWebText1 dimension in pixels, truncated to an int.
                        webTrophyText.setInitialScale(1);
                        webTrophyText.getSettings().setUseWideViewPort(true);
                        webTrophyText.getSettings().setLoadWithOverviewMode(true);
                        webTrophyText.getSettings().setJavaScriptEnabled(true);
                        webTrophyText.setVerticalScrollBarEnabled(false);
                        webTrophyText.setHorizontalScrollBarEnabled(false);
                        webTrophyText.getSettings().setPluginState(WebSettings.PluginState.ON);
                        int fontSizesp1 = (int) context.getResources().getDimension(R.dimen.articleWebText1);
                        webTrophyText.getSettings().setDefaultFontSize(fontSizesp1);
                        webTrophyText.setBackgroundColor(Color.TRANSPARENT);
                        webTrophyText.loadDataWithBaseURL(null, trophies.get(position).get("template"), "text/html", "UTF-8", null);
                        webTrophyText.getSettings().setUserAgentString("Mozilla/5.0");
                        tvName.setText(trophies.get(position).get("subject"));
                        iv_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView subjectText;
            TextView positionText;
            LinearLayout trophyLayout;
            ImageView badgeImage;
            RelativeLayout circleLayout;
        }
    }
}

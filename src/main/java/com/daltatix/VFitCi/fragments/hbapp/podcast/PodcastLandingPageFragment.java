/*
 * An activity that builds a podcast landing screen and routes the user to further podcast screens
 * inside its frame_podcast container. init wires the views, then starts getVimeoDashBoard when a
 * network is present. That task fills categories, videoUrl and up to two featuredAudios off the UI
 * thread, then on the UI thread loads images, sets the feature video source and inflates one row
 * per category. Every click that opens another screen pauses the feature video and pushes a
 * fragment on the back stack. Playback position and a fullscreen flag are shared through static
 * fields on PC_AudioVideoFragment, which gate progress polling and carry the position across
 * onPause, fullscreen and onResume.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.PodCastCategoryModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.videoplayer.BetterVideoPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the landing views directly and swaps other podcast screens into frame_podcast through the
 * support fragment manager; it also acts as the click listener for the fixed buttons.
 */
public class PodcastLandingPageFragment extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each map holds the keys id, image and name of one server category; the background task
     * writes it and populateCategories plus the row click listeners read it on the UI thread.
     */
    ArrayList<HashMap<String, String>> categories =
            new ArrayList<HashMap<String, String>>();

    LinearLayout centerLayout, categoriesLayout, playListLayout,
            favoriteLayout, searchLayout, homeLayout;

    /**
     * Stays empty until the server sends a feature_video entry; an empty or literal "null" value
     * hides the video layout, and the value is handed unchanged to the fullscreen activity.
     */
    String videoUrl = "";
    TextView noDataView;
    ImageView featuredAudio1, featuredAudio2, fullScreenButton,
            playPauseButton, backButton;
    BetterVideoPlayer videoPlayer;
    RelativeLayout videoLayout;
    SeekBar seekBar;
    /**
     * Created with the activity, so progressUpdater runs on the UI thread where the seek bar may
     * be touched.
     */
    Handler handler = new Handler();
    /**
     * Tracks which icon the play/pause button shows; every path that leaves the screen resets it
     * to false together with the icon and a pause.
     */
    boolean isPlaying = false;

    /**
     * Holds at most two entries, filled from feature_audio; index 0 backs featuredAudio1 and index
     * 1 backs featuredAudio2, and the whole list is copied into Constant.parseDataVideoPodcast
     * when either is tapped.
     */
    ArrayList<PodCastCategoryModel> featuredAudios = new ArrayList<PodCastCategoryModel>();
    /**
     * Sent as the type field of the dashboard request; replaced by the "from" extra whenever the
     * launching intent carries extras.
     */
    String sourceType = "pc";
    /**
     * Kept so onDestroy can cancel the request and close its progress dialog; stays null when no
     * network was found at start.
     */
    getVimeoDashBoard dashboardTask;

    /**
     * Must run after setContentView, since every view lookup below depends on the inflated layout.
     */
    private void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceType = bundle.getString("from");
        }

        // Store instance variables
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        centerLayout = (LinearLayout) findViewById(R.id.layout_center);
        categoriesLayout = (LinearLayout) findViewById(R.id.layout_categories);
        featuredAudio1 = (ImageView) findViewById(R.id.iv_featured_audio_1);
        featuredAudio2 = (ImageView) findViewById(R.id.iv_featured_audio_2);
        playListLayout = (LinearLayout) findViewById(R.id.layout_play_list);
        favoriteLayout = (LinearLayout) findViewById(R.id.layout_favorite);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        playPauseButton = (ImageView) findViewById(R.id.btn_PlayPause);
        backButton = (ImageView) findViewById(R.id.iv_back);
        seekBar = (SeekBar) findViewById(R.id.seeker_view);

        // Tints both the track and the thumb white so the seek bar stands out over the video.
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        homeLayout = (LinearLayout) findViewById(R.id.layout_home);
        // While the user drags, polling is stopped so progressUpdater cannot overwrite the chosen
        // position; on release the player seeks to the progress value, which is in the player's
        // own units because the updater sets max to getDuration, and polling restarts.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                videoPlayer.seekTo(seekBar.getProgress());
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        try {
            // Clears the shared flag so that updateProgressBar and progressUpdater are allowed to
            // run on this screen.
            PC_AudioVideoFragment.fullscreen = false;
        } catch (Exception e) {
        }
        videoPlayer = (BetterVideoPlayer) findViewById(R.id.bvp_feature_video);
        // Autoplay is off, so the feature video only starts through the play/pause button.
        videoPlayer.setAutoPlay(false);
        videoPlayer.hideControls();
        videoPlayer.enableSwipeGestures(getWindow());

        // Request content from the server if the network is available
        if (Utils.isNetworkAvailable(this)) {
            noDataView.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
            // Start the AsyncTask
            dashboardTask = new getVimeoDashBoard();
            // The empty argument array is passed through doInBackground but requestDashboard does
            // not read it.
            dashboardTask.execute(new String[0]);
        } else {
            centerLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);

        }

        playListLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        featuredAudio1.setOnClickListener(this);
        featuredAudio2.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Method to update seek bar progress
     */
    private void updateProgressBar() {
        // Polling only starts while the shared fullscreen flag is false; after onPause sets it to
        // true, the next run of progressUpdater stops rescheduling itself.
        if (!PC_AudioVideoFragment.fullscreen)
            handler.postDelayed(progressUpdater, 100);
    }

    /**
     * AsyncTask class to call web services in back ground
     */
    public class getVimeoDashBoard extends AsyncTask {
        /**
         * Remains null unless the server answers with status 200, in which case all parsing is
         * skipped.
         */
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the loading bar
            progressDialog = new ProgressDialog(PodcastLandingPageFragment.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        /**
         * Get content from server
         */
        protected String requestDashboard(String... param) {

            // Cleared before the request, so a repeated run replaces the category list instead of
            // appending to it.
            categories.clear();
            String type = "";
            // The keys and values are unquoted; the lenient org.json parser accepts this form, and
            // the parsed object's toString re-serialises it before it is appended to the endpoint.
            String urlVd = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip
                    + ",user_id:"
                    + Pref.getValue(PodcastLandingPageFragment.this, Constant.PREF_USERID, "")
                    + ",type:" + sourceType + "}?debug=0";

            // If parsing fails this stays null, toString below throws and is swallowed, type stays
            // empty, and new URL("") throws a MalformedURLException, which the IOException catch
            // absorbs so the method returns with no data.
            JSONObject requestObject = null;
            try {
                requestObject = new JSONObject(urlVd);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                type = Constant.GET_VIEMO_DASHBOARD + requestObject.toString();
            } catch (Exception e) {
            }
            Log.e("GET_VIEMO_DASHBOARD = ", Constant.GET_VIEMO_DASHBOARD);
            URL url;
            try {
                url = new URL(type);
                HttpURLConnection conn;
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read limits are 50 seconds each.
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Sent as a POST with no body; every parameter travels in the URL built above.
                conn.setRequestMethod("POST");
                conn.connect();
                // Any other status leaves response null, so the screen ends up with no categories
                // or featured items.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Request successful

                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {

                    Log.e("server_response ", "" + response);

                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null for a missing or non-array key, which skips the
                    // category loop instead of throwing.
                    JSONArray jsonArray = jsonObject.optJSONArray("category");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject temp = jsonArray.optJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            // optString yields an empty string for a missing key, so later image
                            // checks never meet a null here.
                            item.put("id", temp.optString("id"));
                            item.put("image", temp.optString("image"));
                            item.put("name", temp.optString("name"));

                            categories.add(item);

                        }
                    }
                    try {
                        JSONArray jsonArray1 = jsonObject.optJSONArray("feature_video");
                        // Only the first feature_video entry is used; an empty or missing array
                        // leaves videoUrl as it was.
                        if (jsonArray1 != null && jsonArray1.length() > 0) {
                            JSONObject temp = jsonArray1.optJSONObject(0);
                            videoUrl = temp.optString("url");
                        }

                        // Cleared before parsing, so if feature_audio is missing the length call
                        // throws a NullPointerException, the catch below absorbs it, and the list
                        // stays empty.
                        featuredAudios.clear();
                        jsonArray1 = jsonObject.optJSONArray("feature_audio");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonTemp1 = jsonArray1.optJSONObject(i);
                            PodCastCategoryModel featureModel = new PodCastCategoryModel();

                            featureModel.setCat_id(jsonTemp1.optString("id"));
                            featureModel.setCat_name(jsonTemp1.optString("name"));
                            featureModel.setCat_url(jsonTemp1.optString("url"));
                            featureModel.setCat_desc(jsonTemp1.optString("description"));
                            featureModel.setCat_vimeo_id(jsonTemp1.optString("vimeo_category_id"));
                            featureModel.setCat_audio_id(jsonTemp1.optString("audio_id"));
                            // Fields the server does not send for featured audio get fixed values,
                            // with type "0".
                            featureModel.setCat_autoplay_audio("");
                            featureModel.setCat_banner("");
                            featureModel.setCat_image(jsonTemp1.optString("image"));
                            featureModel.setCat_is_favourite("");
                            featureModel.setCat_type("0");
                            // Only the first two entries are kept even though the loop reads them
                            // all; for example five entries yield two items, indexes 0 and 1.
                            if (featuredAudios.size() < 2) {
                                featuredAudios.add(featureModel);
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                }

            } catch (IOException | JSONException e) {
            }
            // Always returns null; showDashboard relies on the fields filled above instead.
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute and reads the fields the background step
         * wrote.
         */
        protected void showDashboard(String unused) {
            super.onPostExecute(unused);
            progressDialog.dismiss();
            try {
                if (featuredAudios.size() > 0) {
                    // An empty or literal "null" image leaves featuredAudio1 visible but unloaded;
                    // spaces are escaped for the URL, so "a b.jpg" is loaded as "a%20b.jpg".
                    if (!featuredAudios.get(0).getCat_image().equals("") && !featuredAudios.get(0).getCat_image().equals(null)
                            && !featuredAudios.get(0).getCat_image().equals("null"))

                        Picasso.with(PodcastLandingPageFragment.this)
                                .load(featuredAudios.get(0).getCat_image().replace(" ", "%20"))
                                .into(featuredAudio1);
                } else {
                    // With no featured items the first image is hidden but keeps its space in the
                    // layout.
                    featuredAudio1.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }

            try {
                // Needs at least two items; with exactly one item the second image is hidden
                // below.
                if (featuredAudios.size() > 1) {
                    if (!featuredAudios.get(1).getCat_image().equals("") && !featuredAudios.get(1).getCat_image().equals(null)
                            && !featuredAudios.get(1).getCat_image().equals("null"))

                        Picasso.with(PodcastLandingPageFragment.this)
                                .load(featuredAudios.get(1).getCat_image().replace(" ", "%20"))

                                .into(featuredAudio2);
                } else {
                    featuredAudio2.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }

            // The video layout is shown only for a usable URL; setSource only loads it, since
            // autoplay was turned off in init.
            if (!videoUrl.equals("") && !videoUrl.equals(null)
                    && !videoUrl.equals("null")) {
                videoLayout.setVisibility(View.VISIBLE);
                videoPlayer.setSource(Uri.parse(videoUrl));
            } else {
                videoLayout.setVisibility(View.GONE);
            }
            // With no categories the row container keeps whatever it already held.
            if (categories.size() > 0) {
                try {
                    populateCategories();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            return requestDashboard((String[]) params);
        }

        @Override
        protected void onPostExecute(Object data) {
            showDashboard((String) data);
        }
    }

    /**
     * Every 100 milliseconds copies the player's position and duration into the seek bar, then
     * reschedules itself only while the fullscreen flag is false, so the loop ends either through
     * that flag or through removeCallbacks.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!PC_AudioVideoFragment.fullscreen) {
                seekBar.setProgress(videoPlayer.getCurrentPosition());
                seekBar.setMax(videoPlayer.getDuration());
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Display content on the screen
     */
    void populateCategories() {
        // Old rows are removed first so repeated calls do not duplicate categories.
        categoriesLayout.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            // Inflated without attaching, so the row is added only once, at the end of the loop.
            View v = LayoutInflater.from(this).inflate(
                    R.layout.raw_viemo_category, categoriesLayout, false);
            RelativeLayout layoutCategory = (RelativeLayout) v
                    .findViewById(R.id.layout_category);
            ImageView categoryButton = (ImageView) v
                    .findViewById(R.id.iv_category);
            TextView categoryName = (TextView) v
                    .findViewById(R.id.tv_category_name);

            categoryName.setText(categories.get(i).get("name"));

            // Rows without a usable image keep their space but hide the image view; failed loads
            // show no_img instead.
            if (!categories.get(i).get("image").equals(null)
                    && !categories.get(i).get("image").equals("")
                    && !categories.get(i).get("image").equals("null")) {
                categoryButton.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(categories.get(i).get("image").replace(" ", "%20"))
                        .error(R.drawable.no_img).into(categoryButton);
            } else {
                categoryButton.setVisibility(View.INVISIBLE);
            }
            // Final copy of the loop index so each row's listener opens its own category.
            final int position = i;
            layoutCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Playback is stopped and the button reset before the details screen covers
                    // the video.
                    isPlaying = false;
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                    videoPlayer.pause();
                    Bundle bundle = new Bundle();
                    // The details fragment receives the category's id and name as string
                    // arguments.
                    bundle.putString("id", categories.get(position).get("id"));
                    bundle.putString("name", categories.get(position).get("name"));
                    PC_CategoryDetailsFragment categoryDetailFragment = new PC_CategoryDetailsFragment();
                    categoryDetailFragment.setArguments(bundle);

                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    // Replaces the content of frame_podcast and records the change on the back
                    // stack, so back returns to the previous state.
                    transaction.replace(R.id.frame_podcast,
                            categoryDetailFragment);
                    transaction.addToBackStack("PodCastCategory");
                    transaction.commit();
                }
            });
            categoriesLayout.addView(v);

        }

    }

    @Override
    public void onClick(View v) {
        // Each navigation case below pauses the feature video and resets the play icon, so no
        // video keeps playing behind a new screen.
        switch (v.getId()) {
            case R.id.layout_play_list: {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_podcast, new PC_PlayListFragment());
                transaction.addToBackStack("PodCastPlayList");
                transaction.commit();
                isPlaying = false;
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                videoPlayer.pause();
                break;
            }
            case R.id.layout_favorite: {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_podcast, new PC_FavouriteFragment());
                transaction.addToBackStack("PodCastFavourite");
                transaction.commit();
                isPlaying = false;
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                videoPlayer.pause();
                break;
            }
            case R.id.layout_search: {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_podcast, new PC_SearchFragment());
                transaction.addToBackStack("Search");
                transaction.commit();
                isPlaying = false;
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                videoPlayer.pause();
                break;
            }

            case R.id.layout_home:
                // Popping with a null name and the inclusive flag clears the whole back stack,
                // returning frame_podcast to its initial state.
                getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
                break;

            case R.id.iv_full_screen:
                videoPlayer.pause();
                // Stores the position in the shared static field; the same field is read back in
                // onResume to restore playback when the user returns.
                PC_AudioVideoFragment.curntPos = videoPlayer.getCurrentPosition();
                Intent intent = new Intent(PodcastLandingPageFragment.this,
                        PC_FullscreenVideoActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", videoUrl);

                startActivity(intent);
                break;

            case R.id.btn_PlayPause:
                // Toggles between play and pause, keeping isPlaying, the icon and the player in
                // step.
                if (!isPlaying) {
                    isPlaying = true;
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_pause));
                    videoPlayer.start();
                    // Removing pending callbacks first stops a second polling chain from starting,
                    // which would otherwise double the update rate on each press.
                    handler.removeCallbacks(progressUpdater);
                    updateProgressBar();
                } else {
                    isPlaying = false;
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                    videoPlayer.pause();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_featured_audio_1: {

                try {
                    // Resets the shared position to zero so the audio screen starts from the
                    // beginning rather than from the feature video's position.
                    PC_AudioVideoFragment.curntPos = 0;
                    PC_AudioVideoFragment.fullscreen = false;
                    isPlaying = false;
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                    videoPlayer.pause();
                } catch (Exception e) {
                }


                // The shared list is replaced with both featured items, and the position argument
                // "0" selects the first of them.
                Constant.parseDataVideoPodcast.clear();
                Constant.parseDataVideoPodcast.addAll(featuredAudios);
                Bundle bundle = new Bundle();
                bundle.putString("position", "" + 0);
                PC_AudioVideoFragment.curntPos = 0;
                PC_AudioVideoFragment audioVideoFragment = new PC_AudioVideoFragment();
                audioVideoFragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_podcast, audioVideoFragment);
                transaction.addToBackStack("PodCastAudioVideo");
                transaction.commit();

                break;
            }

            // Same flow as the first featured audio, but the position argument "1" selects the
            // second item.
            case R.id.iv_featured_audio_2: {

                try {
                    PC_AudioVideoFragment.curntPos = 0;
                    PC_AudioVideoFragment.fullscreen = false;
                    isPlaying = false;
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
                    videoPlayer.pause();
                } catch (Exception e) {
                }

                Constant.parseDataVideoPodcast.clear();
                Constant.parseDataVideoPodcast.addAll(featuredAudios);
                Bundle bundle1 = new Bundle();
                bundle1.putString("position", "" + 1);
                PC_AudioVideoFragment.curntPos = 0;
                PC_AudioVideoFragment audioVideoFragment1 = new PC_AudioVideoFragment();
                audioVideoFragment1.setArguments(bundle1);

                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                transaction1.replace(R.id.frame_podcast, audioVideoFragment1);
                transaction1.addToBackStack("PodCastAudioVideo");
                transaction1.commit();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init looks up its views.
        setContentView(R.layout.fragment_podcast_landing_page);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onPostExecute from running on a destroyed activity, and a dialog still
        // showing is closed so its window is not leaked.
        if (dashboardTask != null) {
            dashboardTask.cancel(true);
            if (dashboardTask.progressDialog != null && dashboardTask.progressDialog.isShowing()) {
                dashboardTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Saves the current position into the shared field and sets the fullscreen flag to
            // true, which stops progressUpdater on its next run.
            PC_AudioVideoFragment.curntPos = videoPlayer.getCurrentPosition();
            PC_AudioVideoFragment.fullscreen = true;
            isPlaying = false;
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.bvp_action_play));
            videoPlayer.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs this screen's simple class name as a screen view.
        Utils.firebaseAnalysis(PodcastLandingPageFragment.this,getClass().getSimpleName());
        try {
            // Clears the flag set in onPause so polling can resume once updateProgressBar is
            // called again.
            PC_AudioVideoFragment.fullscreen = false;
        } catch (Exception e) {
        }
        try {
            // Restores the position saved in onPause or before opening fullscreen. The progress
            // loop restarts once updateProgressBar is called again after a seek or a play.
            PC_AudioVideoFragment.fullscreen = false;
            videoPlayer.setInitialPosition(PC_AudioVideoFragment.curntPos);

        } catch (Exception e) {
        }

    }

}

/*
 * Loads a remote menu of tiles, caches part of it locally, renders it as either a paged grid or a
 * scrollable list of variable-width rows, and routes a tapped tile to another screen.
 * onViewCreated calls init, which either starts mySurveyCall when a network is available or
 * rebuilds the grid from the SurveyDataBase cache when it is not. mySurveyCall fills the shared
 * fields gridItems, rowsOfItems, featureImageData and menuType on its background thread and stores
 * image URLs in Pref; its onPostExecute then reads those fields on the main thread to draw the
 * screen. Tile and feature-image clicks pass through a storage permission check into navigateTo,
 * which dispatches on is_survey and menu_id to fragment transactions, activities or the
 * GutLessClubData request.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.CommonWeb;
import com.daltatix.VFitCi.fragments.MessageFragment;
import com.daltatix.VFitCi.fragments.PhysicalHealth;
import com.daltatix.VFitCi.fragments.hbapp.db.NewSurveyDB;
import com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase;
import com.daltatix.VFitCi.fragments.hbapp.event.Event_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.fooddiary.FoodDiaryFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MyMenuFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.healthmatters.HealthMatter_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.healthsummary.HealthSummaryLandingPageFragment;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.HydraWalk_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise.ProgramViewExercise_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.model.GridItems;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PodcastLandingPageFragment;
import com.daltatix.VFitCi.fragments.hbapp.stressdiary.StressDiaryFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySurveyFragment extends Fragment {
    /**
     * Inflated layout kept for init's view lookups and for navigateTo's lookup of home_container.
     */
    View rootView;
    /**
     * Dialog shown by mySurveyCall; it is dismissed in that task's onPostExecute or, if the
     * fragment goes away first, in onDestroy.
     */
    ProgressDialog progressDialog;

    ViewPager pager;
    /**
     * Replaced by a new adapter every time the grid is rendered, in init's offline path, in
     * mySurveyCall's onPostExecute and in onResume.
     */
    PagerAdapter pagerAdapter;
    CirclePageIndicator pageIndicator;
    ImageView backgroundImage, featureImage, bannerImage;
    TextView noDataText;
    LinearLayout gridLayout, surveyListLayout;
    /**
     * Flat tile list used only for menu type "1". It is cleared at the start of every fetch and
     * replaced outright by the cached list in init's offline path.
     */
    ArrayList<GridItems> gridItems = new ArrayList<>();
    ArrayList<String> surveyIds = new ArrayList<>();
    ScrollView scrollView;
    /**
     * Layout mode from the server's menu_type. "1" selects the paged grid; any other value selects
     * the row list. It starts as "1" and keeps its last value if a fetch fails before menu_type is
     * read.
     */
    String menuType = "1";
    /**
     * One inner list per visual row for menu types other than "1". Every item in a row carries
     * that row's column count in its columnType.
     */
    ArrayList<ArrayList<GridItems>> rowsOfItems = new ArrayList<>();
    /**
     * Holds zero or one map, built from the response's feature_image object; cleared only once a
     * successful response is parsed.
     */
    ArrayList<HashMap<String, String>> featureImageData = new ArrayList<>();
    /**
     * Local cache in which the type "1" tiles are stored under the group "MySurvey"; the offline
     * path and surveyDetailsCall read them back.
     */
    SurveyDataBase surveyDataBase;

    /**
     * Pager adapter over a prebuilt page list. Each page is a GridFragment holding one chunk of
     * tiles, so the adapter does no building of its own.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        private List<GridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<GridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Called by the pager with a position from 0 to getCount() - 1, which always indexes
            // inside the list.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_survey, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view binding and loading is deferred until here, so rootView is non-null by the time
        // init runs its findViewById calls.
        init();
    }

    /**
     * Created in init; surveyDetailsCall writes into it, so that task can only run after init.
     */
    NewSurveyDB newSurveyDB;

    /**
     * Binds the views, then shows either live data (fetched asynchronously) or the cached grid,
     * and finally wires the feature image tap.
     */
    private void init() {
        newSurveyDB = new NewSurveyDB(getActivity());
        pager = (ViewPager) rootView.findViewById(R.id.pager_mywork);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pagerIndicator_mywork);
        backgroundImage = (ImageView) rootView.findViewById(R.id.my_work_bg);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        gridLayout = (LinearLayout) rootView.findViewById(R.id.home_grid_layout);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrol_data);
        surveyListLayout = (LinearLayout) rootView.findViewById(R.id.list_my_survey);
        featureImage = (ImageView) rootView.findViewById(R.id.iv_feature_image);

        surveyDataBase = new SurveyDataBase(getActivity());


        // Online path. Only the visibility is set here; the tiles are drawn later by
        // mySurveyCall's onPostExecute once the response is in.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
            try {
                // Runs the request off the main thread. Any failure to start the task is
                // swallowed, which leaves the screen without tiles.
                new mySurveyCall().execute();
            } catch (Exception e) {

            }
        } else {
            gridItems.clear();
            // Offline path. Only type "1" tiles are ever written to this cache, so the offline
            // screen is always the paged grid, even when the last live response used a row layout.
            gridItems = surveyDataBase.getAllGridSurveys("MySurvey");
            if (gridItems.size() > 0) {
                noDataText.setVisibility(View.GONE);
                gridLayout.setVisibility(View.VISIBLE);

                // The banner URL comes from the last successful fetch. Spaces are rewritten as %20
                // so that a file name containing spaces still loads, e.g. "my banner.png" becomes
                // "my%20banner.png".
                if (!Pref.getValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, "").equals(null)) {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, "").replace(" ", "%20")).into(bannerImage);
                }
                if (!Pref.getValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, "").equals(null)) {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
                }


                List<GridFragment> fragments = new ArrayList<GridFragment>();
                // Groups the tiles with Utils.chunk using a size of 4 and turns each group into
                // one pager page.
                ArrayList<ArrayList<GridItems>> rowItems = Utils.chunk(gridItems, 4);
                for (int i = 0; i < rowItems.size(); i++) {
                    // The zero-length array only fixes the element type; toArray allocates a
                    // correctly sized GridItems[] itself.
                    GridItems[] gridItems1 = new GridItems[0];
                    GridItems[] gridItemsArray = rowItems.get(i).toArray(gridItems1);
                    fragments.add(new GridFragment(gridItemsArray, getActivity()));
                }

                pagerAdapter = new PagerAdapter(getFragmentManager(), fragments);
                pager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(pager);
                pageIndicator.notifyDataSetChanged();

                // The dot indicator appears only when there are more than four tiles, i.e. more
                // than one page's worth; with exactly four or fewer it stays invisible but keeps
                // its space.
                if (gridItems.size() > 4) {
                    pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    pageIndicator.setVisibility(View.INVISIBLE);
                }


            } else {
                noDataText.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);
            }
        }

        // The feature image data is filled only by a live fetch, so on the offline path, or before
        // a response arrives, a tap does nothing.
        featureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (featureImageData.size() > 0) {
                    try {
                        // Publishes the tapped entry's menu_id through the static
                        // Constant.Selected_ID before navigating; a failed lookup is ignored.
                        Constant.Selected_ID = featureImageData.get(0).get("menu_id");
                    } catch (Exception e) {
                    }
                    // The permission request is made only when both the write and the read storage
                    // permissions are denied; if either one is granted, the tap navigates straight
                    // away. Request code 6645 is shared with the tile clicks in addItemView.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                    } else {
                        // Passes the stored fields in navigateTo's parameter order: is_survey,
                        // menu_id, menu_url, link, hydrawalk_id, title.
                        navigateTo(featureImageData.get(0).get("is_survey"),
                                featureImageData.get(0).get("menu_id"),
                                featureImageData.get(0).get("menu_url"),
                                featureImageData.get(0).get("link"),
                                featureImageData.get(0).get("hydrawalk_id"),
                                featureImageData.get(0).get("title"));
                    }
                }
            }
        });

    }



    /**
     * Fetches the menu description. doInBackground parses the response into this fragment's fields
     * and the cache; onPostExecute draws whichever layout menuType selects.
     */
    public class mySurveyCall extends AsyncTask {
        /**
         * Stays null unless the server answers with status 200, and that null is what skips all
         * parsing.
         */
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Creating and showing the dialog is wrapped in a try, so a failure here, such as
                // having no activity to attach to, is ignored and the request still runs.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            gridItems.clear();
            // gridItems is emptied before the request is sent, so a failed or non-200 call leaves
            // it empty. The cached MySurvey rows are removed only once a response has arrived.
            String data;
            JSONObject innerObject = null;
            // Builds a relaxed JSON text with unquoted keys and values from Pref and Constant.
            // Parsing it with JSONObject reads only the first object, so the trailing "?debug=0"
            // is dropped, and toString re-emits the object with quoted keys.
            data = "{company_id:" + Pref.getValue(getActivity(), Constant.PREF_COMPANY_ID, "") + "" +
                    ",site_id:" + Pref.getValue(getActivity(), Constant.PREF_SITE_ID, "") + "" +
                    ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "" +
                    ",apik:" + Constant.Apik + "" +
                    ",apip:" + Constant.Apip + "}?debug=0";
            try {
                // If this string does not parse, innerObject stays null. The concatenation below
                // then throws and is swallowed, urlString stays empty, and new URL throws
                // MalformedURLException, so no request is sent.
                innerObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String urlString = "";
            try {
                // The serialized JSON is appended to the endpoint as is, with no URL encoding.
                urlString = Constant.MY_SURVEYS_NEW + innerObject.toString();
            } catch (Exception e) {
            }
            URL url = null;
            Log.e("MySurveys = ", Constant.MY_SURVEYS_NEW);
            try {
                url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Reading and connecting are each capped at 30 seconds. A timeout surfaces as an
                // IOException, caught below.
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                // The request is a POST, but no body is ever written; all parameters travel in the
                // URL built above.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                // Any status other than 200 leaves response null, so nothing below runs and the
                // existing cache and Pref values are kept.
                if (conn.getResponseCode() == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The cached MySurvey rows are deleted only after the body has parsed as JSON.
                    // A body that is not valid JSON throws before this line, so the old cache
                    // survives.
                    surveyDataBase.deleteMy_Work("MySurvey");

                    // optString yields "" when menu_type is absent, and "" takes the row-list
                    // branch below with a column count of 0.
                    menuType = jsonObject.optString("menu_type");


                    JSONObject images = jsonObject.optJSONObject("backimages");
                    if (images != null) {
                        String BackImages = images.optString("images");
                        try {
                            // The banner and background URLs are stored only when non-empty. An
                            // empty value keeps whatever URL an earlier fetch saved, and
                            // onPostExecute then shows that older image.
                            if (!images.optString("banner").equals("") && !images.optString("banner").equals(null)) {
                                Pref.setValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, images.optString("banner"));
                            }
                        } catch (Exception e) {
                        }
                        if (!BackImages.equals("") && !BackImages.equals(null)) {
                            try {
                                Pref.setValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, BackImages);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // The feature entry is read as a single JSON object and stored as one map, so
                    // featureImageData never holds more than one entry.
                    JSONObject FeatureImageArray = jsonObject.optJSONObject("feature_image");
                    featureImageData.clear();
                    if (FeatureImageArray != null) {
                        HashMap<String, String> imgData = new HashMap<>();
                        imgData.put("menu_id", FeatureImageArray.optString("menu_id"));
                        imgData.put("title", FeatureImageArray.optString("title"));
                        imgData.put("image_name", FeatureImageArray.optString("image_name"));
                        imgData.put("is_survey", FeatureImageArray.optString("is_survey"));
                        imgData.put("Home", FeatureImageArray.optString("Home"));
                        imgData.put("desc", FeatureImageArray.optString(""));
                        imgData.put("link", FeatureImageArray.optString("link"));
                        imgData.put("hydrawalk_id", FeatureImageArray.optString("hydrawalk_id"));
                        imgData.put("menu_url", FeatureImageArray.optString("menu_url"));
                        featureImageData.add(imgData);
                    }


                    // Type "1": each entry of my_surveys becomes a grid tile and is also written
                    // to the cache for offline use.
                    if (menuType.equals("1")) {
                        JSONArray surveyArray = jsonObject.optJSONArray("my_surveys");
                        if (surveyArray != null) {
                            for (int i = 0; i < surveyArray.length(); i++) {
                                JSONObject jObject = surveyArray.optJSONObject(i);
                                GridItems item = new GridItems();
                                // The id comes from surveys_id when that is non-empty and
                                // otherwise falls back to surveyarticle_id; e.g.
                                // {"surveys_id":"","surveyarticle_id":"42"} gives "42".
                                item.setSurveyarticle_id(!jObject.optString("surveys_id").equals("") && !jObject.optString("surveys_id").equals(null) ?
                                        jObject.optString("surveys_id").toString() : jObject.optString("surveyarticle_id").toString());
                                item.setTitle(jObject.optString("surveys_name"));
                                item.setImage_name(jObject.optString("image_name"));
                                // Every tile in this branch is forced to is_suevey "1", so a tap
                                // always takes navigateTo's survey-question route.
                                item.setIs_suevey("1");
                                item.setFrom_Where("MySurvey");
                                item.setMobile_sort_description("");
                                gridItems.add(item);
                                // Each tile is cached as soon as it is parsed. An exception
                                // partway through leaves the cache holding only the tiles added so
                                // far.
                                surveyDataBase.addGridSurvey(item);
                            }
                        }
                    } else {
                        // Row-list types: items are grouped into rows here and kept only in
                        // memory, never cached.
                        rowsOfItems.clear();
                        ArrayList<GridItems> items = new ArrayList<>();
                        // Width of the first row per menu type: 2→1, 3→2, 4→3, 5→2, 6→1, 7→3, 8→1.
                        // Any other value leaves it at 0; since a row closes only when its size
                        // equals the count, and the size is at least 1 after an add, every item
                        // then ends up in the single leftover row.
                        int diaryColumnCount = 0;
                        if (menuType.equals("2")) {
                            diaryColumnCount = 1;
                        } else if (menuType.equals("3")) {
                            diaryColumnCount = 2;
                        } else if (menuType.equals("4")) {
                            diaryColumnCount = 3;
                        } else if (menuType.equals("5")) {
                            diaryColumnCount = 2;
                        } else if (menuType.equals("6")) {
                            diaryColumnCount = 1;
                        } else if (menuType.equals("7")) {
                            diaryColumnCount = 3;
                        } else if (menuType.equals("8")) {
                            diaryColumnCount = 1;
                        }

                        JSONArray surveyArray = jsonObject.optJSONArray("surveyarticle_list");
                        if (surveyArray != null) {
                            for (int i = 0; i < surveyArray.length(); i++) {
                                JSONObject jObject = surveyArray.optJSONObject(i);
                                GridItems item = new GridItems();
                                item.setSurveyarticle_id(jObject.optString("menu_id").toString());
                                item.setTitle(jObject.optString("title"));
                                item.setImage_name(jObject.optString("image_name"));
                                item.setIs_suevey(jObject.optString("is_survey"));
                                item.setFrom_Where("Home");
                                item.setMobile_sort_description("");
                                item.setLink(jObject.optString("link"));
                                item.setHydrawalk_Id(jObject.optString("hydrawalk_id"));
                                item.setMenu_url(jObject.optString("menu_url"));
                                // Each item records the width of the row it lands in; addRow reads
                                // the width from a row's first item only.
                                item.setColumnType("" + diaryColumnCount);
                                items.add(item);
                                // A row closes when it reaches the current width, and the next
                                // row's width is chosen here. Types 2, 3 and 4 keep a fixed width.
                                // Type 5 alternates 2,1,2,1 and type 6 alternates 1,2,1,2. Type 7
                                // alternates 3,1,3,1 and type 8 alternates 1,3,1,3.
                                if (items.size() == diaryColumnCount) {
                                    rowsOfItems.add(items);
                                    if (menuType.equals("2")) {
                                        diaryColumnCount = 1;
                                    } else if (menuType.equals("3")) {
                                        diaryColumnCount = 2;
                                    } else if (menuType.equals("4")) {
                                        diaryColumnCount = 3;
                                    } else if (menuType.equals("5")) {
                                        if (diaryColumnCount == 2)
                                            diaryColumnCount = 1;
                                        else diaryColumnCount = 2;
                                    } else if (menuType.equals("6")) {
                                        if (diaryColumnCount == 2)
                                            diaryColumnCount = 1;
                                        else diaryColumnCount = 2;
                                    } else if (menuType.equals("7")) {
                                        if (diaryColumnCount == 3)
                                            diaryColumnCount = 1;
                                        else diaryColumnCount = 3;
                                    } else if (menuType.equals("8")) {
                                        if (diaryColumnCount == 3)
                                            diaryColumnCount = 1;
                                        else diaryColumnCount = 3;
                                    }
                                    // A fresh list is started so that the row just added to
                                    // rowsOfItems keeps its own items.
                                    items = new ArrayList<>();
                                }

                            }

                            // Appends the partial last row. Example for type 5 with 7 items: rows
                            // of 2, 1, 2 and 1 close inside the loop, the count then becomes 2,
                            // and item 7 is left as a one-item row whose columnType is "2"; addRow
                            // pads it with one placeholder.
                            if (items.size() > 0) {
                                rowsOfItems.add(items);
                            }

                        }
                    }



                }

            } catch (MalformedURLException e) {
                // Network and JSON errors are only printed. onPostExecute still runs and draws
                // whatever the fields hold, which for type "1" is the emptied gridItems.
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
            super.onPostExecute(o);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // When the fragment is no longer attached, everything that needs a context is skipped;
            // only the dialog dismissal above has run.
            if (getActivity() == null) {
                return;
            }
            // Images are loaded from Pref rather than from the response, so a fetch that stored
            // nothing still shows the URLs saved earlier.
            if (!Pref.getValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, "").equals(null)) {
                Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYSURVEYS_BANNER, "").replace(" ", "%20")).into(bannerImage);


            }
            if (!Pref.getValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, "").equals(null)) {
                Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYSURVEY_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);

            }

            if (menuType == null || menuType.equals(null)) {
                menuType = "1";
            }
            try {

                // Grid mode: the feature image and the row list are hidden, and the pager is
                // rebuilt from gridItems exactly as on the offline path.
                if (menuType.equals("1")) {
                    featureImage.setVisibility(View.GONE);
                    gridLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    List<GridFragment> fragments = new ArrayList<GridFragment>();
                    ArrayList<ArrayList<GridItems>> rowItems = Utils.chunk(gridItems, 4);
                    for (int i = 0; i < rowItems.size(); i++) {
                        GridItems[] gridItems1 = new GridItems[0];
                        GridItems[] gridItemsArray = rowItems.get(i).toArray(gridItems1);
                        fragments.add(new GridFragment(gridItemsArray, getActivity()));
                    }
                    pagerAdapter = new PagerAdapter(getFragmentManager(), fragments);
                    try {
                        pager.setAdapter(pagerAdapter);
                        pageIndicator.setViewPager(pager);
                    } catch (Exception e) {
                    }
                    pageIndicator.notifyDataSetChanged();

                    if (gridItems.size() > 4) {
                        pageIndicator.setVisibility(View.VISIBLE);
                    } else {
                        pageIndicator.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // List mode: the feature image is shown only when its entry exists and has a
                    // non-empty image_name; it is always loaded with Picasso, never with Glide.
                    if (featureImageData.size() > 0) {
                        if (!featureImageData.get(0).get("image_name").equals("") && !featureImageData.get(0).get("image_name").equals(null)) {
                            featureImage.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity()).load(featureImageData.get(0).get("image_name").replace(" ", "%20")).into(featureImage);
                        } else {
                            featureImage.setVisibility(View.GONE);
                        }
                    } else {
                        featureImage.setVisibility(View.GONE);
                    }
                    gridLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    // Clears earlier rows first so that a repeated fetch does not stack duplicate
                    // rows under the old ones.
                    surveyListLayout.removeAllViews();
                    for (int i = 0; i < rowsOfItems.size(); i++) {
                        // Rows are added in the order they were parsed, each sized by its first
                        // item's columnType.
                        addRow(getActivity(), surveyListLayout, rowsOfItems.get(i));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inflates one row container and fills it with exactly columnType cells, taking real items
     * while they last and placeholders after. The items list is never empty here, since rows are
     * only added once they hold at least one item.
     */
    void addRow(Context context, LinearLayout listLayout, ArrayList<GridItems> items) {
        View rawView = LayoutInflater.from(context).inflate(R.layout.raw_home_dynamic_layout, listLayout, false);
        LinearLayout linearLayout = (LinearLayout) rawView.findViewById(R.id.child_layout);
        // The weight sum equals the row's column count, e.g. 3 for a three-across row, whatever
        // the number of real items in it.
        linearLayout.setWeightSum(Integer.parseInt(items.get(0).getColumnType()));
        for (int i = 0; i < Integer.parseInt(items.get(0).getColumnType()); i++) {
            try {
                // The row's item count is passed as ListSize. It is at least 1 for real items,
                // which is what turns on image loading and the click handler.
                addItemView(context, linearLayout, items.get(i), items.size());
            } catch (Exception e) {
                // A short last row is filled up with empty placeholder cells
                GridItems item = new GridItems();
                item.setColumnType(items.get(0).getColumnType());
                // The placeholder carries only a column type, and its ListSize of 0 makes
                // addItemView skip the image and click code, so its unset fields are never read.
                addItemView(context, linearLayout, item, 0);
            }
        }
        listLayout.addView(rawView);
    }

    /**
     * Builds one cell. The column type chooses which of three image views is visible; only a real
     * item (ListSize not 0) gets an image and a click handler.
     */
    void addItemView(final Context context, LinearLayout linearLayout, final GridItems item, int ListSize) {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_homescreen_list, linearLayout, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_suare);
        ImageView fullWidthImage = (ImageView) view.findViewById(R.id.iv_full_width);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        ImageView threeSquree = (ImageView) view.findViewById(R.id.iv_three_square);

        // "1" uses the full-width image and "2" uses the square one. Any other value, including
        // "3", uses the three-across image.
        if (item.getColumnType().equals("1")) {
            fullWidthImage.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            threeSquree.setVisibility(View.GONE);
            // Reassigning image makes the loading code below target whichever view is now visible.
            image = fullWidthImage;
        } else if (item.getColumnType().equals("2")) {
            image.setVisibility(View.VISIBLE);
            fullWidthImage.setVisibility(View.GONE);
            threeSquree.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            fullWidthImage.setVisibility(View.GONE);
            threeSquree.setVisibility(View.VISIBLE);
            image = threeSquree;
        }
        // Placeholder cells skip all of this but are still added below, so the row keeps its
        // intended spacing.
        if (ListSize != 0) {
            // An empty image name disables the cell. The click listener below is still attached,
            // but a disabled view does not deliver the click, so such a tile cannot be tapped.
            if (item.getImage_name().equals("") || item.getImage_name().equals(null)) {
                mainLayout.setEnabled(false);
            } else {
                mainLayout.setEnabled(true);
                // All three is_suevey branches load the same way: any name containing ".gif" goes
                // through Glide as an animated GIF and everything else goes through Picasso, with
                // spaces sent as %20.
                if (item.getIs_suevey().equals("1")) {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(image);
                    } else {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(image);
                    }
                } else if (item.getIs_suevey().equals("0")) {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(image);
                    } else {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(image);
                    }
                } else {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(image);
                    } else {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(image);
                    }
                }
            }

            // A tap stores the tile's id in Constant.Selected_ID before the permission check, so
            // the id is updated even when the tap ends in a permission request.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.Selected_ID = item.getSurveyarticle_id();
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Casting to Activity relies on addRow being called with getActivity(),
                        // which it is in onPostExecute.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                    } else {

                        navigateTo(item.getIs_suevey(), item.getSurveyarticle_id(), item.getMenu_url(),
                                item.getLink(), item.getHydrawalk_Id(), item.getTitle());
                    }
                }
            });
        }
        linearLayout.addView(view);
    }

    /**
     * Dispatches on is_survey first and on menu_id within "2". Branches that assign
     * fragmentTransaction fall through to the shared addToBackStack and commit at the end;
     * branches that start an activity, run a task or ignore the value return early. Any new branch
     * must do one or the other, or fragmentTransaction is left unassigned.
     */
    void navigateTo(String is_survey, String menu_id, String menu_url, String link, String hydrawalk_id, String title) {
        FragmentTransaction fragmentTransaction;
        FragmentManager fragmentManager;
        String backStackName = null;
        // "1" opens the survey questions screen; Survey_From_Where is reset to "" first.
        if (is_survey.equals("1")) {
            Constant.Survey_From_Where = "";
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new New_Survey_Question_Fragment());
            backStackName = "Survey";
        }  else if (is_survey.equals("2")) {
            // "2" selects a built-in section by menu_id; ids this chain does not list, such as
            // "17", return without doing anything.
            if (menu_id.equals("1")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummaryLandingPageFragment());
                backStackName = "Summary";
            } else if (menu_id.equals("2")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // menu_id "2" replaces the container with a new instance of this same fragment.
                fragmentTransaction.replace(R.id.home_container, new MySurveyFragment());
                backStackName = "My Survey";
            } else if (menu_id.equals("3")) {
                try {
                    // The static challenge id is cleared before the messages screen opens; a
                    // failure here is ignored.
                    GC_New_GutlessClubFragment.challenge_id = "";
                } catch (Exception e) {
                }
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MessageFragment());
                backStackName = "Messages";
            } else if (menu_id.equals("4")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyULGoalFragment());
                backStackName = "Goals";
            } else if (menu_id.equals("5")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new BookingFragment());
                backStackName = "Bookings";

            } else if (menu_id.equals("6")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HomeWork_OLD_Fragment());
                backStackName = "Homework";
            } else if (menu_id.equals("8")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new TrackingFragment());
                backStackName = "Tracking";
            } else if (menu_id.equals("9")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyFeaturesFragment());
                backStackName = "My Feature";
            } else if (menu_id.equals("10")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new WorkReadyFragment());
                backStackName = "Work Ready";
            } else if (menu_id.equals("11")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyWorkFragment());
                backStackName = "MyWork";
            } else if (menu_id.equals("12")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DashBoardFragment());
                backStackName = "Dashboard";
            } else if (menu_id.equals("13")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                // Pops every entry off the back stack before starting the activity, so this app's
                // fragment history is gone when the activity finishes.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Intent intent = new Intent(getActivity(), HealthMatter_Home_Screen.class);
                startActivity(intent);
                return;
            } else if (menu_id.equals("14")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MothlyThemeFragment());
                backStackName = "MonthlyTheme";
            } else if (menu_id.equals("7")) {

                // The first two assignments are immediately overwritten with link and title; ids
                // 15 and 16 below do exactly the same.
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                backStackName = "DynamicChallenges";
            } else if (menu_id.equals("15")) {

                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                backStackName = "DynamicChallenges";
            } else if (menu_id.equals("16")) {

                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                backStackName = "DynamicChallenges";
            } else if (menu_id.equals("18")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new NewsAndUpdatesFragment());
                backStackName = "NewsAndUpdates";
            } else if (menu_id.equals("20")) {
                Constant.HYDROWALK_CHALLENGE_ID = hydrawalk_id;
                Constant.HYDROWALK_CHALLENGE_LINK = link;
                Constant.HYDROWALK_CHALLENGE_NAME = title;
                // The tap does nothing when the hydrawalk id is empty or is the text "null", which
                // optString produces for a JSON null. The three Constant fields have already been
                // overwritten either way.
                if (Constant.HYDROWALK_CHALLENGE_ID.equals(null) || Constant.HYDROWALK_CHALLENGE_ID.equals("null") || Constant.HYDROWALK_CHALLENGE_ID.equals("")) {
                    return;
                } else {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Intent intent = new Intent(getActivity(), HydraWalk_Home_Screen.class);
                    startActivity(intent);
                    return;
                }
            } else if (menu_id.equals("19")) {
                // Publishes "19" itself as the selected id before the food diary opens.
                Constant.Selected_ID = menu_id;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new FoodDiaryFragment());
                backStackName = "FoodDiary";
            } else if (menu_id.equals("23")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new LiveChatFragment());
                backStackName = "LiveChat";

            } else if (menu_id.equals("24")) {
                // The route for "24" depends on a server answer, so the decision moves to
                // GutLessClubData.onPostExecute and this method returns at once.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new GutLessClubData().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
                return;
            } else if (menu_id.equals("21")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new StressDiaryFragment());
                backStackName = "StressDiary";
            } else if (menu_id.equals("22")) {
                Intent intent = new Intent(getActivity(), PodcastLandingPageFragment.class);
                startActivity(intent);
                return;
            } else if (menu_id.equals("25")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new AssessmentToolsFragment());
                backStackName = "AssessmentTools";
            } else if (menu_id.equals("26")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                // Clearing the whole back stack is the entire action for "26"; no new screen is
                // pushed.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            } else if (menu_id.equals("27")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Intent intent = new Intent(getActivity(), EditProfileScreen.class);
                startActivity(intent);
                return;
            } else if (menu_id.equals("28")) {
                // Logs out through HomeActivity and pushes no screen.
                HomeActivity.logOut(getActivity());
                return;
            }  else if (menu_id.equals("29")) {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Intent intent = new Intent(getActivity(), Event_Home_Screen.class);
                startActivity(intent);
                return;
            } else {
                return;
            }
        } else if (is_survey.equals("0")) {
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new CommonWeb());
            backStackName = "Article";
        } else if (is_survey.equals("3")) {
            // "3" treats menu_url as either a web address or an Android package name; an empty
            // menu_url does nothing.
            rootView.findViewById(R.id.home_container).setVisibility(View.VISIBLE);

            if (menu_url.equals("") || menu_url.equals(null)) {
                return;
            }
            // An http or https URL opens in the in-app web view, which reads it from the static
            // Constant.GUTLESS_URL, so that field must be set before the transaction.
            if (menu_url.startsWith("http://") || menu_url.startsWith("https://")) {
                Constant.GUTLESS_URL = menu_url;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new WebviewFragment());
                backStackName = "webview";
            } else {
                // Otherwise the value is a package name: it is launched if installed and has a
                // launch intent, and its store page is opened if it is not installed.
                boolean isAppInstalled = PhysicalHealth.appInstalledOrNot(getActivity(), menu_url);
                if (isAppInstalled) {
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(menu_url);
                    // The package may have no launchable activity
                    if (null == launchIntent) {
                        return;
                    }
                    startActivity(launchIntent);
                    return;
                } else {
                    try {
                        try {
                            // The market: scheme is tried first. If no activity handles it, the
                            // https store page is opened instead, and if that also fails the tap
                            // is silently dropped.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + menu_url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + menu_url)));
                        }
                    } catch (Exception ex) {
                        return;
                    }
                    return;
                }
            }
        } else if (is_survey.equals("4")) {
            // "4" passes menu_id to the exercise screen as the "id" argument.
            Bundle args = new Bundle();
            args.putString("id", menu_id);
            Fragment fragment = new ProgramViewExercise_Fragment();
            fragment.setArguments(args);
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, fragment);
            backStackName = "ExerciseDetails";
        } else if (is_survey.equals("5")) {
            // "5" hands over the id through a static field of GC_MyMenuFragment rather than
            // through arguments.
            GC_MyMenuFragment.MyMenuId = menu_id;
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new GC_MenuItemDetailsFragment());
            backStackName = "MyMenuDetails";
        } else if (is_survey.equals("6")) {
            // "6" and every unlisted is_survey value are ignored.
            return;
        } else {
            return;
        }
        // Each transaction is named after its destination, e.g. "Survey" or "Dashboard", so going
        // back returns here.
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.commit();
    }


    /**
     * Asks the server whether the user is registered for the club, stores the answer in static
     * Constant fields, and routes on it in onPostExecute.
     */
    class GutLessClubData extends AsyncTask {
        String response;
        /**
         * This dialog shadows the fragment's progressDialog field, so onDestroy never dismisses
         * it.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String data;
            JSONObject innerObject = null;
            // Same relaxed-JSON query format as mySurveyCall, carrying only the user id and the
            // keys.
            data = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "" +
                    ",apik:" + Constant.Apik + "" +
                    ",apip:" + Constant.Apip + "}?debug=0";
            try {
                innerObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String urlString = "";
            try {
                urlString = Constant.GUTLESS_CLUB + innerObject.toString();
            } catch (Exception e) {
            }
            URL url = null;

            Log.e("GUTLESS_CLUB = ", Constant.GUTLESS_CLUB);
            try {
                url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Timeouts here are 60 seconds, twice those of the menu request.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                if (conn.getResponseCode() == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject object = new JSONObject(response);
                    // Missing keys become "". A failed request leaves both Constant fields as they
                    // were, so onPostExecute routes on the previous answer.
                    Constant.Gutless_registered_user = object.optString("registered_user");
                    Constant.Gutless_challenge_name = object.optString("challenge_name");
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
            super.onPostExecute(o);
            // Returns before dismissing when detached, so the dialog is not dismissed on that
            // path.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // Only "0" counts as not registered. Any other value, including "", opens the club
            // activity.
            if (Constant.Gutless_registered_user.equals("0")) {
                if (!Constant.Gutless_challenge_name.equals("") && !Constant.Gutless_challenge_name.equals(null)) {
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email="
                            + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=challenge&page_name=" + Constant.Gutless_challenge_name;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.home_container, new WebviewFragment());
                    fragmentTransaction.addToBackStack("webview");
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(getActivity(), "Somethings went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                startActivity(intent);
                return;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses mySurveyCall's dialog if a fetch is still running when the fragment is
            // destroyed, and ignores any error from that.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds the pager from whatever gridItems holds on every resume. On first display this can
     * run before the fetch finishes, in which case the later onPostExecute replaces the pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under this class's simple name.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
        List<GridFragment> fragments = new ArrayList<GridFragment>();
        try {
            ArrayList<ArrayList<GridItems>> rowItems = Utils.chunk(gridItems, 4);
            for (int i = 0; i < rowItems.size(); i++) {
                GridItems[] gridItems1 = new GridItems[0];
                GridItems[] gridItemsArray = rowItems.get(i).toArray(gridItems1);
                fragments.add(new GridFragment(gridItemsArray, getActivity()));
            }

            pagerAdapter = new PagerAdapter(getFragmentManager(), fragments);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);
            pageIndicator.notifyDataSetChanged();

            if (gridItems.size() > 4) {
                pageIndicator.setVisibility(View.VISIBLE);
            } else {
                pageIndicator.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }


    /**
     * For each cached MySurvey tile with is_suevey "1" whose id is not yet in
     * surveyDataBase.getAllSurveyId(), fetches that survey's details and stores the raw response
     * text in newSurveyDB.
     */
    public class surveyDetailsCall extends AsyncTask {
        String response;
        String surveyId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String Data;
            // Opens its own SurveyDataBase and replaces the fragment's field with it.
            surveyDataBase = new SurveyDataBase(getActivity());
            surveyIds = surveyDataBase.getSurveyID();
            // This local list shadows the on-screen gridItems field, so reading the cache does not
            // change the displayed tiles.
            ArrayList<GridItems> gridItems = surveyDataBase.getAllGridSurveys("MySurvey");
            for (GridItems item : gridItems) {
                JSONObject innerObject = null;
                // Only survey tiles are fetched, and ids that are already known are skipped, so a
                // second run requests only surveys added since.
                if (item.getIs_suevey().equals("1") && !surveyDataBase.getAllSurveyId().contains(item.getSurveyarticle_id())) {

                    surveyId = item.getSurveyarticle_id();
                    Log.e("SurveyId ", surveyId);

                    // Same relaxed-JSON query shape as the other requests, keyed by the survey id.
                    Data = "{surveys_id:" + surveyId + "" +
                            ",apik:" + Constant.Apik + "" +
                            ",apip:" + Constant.Apip + "}?debug=0";
                    try {
                        innerObject = new JSONObject(Data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String Survey_URL = "";
                    try {
                        Survey_URL = Constant.SURVEY_DETAILS + innerObject.toString();
                    } catch (Exception e) {
                    }
                    URL url = null;

                    Log.e("Survey_URL= ", Constant.SURVEY_DETAILS);
                    try {
                        url = new URL(Survey_URL);
                        // No timeouts are set on this connection, so the platform defaults apply.
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        conn.connect();


                        if (conn.getResponseCode() == 200) {
                            response = Utils.readStream(conn.getInputStream());
                        }
                        if (response != null) {
                            // Updates the stored text when the id is already in newSurveyDB and
                            // adds a new entry otherwise, so each survey id has a single entry.
                            if (newSurveyDB.getSurveyID().contains(surveyId)) {
                                newSurveyDB.updateNewSurvey(surveyId, response);
                            } else {
                                newSurveyDB.addNewSurvey(surveyId, response);
                            }

                        }

                    } catch (MalformedURLException e) {
                        // A failure for one survey is printed and the loop goes on to the next
                        // tile.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}

/*
 * Shows a monthly-theme screen as a list of article cards or as a grid of menu tiles, depending on
 * the menu_type the server returns. Online, init starts myMothlyThemeCall, which fetches the theme
 * and saves the banner and background URLs to Pref. For menu_type 1 it also writes the article
 * rows to SurveyDataBase, then its onPostExecute draws the cards and starts articalDataCall to
 * fetch each article body into ArticleDetailsDatabase. For other menu types it builds grid rows
 * through addGridRow and addGridItem. Offline, init rebuilds the cards from the stored rows and
 * the Pref URLs, and taps on tiles or the feature image go through navigateTo, which maps
 * is_survey and menu_id to a fragment, an activity or a link.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.CommonWeb;
import com.daltatix.VFitCi.fragments.MessageFragment;
import com.daltatix.VFitCi.fragments.PhysicalHealth;
import com.daltatix.VFitCi.fragments.hbapp.db.ArticleDetailsDatabase;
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
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MothlyThemeFragment extends Fragment{
    private View rootView;
    private ImageView backgroundImage,featureImage;
    /**
     * Container for every rendered row: article cards are appended to it, and grid rows are added
     * only after it has been emptied.
     */
    LinearLayout themeList;
     TextView noDataText;
     ImageView bannerImage;
    ScrollView scrollView;
    /**
     * Article items for menu_type 1, filled by myMothlyThemeCall on its background thread, or
     * replaced by the stored rows in init when offline; each one becomes a card through
     * setArticleLayout.
     */
    ArrayList<GridItems> gridItems = new ArrayList<GridItems>();
    /**
     * Shared by both tasks: myMothlyThemeCall creates and shows it in onPreExecute, and
     * articalDataCall dismisses it at its end, so articalDataCall may only run after that
     * onPreExecute has set it.
     */
    ProgressDialog progressDialog;
    /**
     * Rebuilt for every SVG image in setArticleLayout; only the most recent builder is kept.
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;
    SurveyDataBase surveyDataBase;
    /**
     * Starts at "1" so the article layout is used when no response sets it; "2" to "8" select grid
     * layouts with fixed or alternating column counts.
     */
    String menuType="1";
    /**
     * Grid rows for menu types other than 1; each inner list is one row, and all its items carry
     * the same column type.
     */
    ArrayList<ArrayList<GridItems>> rowGroups = new ArrayList<ArrayList<GridItems>>();
    /**
     * Holds at most one map, the feature tile's fields; the feature image's click handler reads
     * element 0.
     */
    ArrayList<HashMap<String,String>> featureItems = new ArrayList<HashMap<String,String>>();
    ArticleDetailsDatabase articleDetailsDb;
    /**
     * Only inflates the layout; views are looked up later in init, once onViewCreated has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monthly_theme, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init relies on rootView, which onCreateView has already set by the time this runs.
        init();
    }
    /**
     * Looks up the views and opens both databases, then takes the online or offline path; the
     * scroll and feature-image listeners set at the end apply in both cases.
     */
    private void init() {
        themeList = (LinearLayout) rootView.findViewById(R.id.list_monthly_theme);
        backgroundImage = (ImageView) rootView.findViewById(R.id.monthly_bg);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrol_data);
        featureImage = (ImageView) rootView.findViewById(R.id.iv_feature_image);
        surveyDataBase = new SurveyDataBase(getActivity());
        articleDetailsDb = new ArticleDetailsDatabase(getActivity());
        // Online, the screen stays empty until myMothlyThemeCall finishes; offline it is built at
        // once from what an earlier online load stored.
        if(Utils.isNetworkAvailable(getActivity())){
            noDataText.setVisibility(View.GONE);
            themeList.setVisibility(View.VISIBLE);
            new myMothlyThemeCall().execute();
        }else {
            gridItems.clear();
            // Replaces the list with the rows stored under "MonthlyTheme". Rows are written only
            // in myMothlyThemeCall's menu_type 1 branch, so the offline screen always shows
            // article cards, never grid tiles.
            gridItems = surveyDataBase.getAllGridSurveys("MonthlyTheme");
            if(gridItems.size()>0) {
                noDataText.setVisibility(View.GONE);
                themeList.setVisibility(View.VISIBLE);
                // The banner and background URLs come from Pref as the last response left them;
                // spaces become %20 before Picasso loads them.
                if (!Pref.getValue(getActivity(), Constant.PREF_MONTHLY_BANNER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_MONTHLY_BANNER, "").equals(null)) {
                    Picasso.with(getActivity())
                            .load(Pref.getValue(getActivity(), Constant.PREF_MONTHLY_BANNER, "").replace(" ", "%20"))
                            .into(bannerImage);
                }
                if (!Pref.getValue(getActivity(), Constant.PREF_MONTHLY_BACKIMAGES, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_MONTHLY_BACKIMAGES, "").equals(null)) {
                    Picasso.with(getActivity())
                            .load(Pref.getValue(getActivity(), Constant.PREF_MONTHLY_BACKIMAGES, "").replace(" ", "%20"))
                            .into(backgroundImage);
                }
                if (gridItems.size() > 0) {
                    for (int i = 0; i < gridItems.size(); i++) {
                        themeList.addView(setArticleLayout(getActivity(), gridItems.get(i)));
                    }
                }
            }else {
                // With no stored rows, the no-data text takes the list's place.
                noDataText.setVisibility(View.VISIBLE);
                themeList.setVisibility(View.GONE);
            }
        }
        // Returning false leaves every touch unconsumed, so the ScrollView keeps scrolling as
        // usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        featureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads element 0 without a size check; the feature image is only made visible in
                // onPostExecute when featureItems holds an entry with a non-empty image_name.
                Constant.Selected_ID=featureItems.get(0).get("menu_id");
                // Navigation runs only when at least one of the two storage permissions is
                // granted. Otherwise both are requested with code 6645 and the tap does nothing
                // more, so the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                }else {
                    // The feature map's fields are passed in navigateTo's order: is_survey,
                    // menu_id, menu_url, link, hydrawalk_id, title.
                    navigateTo(featureItems.get(0).get("is_survey"),featureItems.get(0).get("menu_id"),featureItems.get(0).get("menu_url"),
                            featureItems.get(0).get("link"),featureItems.get(0).get("hydrawalk_id"),featureItems.get(0).get("title"));
                }
            }
        });
    }

    /**
     * Fetches the theme from MONTHLY_THEME_NEW on a background thread and fills featureItems plus
     * either gridItems or rowGroups. onPostExecute renders them on the UI thread, so the lists are
     * complete only once it runs.
     */
    public class myMothlyThemeCall extends AsyncTask<Object, Object, Object> {
        /**
         * Stays null unless the server answers HTTP 200; in that case all parsing is skipped and
         * menuType, rowGroups, featureItems and Pref keep their earlier values.
         */
        String response;
        @Override
        protected Object doInBackground(Object[] params) {
            // The cached MonthlyTheme rows are removed only once a response has arrived, so a
            // failed request keeps the offline cache.
            gridItems.clear();
            // The request data is written as a JSON-like string with unquoted keys and values
            // taken from Pref and Constant, then parsed by JSONObject, whose toString is appended
            // to the endpoint.
            String url="", parameters = "{company_id:" + Pref.getValue(getActivity(), Constant.PREF_COMPANY_ID, "") + ",site_id:" + Pref.getValue(getActivity(), Constant.PREF_SITE_ID, "") + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}" + "?debug=0";
            JSONObject jsonObject = null;
            try {
                // If parsing fails, jsonObject stays null and the toString call below throws, so
                // url stays empty. new URL("") then raises MalformedURLException, which ends the
                // task with nothing loaded.
                jsonObject = new JSONObject(parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try{
                url = Constant.MONTHLY_THEME_NEW+jsonObject.toString();
            }catch (Exception e){

            }
            Log.e("MothlyTheme = ",url);
            try {
                HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                // Any status other than 200 leaves response null.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream is = conn.getInputStream();
                    response = Utils.readStream(is);
                }
                if(response != null){
                    JSONObject jsonObjects = new JSONObject(response);
                    surveyDataBase.deleteMy_Work("MonthlyTheme");
                    // optString yields "" when menu_type is missing. That is not "1", so such a
                    // response takes the grid branch with a column size of 0.
                    menuType=jsonObjects.optString("menu_type");
                    JSONObject backImages=jsonObjects.optJSONObject("backimages");
                    // getActivity() is checked because Pref needs a Context and the fragment may
                    // have been detached while the request ran.
                    if(backImages!=null && getActivity()!=null){
                        String background=backImages.optString("images");
                        // The banner is stored even when empty, which makes the render step skip
                        // it. The background is overwritten only by a non-empty value, so an
                        // earlier one is kept.
                        Pref.setValue(getActivity(),Constant.PREF_MONTHLY_BANNER, backImages.optString("banner"));
                        if(!background.equals("") && !background.equals(null)){
                            Pref.setValue(getActivity(),Constant.PREF_MONTHLY_BACKIMAGES, background);
                        }
                    }
                    JSONObject featureImages=jsonObjects.optJSONObject("feature_image");
                    // Cleared first, so a response without feature_image leaves the list empty and
                    // the feature image hidden.
                    featureItems.clear();
                    if(featureImages!=null){
                            HashMap<String,String> pair = new HashMap<String,String>();
                            pair.put("menu_id", featureImages.optString("menu_id"));
                            pair.put("title", featureImages.optString("title"));
                            pair.put("image_name", featureImages.optString("image_name"));
                            pair.put("is_survey", featureImages.optString("is_survey"));
                            pair.put("Home", featureImages.optString("Home"));
                            pair.put("desc", featureImages.optString(""));
                            pair.put("link", featureImages.optString("link"));
                            pair.put("hydrawalk_id", featureImages.optString("hydrawalk_id"));
                            pair.put("menu_url", featureImages.optString("menu_url"));
                            featureItems.add(pair);
                    }
                    if(menuType.equals("1")){
                        JSONArray surveyArticle = jsonObjects.optJSONArray("monthly_theme_list");
                        if (surveyArticle != null) {
                            for (int k = 0; k < surveyArticle.length(); k++) {
                                JSONObject object = surveyArticle.optJSONObject(k);
                                GridItems gridItem = new GridItems();
                                // The id is posts_id, falling back to surveyarticle_id when
                                // posts_id is empty; for example
                                // {"posts_id":"","surveyarticle_id":"42"} gives "42".
                                gridItem.setSurveyarticle_id(object.optString("posts_id").equals("")|| object.optString("posts_id").equals(null) ? object.optString("surveyarticle_id").toString() : object.optString("posts_id").toString());
                                gridItem.setTitle(object.optString("title"));
                                gridItem.setImage_name(object.optString("image_name"));
                                gridItem.setMobile_sort_description(object.optString("mobile_sort_description"));
                                // Marking every article "0" is what makes articalDataCall fetch
                                // its body and navigateTo open it as an article.
                                gridItem.setIs_suevey("0");
                                gridItem.setFrom_Where("MonthlyTheme");
                                gridItems.add(gridItem);
                                // Each article is also written to SurveyDataBase, which is what
                                // init reads offline and what articalDataCall reads next.
                                surveyDataBase.addGridSurvey(gridItem);
                            }
                        }

                    }else {
                        // The first row's column count depends on menu_type: 2, 6 and 8 start at
                        // one, 3 and 5 at two, and 4 and 7 at three. Any other value leaves it at
                        // 0.
                        int columnSize = 0;
                        rowGroups.clear();
                        ArrayList<GridItems> contents= new ArrayList<GridItems>();
                        if(menuType.equals("2")){
                            columnSize = 1;
                        }else if(menuType.equals("3")){
                            columnSize=2;
                        }else if(menuType.equals("4")){
                            columnSize=3;
                        }else if(menuType.equals("5")){
                            columnSize=2;
                        }else if(menuType.equals("6")){
                            columnSize=1;
                        }else if(menuType.equals("7")){
                            columnSize=3;
                        }else if(menuType.equals("8")){
                            columnSize=1;
                        }
                        JSONArray surveyArticle = jsonObjects.optJSONArray("surveyarticle_list");
                        if (surveyArticle != null) {
                            for (int k = 0; k < surveyArticle.length(); k++) {
                                JSONObject object = surveyArticle.optJSONObject(k);
                                GridItems gridItem = new GridItems();
                                // Grid tiles take their id from menu_id, which navigateTo uses to
                                // choose a screen when is_survey is "2".
                                gridItem.setSurveyarticle_id(object.optString("menu_id").toString());
                                gridItem.setTitle(object.optString("title"));
                                gridItem.setImage_name(object.optString("image_name"));
                                gridItem.setIs_suevey(object.optString("is_survey"));
                                gridItem.setFrom_Where("Home");
                                gridItem.setMobile_sort_description("");
                                gridItem.setLink(object.optString("link"));
                                gridItem.setHydrawalk_Id(object.optString("hydrawalk_id"));
                                gridItem.setMenu_url(object.optString("menu_url"));
                                // Each item records the column count of the row it joins. The
                                // count changes only after a row fills, so every item in a row
                                // shares it and addGridRow can read it from the first item.
                                gridItem.setColumnType(""+columnSize);
                                contents.add(gridItem);
                                // A row closes when it holds columnSize items. With menu_type 5
                                // and five items, the rows hold 2, then 1, then 2; with menu_type
                                // 8 and five items, 1, 3, 1. A columnSize of 0 never matches, so
                                // all items end up in one trailing group.
                                if (contents.size() == columnSize) {
                                    rowGroups.add(contents);
                                    contents= new ArrayList<GridItems>();
                                    // mixed layouts alternate the column count from row to row
                                    if(menuType.equals("2")){
                                        columnSize=1;
                                    }else if(menuType.equals("3")){
                                        columnSize=2;
                                    }else if(menuType.equals("4")){
                                        columnSize=3;
                                    }else if(menuType.equals("5")){
                                        columnSize=(columnSize==2) ? 1:2;
                                    }else if(menuType.equals("6")){
                                        columnSize=(columnSize==2) ? 1:2;
                                    }else if(menuType.equals("7")){
                                        columnSize=(columnSize==3) ? 1:3;
                                    }else if(menuType.equals("8")){
                                        columnSize=(columnSize==3) ? 1:3;
                                    }
                                }
                            }
                            // Leftover items form a final short row. For example, menu_type 3 with
                            // five items gives rows of 2, 2 and 1, and addGridRow fills the
                            // missing cell with a blank tile.
                            if(contents.size()>0){
                                rowGroups.add(contents);
                            }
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

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Any failure while dismissing is swallowed so rendering still proceeds.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Stops before touching views or Pref once the fragment is no longer attached.
            if(getActivity()==null){
                return;
            }
            // These are the URLs doInBackground just stored, or the previous ones if the request
            // failed.
            if(!Pref.getValue(getActivity(),Constant.PREF_MONTHLY_BANNER, "").equals("") && !Pref.getValue(getActivity(),Constant.PREF_MONTHLY_BANNER, "").equals(null)){
                Picasso.with(getActivity())
                        .load(Pref.getValue(getActivity(),Constant.PREF_MONTHLY_BANNER, "").replace(" ","%20"))
                        .into(bannerImage);
            }
            if(!Pref.getValue(getActivity(),Constant.PREF_MONTHLY_BACKIMAGES, "").equals("") && !Pref.getValue(getActivity(),Constant.PREF_MONTHLY_BACKIMAGES, "").equals(null)){
                Picasso.with(getActivity())
                        .load(Pref.getValue(getActivity(),Constant.PREF_MONTHLY_BACKIMAGES, "").replace(" ","%20"))
                        .into(backgroundImage);
            }
            if(menuType==null || menuType.equals(null)){
                menuType="1";
            }
            try{
                // Article layout: the feature image is hidden, article bodies are fetched in the
                // background, and cards are drawn now from gridItems. themeList is appended to
                // here, not cleared.
                if(menuType.equals("1")){
                   featureImage.setVisibility(View.GONE);
                    // It reads the rows doInBackground has just stored and, when it finishes,
                    // dismisses the shared dialog again.
                    new articalDataCall().execute();
                    if(gridItems.size()>0){
                        for (int i=0;i<gridItems.size();i++){
                            themeList.addView(setArticleLayout(getActivity(),gridItems.get(i)));
                        }
                    }
                }else {
                    // The feature image shows only when a feature entry exists and its image_name
                    // is not empty.
                    if(featureItems.size()>0){
                        if(!featureItems.get(0).get("image_name").equals("") && !featureItems.get(0).get("image_name").equals(null)){
                            featureImage.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity())
                                    .load(featureItems.get(0).get("image_name").replace(" ", "%20"))
                                    .into(featureImage);
                        }else {
                            featureImage.setVisibility(View.GONE);
                        }
                    }else {
                        featureImage.setVisibility(View.GONE);
                    }
                    // Grid layout: earlier rows are removed, then each group in rowGroups becomes
                    // one row.
                    themeList.removeAllViews();
                    for (int i=0;i<rowGroups.size();i++){
                        addGridRow(getActivity(),themeList,rowGroups.get(i));
                    }
                }
            }catch (Exception e){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until the task finishes.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Downloads the full body of each stored article that ArticleDetailsDatabase does not hold
     * yet, one POST_VIEW request at a time, so that navigateTo's article branch can show it later.
     */
    public class articalDataCall extends AsyncTask<Object,Object,Object>{
        String response;
        @Override
        protected Object doInBackground(Object[] params) {
            Log.e("Article Ids ",""+articleDetailsDb.getArticleId());
            // Reads rows from the database rather than gridItems, so it sees exactly what
            // myMothlyThemeCall stored, including the fallback ids.
            List<GridItems> myMenuItems = surveyDataBase.getAllGridSurveys("MonthlyTheme");
            for (GridItems gridItem : myMenuItems) {
                // Only article rows ("0") are fetched, and ids already in getArticleId() are
                // skipped, so reopening the screen only fetches new articles; getArticleId is
                // queried again for each row.
                if(gridItem.getIs_suevey().equals("0") && !articleDetailsDb.getArticleId().contains(gridItem.getSurveyarticle_id())){
                    Log.e("ArticleId ",gridItem.getSurveyarticle_id());
                    // Same pattern as the theme request: the id goes into a JSON-like string,
                    // which is parsed and whose JSONObject text is appended to POST_VIEW.
                    String parameters = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",id:" + gridItem.getSurveyarticle_id() + "}"+ "?debug=0";
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(parameters);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String articleUrl = Constant.POST_VIEW + jsonObject.toString();
                    Log.e("Article = ",articleUrl);
                    // Failures are caught inside the loop, so one failed article does not stop the
                    // remaining ones from being fetched.
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(articleUrl).openConnection();
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        conn.connect();
                        if (conn.getResponseCode() ==     HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            response = Utils.readStream(is);
                        }
                        if (response != null) {
                            JSONObject jsonObjects = new JSONObject(response);
                            // The body sits at Message.Post.content. A missing Message or Post
                            // leaves the article unsaved, so a later run requests it again.
                            JSONObject message = jsonObjects.optJSONObject("Message");
                            JSONObject post = message != null ? message.optJSONObject("Post") : null;
                            if (post != null) {
                                articleDetailsDb.addArticle(post.optString("id"), getCharacterFromUnicode(post.optString("content")));
                            }
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Uses the fragment's shared dialog; this task shows no dialog of its own, so the
            // screen stays usable while articles download.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Builds one article card: a wrapper LinearLayout holding raw_articalelist with an image, an
     * HTML summary in a WebView and a read-more link. init and onPostExecute append the result to
     * themeList.
     */
    public LinearLayout setArticleLayout(Context context, final GridItems item){
        LinearLayout layout=new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater mInflaterLeft = LayoutInflater.from(context);
        View view = mInflaterLeft.inflate(R.layout.raw_articalelist, layout, false);
        ImageView leftImageView = (ImageView) view.findViewById(R.id.iv_articale);
        WebView articaleText=(WebView) view.findViewById(R.id.web_articale);
        TextView read_more=(TextView)view.findViewById(R.id.tv_read_more);
        read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CommonWeb shows the article's text under its title, given as arguments. This
                // transaction targets my_dynamic_fragment, not the home_container used in navigateTo.
                Constant.Selected_ID = item.getSurveyarticle_id();
                CommonWeb article = new CommonWeb();
                Bundle bundle = new Bundle();
                bundle.putString("data", item.getMobile_sort_description());
                bundle.putString("title", item.getTitle());
                article.setArguments(bundle);
                FragmentTransaction fragmentTransaction =MothlyThemeFragment.this.getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, article);
                fragmentTransaction.addToBackStack("Article");
                fragmentTransaction.commit();
            }
        });

        // Asks the parent chain not to intercept while the summary WebView is touched, so the
        // surrounding ScrollView does not take over the gesture; returning false still lets the
        // WebView handle it.
        articaleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Initial scale 1, combined with wide viewport and overview mode, zooms the page out to
        // fit the view's width.
        articaleText.setInitialScale(1);
        WebSettings setting = articaleText.getSettings();
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        articaleText.getSettings().setJavaScriptEnabled(true);
        articaleText.setVerticalScrollBarEnabled(false);
        articaleText.setHorizontalScrollBarEnabled(false);
        articaleText.getSettings().setPluginState(WebSettings.PluginState.ON);
        // getDimension returns pixels as a float; the cast drops the fraction, and the same size
        // is used for both WebViews.
        int fontSize=(int) context.getResources().getDimension(R.dimen.articleWebText1);
        articaleText.getSettings().setDefaultFontSize(fontSize);
        // Transparent, so the card's own background shows behind the summary.
        articaleText.setBackgroundColor(Color.TRANSPARENT);
        articaleText.getSettings().setUserAgentString("Mozilla/5.0");
        // A second WebView shows the same image through the page from buildImageHtml, on a grey
        // background.
        WebView webviewImage=(WebView) view.findViewById(R.id.webview_image);
        webviewImage.getSettings().setUserAgentString("Mozilla/5.0");
        webviewImage.setInitialScale(1);
        WebSettings settings1 = webviewImage.getSettings();
        settings1.setUseWideViewPort(true);
        settings1.setLoadWithOverviewMode(true);
        webviewImage.getSettings().setJavaScriptEnabled(true);
        webviewImage.setVerticalScrollBarEnabled(false);
        webviewImage.setHorizontalScrollBarEnabled(false);
        webviewImage.getSettings().setPluginState(WebSettings.PluginState.ON);
        webviewImage.getSettings().setDefaultFontSize(fontSize);
        webviewImage.setBackgroundColor(Color.parseColor("#E5E5E5"));
        webviewImage.loadDataWithBaseURL(null, buildImageHtml(item.getImage_name()), "text/html", "UTF-8", null);
        // The summary is skipped when it is the literal text "null", which optString returns for a
        // JSON null.
        if(!item.getMobile_sort_description().equals("null") && !item.getMobile_sort_description().equals(null)) {
           articaleText.loadDataWithBaseURL(null, item.getMobile_sort_description(), "text/html", "UTF-8", null);
        }
        // The loader is chosen by the extension found anywhere in the URL text: ".svg" first, then
        // ".gif", otherwise Picasso. A card without an image shows no_img.
        if (!item.getImage_name().equals("") && !item.getImage_name().equals(null)) {
            if (item.getImage_name().contains(".svg")) {
                // Glide's SVG pipeline: the Uri is read as a stream, decoded to an SVG and
                // transcoded to a PictureDrawable, with no_img shown while loading and on error.
                requestBuilder = Glide.with(context)
                        .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                        .from(Uri.class)
                        .as(SVG.class)
                        .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                        .sourceEncoder(new StreamEncoder())
                        .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                        .decoder(new SvgDecoder())
                        .placeholder(R.drawable.no_img)
                        .error(R.drawable.no_img)
                        .animate(android.R.anim.fade_in)
                        .listener(new SvgSoftwareLayerSetter<Uri>());
                Uri uri = Uri.parse(item.getImage_name());
                // SOURCE caching keeps the downloaded SVG file, which cacheDecoder reads back
                // through SvgDecoder on later loads.
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(leftImageView);
            } else if (item.getImage_name().contains(".gif")) {
                // Glide.with(this) ties the GIF load to this fragment's lifecycle.
                Glide.with(this).load(item.getImage_name().replace(" ", "%20")).asGif().into(leftImageView);
            } else {
                // Spaces become %20, and no_img is shown if the load fails.
                Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).error(R.drawable.no_img).into(leftImageView);
               }
        } else {
            leftImageView.setImageResource(R.drawable.no_img);
        }
        layout.addView(view);
        return layout;
    }

    /**
     * Adds one grid row. The column count is read from the row's first item and used as the weight
     * sum and as the number of cells created.
     */
    void addGridRow(Context context, LinearLayout layout, ArrayList<GridItems> item) {
        LayoutInflater mInflaterLeft = LayoutInflater.from(context);
        View view = mInflaterLeft.inflate(R.layout.raw_home_dynamic_layout, layout, false);
        LinearLayout child_layout = (LinearLayout) view.findViewById(R.id.child_layout);
        child_layout.setWeightSum(Integer.parseInt(item.get(0).getColumnType()));

        // Loops over the column count, not the item count. For a short last row, item.get(i)
        // throws at the missing positions and the catch adds a blank cell with time 0, so a
        // 3-column row with one item gets that item plus two blanks. Column type "0" gives an
        // empty row.
        for (int i = 0; i < Integer.parseInt(item.get(0).getColumnType()); i++) {
            try {
                // The row's item count is passed as time; any non-zero value marks a real tile.
                addGridItem(context, child_layout, item.get(i), item.size());
            } catch (Exception e) {
                GridItems blankItem=new GridItems();
                blankItem.setColumnType(item.get(0).getColumnType());
                addGridItem(context, child_layout,blankItem, 0);
            }
        }
        layout.addView(view);
    }

    /**
     * Inflates one tile and picks its image view by column type: "1" full width, "2" square,
     * anything else the three-across view. With time 0 the tile stays empty and gets no click
     * handler.
     */
    void addGridItem(final Context context, LinearLayout layout, final GridItems item, int time) {
        LayoutInflater inflater =LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.raw_homescreen_list, layout, false);
        ImageView imageSquare = (ImageView) view.findViewById(R.id.iv_suare);
        ImageView threeSquare=(ImageView) view.findViewById(R.id.iv_three_square);
        ImageView fullWidth = (ImageView) view.findViewById(R.id.iv_full_width);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        ImageView imageView = imageSquare;
        if (item.getColumnType().equals("1")) {
            fullWidth.setVisibility(View.VISIBLE);
            imageSquare.setVisibility(View.GONE);
            threeSquare.setVisibility(View.GONE);
            imageView = fullWidth;
        }else if(item.getColumnType().equals("2")){
            imageSquare.setVisibility(View.VISIBLE);
            fullWidth.setVisibility(View.GONE);
            threeSquare.setVisibility(View.GONE);
        }else {
            imageSquare.setVisibility(View.GONE);
            fullWidth.setVisibility(View.GONE);
            threeSquare.setVisibility(View.VISIBLE);
            imageView = threeSquare;
        }
        if (time != 0) {
            // A tile without an image is disabled, so taps on it do nothing even though the
            // listener below is attached.
            if (!item.getImage_name().equals("") && !item.getImage_name().equals(null)) {
                mainLayout.setEnabled(true);
                // All three is_survey branches load the image the same way: GIFs through Glide and
                // everything else through Picasso, after replacing spaces with %20.
                if (item.getIs_suevey().equals("1")) {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(imageView);
                    } else {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(imageView);
                    }
                } else if (item.getIs_suevey().equals("0")) {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(imageView);
                    } else {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(imageView);
                    }
                } else {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(imageView);
                    } else {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(imageView);
                    }
                }
            } else {
                mainLayout.setEnabled(false);
            }
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selected_ID is set before the permission check, so it changes even when the
                    // tap only triggers a permission request.
                    Constant.Selected_ID = item.getSurveyarticle_id();
                    // As with the feature image, navigation waits until at least one storage
                    // permission is granted. context is cast to Activity for the request, so it
                    // must be one.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                    } else {
                        navigateTo(item.getIs_suevey(), item.getSurveyarticle_id(), item.getMenu_url(), item.getLink(), item.getHydrawalk_Id(), item.getTitle());
                    }
                }
            });
        }
        layout.addView(view);
    }

    /**
     * Routes a tap. is_survey "1" opens the survey flow, "2" picks a screen by menu_id, "4" an
     * exercise, "3" an app or web page, "5" a menu item and "0" an article. "6", any other value
     * and unknown menu ids do nothing. The strings compared in the taken branch must not be null.
     */
    void navigateTo(String is_survey,String menu_id,String menu_url,String link,String hydra_id,String title){
        if(is_survey.equals("1")) {
            Constant.Survey_From_Where="";
            // Each fragment screen replaces home_container and is added to the back stack under
            // its own name, so Back returns here.
            FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new New_Survey_Question_Fragment());
            fragmentTransaction.addToBackStack("Survey");
            fragmentTransaction.commit();
        }else if(is_survey.equals("2")){
            if (menu_id.equals("1")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummaryLandingPageFragment());
                fragmentTransaction.addToBackStack("Summary");
                fragmentTransaction.commit();
            }else if (menu_id.equals("2")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MySurveyFragment());
                fragmentTransaction.addToBackStack("My Survey");
                fragmentTransaction.commit();
            }else if (menu_id.equals("3")) {
                try {
                    // Resets the static challenge id before the messages screen opens, ignoring
                    // any exception from that.
                    GC_New_GutlessClubFragment.challenge_id = "";
                } catch (Exception e) {

                }
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MessageFragment());
                fragmentTransaction.addToBackStack("Messages");
                fragmentTransaction.commit();
            }else if (menu_id.equals("4")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyULGoalFragment());
                fragmentTransaction.addToBackStack("Goals");
                fragmentTransaction.commit();
            }else if (menu_id.equals("5")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new BookingFragment());
                fragmentTransaction.addToBackStack("Bookings");
                fragmentTransaction.commit();
            }else if (menu_id.equals("6")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HomeWork_OLD_Fragment());
                fragmentTransaction.addToBackStack("Homework");
                fragmentTransaction.commit();
            }else if (menu_id.equals("8")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new TrackingFragment());
                fragmentTransaction.addToBackStack("Tracking");
                fragmentTransaction.commit();
            }else if (menu_id.equals("9")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyFeaturesFragment());
                fragmentTransaction.addToBackStack("My Feature");
                fragmentTransaction.commit();
            }else if (menu_id.equals("10")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new WorkReadyFragment());
                fragmentTransaction.addToBackStack("Work Ready");
                fragmentTransaction.commit();
            }else if (menu_id.equals("11")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyWorkFragment());
                fragmentTransaction.addToBackStack("MyWork");
                fragmentTransaction.commit();
            }else if (menu_id.equals("12")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DashBoardFragment());
                fragmentTransaction.addToBackStack("Dashboard");
                fragmentTransaction.commit();
            }else if (menu_id.equals("13")) {
                // Screens that are separate activities first pop the whole back stack, then start
                // the activity.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent intent = new Intent(getActivity(), HealthMatter_Home_Screen.class);
                startActivity(intent);
            }else if (menu_id.equals("14")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                // Menu 14 opens a new instance of this same screen on top of the back stack.
                fragmentTransaction.replace(R.id.home_container, new MothlyThemeFragment());
                fragmentTransaction.addToBackStack("MonthlyTheme");
                fragmentTransaction.commit();
            }else if (menu_id.equals("7")) {
                Constant.DYNAMIC_CHALLENGE_LINK="";
                Constant.DYNAMIC_CHALLENGE_NAME="";
                // Menus 7, 15 and 16 behave identically: the tile's link and title go into the
                // DYNAMIC_CHALLENGE statics before DynamicChallengesFragment opens.
                Constant.DYNAMIC_CHALLENGE_LINK=link;
                Constant.DYNAMIC_CHALLENGE_NAME=title;
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                fragmentTransaction.addToBackStack("DynamicChallenges");
                fragmentTransaction.commit();
            }else if (menu_id.equals("15")) {
                Constant.DYNAMIC_CHALLENGE_LINK="";
                Constant.DYNAMIC_CHALLENGE_NAME="";
                Constant.DYNAMIC_CHALLENGE_LINK=link;
                Constant.DYNAMIC_CHALLENGE_NAME=title;
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                fragmentTransaction.addToBackStack("DynamicChallenges");
                fragmentTransaction.commit();
            }else if (menu_id.equals("16")) {
                Constant.DYNAMIC_CHALLENGE_LINK="";
                Constant.DYNAMIC_CHALLENGE_NAME="";
                Constant.DYNAMIC_CHALLENGE_LINK=link;
                Constant.DYNAMIC_CHALLENGE_NAME=title;
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                fragmentTransaction.addToBackStack("DynamicChallenges");
                fragmentTransaction.commit();
            }else if (menu_id.equals("18")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new NewsAndUpdatesFragment());
                fragmentTransaction.addToBackStack("NewsAndUpdates");
                fragmentTransaction.commit();
            }else if (menu_id.equals("20")) {
                // The hydrawalk id, link and title are always stored, but the screen opens only
                // when the id is neither empty nor the text "null".
                Constant.HYDROWALK_CHALLENGE_ID = hydra_id;
                Constant.HYDROWALK_CHALLENGE_LINK = link;
                Constant.HYDROWALK_CHALLENGE_NAME = title;
                if (Constant.HYDROWALK_CHALLENGE_ID.equals(null) || Constant.HYDROWALK_CHALLENGE_ID.equals("null") || Constant.HYDROWALK_CHALLENGE_ID.equals("")) {

                } else {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Intent intent = new Intent(getActivity(), HydraWalk_Home_Screen.class);
                    startActivity(intent);
                }
            }else if (menu_id.equals("19")) {
                Constant.Selected_ID=menu_id;
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new FoodDiaryFragment());
                fragmentTransaction.addToBackStack("FoodDiary");
                fragmentTransaction.commit();
            }else if (menu_id.equals("23")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new LiveChatFragment());
                fragmentTransaction.addToBackStack("LiveChat");
                fragmentTransaction.commit();
            }else if (menu_id.equals("24")) {
                // Menu 24 needs the network; GutLessClubData decides where to go once its request
                // finishes.
                if(Utils.isNetworkAvailable(getActivity())) {
                    new GutLessClubData().execute();
                }else {
                    Toast.makeText(getActivity(),"No Internet.",Toast.LENGTH_LONG).show();
                }
            }else if (menu_id.equals("21")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new StressDiaryFragment());
                fragmentTransaction.addToBackStack("StressDiary");
                fragmentTransaction.commit();
            }else if (menu_id.equals("22")) {
                // The podcast screen is started as an activity through an Intent naming its class.
                Intent i = new Intent(getActivity(), PodcastLandingPageFragment.class);
                startActivity(i);
            }else if (menu_id.equals("25")) {
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new AssessmentToolsFragment());
                fragmentTransaction.addToBackStack("AssessmentTools");
                fragmentTransaction.commit();
            }else if (menu_id.equals("26")) {
                // Menu 26 only pops every back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }else if (menu_id.equals("27")) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent iEditProfile = new Intent(getActivity(), EditProfileScreen.class);
                startActivity(iEditProfile);
            }else if (menu_id.equals("28")) {
                HomeActivity.logOut(getActivity());
            }else if (menu_id.equals("29")) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                startActivity(new Intent(getActivity(), Event_Home_Screen.class));
            }else {
            }
        }else {
            if (is_survey.equals("4")) {
                // The exercise screen receives menu_id as its "id" argument.
                ProgramViewExercise_Fragment fragment2 = new ProgramViewExercise_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", menu_id);
                fragment2.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, fragment2);
                fragmentTransaction.addToBackStack("ExerciseDetails");
                fragmentTransaction.commit();
            } else if (is_survey.equals("3")) {
                rootView.findViewById(R.id.home_container).setVisibility(View.VISIBLE);
                if (!menu_url.equals("") && !menu_url.equals(null)) {
                    boolean isApplication;
                    if (menu_url.startsWith("http://") || menu_url.startsWith("https://")) {
                        isApplication = false;
                    } else {
                        isApplication = true;
                    }
                    if (isApplication) {
                        // An installed app is launched directly; when it has no launch intent,
                        // nothing happens.
                        boolean appInstalled = PhysicalHealth.appInstalledOrNot(getActivity(), menu_url);
                        if (appInstalled) {
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(menu_url);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            // Otherwise the store app opens on the package's page, falling back to
                            // the store's web page when no activity handles market: links; any
                            // other failure is ignored.
                            try {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + menu_url));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + menu_url));
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // The URL is handed over through the static Constant.GUTLESS_URL, set just
                        // before WebviewFragment opens.
                        Constant.GUTLESS_URL = menu_url;
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_container, new WebviewFragment());
                        fragmentTransaction.addToBackStack("webview");
                        fragmentTransaction.commit();
                    }
                }
            }else if(is_survey.equals("5")) {
                // The menu id is handed over through the static GC_MyMenuFragment.MyMenuId rather
                // than arguments.
                GC_MyMenuFragment.MyMenuId=menu_id;
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new GC_MenuItemDetailsFragment());
                fragmentTransaction.addToBackStack("MyMenuDetails");
                fragmentTransaction.commit();
            }else if(is_survey.equals("6")) {

            }else if(is_survey.equals("0")) {
                // CommonWeb shows the article's content that articalDataCall kept, under its title (an
                // empty page while none is kept).
                CommonWeb article = new CommonWeb();
                Bundle bundle = new Bundle();
                bundle.putString("data", articleDetailsDb.getArticledetails(menu_id));
                bundle.putString("title", title);
                article.setArguments(bundle);
                FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, article);
                fragmentTransaction.addToBackStack("Article");
                fragmentTransaction.commit();
            }
        }
    }
    /**
     * Wraps the image URL in a minimal page whose img fills the WebView. TextUtils.htmlEncode
     * turns "a.png?x=1&y=2" into "a.png?x=1&amp;y=2", which the HTML parser reads back as the
     * original. A null URL becomes the text "null", and 196 is only the builder's starting
     * capacity.
     */
    String buildImageHtml(String url) {
        StringBuilder imgHtml = new StringBuilder(196);
        imgHtml.append("<html>");
        imgHtml.append("<head></head>");
        imgHtml.append("<body>");
        imgHtml.append("<img src=\"").append(TextUtils.htmlEncode(String.valueOf(url))).append("\" width= \"100%\" height=\"100%\"/>");
        imgHtml.append("</body>");
        imgHtml.append("</html>");
        return imgHtml.toString();
    }
    /**
     * Encodes the text to UTF-8 bytes and decodes them as UTF-8 again, which returns the same
     * characters for well-formed text. Any exception, such as the one a null value causes, makes
     * it return null.
     */
    public String getCharacterFromUnicode(String value) {
        try {
            return new String(value.getBytes("UTF-8"), "UTF-8");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Asks GUTLESS_CLUB whether the user is registered, then opens either a challenge login page
     * or the club activity; it is started only by navigateTo's menu 24.
     */
    class GutLessClubData extends AsyncTask<String,String,String> {
        String server_response;
        /**
         * Its own dialog, separate from the fragment's shared one.
         */
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            String url = "";
            JSONObject jsonBody = null;
            // Built and parsed like the other requests; a parse failure leaves url empty, so the
            // request ends in a MalformedURLException.
            String parameters = "{user_id:"+Pref.getValue(getActivity(), Constant.PREF_USERID, "")+",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}" + "?debug=0";
            try {
                jsonBody = new JSONObject(parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                url = Constant.GUTLESS_CLUB + jsonBody.toString();
            } catch (Exception e) {

            }
            Log.e("GUTLESS_CLUB = ", url);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Both timeouts are 60 000 ms, so a stalled server ends each phase within a
                // minute.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    server_response = Utils.readStream(is);
                }
                if (server_response != null) {
                    Log.e("server_response ", "" + server_response);
                    JSONObject jsonObject = new JSONObject(server_response);
                    // Results go into static fields; if the request fails, they keep whatever an
                    // earlier call left.
                    Constant.Gutless_registered_user = jsonObject.optString("registered_user");
                    Constant.Gutless_challenge_name = jsonObject.optString("challenge_name");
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // With registered_user "0", the login page opens when a challenge name came back, and
            // a toast shows otherwise. Any other value starts GC_New_GutlessClubFragment as an
            // activity.
            if(Constant.Gutless_registered_user.equals("0")){
                if(!Constant.Gutless_challenge_name.equals("") && !Constant.Gutless_challenge_name.equals(null)){
                    // Uri.encode with "@" allowed keeps the at-sign but encodes the rest, so
                    // "x+y@z" becomes "x%2By@z". The challenge name is appended without encoding.
                    Constant.GUTLESS_URL=Constant.DYNAMIC_CHALLENGES_URL+"/users/login?ul2=true&email="+ Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@")+"&force_login=app&page_link=challenge&page_name="+Constant.Gutless_challenge_name;
                    FragmentTransaction fragmentTransaction =MothlyThemeFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                    // Unlike navigateTo, this places the web view in my_dynamic_fragment.
                    fragmentTransaction.replace(R.id.my_dynamic_fragment, new WebviewFragment());
                    fragmentTransaction.addToBackStack("webview");
                    fragmentTransaction.commit();
                }else {
                    Toast.makeText(getActivity(),"Somethings went wrong. Please try again.",Toast.LENGTH_LONG).show();
                }
            }else {
                Intent intent=new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits for the registration answer before anything opens.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

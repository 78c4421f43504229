/*
 * Builds the My Work screen from a server menu and sends taps on its entries to other screens.
 * When the view is created, init either starts myWorkCall, whose response sets menuType and fills
 * gridItems, rowList and featureList, or, with no network, rebuilds an article list from the
 * SurveyDataBase cache and image URLs kept in Pref. In onPostExecute, menuType "1" draws one card
 * per item through setArticleLayout and starts articalDataCall to store article bodies in
 * ArticleDetailsDatabase; any other value draws rows of image tiles through addRowLayout and
 * addGridItem. Taps on tiles and on the feature image go to openTarget, which, by type and menu
 * id, swaps a fragment into home_container, starts an activity, or first runs GutLessClubData.
 * Several routes hand data over through static fields of Constant and other classes rather than
 * fragment arguments.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkFragment extends Fragment
{
    /**
     * Inflated by onCreateView. init and openTarget look up views in it, so init can only run
     * after inflation; onViewCreated ensures that order by calling it.
     */
    View rootView;
    /**
     * Holds fetched article bodies keyed by article id. articalDataCall fills it, and the article
     * branch of openTarget reads it back.
     */
    ArticleDetailsDatabase articleDatabase;
    TextView noDataText;
    /**
     * Offline cache of My Work rows. doInBackground deletes the old rows and writes list-mode
     * items here, and init reads them back when there is no network.
     */
    SurveyDataBase surveyDataBase;

    /**
     * List-mode items (menu_type "1"), each drawn as one card by setArticleLayout. init replaces
     * the whole list with the cached rows when it runs offline.
     */
    ArrayList<GridItems> gridItems = new ArrayList<GridItems>();
    /**
     * Shared by both tasks: myWorkCall creates and shows it before its request and dismisses it
     * when done, and articalDataCall dismisses the same instance again when its prefetch ends.
     */
    ProgressDialog progressDialog;

    LinearLayout listLayout;
    ImageView backgroundImage,bannerImage;

    ScrollView scrollView;

    /**
     * Layout mode read from the response. It starts as "1", so a request that fails before
     * menu_type is read leaves onPostExecute on the list path.
     */
    String menuType = "1";
    /**
     * Grid-mode rows. Each inner list is one row whose items all carry the same columnType;
     * doInBackground builds the rows and onPostExecute passes each one to addRowLayout.
     */
    ArrayList<ArrayList<GridItems>> rowList = new ArrayList<>();

    ImageView featureImage;
    /**
     * Holds at most one map, built from the response's feature_image object. onPostExecute and the
     * feature image's click handler read only element 0.
     */
    ArrayList<HashMap<String, String>> featureList = new ArrayList<>();

    /**
     * Glide request for .svg images, built again for every SVG card in setArticleLayout and then
     * used to load that card's image.
     */
    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> svgRequestBuilder;

    /**
     * Binds the layout's views, then fills the screen from the network when it is available or
     * from the cache when it is not, and wires the scroll view and the feature image. It needs
     * rootView, so it must run after onCreateView.
     */
    private void init()
    {
        listLayout=(LinearLayout)rootView.findViewById(R.id.list_my_work);
        backgroundImage=(ImageView)rootView.findViewById(R.id.my_work_bg);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrol_data);
        featureImage = (ImageView) rootView.findViewById(R.id.iv_feature_image);

        // Both databases are opened before the network check because the offline branch reads the
        // survey cache at once and the online path writes to both later.
        surveyDataBase = new SurveyDataBase(getActivity());
        articleDatabase = new ArticleDetailsDatabase(getActivity());
        boolean isNetwork = Utils.isNetworkAvailable(getActivity());
        if (isNetwork)
        {
            noDataText.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            // Online: the task clears gridItems, loads the menu in the background and draws the
            // result in its onPostExecute; nothing is drawn here.
            new myWorkCall().execute();
        }
        else
        {
            gridItems.clear();
            // Only rows from a list-mode response exist in this cache, because addGridSurvey is
            // called nowhere else. So offline the screen can only rebuild the article list, never
            // the grid, and after a grid-mode response the cache is empty and the no-data text
            // shows.
            gridItems = surveyDataBase.getAllGridSurveys("My Work");
            if (gridItems.size() > 0)
            {
                noDataText.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                // The banner and background URLs come from Pref, where the last parsed myWorkCall
                // response stored them; an empty stored value skips the load.
                if(!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BANNER, "").equals(""))
                {
                    if (!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BANNER, "").equals(null))
                    {
                        // Spaces are escaped before Picasso loads the URL, for example "my
                        // banner.png" becomes "my%20banner.png"; no other character is escaped.
                        Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYWORK_BANNER, "")
                                .replace(" ", "%20")).into(bannerImage);
                    }
                }
                if(!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES,"").equals(""))
                {
                    if (!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES, "").equals(null))
                    {
                        Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES, "")
                                .replace(" ", "%20")).into(backgroundImage);
                    }
                }
                if (gridItems.size() > 0)
                {
                    // Each cached item becomes one card built by setArticleLayout and appended in
                    // cache order.
                    for (int i = 0; i < gridItems.size(); i++)
                    {
                        listLayout.addView(setArticleLayout(getActivity(), gridItems.get(i)));
                    }
                }
            }
            else
            {
                // No cached rows: the no-data text replaces the list.
                noDataText.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        }
        // Returning false consumes nothing, so every touch still goes to the ScrollView's own
        // scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return false;
            }
        });
        featureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The menu id is stored before the permission check, so Constant.Selected_ID
                // changes even when the tap only leads to a permission request.
                Constant.Selected_ID = featureList.get(0).get("menu_id");
                int writePermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                // Permission is requested only when neither storage permission is granted; with
                // either one granted the target opens at once. The tap that triggers the request
                // opens nothing, so the user must tap again after answering the dialog.
                if ((writePermission != PackageManager.PERMISSION_GRANTED) && (readPermission != PackageManager.PERMISSION_GRANTED))
                {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            6645);
                }
                else
                {
                    // The feature map's fields go to openTarget in its parameter order: type, menu
                    // id, menu URL, link, hydrawalk id and title.
                    openTarget(featureList.get(0).get("is_survey"), featureList.get(0).get("menu_id")
                            , featureList.get(0).get("menu_url"), featureList.get(0).get("link"), featureList.get(0).get("hydrawalk_id"),
                            featureList.get(0).get("title"));
                }
            }
        });
    }

    /**
     * Fetches the My Work menu on a background thread, parses it into menuType, featureList and
     * either gridItems or rowList, and stores images and list items for offline use; onPostExecute
     * then draws the result. The String parameters and the returned value are not used.
     */
    class myWorkCall extends AsyncTask<String, Void, String>
    {
        String responseBody;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // The cached My Work rows are deleted only once a response has arrived, so a failed or
            // non-200 request keeps the offline cache.
            gridItems.clear();
            JSONObject json = null;
            // The request is written as unquoted key:value text built from Pref values and the API
            // keys. The parser below accepts this lenient form and turns it into a JSON object
            // whose toString output is appended to the endpoint.
            String REQUEST = "{company_id:" + Pref.getValue(getActivity(), Constant.PREF_COMPANY_ID, "")
                    +",site_id:"+Pref.getValue(getActivity(), Constant.PREF_SITE_ID, "")
                    + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "")
                    + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            try
            {
                json = new JSONObject(REQUEST);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            String SERVER_URL = "";
            try
            {
                // If the parse above failed, json is null and the NullPointerException is
                // swallowed here. SERVER_URL stays empty, new URL throws MalformedURLException,
                // and the outer catch logs it.
                SERVER_URL = Constant.MY_WORK_NEW + json.toString();
            }
            catch (Exception e)
            {
            }
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("MyWork = ", Constant.MY_WORK_NEW);
            try
            {
                URL url = new URL(SERVER_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                // Any other status leaves responseBody null, so parsing, deletion of the cache and
                // all the field updates below are skipped.
                if (conn.getResponseCode() == 200)
                {
                    InputStream stream = conn.getInputStream();
                    responseBody = Utils.readStream(stream);
                }
                if (responseBody != null)
                {
                    // A body that is not valid JSON throws here, before deleteMy_Work runs, so
                    // malformed bodies also keep the cache.
                    JSONObject jsonObject = new JSONObject(responseBody);
                    surveyDataBase.deleteMy_Work("My Work");

                    // optString returns "" when menu_type is missing; onPostExecute then takes the
                    // grid branch, because only "1" selects the list.
                    menuType = jsonObject.optString("menu_type");

                    JSONObject imageDetails = jsonObject.optJSONObject("backimages");
                    // Pref needs a Context, and the fragment may have been detached while the
                    // request ran; without an activity the images are not stored.
                    if (imageDetails != null && getActivity() != null)
                    {
                        String backImage = imageDetails.optString("images");
                        try
                        {
                            // The banner is stored even when the response gives none, which clears
                            // a previous banner. The background below is replaced only when the
                            // new value is non-empty.
                            Pref.setValue(getActivity(), Constant.PREF_MYWORK_BANNER, imageDetails.optString("banner"));
                        }
                        catch (Exception e)
                        {

                        }
                        if (!backImage.equals("") && !backImage.equals(null))
                        {
                            Pref.setValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES, backImage);
                        }
                    }

                    JSONObject featureImg = jsonObject.optJSONObject("feature_image");

                    // Cleared on every parsed response, so a response without feature_image leaves
                    // the list empty and onPostExecute hides the feature tile.
                    featureList.clear();
                    if (featureImg != null)
                    {
                        HashMap<String, String> feature = new HashMap<String, String>();
                        feature.put("menu_id", featureImg.optString("menu_id"));
                        feature.put("title", featureImg.optString("title"));
                        feature.put("image_name", featureImg.optString("image_name"));
                        feature.put("is_survey", featureImg.optString("is_survey"));
                        feature.put("Home", featureImg.optString("Home"));
                        feature.put("desc", featureImg.optString(""));
                        feature.put("link", featureImg.optString("link"));
                        feature.put("hydrawalk_id", featureImg.optString("hydrawalk_id"));
                        feature.put("menu_url", featureImg.optString("menu_url"));
                        featureList.add(feature);
                    }

                    if (menuType.equals("1"))
                    {
                        // List mode reads work_list; a missing array leaves gridItems empty and
                        // the cache freshly cleared.
                        JSONArray jsonArray = jsonObject.optJSONArray("work_list");
                        if (jsonArray != null)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject object = jsonArray.optJSONObject(i);
                                GridItems items = new GridItems();
                                // posts_id wins when it is non-empty, otherwise surveyarticle_id
                                // is used, for example posts_id "" and surveyarticle_id "17" gives
                                // "17".
                                items.setSurveyarticle_id(!object.optString("posts_id").equals("") && !object.optString("posts_id").equals(null)
                                        ? object.optString("posts_id").toString() :
                                        object.optString("surveyarticle_id").toString());

                                items.setTitle(object.optString("title"));
                                items.setImage_name(object.optString("image_name"));
                                items.setMobile_sort_description(object.optString("mobile_sort_description"));
                                // Every list item is marked "0", which is the value
                                // articalDataCall filters on, so every cached item becomes a
                                // candidate for the article prefetch.
                                items.setIs_suevey("0");
                                items.setFrom_Where("My Work");
                                gridItems.add(items);

                                // Each item is written to the cache as soon as it is parsed, so a
                                // later item that fails to parse still leaves the earlier ones
                                // stored.
                                surveyDataBase.addGridSurvey(items);
                            }
                        }
                    }
                    else
                    {
                        // Grid mode: columnType is the number of tiles in the row being filled.
                        // Modes "2", "3" and "4" give every row 1, 2 or 3 tiles; "5" to "8"
                        // alternate widths as traced below. Any other value leaves columnType at
                        // 0, so no row closes inside the loop and every item ends up in the single
                        // trailing row.
                        rowList.clear();
                        int columnType = 0;

                        if (menuType.equals("2"))
                        {
                            columnType = 1;
                        }
                        else if (menuType.equals("3"))
                        {
                            columnType = 2;
                        }
                        else if (menuType.equals("4"))
                        {
                            columnType = 3;
                        }
                        else if (menuType.equals("5"))
                        {
                            columnType = 2;
                        }
                        else if (menuType.equals("6"))
                        {
                            columnType = 1;
                        }
                        else if (menuType.equals("7"))
                        {
                            columnType = 3;
                        }
                        else if (menuType.equals("8"))
                        {
                            columnType = 1;
                        }

                        // Grid items come from surveyarticle_list rather than work_list, and none
                        // of them are written to the cache.
                        JSONArray array = jsonObject.optJSONArray("surveyarticle_list");
                        ArrayList<GridItems> gridList = new ArrayList<>();

                        if (array != null)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject object = array.optJSONObject(i);
                                GridItems items = new GridItems();
                                // menu_id serves as the item's id; openTarget receives it later as
                                // menuId, or as the article or exercise id depending on is_survey.
                                items.setSurveyarticle_id(object.optString("menu_id").toString());

                                items.setTitle(object.optString("title"));
                                items.setImage_name(object.optString("image_name"));
                                items.setIs_suevey(object.optString("is_survey"));
                                items.setFrom_Where("Home");
                                items.setMobile_sort_description("");
                                items.setLink(object.optString("link"));
                                items.setHydrawalk_Id(object.optString("hydrawalk_id"));
                                items.setMenu_url(object.optString("menu_url"));
                                // Each item records the width of the row it joins; addRowLayout
                                // reads the width from the row's first item.
                                items.setColumnType("" + columnType);
                                gridList.add(items);

                                // When the row is full it is closed and a fresh list started, and
                                // the width of the next row is chosen from the mode and from the
                                // width just used.
                                if (gridList.size() == columnType)
                                {
                                    rowList.add(gridList);
                                    gridList = new ArrayList<>();

                                    if (menuType.equals("2"))
                                    {
                                        columnType = 1;
                                    }
                                    else if (menuType.equals("3"))
                                    {
                                        columnType = 2;
                                    }
                                    else if (menuType.equals("4"))
                                    {
                                        columnType = 3;
                                    }
                                    else if (menuType.equals("5"))
                                    {
                                        // Mode "5" starts at 2, then switches: after a row of 2
                                        // comes a row of 1 and after 1 comes 2. Five items give
                                        // rows [0,1], [2] and [3,4].
                                        if (columnType == 2)
                                        {
                                            columnType = 1;
                                        } else
                                        {
                                            columnType = 2;
                                        }
                                    }
                                    else if (menuType.equals("6"))
                                    {
                                        // Mode "6" starts at 1 and uses the same switch, so the
                                        // rows go 1, 2, 1, 2 and so on.
                                        if (columnType == 2)
                                        {
                                            columnType = 1;
                                        } else
                                        {
                                            columnType = 2;
                                        }
                                    }
                                    else if (menuType.equals("7"))
                                    {
                                        // Mode "7" starts at 3 and switches between 3 and 1. Six
                                        // items give rows [0,1,2], [3] and [4,5], the last left
                                        // open until the trailing check.
                                        if (columnType == 3)
                                        {
                                            columnType = 1;
                                        } else
                                        {
                                            columnType = 3;
                                        }
                                    }
                                    else if (menuType.equals("8"))
                                    {
                                        // Mode "8" starts at 1 and switches between 1 and 3, so
                                        // the rows go 1, 3, 1, 3 and so on.
                                        if (columnType == 3)
                                        {
                                            columnType = 1;
                                        } else
                                        {
                                            columnType = 3;
                                        }
                                    }
                                }
                            }
                            // A row that never filled is still kept. With mode "4" and seven items
                            // the rows hold 3, 3 and 1 items, and addRowLayout pads the short row
                            // with blank cells.
                            if (gridList.size() > 0)
                            {
                                rowList.add(gridList);
                            }
                        }

                    }
                }
            }
            catch (MalformedURLException e1)
            {
                // Each failure is only logged. The task still returns normally, and onPostExecute
                // draws whatever the fields hold at that point.
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                // Dismissal is wrapped so that an error from a dialog whose window is already gone
                // cannot stop the drawing below.
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
            }
            // A detached fragment has no activity for Picasso, Pref or the views, so nothing is
            // drawn.
            if (getActivity() == null)
            {
                return;
            }
            // Images are loaded from Pref rather than from the response, so values stored by an
            // earlier response still show when this one carried none.
            if(!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BANNER, "").equals(""))
            {
                if (!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BANNER, "").equals(null))
                {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYWORK_BANNER, "")
                            .replace(" ", "%20")).into(bannerImage);
                }
            }
            if(!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES,"").equals(""))
            {
                if (!Pref.getValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES, "").equals(null))
                {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYWORK_BACKIMAGES, "")
                            .replace(" ", "%20")).into(backgroundImage);
                }
            }

            if (menuType == null || menuType.equals(null))
            {
                menuType = "1";
            }
            try
            {
                // List mode hides the feature tile, starts the article prefetch, and appends one
                // card per parsed item.
                if (menuType.equals("1"))
                {
                    featureImage.setVisibility(View.GONE);
                    // The prefetch reads the rows doInBackground just wrote to the cache and runs
                    // in the background while the cards are added below.
                    new articalDataCall().execute();

                    if (gridItems.size() > 0)
                    {
                        for (int i = 0; i < gridItems.size(); i++)
                        {
                            listLayout.addView(setArticleLayout(getActivity(), gridItems.get(i)));
                        }
                    }
                }
                else
                {
                    // The feature tile shows only when the response had feature_image with a
                    // non-empty image_name.
                    if (featureList.size() > 0)
                    {
                        if (!featureList.get(0).get("image_name").equals("") && !featureList.get(0).get("image_name").equals(null))
                        {
                            featureImage.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity()).load(featureList.get(0).get("image_name")
                                    .replace(" ", "%20")).into(featureImage);
                        }
                        else
                        {
                            featureImage.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        featureImage.setVisibility(View.GONE);
                    }

                    // Old rows are removed first, so a repeated load replaces the grid instead of
                    // adding to it.
                    listLayout.removeAllViews();

                    for (int i = 0; i < rowList.size(); i++)
                    {
                        addRowLayout(getActivity(), listLayout, rowList.get(i));
                    }
                }
            }
                catch(Exception e){

            }
        }
    }



    /**
     * Builds one article card: a full-width wrapper around the inflated row, with a WebView for
     * the short description, a WebView that shows the image, an ImageView loaded by file type, and
     * a read-more link. The caller adds the returned wrapper to the list.
     */
    public LinearLayout setArticleLayout(Context context, final GridItems item)
    {
        LinearLayout parentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the wrapper as parent but not attached gives the row the wrapper's layout
        // parameters; it is attached at the end of the method.
        View view = inflater.inflate(R.layout.raw_articalelist, parentLayout, false);
        // This local featureImage is the card's own view, not the fragment field of the same name.
        ImageView featureImage = (ImageView) view.findViewById(R.id.iv_articale);
        WebView descWeb = (WebView) view.findViewById(R.id.web_articale);
        TextView readMoreTxt = (TextView) view.findViewById(R.id.tv_read_more);

        // Read more opens CommonWeb with the short description, not the body that articalDataCall
        // stores, and adds the step to the back stack under "Article" so Back returns to this
        // list.
        readMoreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // CommonWeb shows the article's text under its title, given as arguments.
                Constant.Selected_ID = item.getSurveyarticle_id();
                CommonWeb article = new CommonWeb();
                Bundle bundle = new Bundle();
                bundle.putString("data", item.getMobile_sort_description());
                bundle.putString("title", item.getTitle());
                article.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container,article);
                fragmentTransaction.addToBackStack("Article");
                fragmentTransaction.commit();
            }
        });
        descWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In this case you should disallow touch event of scroll view to intercept the touch if webview has touch. so that scroll view can not scroll
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the WebView still handle the touch after its parent has
                // been told not to intercept it.
                return false;
            }
        });
        // Initial scale 1 together with a wide viewport and overview mode shows the page zoomed
        // out to the WebView's width.
        descWeb.setInitialScale(1);
        descWeb.getSettings().setUseWideViewPort(true);
        descWeb.getSettings().setLoadWithOverviewMode(true);
        descWeb.getSettings().setJavaScriptEnabled(true);
        descWeb.setVerticalScrollBarEnabled(false);
        descWeb.setHorizontalScrollBarEnabled(false);
        descWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
        // getDimension returns the dimension in device pixels, and the cast truncates it, for
        // example 14.7 gives 14, before it becomes the default font size.
        int fontSize = (int) context.getResources().getDimension(R.dimen.articleWebText1);
        descWeb.getSettings().setDefaultFontSize(fontSize);
        descWeb.setBackgroundColor(Color.TRANSPARENT);
        // Both WebViews send the same fixed user agent string.
        descWeb.getSettings().setUserAgentString("Mozilla/5.0");

        WebView image_web = (WebView) view.findViewById(R.id.webview_image);
        image_web.getSettings().setUserAgentString("Mozilla/5.0");
        image_web.setInitialScale(1);
        image_web.getSettings().setUseWideViewPort(true);
        image_web.getSettings().setLoadWithOverviewMode(true);
        image_web.getSettings().setJavaScriptEnabled(true);
        image_web.setVerticalScrollBarEnabled(false);
        image_web.setHorizontalScrollBarEnabled(false);
        image_web.getSettings().setPluginState(WebSettings.PluginState.ON);
        image_web.getSettings().setDefaultFontSize(fontSize);
        image_web.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The image is wrapped in a small HTML page that stretches it to the view's size; with a
        // null base URL the page holds no relative references.
        image_web.loadDataWithBaseURL(null, buildImageHtml(item.getImage_name()), "text/html", "UTF-8", null);

        // optString returns a JSON null as the text "null", and that value skips the description
        // load, leaving the WebView blank.
        if (!item.getMobile_sort_description().equals("null") && !item.getMobile_sort_description().equals(null))
        {
            descWeb.loadDataWithBaseURL(null, ((item.getMobile_sort_description() + ""))
                    + "", "text/html", "UTF-8", null);
        }
        if (!item.getImage_name().equals("") && !item.getImage_name().equals(null))
        {
            // The type is chosen by substring, so "x.svg?v=2" takes the SVG path; an SVG URL goes
            // to Uri.parse without the space escaping the other paths use.
            if (item.getImage_name().contains(".svg"))
            {
                // Glide decodes the downloaded stream into an SVG with SvgDecoder and transcodes
                // it into a PictureDrawable for the ImageView; no_img stands in while loading and
                // on error.
                svgRequestBuilder = Glide.with(context)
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
                // With SOURCE caching the raw download is kept on disk, and the cache decoder
                // reads that file back through the same SvgDecoder.
                svgRequestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(featureImage);
            }
            else if (item.getImage_name().contains(".gif"))
            {
                // GIF URLs go through Glide so that the animation plays; Picasso is used for the
                // rest.
                Glide.with(this).load(item.getImage_name().replace(" ", "%20")).asGif().into(featureImage);
            }
            else
            {
                Picasso.with(getActivity()).load(item.getImage_name()
                        .replace(" ", "%20")).error(R.drawable.no_img).into(featureImage);
            }
        }
        else
        {
            // An empty image name shows the no_img drawable and starts no load.
            featureImage.setImageResource(R.drawable.no_img);
        }
        parentLayout.addView(view);
        return parentLayout;
    }

    /**
     * Escapes the URL so that quotes or angle brackets cannot end the src attribute, and a null
     * URL gives an empty src. Example: a?x=1&y=2 becomes a?x=1&amp;y=2.
     */
    String buildImageHtml(String img)
    {
        String url = "";
        url = "<html><head></head><body><img src=\"" + TextUtils.htmlEncode(img == null ? "" : img) + "\" width= \"100%\" height=\"100%\"/></body></html>";

        return url;
    }

    /**
     * Encodes the text to UTF-8 bytes and decodes them again, so valid text comes back unchanged,
     * for example "café" gives "café"; a lone surrogate character becomes "?" on encoding. A null
     * input throws inside the try and returns null.
     */
    public String getCharacterFromUnicode(String input)
    {
        String result = null;
        String unicode_input = input;
        byte[] utf8 = new byte[0];
        try
        {
            utf8 = unicode_input.getBytes("UTF-8");
            result = new String(utf8, "UTF-8");
        }
        catch (Exception e)
        {

        }
        return result;
    }
    /**
     * Prefetches article bodies for the cached list items in the background so that the article
     * branch of openTarget can show them later. It has no onPreExecute work of its own and relies
     * on the dialog myWorkCall already shows.
     */
    class articalDataCall extends AsyncTask<String, Void, String>
    {
        String responseBody;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {

            Log.e("Article Ids ", articleDatabase.getArticleId()+"");
            // This local list shadows the field and reads the cache, which holds the rows
            // doInBackground of myWorkCall wrote before this task started.
            ArrayList<GridItems> gridItems = surveyDataBase.getAllGridSurveys("My Work");
            for (GridItems item : gridItems)
            {
                // Only items marked "0" whose id is not yet stored are fetched; getArticleId is
                // asked again on each pass, so an article stored earlier in the loop is skipped.
                if (item.getIs_suevey().equals("0") && !articleDatabase.getArticleId().contains(item.getSurveyarticle_id()))
                {
                    Log.e("ArticleId ", item.getSurveyarticle_id());
                    JSONObject json = null;
                    // Same lenient request form as myWorkCall, carrying only the API keys and the
                    // article id.
                    String REQUEST = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",id:" + item.getSurveyarticle_id() + "}?debug=0";
                    try
                    {
                        json = new JSONObject(REQUEST);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    String SERVER_URL = "";

                    SERVER_URL = Constant.POST_VIEW + json.toString();

                    // The full URL carries the API credentials, so only the endpoint is logged
                    Log.e("Article = ", Constant.POST_VIEW);

                    try
                    {
                        URL url = new URL(SERVER_URL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        conn.connect();
                        if (conn.getResponseCode() == 200)
                        {
                            InputStream stream = conn.getInputStream();
                            responseBody = Utils.readStream(stream);
                        }
                        if (responseBody != null)
                        {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // The body sits at Message.Post.content; when Message is missing
                            // nothing is stored for this id and the loop moves on.
                            JSONObject message = jsonObject.optJSONObject("Message");
                            if (message != null)
                            {
                                JSONObject post = message.optJSONObject("Post");
                                // Content passes through getCharacterFromUnicode before it is
                                // stored under the post's own id.
                                articleDatabase.addArticle(post.optString("id"), getCharacterFromUnicode(post.optString("content")));
                            }
                        }
                    }
                    catch (MalformedURLException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // Ends the dialog shown by myWorkCall's onPreExecute, which myWorkCall's onPostExecute
            // has already dismissed once.
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_my_work, container, false);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On every resume the class's simple name, "MyWorkFragment", goes to
        // Utils.firebaseAnalysis.
        Utils.firebaseAnalysis(getActivity(),this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // init runs here because rootView has been inflated by onCreateView at this point.
        init();
    }

    /**
     * Inflates one row layout whose child LinearLayout gets one cell per column of the row, then
     * appends the row to mainLayout. The column count comes from the first item's columnType, so
     * rowList must not be empty.
     */
    void addRowLayout(Context context, LinearLayout mainLayout, ArrayList<GridItems> rowList)
    {
        LinearLayout parentLayout = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.raw_home_dynamic_layout, mainLayout, false);

        parentLayout = (LinearLayout) view.findViewById(R.id.child_layout);
        // The weight sum equals the column count, so a row of 3 gives a weight sum of 3.
        parentLayout.setWeightSum(Integer.parseInt(rowList.get(0).getColumnType()));

        // The loop runs over the column count, not the item count, so a short row asks for items
        // past its end.
        for (int i = 0; i < Integer.parseInt(rowList.get(0).getColumnType()); i++)
        {
            try
            {
                // The row's item count is passed as size; addGridItem only checks it against 0.
                addGridItem(context, parentLayout, rowList.get(i), rowList.size());

            }
            catch (Exception e)
            {
                // Reading past the row's end throws, and the catch adds a blank cell with the same
                // columnType and size 0. With rowList holding one item and columnType "3", cells 1
                // and 2 are blanks, so the tile keeps a third of the width.
                GridItems items = new GridItems();
                items.setColumnType(rowList.get(0).getColumnType());

                addGridItem(context, parentLayout, items, 0);
            }
        }
        mainLayout.addView(view);
    }

    /**
     * Inflates one tile, shows the image view matching the item's columnType, and, for a real
     * item, loads its image and sets the click that opens its target. With size 0 it adds a blank
     * cell with no image and no click.
     */
    void addGridItem(final Context context, LinearLayout childLayout, final GridItems item, int size)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.raw_homescreen_list, childLayout, false);

        ImageView oneColumnImage = (ImageView) v.findViewById(R.id.iv_suare);
        ImageView fullImageView = (ImageView) v.findViewById(R.id.iv_full_width);
        RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
        ImageView threeImage = (ImageView) v.findViewById(R.id.iv_three_square);

        // "1" uses the full-width image and "2" the square one; any other value uses the
        // three-square image. oneColumnImage is pointed at the chosen view, so the loads below go
        // there.
        if (item.getColumnType().equals("1"))
        {
            fullImageView.setVisibility(View.VISIBLE);
            oneColumnImage.setVisibility(View.GONE);
            threeImage.setVisibility(View.GONE);
            oneColumnImage = fullImageView;
        }
        else if (item.getColumnType().equals("2"))
        {
            oneColumnImage.setVisibility(View.VISIBLE);
            fullImageView.setVisibility(View.GONE);
            threeImage.setVisibility(View.GONE);
        }
        else
        {
            oneColumnImage.setVisibility(View.GONE);
            fullImageView.setVisibility(View.GONE);
            threeImage.setVisibility(View.VISIBLE);
            oneColumnImage = threeImage;
        }
        if (size != 0)
        {
            if (!item.getImage_name().equals("") && !item.getImage_name().equals(null))
            {
                mainLayout.setEnabled(true);
                // All three is_survey branches load the same way: Glide for URLs containing
                // ".gif", and Picasso for the rest after spaces become %20.
                if (item.getIs_suevey().equals("1"))
                {
                    if (item.getImage_name().contains(".gif"))
                    {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(oneColumnImage);
                    }
                    else
                    {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(oneColumnImage);
                    }
                }
                else if (item.getIs_suevey().equals("0"))
                {
                    if (item.getImage_name().contains(".gif"))
                    {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(oneColumnImage);
                    }
                    else
                    {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).into(oneColumnImage);
                    }
                }
                else
                {
                    if (item.getImage_name().contains(".gif"))
                    {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(oneColumnImage);
                    }
                    else
                    {
                        Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).

                                into(oneColumnImage);
                    }
                }
            }
            else
            {
                // A disabled layout performs no click, so a tile without an image does not respond
                // to taps even though the listener below is set.
                mainLayout.setEnabled(false);
            }
            // The click stores the item's id in Constant.Selected_ID and then uses the same
            // permission rule as the feature image before calling openTarget.
            mainLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Constant.Selected_ID = item.getSurveyarticle_id();
                    int writePermission = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    if ((writePermission != PackageManager.PERMISSION_GRANTED) && (readPermission != PackageManager.PERMISSION_GRANTED))
                    {
                        // The context is cast to Activity because requestPermissions needs one;
                        // both call sites pass getActivity().
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                6645);
                    }
                    else
                    {
                        openTarget(item.getIs_suevey(), item.getSurveyarticle_id(), item.getMenu_url(), item.getLink(), item.getHydrawalk_Id(), item.getTitle());
                    }
                }
            });
        }
        childLayout.addView(v);
    }

    /**
     * Dispatches on typeId: "1" survey, "2" a screen chosen by menuId, "0" stored article, "3" web
     * page or other app, "4" exercise, "5" menu item details; "6" and any other value do nothing.
     * Branches that build a transaction fall through to the shared back-stack step at the end;
     * branches that start an activity, pop the stack or open nothing return early.
     */
    void openTarget(String typeId, String menuId, String menuUrl, String link, String hydrawalk_id, String title)
    {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        String screenName = "";
        Intent intent;

        if (typeId.equals("1"))
        {
            // The survey's origin marker is cleared before the survey fragment is shown.
            Constant.Survey_From_Where = "";
            screenName = "Survey";
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new New_Survey_Question_Fragment());
        }
        else if (typeId.equals("2"))
        {
            if (menuId.equals("1"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummaryLandingPageFragment());
                screenName = "Summary";
            }
            else if (menuId.equals("2"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MySurveyFragment());
                screenName = "My Survey";
            }
            else if (menuId.equals("3"))
            {
                try
                {
                    // The Gutless Club challenge id is reset to empty before the messages screen
                    // opens.
                    GC_New_GutlessClubFragment.challenge_id = "";
                }
                catch (Exception e)
                {

                }

                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MessageFragment());
                screenName = "Messages";
            }
            else if (menuId.equals("4"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyULGoalFragment());
                screenName = "Goals";
            }
            else if (menuId.equals("5"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new BookingFragment());
                screenName = "Bookings";
            }
            else if (menuId.equals("6"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HomeWork_OLD_Fragment());
                screenName = "Homework";
            }
            else if (menuId.equals("8"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new TrackingFragment());
                screenName = "Tracking";
            }
            else if (menuId.equals("9"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyFeaturesFragment());
                screenName = "My Feature";
            }
            else if (menuId.equals("10"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new WorkReadyFragment());
                screenName = "Work Ready";
            }
            else if (menuId.equals("11"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MyWorkFragment());
                screenName = "MyWork";
            }
            else if (menuId.equals("12"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DashBoardFragment());
                screenName = "Dashboard";
            }
            else if (menuId.equals("13"))
            {
                // popBackStack with a null name and the inclusive flag clears the fragment back
                // stack before the activity starts.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent = new Intent(getActivity(), HealthMatter_Home_Screen.class);
                startActivity(intent);
                return;
            }
            else if (menuId.equals("14"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new MothlyThemeFragment());
                screenName = "MonthlyTheme";
            }
            else if (menuId.equals("7"))
            {
                // The link and title go through static Constant fields that are set before
                // DynamicChallengesFragment is created; menu ids "15" and "16" below do the same.
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;

                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                screenName = "DynamicChallenges";
            }
            else if (menuId.equals("15"))
            {
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                screenName = "DynamicChallenges";
            }
            else if (menuId.equals("16"))
            {
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new DynamicChallengesFragment());
                screenName = "DynamicChallenges";
            }
            else if (menuId.equals("18"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new NewsAndUpdatesFragment());
                screenName = "NewsAndUpdates";
            }
            else if (menuId.equals("20"))
            {
                // The three values are stored before checking, so they change even when nothing
                // opens; the screen starts only when the id is neither "null" nor empty, and the
                // method returns in every case.
                Constant.HYDROWALK_CHALLENGE_ID = hydrawalk_id;
                Constant.HYDROWALK_CHALLENGE_LINK = link;
                Constant.HYDROWALK_CHALLENGE_NAME = title;

                if (Constant.HYDROWALK_CHALLENGE_ID.equals(null) || Constant.HYDROWALK_CHALLENGE_ID.equals("null"))
                {

                }
                else if (Constant.HYDROWALK_CHALLENGE_ID.equals(""))
                {

                }
                else
                {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    intent = new Intent(getActivity(), HydraWalk_Home_Screen.class);
                    startActivity(intent);
                }
                return;
            }
            else if (menuId.equals("19"))
            {
                // The menu id replaces the Selected_ID value set by the tap handler.
                Constant.Selected_ID = menuId;

                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new FoodDiaryFragment());
                screenName = "FoodDiary";
            }
            else if (menuId.equals("23"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new LiveChatFragment());
                screenName = "LiveChat";
            }
            else if (menuId.equals("24"))
            {
                //Gutless Club
                boolean isNetwork = Utils.isNetworkAvailable(getActivity());
                // The route is decided only after GutLessClubData's response, so without a network
                // nothing opens and a toast shows.
                if (isNetwork)
                {
                    new GutLessClubData().execute();
                }
                else
                {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            else if (menuId.equals("21"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new StressDiaryFragment());
                screenName = "StressDiary";
            }
            else if (menuId.equals("22"))
            {
                // PodcastLandingPageFragment is started as an activity, without clearing the back
                // stack first.
                intent = new Intent(getActivity(), PodcastLandingPageFragment.class);
                startActivity(intent);
                return;
            }
            else if (menuId.equals("25"))
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new AssessmentToolsFragment());
                screenName = "AssessmentTools";
            }
            else if (menuId.equals("26"))
            {
                // Menu id "26" only clears the back stack, which returns to whatever screen lies
                // beneath it.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
            else if (menuId.equals("27"))
            {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent = new Intent(getActivity(), EditProfileScreen.class);
                startActivity(intent);
                return;
            }
            else if (menuId.equals("28"))
            {
                // Log out goes through HomeActivity.logOut and adds nothing to the back stack.
                HomeActivity.logOut(getActivity());
                return;
            }
            else if (menuId.equals("29"))
            {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent = new Intent(getActivity(), Event_Home_Screen.class);
                startActivity(intent);
                return;
            }
            else
            {
                // An unknown menu id opens nothing.
                return;
            }
        }
        else if (typeId.equals("0"))
        {
            screenName = "Article";
            // CommonWeb shows the article's content that articalDataCall kept, under its title (an
            // empty page while none is kept).
            CommonWeb article = new CommonWeb();
            Bundle bundle = new Bundle();
            // The body comes from ArticleDetailsDatabase under menuId, so an id that
            // articalDataCall never stored gives an empty page.
            bundle.putString("data", articleDatabase.getArticledetails(menuId));
            bundle.putString("title", title);
            article.setArguments(bundle);
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, article);
        }
        else if (typeId.equals("3"))
        {
            // The container inside rootView is made visible before the URL is checked.
            rootView.findViewById(R.id.home_container).setVisibility(View.VISIBLE);
            if (menuUrl.equals("") || menuUrl.equals(null))
            {
                return;
            }
            if (!menuUrl.startsWith("http://") && !menuUrl.startsWith("https://"))
            {
                // Not a web link: treat it as a package name and open the app or its store page
                if (PhysicalHealth.appInstalledOrNot(getActivity(), menuUrl))
                {
                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // entry, and then nothing starts.
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(menuUrl);
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                else
                {
                    try
                    {
                        try
                        {
                            Intent viewIntent =
                                    new Intent("android.intent.action.VIEW",
                                            Uri.parse("market://details?id=" + menuUrl));
                            startActivity(viewIntent);

                        }
                        catch (android.content.ActivityNotFoundException anfe)
                        {
                            Intent viewIntent =
                                    new Intent("android.intent.action.VIEW",
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + menuUrl));
                            startActivity(viewIntent);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
                return;
            }
            // The web URL is handed over through the static Constant.GUTLESS_URL, set before
            // WebviewFragment is shown.
            Constant.GUTLESS_URL = menuUrl;
            screenName = "webview";
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new WebviewFragment());
        }
        else if (typeId.equals("4"))
        {
            // The exercise id travels as the "id" argument of the fragment.
            Bundle bundle = new Bundle();
            bundle.putString("id", menuId);
            Fragment videoDetails = new ProgramViewExercise_Fragment();
            videoDetails.setArguments(bundle);
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, videoDetails);
            screenName = "ExerciseDetails";
        }
        else if (typeId.equals("5"))
        {
            // The menu item id goes through a static field of GC_MyMenuFragment, set before
            // GC_MenuItemDetailsFragment is created.
            GC_MyMenuFragment.MyMenuId = menuId;
            fragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_container, new GC_MenuItemDetailsFragment());
            screenName = "MyMenuDetails";
        }
        else if (typeId.equals("6"))
        {
            return;
        }
        else
        {
            return;
        }
        // Every path that reaches here has assigned fragmentTransaction, and Java rejects any path
        // that has not, so a new branch must either build a transaction or return. The screen name
        // doubles as the back-stack entry name.
        fragmentTransaction.addToBackStack(screenName);
        fragmentTransaction.commit();
    }

    /**
     * Asks the server whether the user is registered for the Gutless Club and opens either a login
     * web page or the club screen. It runs only from openTarget's menu id "24" and shows its own
     * dialog.
     */
    class GutLessClubData extends AsyncTask<String, String, String>
    {
        ProgressDialog loadingDialog;
        String responseBody;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("Please Wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            JSONObject json = null;
            // User id and API keys in the same lenient request form as the other tasks.
            String REQUEST = "{" + "user_id:" +
                    Pref.getValue(getActivity(), Constant.PREF_USERID, "")
                    + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            try
            {
                json = new JSONObject(REQUEST);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            String GUTLESS_CLUB_URL = "";
            try
            {
                GUTLESS_CLUB_URL = Constant.GUTLESS_CLUB + json.toString();
            }
            catch (Exception e)
            {
            }
            // The full URL carries the API credentials, so only the endpoint is logged
            Log.e("GUTLESS_CLUB = ", Constant.GUTLESS_CLUB);
            try
            {
                URL url = new URL(GUTLESS_CLUB_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 60000 ms, or 60 seconds; the other requests in this class keep
                // the connection defaults.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                if (conn.getResponseCode() == 200)
                {
                    InputStream stream = conn.getInputStream();
                    responseBody = Utils.readStream(stream);
                }
                // Without a response the two static fields keep whatever values they held before,
                // and onPostExecute decides from those.
                if (responseBody != null)
                {
                    Log.e("server_response ", responseBody + "");
                    JSONObject jsonObject = new JSONObject(responseBody);
                    Constant.Gutless_registered_user = jsonObject.optString("registered_user");
                    Constant.Gutless_challenge_name = jsonObject.optString("challenge_name");
                }
            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            loadingDialog.dismiss();

            // "0" with a challenge name opens a login page in the web view; "0" without a name
            // shows an error toast; any other value starts the club screen.
            if (Constant.Gutless_registered_user.equals("0"))
            {
                if (!Constant.Gutless_challenge_name.equals("") && !Constant.Gutless_challenge_name.equals(null))
                {
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email="
                            + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@")
                            + "&force_login=app&page_link=challenge&page_name="
                            + Constant.Gutless_challenge_name;

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.home_container, new WebviewFragment());
                    fragmentTransaction.addToBackStack("webview");
                    fragmentTransaction.commit();
                }
                else
                {
                    Toast.makeText(getActivity(), "Somethings went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // GC_New_GutlessClubFragment is started as an activity, so the fragment back stack
                // is left unchanged.
                Intent intent = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                startActivity(intent);
            }
        }
    }
}

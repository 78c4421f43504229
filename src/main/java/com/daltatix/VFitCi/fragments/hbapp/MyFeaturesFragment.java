/*
 * Builds the "My Feature" screen and routes taps on its items to other screens. With a network,
 * myFeaturesCall sends the company, site and user ids to the features endpoint and saves the
 * banner and background URLs in preferences. It then either lists article cards (menu_type "1",
 * also cached in SurveyDataBase) or lays out rows of image tiles plus an optional feature image;
 * without a network, init rebuilds the article cards from that cache. Taps on tiles and on the
 * feature image go through openFeature, which picks a fragment, activity, web page or external app
 * from the item's is_survey type and menu id. articalDataCall then downloads full article content
 * into ArticleDetailsDatabase, and GutLessClubData checks challenge registration before choosing
 * where to go. The shared lists, menuType and progressDialog are written by the background tasks
 * and read once they finish.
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

public class MyFeaturesFragment extends Fragment {
    /**
     * Inflated in onCreateView and searched by init for every child view, so init cannot run
     * before onCreateView has returned it.
     */
    View rootView;
    TextView noDataText;
    ImageView backgroundImage, bannerImage, featureImage;
    ScrollView scrollView;
    /**
     * Layout code from the last response, defaulting to "1" (article list). Values "2" to "8" pick
     * grid layouts in doInBackground; any other value, including "" when the key is missing, takes
     * the grid path with a column count of 0.
     */
    String menuType = "1";
    SurveyDataBase surveyDataBase;

    /**
     * Article items for menu_type "1". doInBackground fills it from features_list; offline, init
     * replaces it with the cached rows. Each item becomes one card through setArticleLayout.
     */
    ArrayList<GridItems> gridItems = new ArrayList<>();

    /**
     * Grid rows built by doInBackground for menu types other than "1". Each inner list is one row
     * and is never empty, and every item in it carries the row's column count.
     */
    ArrayList<ArrayList<GridItems>> gridRows = new ArrayList<>();
    /**
     * Holds at most one map, built from the response's feature_image fields. The feature image
     * click reads entry 0, and onPostExecute makes the image visible only when that entry exists
     * with a non-empty image_name.
     */
    ArrayList<HashMap<String, String>> featureImageData = new ArrayList<>();

    ArticleDetailsDatabase articleDb;
    /**
     * Created in myFeaturesCall.onPreExecute and dismissed both in its onPostExecute and in
     * articalDataCall.onPostExecute; GutLessClubData keeps a dialog of its own.
     */
    ProgressDialog progressDialog;
    LinearLayout featuresContainer;
    /**
     * SVG loading pipeline, rebuilt by setArticleLayout for each card whose image URL contains
     * ".svg".
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_feature, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen by class name each time the fragment becomes visible, not only when
        // it is created.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has stored rootView, which init needs for every view lookup.
        init();
    }

    /**
     * Looks up the views, then either starts the network load or rebuilds the list from the
     * offline cache, and attaches the click handlers. The offline path appends cards without
     * clearing featuresContainer first.
     */
    private void init() {
        articleDb = new ArticleDetailsDatabase(getActivity());
        backgroundImage = (ImageView) rootView.findViewById(R.id.my_feature_bg);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        featuresContainer = (LinearLayout) rootView.findViewById(R.id.list_my_features);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrol_data);
        featureImage = (ImageView) rootView.findViewById(R.id.iv_feature_image);
        surveyDataBase = new SurveyDataBase(getActivity());
        // Cleared before either path; the online task clears it again on its worker thread before
        // parsing.
        gridItems.clear();
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            featuresContainer.setVisibility(View.VISIBLE);
            // Views are filled in myFeaturesCall.onPostExecute once the response is parsed; until
            // then the container is visible but empty.
            new myFeaturesCall().execute();
        } else {
            // Within this fragment only menu_type "1" article items are saved under this tag.
            // Offline, the list is therefore built as article cards even if the last online
            // response was a grid layout.
            gridItems = surveyDataBase.getAllGridSurveys("My Feature");
            if (gridItems.size() > 0) {
                noDataText.setVisibility(View.GONE);
                featuresContainer.setVisibility(View.VISIBLE);
                // Banner and background URLs come from the preferences written by the last
                // successful response. An empty value loads nothing and leaves the layout's own
                // image. Spaces become %20 so the URL parses.
                if (Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, "").equals("") || Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, "").equals(null)) {
                } else {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, "").replace(" ", "%20")).into(bannerImage);
                }
                // When no feature-specific background is stored, the home screen's background is
                // used; when neither is stored, the view is left as inflated.
                if (Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, "").equals("") || Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, "").equals(null)) {
                    if (Pref.getValue(getActivity(), Constant.PREF_HOME_BACKIMAGES, "").equals("") || Pref.getValue(getActivity(), Constant.PREF_HOME_BACKIMAGES, "").equals(null)) {
                    } else {
                        Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_HOME_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
                    }
                } else {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
                }
                if (gridItems.size() > 0) {
                    for (int i = 0; i < gridItems.size(); i++) {
                        featuresContainer.addView(setArticleLayout(getActivity(), gridItems.get(i)));
                    }
                }
            } else {
                // With nothing cached and no network, only the no-data message is shown.
                noDataText.setVisibility(View.VISIBLE);
                featuresContainer.setVisibility(View.GONE);
            }
        }
        // Returning false leaves every touch unconsumed, so the ScrollView scrolls as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        featureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored before the permission check. When both storage permissions are
                // missing, the system request is shown and openFeature is not called, so the user
                // has to tap again after granting.
                Constant.Selected_ID = featureImageData.get(0).get("menu_id");
                // The request is made only when both write and read storage are denied; if either
                // one is granted, the feature opens.
                if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)

                        && (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                )) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                } else {
                    // The map's values come from optString, so missing keys arrive as "" rather
                    // than null, which the equals checks in openFeature depend on.
                    openFeature(featureImageData.get(0).get("is_survey"), featureImageData.get(0).get("menu_id"), featureImageData.get(0).get("menu_url"), featureImageData.get(0).get("link"), featureImageData.get(0).get("hydrawalk_id"), featureImageData.get(0).get("title"));
                }
            }
        });
    }

    /**
     * Builds one row of tiles. The column count is read from the row's first item and used both as
     * the layout's weight sum and as the number of cells, so a short final row is padded. Example:
     * a row of column type "3" holding two items shows items in cells 0 and 1; get(2) then throws,
     * and the catch adds a blank third cell.
     */
    void addRowLayout(final Context context, LinearLayout mainLayout, ArrayList<GridItems> tempGridItems) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.raw_home_dynamic_layout, mainLayout, false);
        LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.child_layout);
        linearLayout.setWeightSum(Integer.parseInt(tempGridItems.get(0).getColumnType()));
        int columnType = Integer.parseInt(tempGridItems.get(0).getColumnType());
        for (int i = 0; i < columnType; i++) {
            try {
                // The real row size is passed as listSize. It is never 0 here because rows are
                // never empty, and that is how addGridItemView tells real cells from padding.
                addGridItemView(context, linearLayout, tempGridItems.get(i), tempGridItems.size());
            } catch (Exception e) {
                // Row is shorter than its column count: fill with an empty cell
                GridItems gridItem = new GridItems();
                gridItem.setColumnType(tempGridItems.get(0).getColumnType());
                addGridItemView(context, linearLayout, gridItem, 0);
            }
        }
        mainLayout.addView(rowView);
    }

    /**
     * Inflates one tile, shows exactly one of its three image views, loads the image and attaches
     * the tap handler. A listSize of 0 marks a padding cell: it keeps its place in the row but
     * gets no image and no click listener.
     */
    void addGridItemView(final Context context, LinearLayout mainLayout, final GridItems tempGridItems, int listSize) {
        View galleryView = LayoutInflater.from(context).inflate(R.layout.raw_homescreen_list, mainLayout, false);
        ImageView squareImageView = (ImageView) galleryView.findViewById(R.id.iv_suare);
        ImageView fullImageView = (ImageView) galleryView.findViewById(R.id.iv_full_width);
        ImageView squareThreeImageView;
        RelativeLayout mainGridLayout = (RelativeLayout) galleryView.findViewById(R.id.main_layout);
        squareThreeImageView = (ImageView) galleryView.findViewById(R.id.iv_three_square);
        ImageView finalImageView;
        // Column type "1" uses the full-width image and "2" the square one. Every other value,
        // including "3" and the "0" of an unrecognised menu type, uses the three-per-row image.
        if (tempGridItems.getColumnType().equals("1")) {
            fullImageView.setVisibility(View.VISIBLE);
            squareImageView.setVisibility(View.GONE);
            squareThreeImageView.setVisibility(View.GONE);
            finalImageView = fullImageView;
        } else if (tempGridItems.getColumnType().equals("2")) {
            squareImageView.setVisibility(View.VISIBLE);
            fullImageView.setVisibility(View.GONE);
            squareThreeImageView.setVisibility(View.GONE);
            finalImageView = squareImageView;
        } else {
            squareImageView.setVisibility(View.GONE);
            fullImageView.setVisibility(View.GONE);
            squareThreeImageView.setVisibility(View.VISIBLE);
            finalImageView = squareThreeImageView;
        }
        if (listSize != 0) {
            // An empty image name disables the tile. The listener set below is still attached, but
            // a disabled view does not deliver clicks, so such tiles cannot be tapped.
            if (!tempGridItems.getImage_name().equals("") && !tempGridItems.getImage_name().equals(null)) {
                mainGridLayout.setEnabled(true);
                // Each is_survey value loads the image the same way: URLs containing ".gif" go to
                // Glide as animated GIFs and all others go to Picasso, with spaces encoded as %20.
                if (tempGridItems.getIs_suevey().equals("1")) {
                    if (tempGridItems.getImage_name().contains(".gif")) {
                        Glide.with(context).load(tempGridItems.getImage_name().replace(" ", "%20")).asGif().into(finalImageView);
                    } else {
                        Picasso.with(context).load(tempGridItems.getImage_name().replace(" ", "%20")).into(finalImageView);
                    }
                } else if (tempGridItems.getIs_suevey().equals("0")) {
                    if (tempGridItems.getImage_name().contains(".gif")) {
                        Glide.with(context).load(tempGridItems.getImage_name().replace(" ", "%20")).asGif().into(finalImageView);
                    } else {
                        Picasso.with(context).load(tempGridItems.getImage_name().replace(" ", "%20")).into(finalImageView);
                    }
                } else {

					if (tempGridItems.getImage_name().contains(".gif")) {
						Glide.with(context).load(tempGridItems.getImage_name().replace(" ", "%20")).asGif().into(finalImageView);
					} else {
						Picasso.with(context).load(tempGridItems.getImage_name().replace(" ","%20")).into(finalImageView);
					}
                }
            } else {
                mainGridLayout.setEnabled(false);
            }
            mainGridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile's id is stored first, as with the feature image. The context is
                    // cast to Activity for the permission request, which works because callers
                    // pass getActivity().
                    Constant.Selected_ID = tempGridItems.getSurveyarticle_id();
                    if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)

                            && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    )) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                    } else {
                        openFeature(tempGridItems.getIs_suevey(), tempGridItems.getSurveyarticle_id(), tempGridItems.getMenu_url(), tempGridItems.getLink(), tempGridItems.getHydrawalk_Id(), tempGridItems.getTitle());
                    }
                }
            });
        }
        mainLayout.addView(galleryView);
    }

    /**
     * Opens the destination for one item, chosen by surveyType: "1" a survey, "2" a built-in
     * screen chosen by menuId, "0" a stored article, "3" a web URL or app package, "4" an exercise
     * program, "5" a menu item. "6" and any other value do nothing. Branches that swap a fragment
     * fall through to the shared addToBackStack and commit at the end. Branches that start an
     * activity or finish their own work return early, so no empty transaction is committed. The
     * fragment must be attached, as most branches use getActivity().
     */
    void openFeature(String surveyType, String menuId, String menu_url, String link, String hydrawalkId, String title) {
        FragmentTransaction transaction;
        String fragmentName;
        // surveyType must not be null. Values that come from optString are "" when missing, and ""
        // falls to the final else and does nothing.
        if (surveyType.equals("1")) {
            Constant.Survey_From_Where = "";
            transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container,
                    new New_Survey_Question_Fragment());
            fragmentName = "Survey";
        } else if (surveyType.equals("2")) {
            // Menu ids are matched as strings; ids without a branch, such as "17", are ignored by
            // the final else.
            if (menuId.equals("1")) {//Health Summary //
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new HealthSummaryLandingPageFragment());
                fragmentName = "Summary";
            } else if (menuId.equals("2")) { //// My Survey//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new MySurveyFragment());
                fragmentName = "My Survey";
            } else if (menuId.equals("3")) { //// Message//
                try {
                    GC_New_GutlessClubFragment.challenge_id = "";
                } catch (Exception e) {

                }
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new MessageFragment());
                fragmentName = "Messages";
            } else if (menuId.equals("4")) { //// My Goals//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new MyULGoalFragment());
                fragmentName = "Goals";
            } else if (menuId.equals("5")) { //// Booking Screen//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new BookingFragment());
                fragmentName = "Bookings";
            } else if (menuId.equals("6")) { //// Homework Screen//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new HomeWork_OLD_Fragment());
                fragmentName = "Homework";
            } else if (menuId.equals("8")) { //// Tracking//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new TrackingFragment());
                fragmentName = "Tracking";
            } else if (menuId.equals("9")) { //// My Feature//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                // Id "9" puts a new instance of this same screen on top, and that instance loads
                // its data again.
                transaction.replace(R.id.home_container,
                        new MyFeaturesFragment());
                fragmentName = "My Feature";
            } else if (menuId.equals("10")) { //// Work Ready//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new WorkReadyFragment());
                fragmentName = "Work Ready";
            } else if (menuId.equals("11")) { //// My Work//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new MyWorkFragment());
                fragmentName = "MyWork";
            } else if (menuId.equals("12")) { //// DashBoard//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new DashBoardFragment());
                fragmentName = "Dashboard";
            } else if (menuId.equals("13")) { //// Health Matters//
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before the
                // activity starts, so none of the stacked fragments remain.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent goToHealth = new Intent(getActivity(), HealthMatter_Home_Screen.class);
                startActivity(goToHealth);
                return;
            } else if (menuId.equals("14")) { //// Monthly Theme//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new MothlyThemeFragment());
                fragmentName = "MonthlyTheme";
            } else if (menuId.equals("7")) { //// Dynamic challenge//
                // Ids "7", "15" and "16" behave identically: the link and title are handed over
                // through static fields that are set before the challenge screen is created.
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new DynamicChallengesFragment());
                fragmentName = "DynamicChallenges";
            } else if (menuId.equals("15")) { //// Dynamic challenge//
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new DynamicChallengesFragment());
                fragmentName = "DynamicChallenges";
            } else if (menuId.equals("16")) { //// Dynamic challenge//
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new DynamicChallengesFragment());
                fragmentName = "DynamicChallenges";

            } else if (menuId.equals("18")) { //// News & Updates//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new NewsAndUpdatesFragment());
                fragmentName = "NewsAndUpdates";
            } else if (menuId.equals("20")) { //// Hydrawalk HomeScreen//
                // The ids are stored even when no screen opens. The screen starts only for an id
                // that is neither empty nor the text "null", which is what optString returns for a
                // JSON null.
                Constant.HYDROWALK_CHALLENGE_ID = hydrawalkId;
                Constant.HYDROWALK_CHALLENGE_LINK = link;
                Constant.HYDROWALK_CHALLENGE_NAME = title;
                if (!Constant.HYDROWALK_CHALLENGE_ID.equals(null) && !Constant.HYDROWALK_CHALLENGE_ID.equals("null") && !Constant.HYDROWALK_CHALLENGE_ID.equals("")) {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Intent goToHealth = new Intent(getActivity(), HydraWalk_Home_Screen.class);
                    startActivity(goToHealth);
                    return;
                } else {
                    return;
                }
            } else if (menuId.equals("19")) { //// FoodDiary//
                Constant.Selected_ID = menuId;
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new FoodDiaryFragment());
                fragmentName = "FoodDiary";
            } else if (menuId.equals("23")) { //// LiveChat//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new LiveChatFragment());
                fragmentName = "LiveChat";
            } else if (menuId.equals("24")) {  //// GutLess Club//
                // The request's result decides the destination in GutLessClubData.onPostExecute,
                // so this branch returns without a transaction.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new GutLessClubData().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
                return;
            } else if (menuId.equals("21")) { //// Stress Diary//
                transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container,
                        new StressDiaryFragment());
                fragmentName = "StressDiary";
            }else if (menuId.equals("22")){
                // Started as an activity, with no change to the back stack.
                Intent goToHealth = new Intent(getActivity(), PodcastLandingPageFragment.class);
                startActivity(goToHealth);
                return;

                } else if (menuId.equals("25")) { //// Assessment Tools//
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new AssessmentToolsFragment());
                fragmentName = "AssessmentTools";
            } else if (menuId.equals("26")) {
                // Id "26" only pops every back-stack entry and opens nothing.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            } else if (menuId.equals("27")) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent goToHealth = new Intent(getActivity(), EditProfileScreen.class);
                startActivity(goToHealth);
                return;
            } else if (menuId.equals("28")) {
                HomeActivity.logOut(getActivity());
                return;
            } else if (menuId.equals("29")) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent goToHealth = new Intent(getActivity(), Event_Home_Screen.class);
                startActivity(goToHealth);
                return;
            } else {
                return;
            }
        } else if (surveyType.equals("0")) { // Article
            // CommonWeb shows the article's content that articalDataCall kept, under its title (an
            // empty page while none is kept).
            CommonWeb article = new CommonWeb();
            Bundle bundle = new Bundle();
            bundle.putString("data", articleDb.getArticledetails(menuId));
            bundle.putString("title", title);
            article.setArguments(bundle);
            transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, article);
            fragmentName = "Article";
        } else if (surveyType.equals("3")) { // Web URL or app package name
            rootView.findViewById(R.id.home_container).setVisibility(
                    View.VISIBLE);

            if (!menu_url.equals("") && !menu_url.equals(null)) {
                if (menu_url.startsWith("http://")
                        || menu_url.startsWith("https://")) {
                    Constant.GUTLESS_URL = menu_url;
                    transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    transaction.replace(R.id.home_container,
                            new WebviewFragment());
                    fragmentName = "webview";
                } else {
                    boolean appInstalled = PhysicalHealth
                            .appInstalledOrNot(getActivity(), menu_url);
                    // An installed package is launched through its launch intent; when the package
                    // has no launch intent, nothing happens.
                    if (appInstalled) {
                        Intent openApp = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(menu_url);
                        if (openApp != null) {
                            startActivity(openApp);
                        }
                    } else {
                        try {
                            // For a package that is not installed, the market: link opens a store
                            // app. When no activity handles that scheme, the store's web page
                            // opens instead, and any failure of that fallback is swallowed.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + menu_url)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + menu_url)));
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Launching another app leaves this fragment's back stack untouched.
                    return;
                }
            } else {
                return;
            }
        }
        else if(surveyType.equals("4")){
            Bundle bundle = new Bundle();
            bundle.putString("id",menuId);
            Fragment fragment = new ProgramViewExercise_Fragment();
            fragment.setArguments(bundle);
            transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container,
                    fragment);
            fragmentName = "ExerciseDetails";
        }else if(surveyType.equals("5")){
            // The menu item id is passed through a static field rather than through fragment
            // arguments.
            GC_MyMenuFragment.MyMenuId = menuId;
            transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container,
                    new GC_MenuItemDetailsFragment());
            fragmentName = "MyMenuDetails";
        }else if(surveyType.equals("6")){
            return;
        }
        else {
            return;
        }
        // Each replaced screen is named and added to the back stack, so Back returns to this
        // screen.
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    /**
     * Loads the feature list. onPreExecute shows the blocking dialog. doInBackground sends the
     * request and parses the reply into menuType, featureImageData, gridItems or gridRows and the
     * preferences. onPostExecute then draws them on the main thread.
     */
    public class myFeaturesCall extends AsyncTask<String, String, String> {
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                }
            }

        @Override
        protected String doInBackground(String... params) {
            // Cleared on the worker thread before parsing; onPostExecute reads it after the task
            // ends.
            gridItems.clear();
            // Cached "My Feature" rows are removed once a response has arrived. Only article items
            // parsed below are added back, so after a grid-type response the offline cache is
            // empty, while a failed request keeps it.
            String uri = Constant.MY_FEATURES_NEW;
            // The parameters are written as loose JSON text, parsed into a JSONObject and
            // serialised again. The result is appended to the endpoint to form the URL, so the
            // parameters travel in the URL and no request body is written.
            String json = "{company_id:" + Pref.getValue(getActivity(), Constant.PREF_COMPANY_ID, "")
                    + ",site_id:" + Pref.getValue(getActivity(), Constant.PREF_SITE_ID, "")
                    + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "")
                    + ",apik:" + Constant.Apik
                    + ",apip:" + Constant.Apip + "}?debug=0";

            JSONObject jsonObj = null;
            try {
                // If parsing fails, jsonObj stays null and the toString below throws and is
                // caught. url then stays "", new URL("") throws MalformedURLException, and the
                // task ends with nothing loaded.
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = uri + jsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("My Feature = ", uri);
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                // Any status other than 200 leaves responseBody null and skips all parsing.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseBody = Utils.readStream(conn.getInputStream());
                }
                if (responseBody != null) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    surveyDataBase.deleteMy_Work("My Feature");
                    // optString yields "" for a missing key. "" is not "1", so such a response
                    // takes the grid path with no column count set.
                    menuType = jsonObject.optString("menu_type");
                    JSONObject jsonObjectImage = jsonObject.optJSONObject("backimages");
                    // getActivity() is null once the fragment has detached during the request; the
                    // preferences are then not written.
                    if (jsonObjectImage != null && getActivity() != null) {
                        String imageBackground = jsonObjectImage.optString("images");
                        // The banner is overwritten even when empty, which clears an earlier one.
                        // The background is saved only when non-empty, so an earlier background
                        // survives.
                        Pref.setValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, jsonObjectImage.optString("banner"));
                        if (!imageBackground.equals("") && !imageBackground.equals(null)) {
                            Pref.setValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, imageBackground);
                        }
                    }
                    JSONObject jsonFeatureImageObject = jsonObject.optJSONObject("feature_image");
                    // Cleared on every response, so a response without feature_image leaves the
                    // feature image hidden afterwards.
                    featureImageData.clear();
                    if(jsonFeatureImageObject != null){
                        HashMap<String, String> item = new HashMap<>();
                        item.put("menu_id", jsonFeatureImageObject.optString("menu_id"));
                        item.put("title", jsonFeatureImageObject.optString("title"));
                        item.put("image_name", jsonFeatureImageObject.optString("image_name"));
                        item.put("is_survey", jsonFeatureImageObject.optString("is_survey"));
                        item.put("Home", jsonFeatureImageObject.optString("Home"));
                        item.put("desc", jsonFeatureImageObject.optString(""));
                        item.put("link", jsonFeatureImageObject.optString("link"));
                        item.put("hydrawalk_id", jsonFeatureImageObject.optString("hydrawalk_id"));
                        item.put("menu_url", jsonFeatureImageObject.optString("menu_url"));
                        featureImageData.add(item);
                    }
                    if (menuType.equals("1")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("features_list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                GridItems gridWork = new GridItems();
                                // posts_id is preferred as the item id; when it is missing or
                                // empty, surveyarticle_id is used.
                                if (!jsonObject1.optString("posts_id").equals("") && !jsonObject1.optString("posts_id").equals(null)) {
                                    gridWork.setSurveyarticle_id(jsonObject1.optString("posts_id").toString());
                                } else {
                                    gridWork.setSurveyarticle_id(jsonObject1.optString("surveyarticle_id").toString());
                                }
                                gridWork.setTitle(jsonObject1.optString("title"));
                                gridWork.setImage_name(jsonObject1.optString("image_name"));
                                gridWork.setMobile_sort_description(jsonObject1.optString("mobile_sort_description"));
                                // Every listed item is forced to article type "0" and tagged "My
                                // Feature", which is what the offline path and articalDataCall
                                // select on.
                                gridWork.setIs_suevey("0");
                                gridWork.setFrom_Where("My Feature");
                                gridItems.add(gridWork);
                                // Saved item by item for offline use and for the content download
                                // in articalDataCall.
                                surveyDataBase.addGridSurvey(gridWork);
                            }
                        }

                    } else {
                        // Cleared for each response so the grid is rebuilt from this reply only.
                        gridRows.clear();
                        ArrayList<GridItems> gridItemsTempRow = new ArrayList<>();
                        // Number of columns of the first row for the given menu type
                        int columnType = 0;
                        // Column counts by menu type: "2" gives 1, "3" gives 2 and "4" gives 3
                        // columns in every row; "5" alternates 2,1,2; "6" 1,2,1; "7" 3,1,3; "8"
                        // 1,3,1. Any other type leaves 0, which a row of at least one item never
                        // equals, so all items collect into one row and addRowLayout draws that
                        // row with no cells.
                        if (menuType.equals("2")) {
                            columnType = 1;
                        } else if (menuType.equals("3")) {
                            columnType = 2;
                        } else if (menuType.equals("4")) {
                            columnType = 3;
                        } else if (menuType.equals("5")) {
                            columnType = 2;
                        } else if (menuType.equals("6")) {
                            columnType = 1;
                        } else if (menuType.equals("7")) {
                            columnType = 3;
                        }else if(menuType.equals("8")){
                            columnType = 1;
                        }

                        JSONArray jsonArray = jsonObject.optJSONArray("surveyarticle_list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                GridItems gridWork = new GridItems();
                                // Grid items are tagged "Home" and are not written to the
                                // database, so they are not part of the offline cache.
                                gridWork.setSurveyarticle_id(jsonObject1.optString("menu_id").toString());
                                gridWork.setTitle(jsonObject1.optString("title"));
                                gridWork.setImage_name(jsonObject1.optString("image_name"));
                                gridWork.setIs_suevey(jsonObject1.optString("is_survey"));
                                gridWork.setFrom_Where("Home");
                                gridWork.setMobile_sort_description("");
                                gridWork.setLink(jsonObject1.optString("link"));
                                gridWork.setHydrawalk_Id(jsonObject1.optString("hydrawalk_id"));
                                gridWork.setMenu_url(jsonObject1.optString("menu_url"));
                                // Each item records the count of the row it joins; addRowLayout
                                // reads it from the row's first item.
                                gridWork.setColumnType(columnType + "");
                                gridItemsTempRow.add(gridWork);
                                // A row is closed as soon as it holds columnType items. Example:
                                // menu type "5" with five items A to E gives the rows [A,B], [C],
                                // [D,E].
                                if (gridItemsTempRow.size() == columnType) {
                                    gridRows.add(gridItemsTempRow);
                                    // Mixed layouts alternate the column count between rows
                                    if (menuType.equals("2")) {
                                        columnType = 1;
                                    } else if (menuType.equals("3")) {
                                        columnType = 2;
                                    } else if (menuType.equals("4")) {
                                        columnType = 3;
                                    } else if (menuType.equals("5")) {
                                        columnType = columnType == 2 ? 1 : 2;
                                    } else if (menuType.equals("6")) {
                                        columnType = columnType == 2 ? 1 : 2;
                                    } else if (menuType.equals("7")) {
                                        columnType = columnType == 3 ? 1 : 3;
                                    }else if (menuType.equals("8")) {
                                        columnType = columnType == 3 ? 1 : 3;
                                    }
                                    gridItemsTempRow = new ArrayList<>();
                                }
                            }
                            // A partial last row keeps its intended count, so addRowLayout pads
                            // it. Example: menu type "4" with seven items gives rows of 3, 3 and
                            // 1, and the last row is filled out with two blank cells.
                            if (gridItemsTempRow.size() > 0) {
                                gridRows.add(gridItemsTempRow);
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
            // The return value is unused; results reach onPostExecute through the fragment's
            // fields.
            return null;
        }

        /**
         * Runs on the main thread. It dismisses the dialog, stops if the fragment has detached,
         * then applies the stored images and draws either the article cards or the grid.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // A detached fragment has no context for Picasso or the preferences, so nothing is
            // drawn.
            if (getActivity() == null) {
                return;
            }
            if (Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, "").equals("") || Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, "").equals(null)) {
            } else {
                Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BANNER, "").replace(" ", "%20")).into(bannerImage);
            }
            if (Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, "").equals("") || Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, "").equals(null)) {
                if (Pref.getValue(getActivity(), Constant.PREF_HOME_BACKIMAGES, "").equals("") || Pref.getValue(getActivity(), Constant.PREF_HOME_BACKIMAGES, "").equals(null)) {
                } else {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_HOME_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
                }
            } else {
                Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_MYFEATURES_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
            }

            if (menuType == null || menuType.equals(null)) {
                menuType = "1";
            }
            // Any exception while views are being built is swallowed, and the rows added so far
            // stay on screen.
            try {
                if (menuType.equals("1")) {
                    featureImage.setVisibility(View.GONE);
                    // Starts the article content download for the items just cached; that task
                    // dismisses progressDialog again when it ends.
                    new articalDataCall().execute();
                    if (gridItems.size() > 0) {
                        for (int i = 0; i < gridItems.size(); i++) {
                            // Cards are appended without clearing the container, whereas the grid
                            // path below removes its old views first.
                            featuresContainer.addView(setArticleLayout(getActivity(), gridItems.get(i)));
                        }
                    }
                } else {
                    if(featureImageData.size() > 0){
                        if (!featureImageData.get(0).get("image_name").equals("") && !featureImageData.get(0).get("image_name").equals(null)) {
                            featureImage.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity()).load(featureImageData.get(0).get("image_name").replace(" ", "%20")).into(featureImage);
                        }else {
                            featureImage.setVisibility(View.GONE);
                        }
                    }else {
                        featureImage.setVisibility(View.GONE);
                    }
                    // Old views are removed first, so a reload replaces the grid rather than
                    // stacking a second copy.
                    featuresContainer.removeAllViews();
                    for (int k = 0; k < gridRows.size(); k++) {
                        addRowLayout(getActivity(), featuresContainer, gridRows.get(k));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Encodes the text as UTF-8 and decodes it again; for well-formed text the result equals the
     * input. A null argument makes getBytes throw, the exception is caught, and null is returned.
     */
    public String getCharacterFromUnicode(String unicodeString) {
        String text = null;
        try {
            byte[] utf8Bytes = unicodeString.getBytes("UTF-8");
            text = new String(utf8Bytes, "UTF-8");
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Downloads full article content for cached "My Feature" articles that ArticleDetailsDatabase
     * does not yet hold. It makes one request per article and stores each result under the id the
     * response gives. It reads the rows that myFeaturesCall saved and is started from that task's
     * onPostExecute.
     */
    public class articalDataCall extends AsyncTask<String, String, String> {
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared dialog from myFeaturesCall is dismissed here as well.
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("Article Ids ", articleDb.getArticleId() + "");
            // Only items marked "0" (article) are fetched, and ids already present in
            // getArticleId() are skipped, so content is downloaded once per article.
            for (GridItems item : surveyDataBase.getAllGridSurveys("My Feature")) {
                if (item.getIs_suevey().equals("0")) {
                    if (!articleDb.getArticleId().contains(item.getSurveyarticle_id())) {
                        Log.e("ArticleId ", item.getSurveyarticle_id());
                        // Uses the same request form as the feature list: the loose JSON is
                        // serialised again and appended to POST_VIEW to form the URL.
                        String jsonData = "{apik:" + Constant.Apik + ",apip:"
                                + Constant.Apip + ",id:"
                                + item.getSurveyarticle_id() + "}?debug=0";
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(jsonData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String uri = Constant.POST_VIEW;
                        String url = "";
                        try {
                            url = uri + jsonObj.toString();
                        } catch (Exception e) {
                        }
                        Log.e("Article = ", uri);
                        try {
                            URL url1 = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestMethod("POST");
                            conn.connect();
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                responseBody = Utils.readStream(conn.getInputStream());

                            }
                            if (responseBody != null) {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // Content is stored only when the response has a Message object,
                                // and the Post's content is kept under the Post's own id.
                                JSONObject message = jsonObject.optJSONObject("Message");
                                if (message != null) {
                                    JSONObject jsonObject1 = message.optJSONObject("Post");
                                    articleDb.addArticle(jsonObject1.optString("id"), getCharacterFromUnicode(jsonObject1.optString("content")));
                                }
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Wraps an image URL in a page that stretches it to the WebView. The URL is HTML-escaped so it
     * cannot leave the src attribute: a"b&c becomes a&quot;b&amp;c. A null URL becomes the text
     * "null".
     */
    String buildImageHtml(String url) {
        return "<html><head></head>"
                + "<body><img src=\""
                + TextUtils.htmlEncode(String.valueOf(url)) + "\" width= \"100%\" height=\"100%\"/></body></html>";
    }

    /**
     * Builds one article card with a thumbnail, a WebView showing the HTML short description, a
     * second WebView showing the image through buildImageHtml, and a read-more link. The card is
     * wrapped in a full-width LinearLayout, which is returned for the caller to add.
     */
    public LinearLayout setArticleLayout(Context context, final GridItems articale) {
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);
        View view = LayoutInflater.from(context).inflate(
                R.layout.raw_articalelist, ll, false);
        ImageView articalImage = (ImageView) view.findViewById(R.id.iv_articale);
        WebView articaleDesc = (WebView) view.findViewById(R.id.web_articale);
        TextView readMore = (TextView) view.findViewById(R.id.tv_read_more);
        // Read more opens the short description that the card already shows, not the full content
        // from ArticleDetailsDatabase that the article branch of openFeature uses.
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.Selected_ID = articale.getSurveyarticle_id();
                CommonWeb article = new CommonWeb();
                Bundle bundle = new Bundle();
                bundle.putString("data", articale.getMobile_sort_description());
                bundle.putString("title", articale.getTitle());
                article.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, article);
                transaction.addToBackStack("Article");
                transaction.commit();
            }
        });
        // Keeps the enclosing ScrollView from taking drags meant to scroll the description;
        // returning false still passes each event on to the WebView.
        articaleDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tell the parent view to not intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // An initial scale of 1 with a wide viewport and overview mode zooms wide content out to
        // fit the card's width.
        articaleDesc.setInitialScale(1);
        articaleDesc.getSettings().setUseWideViewPort(true);
        articaleDesc.getSettings().setLoadWithOverviewMode(true);
        articaleDesc.getSettings().setJavaScriptEnabled(true);
        articaleDesc.setVerticalScrollBarEnabled(false);
        articaleDesc.setHorizontalScrollBarEnabled(false);
        articaleDesc.getSettings().setPluginState(WebSettings.PluginState.ON);
        // getDimension returns pixels. The cast drops the fraction, and that number becomes the
        // default font size in both WebViews.
        int fontSize = (int) context.getResources().getDimension(R.dimen.articleWebText1);
        articaleDesc.getSettings().setDefaultFontSize(fontSize);
        articaleDesc.setBackgroundColor(Color.TRANSPARENT);
        articaleDesc.getSettings().setUserAgentString("Mozilla/5.0");

        WebView webViewImage = (WebView) view.findViewById(R.id.webview_image);
        webViewImage.getSettings().setUserAgentString("Mozilla/5.0");
        webViewImage.setInitialScale(1);
        webViewImage.getSettings().setUseWideViewPort(true);
        webViewImage.getSettings().setLoadWithOverviewMode(true);
        webViewImage.getSettings().setJavaScriptEnabled(true);
        webViewImage.setVerticalScrollBarEnabled(false);
        webViewImage.setHorizontalScrollBarEnabled(false);
        webViewImage.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewImage.getSettings().setDefaultFontSize(fontSize);
        webViewImage.setBackgroundColor(Color.parseColor("#E5E5E5"));

        // With a null base URL, the image URL must be absolute for the image to load.
        webViewImage.loadDataWithBaseURL(null, buildImageHtml(articale.getImage_name()), "text/html", "UTF-8", null);

        // The description is skipped when it is the text "null", which optString returns for a
        // JSON null.
        if (!articale.getMobile_sort_description().equals("null") && !articale.getMobile_sort_description().equals(null)) {
            articaleDesc.loadDataWithBaseURL(null, articale.getMobile_sort_description(), "text/html", "UTF-8", null);
        }

        if (!articale.getImage_name().equals("") && !articale.getImage_name().equals(null)) {
            // The extension test is a substring check on the whole URL, and ".svg" is tested
            // before ".gif".
            if (articale.getImage_name().contains(".svg")) {
                // A dedicated Glide request handles SVG: the URI is read as a stream, SvgDecoder
                // parses it, and SvgDrawableTranscoder turns it into a PictureDrawable. no_img is
                // shown while loading and on error.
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

                Uri uri = Uri.parse(articale.getImage_name());
                // SOURCE caches the downloaded bytes, which cacheDecoder reads back on later
                // loads. The URI is parsed without the %20 substitution used for other images.
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).load(uri).into(articalImage);
            } else if (articale.getImage_name().contains(".gif")) {
                // This Glide request is bound to the fragment, while the other loads use the
                // passed context.
                Glide.with(this)
                        .load(articale.getImage_name().replace(" ", "%20"))
                        .asGif()
                        .into(articalImage);
            } else {
                Picasso.with(context).load(articale.getImage_name().replace(" ", "%20")).error(R.drawable.no_img).into(articalImage);
            }
        } else {
            // Without an image name, the placeholder is shown directly.
            articalImage.setImageResource(R.drawable.no_img);
        }
        ll.addView(view);
        return ll;
    }

    /**
     * Asks the server whether the user is registered for the current challenge and shows its own
     * blocking dialog meanwhile. On the main thread it then opens either the challenge web login
     * or the native club screen.
     */
    class GutLessClubData extends AsyncTask<String, String, String> {
        String responseBody;
        /**
         * Separate from the fragment's progressDialog, so articalDataCall never dismisses this
         * one.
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
        protected String doInBackground(String... params) {
            String uri = Constant.GUTLESS_CLUB;
            String jsonData = "{user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID,"") + ",apik:" + Constant.Apik + ",apip:"
                    + Constant.Apip + "}?debug=0";
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = uri + jsonObj.toString();
            } catch (Exception e) {
            }
            Log.e("GUTLESS_CLUB = ", uri);
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // Both the connect and the read wait up to 60 seconds each, unlike the
                // feature-list request, which sets no timeouts.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseBody = Utils.readStream(conn.getInputStream());
                }
                if (responseBody != null) {
                    Log.e("server_response ", responseBody + "");
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Results are handed over through static fields. When the request fails they
                    // are not written, so onPostExecute decides on whatever they held before.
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
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // Only "0" counts as not registered; any other value, including "" when the key was
            // missing, opens the native club screen.
            if (Constant.Gutless_registered_user.equals("0")) {
                if (!Constant.Gutless_challenge_name.equals("") && !Constant.Gutless_challenge_name.equals(null)) {
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL,""), "@") + "&force_login=app&page_link=challenge&page_name=" + Constant.Gutless_challenge_name;
                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_container,
                            new WebviewFragment());
                    transaction.addToBackStack("webview");
                    transaction.commit();
                } else {
                    // When the user is not registered and there is no challenge name, there is no
                    // page to log in to, so only a message is shown.
                    Toast.makeText(getActivity(), "Somethings went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }

            } else {
                // Registered users go straight to the club screen, which is started as a new
                // activity.
                Intent goToGutLessOld = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                startActivity(goToGutLessOld);
            }
        }
    }
}

/*
 * Shows the "Work Ready" screen: when its view is created it either fetches the screen's content
 * from the server or, offline, rebuilds an article list from rows cached in SurveyDataBase. A
 * fetch through workReadyCall saves banner and background image URLs in Pref and keeps at most one
 * feature image. Depending on the returned menu type, it either caches a flat article list or
 * groups menu tiles into rows of one, two or three columns. After the fetch, buildArticleRow draws
 * the article list, and articalDataCall downloads the full text of each cached article not yet in
 * ArticleDetailsDatabase; addHomeRow and addHomeItem draw tile grids. Taps on tiles and on the
 * feature image go through openTarget, which maps a type and id to a fragment swap in
 * home_container, an activity launch, a web page, another app or the GutLessClubData request, in
 * several cases handing input over through static fields set just before.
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

public class WorkReadyFragment extends Fragment {

    /**
     * Layout inflated in onCreateView; init and openTarget look up views in it, so init must not
     * run before onCreateView has returned.
     */
    View rootView;
    ImageView featureImage, backgroundImage, bannerImage;
    LinearLayout listLayout;
    /**
     * Created by workReadyCall before its request and dismissed both by workReadyCall and by
     * articalDataCall, which workReadyCall starts; GutLessClubData uses a dialog of its own
     * instead.
     */
    ProgressDialog progressDialog;
    ScrollView scrollView;
    /**
     * Holds zero or one map describing the feature image from the last fetch; the feature image
     * tap reads its first entry.
     */
    ArrayList<HashMap<String, String>> featureItems = new ArrayList<HashMap<String, String>>();

    SurveyDataBase surveyDb;

    /**
     * Article rows for the list layout: filled from the cache when offline or from woekready_list
     * by workReadyCall, and drawn one row per item by buildArticleRow.
     */
    ArrayList<GridItems> gridItems = new ArrayList<GridItems>();
    ArticleDetailsDatabase articleDb;
    /**
     * Rebuilt for each SVG image in buildArticleRow, so only the builder of the most recent SVG
     * row stays here.
     */
    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> svgRequestBuilder;
    TextView noDataText;
    /**
     * Layout mode from the server. It starts as "1", so a fetch that fails before reading
     * menu_type still takes the article-list path in onPostExecute.
     */
    String menuType = "1";
    /**
     * Tile groups for the grid modes; each inner list is one visual row, and all its items carry
     * the same column type.
     */
    ArrayList<ArrayList<GridItems>> rowGroups = new ArrayList<ArrayList<GridItems>>();

    /**
     * Binds the views and opens both databases, then chooses between an online fetch and the
     * offline cache, and wires the feature image tap. Called from onViewCreated, so rootView is
     * already set.
     */
    private void init() {
        backgroundImage = (ImageView) rootView.findViewById(R.id.work_ready_bg);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);

        bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);
        listLayout = (LinearLayout) rootView.findViewById(R.id.list_work_ready);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrol_data);
        featureImage = (ImageView) rootView.findViewById(R.id.iv_feature_image);
        // Both databases are opened here because workReadyCall, articalDataCall and openTarget all
        // use them later.
        surveyDb = new SurveyDataBase(getActivity());
        articleDb = new ArticleDetailsDatabase(getActivity());

        // Online, the list is shown at once and its content arrives from workReadyCall; the cache
        // is not read on this path.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

            new workReadyCall().execute();
        } else {
            // Offline path: the list is replaced by whatever the last successful article-list
            // fetch saved under "Work Ready".
            gridItems.clear();
            gridItems = surveyDb.getAllGridSurveys("Work Ready");
            // With no cached rows only the no-data text is shown, and the saved banner and
            // background are not loaded either.
            if (gridItems.size() > 0) {
                noDataText.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);


                // These are the URLs workReadyCall last saved to Pref; spaces become %20 before
                // Picasso loads them.
                if (!Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BANNER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BANNER, "").equals(null)) {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BANNER, "").replace(" ", "%20")).into(bannerImage);
                }

                if (!Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, "").equals(null)) {
                    Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
                }

                if (gridItems.size() > 0) {
                    for (int i = 0; i < gridItems.size(); i++) {
                        listLayout.addView(buildArticleRow(getActivity(), gridItems.get(i)));
                    }
                }
            } else {
                noDataText.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        }

        // Returning false leaves every touch to the scroll view's own handling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The feature image acts like a grid tile: its map supplies the same six values that
        // openTarget takes from a GridItems.
        featureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected_ID changes before the permission check, so it is updated even when the
                // tap only triggers the permission request.
                Constant.Selected_ID = featureItems.get(0).get("menu_id");

                // The request is made only when neither storage permission is granted; holding
                // either one is enough to go on to openTarget. After a request this tap opens
                // nothing, so the user must tap again.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                } else {
                    openTarget(featureItems.get(0).get("is_survey"), featureItems.get(0).get("menu_id"), featureItems.get(0).get("menu_url"), featureItems.get(0).get("link"), featureItems.get(0).get("hydrawalk_id"), featureItems.get(0).get("title"));
                }
            }
        });
    }

    /**
     * Builds one list row for an article: a read-more link, an HTML description in a WebView, and
     * the article image shown both in an ImageView and as a page in a second WebView. The caller
     * adds the returned row to listLayout.
     */
    LinearLayout buildArticleRow(Context context, final GridItems item) {

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, with row only supplying layout params; the view is added to
        // row at the end.
        View article = inflater.inflate(R.layout.raw_articalelist, row, false);

        ImageView image = (ImageView) article.findViewById(R.id.iv_articale);
        WebView descWebView = (WebView) article.findViewById(R.id.web_articale);

        TextView readMore = (TextView) article.findViewById(R.id.tv_read_more);

        // Read more opens the short description, not the full content that articalDataCall stores,
        // and records the screen on the back stack as "Article".
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommonWeb shows the article's text under its title, given as arguments.
                Constant.Selected_ID = item.getSurveyarticle_id();
                CommonWeb article = new CommonWeb();
                Bundle bundle = new Bundle();
                bundle.putString("data", item.getMobile_sort_description());
                bundle.putString("title", item.getTitle());
                article.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, article);
                transaction.addToBackStack("Article");
                transaction.commit();
            }
        });
        // Asking the parent chain not to intercept keeps the enclosing ScrollView from taking over
        // gestures that start on the description; returning false still lets the WebView handle
        // the event.
        descWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Initial scale 1 together with a wide viewport and overview mode zooms the page out to
        // fit the view's width instead of its declared width.
        descWebView.setInitialScale(1);
        descWebView.getSettings().setUseWideViewPort(true);
        descWebView.getSettings().setLoadWithOverviewMode(true);
        descWebView.getSettings().setJavaScriptEnabled(true);
        descWebView.setVerticalScrollBarEnabled(false);
        descWebView.setHorizontalScrollBarEnabled(false);
        descWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The font size is a dimension resource in pixels truncated to int, and the image WebView
        // reuses it.
        int size = (int) context.getResources().getDimension(R.dimen.articleWebText1);
        descWebView.getSettings().setDefaultFontSize(size);
        descWebView.setBackgroundColor(Color.TRANSPARENT);
        descWebView.getSettings().setUserAgentString("Mozilla/5.0");

        // The image WebView gets the same fitting settings; its grey background shows wherever the
        // image does not cover the view.
        WebView imageWebView = (WebView) article.findViewById(R.id.webview_image);
        imageWebView.getSettings().setUserAgentString("Mozilla/5.0");
        imageWebView.setInitialScale(1);
        imageWebView.getSettings().setUseWideViewPort(true);
        imageWebView.getSettings().setLoadWithOverviewMode(true);
        imageWebView.getSettings().setJavaScriptEnabled(true);
        imageWebView.setVerticalScrollBarEnabled(false);
        imageWebView.setHorizontalScrollBarEnabled(false);
        imageWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        imageWebView.getSettings().setDefaultFontSize(size);
        imageWebView.setBackgroundColor(Color.parseColor("#E5E5E5"));

        // No base URL is given, so the image page can only load the absolute URL it contains.
        imageWebView.loadDataWithBaseURL(null, buildImageHtml(item.getImage_name()), "text/html", "UTF-8", null);
        // optString returns the text "null" for a JSON null value, so such a description is
        // skipped and its WebView stays empty.
        if (!item.getMobile_sort_description().equals("null") && !item.getMobile_sort_description().equals(null)) {
            descWebView.loadDataWithBaseURL(null, item.getMobile_sort_description(), "text/html", "UTF-8", null);
        }

        // The image kind is chosen by a substring test anywhere in the URL: ".svg" first, then
        // ".gif", and everything else goes to Picasso. For example "a/b.svg.png" takes the SVG
        // path.
        if (!item.getImage_name().equals("") && !item.getImage_name().equals(null)) {
            if (item.getImage_name().contains(".svg")) {
                // Glide is set up to decode the SVG stream and transcode it to a PictureDrawable,
                // with no_img as both placeholder and error image and SvgSoftwareLayerSetter as
                // the request listener.
                svgRequestBuilder = Glide.with(context).using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class).from(Uri.class).as(SVG.class).transcode(new SvgDrawableTranscoder(), PictureDrawable.class).sourceEncoder(new StreamEncoder()).cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder())).decoder(new SvgDecoder()).placeholder(R.drawable.no_img).error(R.drawable.no_img).animate(android.R.anim.fade_in).listener(new SvgSoftwareLayerSetter<Uri>());

                // Unlike the other branches, the SVG URL is parsed without replacing spaces.
                Uri uri = Uri.parse(item.getImage_name());

                // SOURCE caching keeps the downloaded SVG bytes on disk and decodes them again on
                // each load.
                svgRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).load(uri).into(image);
            } else if (item.getImage_name().contains(".gif")) {
                Glide.with(this).load(item.getImage_name().replace(" ", "%20")).asGif().into(image);
            } else {
                Picasso.with(getActivity()).load(item.getImage_name().replace(" ", "%20")).error(R.drawable.no_img).into(image);
            }
        } else {
            // An empty image name shows the placeholder directly, without any request.
            image.setImageResource(R.drawable.no_img);
        }

        row.addView(article);

        return row;
    }

    /**
     * Inflates one grid cell into row. The column type picks which of three image views is used,
     * and a listSize of 0 marks a blank padding cell that gets no image and no click handler.
     */
    @SuppressWarnings("deprecation")
    void addHomeItem(final Context context, LinearLayout row, final GridItems item, int listSize) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View grid = inflater.inflate(R.layout.raw_homescreen_list, row, false);
        ImageView image = (ImageView) grid.findViewById(R.id.iv_suare);
        ImageView image2 = (ImageView) grid.findViewById(R.id.iv_full_width);

        RelativeLayout mainLayout = (RelativeLayout) grid.findViewById(R.id.main_layout);
        ImageView rowImgae = (ImageView) grid.findViewById(R.id.iv_three_square);

        // Column type "1" uses the full-width image and "2" the square one; any other value, such
        // as "3" or "0", uses the three-across image. The chosen view replaces image, so the
        // loading code below needs no branch.
        if (item.getColumnType().equals("1")) {
            image2.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            rowImgae.setVisibility(View.GONE);
            image = image2;
        } else if (item.getColumnType().equals("2")) {
            image.setVisibility(View.VISIBLE);
            image2.setVisibility(View.GONE);
            rowImgae.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            rowImgae.setVisibility(View.VISIBLE);
            image = rowImgae;
        }

        // addHomeRow passes 0 only for padding cells; real items pass their group's size, which is
        // at least 1.
        if (listSize != 0) {
            // A cell without an image is disabled, so it shows nothing and its click listener does
            // not fire.
            if (!item.getImage_name().equals("") && !item.getImage_name().equals(null)) {
                mainLayout.setEnabled(true);

                // Loading is identical for every is_survey value: GIF URLs go to Glide as animated
                // images and all others to Picasso, both with spaces escaped.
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
            } else {
                mainLayout.setEnabled(false);
            }

            // Each real item gets this listener; a tap runs the same storage-permission check as
            // the feature image before openTarget.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.Selected_ID = item.getSurveyarticle_id();

                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // context is cast to Activity here, so callers must pass an Activity;
                        // addHomeRow is called with getActivity().
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                    } else {
                        openTarget(item.getIs_suevey(), item.getSurveyarticle_id(), item.getMenu_url(), item.getLink(), item.getHydrawalk_Id(), item.getTitle());
                    }
                }
            });
        }

        row.addView(grid);
    }

    /**
     * Inflates one visual row and fills it with as many cells as the first item's column type.
     * Cells beyond the group's size become blank padding cells, so a short last row keeps the same
     * cell widths.
     */
    void addHomeRow(Context context, LinearLayout mainRow, ArrayList<GridItems> item) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View topRow = inflater.inflate(R.layout.raw_home_dynamic_layout, mainRow, false);

        LinearLayout layout = (LinearLayout) topRow.findViewById(R.id.child_layout);

        // The weight sum equals the column count; groups from workReadyCall are never empty, so
        // item.get(0) exists.
        layout.setWeightSum(Integer.parseInt(item.get(0).getColumnType()));

        for (int j = 0; j < Integer.parseInt(item.get(0).getColumnType()); j++) {
            // An index past the group's end throws, and the catch adds a blank GridItems with the
            // same column type and listSize 0. For a three-column group holding two items, j = 2
            // fails and the third cell is blank. Any other exception from a real item also turns
            // that cell blank.
            try {
                addHomeItem(context, layout, item.get(j), item.size());
            } catch (Exception e) {
                GridItems items = new GridItems();
                items.setColumnType(item.get(0).getColumnType());
                addHomeItem(context, layout, items, 0);
            }
        }
        mainRow.addView(topRow);
    }

    /**
     * Routes a tap by type: "1" opens a survey, "2" a screen from a menu id table, "0" a stored
     * article, "3" a web page or another app, "4" an exercise and "5" a menu item, while "6" and
     * any other type do nothing. Fragment-swapping branches set transaction and fragmentName and
     * fall through to the shared back-stack commit at the end; branches that start an activity,
     * pop the stack or start a task return early.
     */
    void openTarget(String type, String id, String menuUrl, String link, String Hydrawalk_Id, String title) {
        Intent intent;
        FragmentTransaction transaction;
        String fragmentName;
        if (type.equals("1")) {
            Constant.Survey_From_Where = "";
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, new New_Survey_Question_Fragment());
            fragmentName = "Survey";
        } else if (type.equals("2")) {
            // Each menu id maps to one target; ids 7, 15 and 16 all open
            // DynamicChallengesFragment, and an id with no case, such as 17, does nothing.
            if (id.equals("1")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new HealthSummaryLandingPageFragment());
                fragmentName = "Summary";
            } else if (id.equals("2")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MySurveyFragment());
                fragmentName = "My Survey";
            } else if (id.equals("3")) {
                // Clearing the gutless-club challenge id sits in a try whose failure is ignored,
                // so the messages screen opens either way.
                try {
                    GC_New_GutlessClubFragment.challenge_id = "";
                } catch (Exception e) {
                }

                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MessageFragment());
                fragmentName = "Messages";
            } else if (id.equals("4")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MyULGoalFragment());
                fragmentName = "Goals";
            } else if (id.equals("5")) {

                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new BookingFragment());
                fragmentName = "Bookings";
            } else if (id.equals("6")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new HomeWork_OLD_Fragment());
                fragmentName = "Homework";
            } else if (id.equals("8")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new TrackingFragment());
                fragmentName = "Tracking";
            } else if (id.equals("9")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MyFeaturesFragment());
                fragmentName = "My Feature";
            } else if (id.equals("10")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new WorkReadyFragment());
                fragmentName = "Work Ready";
            } else if (id.equals("11")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MyWorkFragment());
                fragmentName = "MyWork";
            } else if (id.equals("12")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DashBoardFragment());
                fragmentName = "Dashboard";
            } else if (id.equals("13")) {
                // The whole back stack is popped before the activity starts, so on return
                // home_container is back at its state before any back-stack entry was added.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent = new Intent(getActivity(), HealthMatter_Home_Screen.class);
                startActivity(intent);
                return;
            } else if (id.equals("14")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MothlyThemeFragment());
                fragmentName = "MonthlyTheme";
            } else if (id.equals("7")) {
                // The challenge link and title reach DynamicChallengesFragment through static
                // Constant fields, which each such tap overwrites.
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";

                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DynamicChallengesFragment());
                fragmentName = "DynamicChallenges";
            } else if (id.equals("15")) {
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";

                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;

                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DynamicChallengesFragment());
                fragmentName = "DynamicChallenges";
            } else if (id.equals("16")) {
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";

                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DynamicChallengesFragment());
                fragmentName = "DynamicChallenges";
            } else if (id.equals("18")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new NewsAndUpdatesFragment());
                fragmentName = "NewsAndUpdates";
            } else if (id.equals("20")) {
                // The hydrawalk id, link and title are stored even when the id is empty or "null";
                // in that case nothing opens and the back stack is left as it is.
                Constant.HYDROWALK_CHALLENGE_ID = Hydrawalk_Id;
                Constant.HYDROWALK_CHALLENGE_LINK = link;
                Constant.HYDROWALK_CHALLENGE_NAME = title;
                if (Constant.HYDROWALK_CHALLENGE_ID.equals(null) || Constant.HYDROWALK_CHALLENGE_ID.equals("null") || Constant.HYDROWALK_CHALLENGE_ID.equals("")) {
                } else {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    intent = new Intent(getActivity(), HydraWalk_Home_Screen.class);
                    startActivity(intent);
                }
                return;
            } else if (id.equals("19")) {
                Constant.Selected_ID = id;
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new FoodDiaryFragment());
                fragmentName = "FoodDiary";
            } else if (id.equals("23")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new LiveChatFragment());
                fragmentName = "LiveChat";
            } else if (id.equals("24")) {
                // This target needs a server answer first, so GutLessClubData picks the
                // destination in its onPostExecute; offline, only a toast appears.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new GutLessClubData().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
                return;
            } else if (id.equals("21")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new StressDiaryFragment());
                fragmentName = "StressDiary";
            } else if (id.equals("22")) {
                intent = new Intent(getActivity(), PodcastLandingPageFragment.class);
                startActivity(intent);

                return;
            } else if (id.equals("25")) {
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new AssessmentToolsFragment());
                fragmentName = "AssessmentTools";
            } else if (id.equals("26")) {
                // Id 26 only pops every back-stack entry, returning home_container to its state
                // before any entry was added.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            } else if (id.equals("27")) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent = new Intent(getActivity(), EditProfileScreen.class);
                startActivity(intent);
                return;
            } else if (id.equals("28")) {
                // Logging out is left to HomeActivity.logOut, and nothing is added to the back
                // stack.
                HomeActivity.logOut(getActivity());
                return;
            } else if (id.equals("29")) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent = new Intent(getActivity(), Event_Home_Screen.class);
                startActivity(intent);
                return;
            } else {
                return;
            }
        } else if (type.equals("0")) {
            // CommonWeb shows the article's content that articalDataCall kept, under its title (an
            // empty page while none is kept).
            CommonWeb article = new CommonWeb();
            Bundle bundle = new Bundle();
            bundle.putString("data", articleDb.getArticledetails(id));
            bundle.putString("title", title);
            article.setArguments(bundle);
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, article);
            fragmentName = "Article";
        } else if (type.equals("3")) {
            rootView.findViewById(R.id.home_container).setVisibility(View.VISIBLE);

            // An empty menu_url makes type "3" do nothing.
            if (!menuUrl.equals("") && !menuUrl.equals(null)) {
                // A menu_url with an http or https scheme opens in WebviewFragment through
                // Constant.GUTLESS_URL; any other value is taken as an application package name.
                if (menuUrl.startsWith("http://") || menuUrl.startsWith("https://")) {
                    Constant.GUTLESS_URL = menuUrl;
                    transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_container, new WebviewFragment());
                    fragmentName = "webview";
                } else {
                    // An installed package is started through its launch intent; for a package
                    // with no launcher activity that intent is null and the tap is ignored.
                    boolean installed = PhysicalHealth.appInstalledOrNot(getActivity(), menuUrl);
                    if (installed) {
                        intent = getActivity().getPackageManager().getLaunchIntentForPackage(menuUrl);
                        if (intent == null) {
                            return;
                        }
                        startActivity(intent);

                        return;
                    } else {
                        // A package that is not installed is shown in a store app through a
                        // market: link; if no app handles that link, the Play Store web page opens
                        // instead, and any other failure is dropped.
                        try {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + menuUrl)));
                                return;
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/details?id="
                                                + menuUrl)));
                            }
                        } catch (Exception e) {
                            return;
                        }
                        return;
                    }
                }
            } else {
                return;
            }
        } else if (type.equals("4")) {
            // Type "4" passes id as a fragment argument, whereas type "5" below passes it through
            // the static GC_MyMenuFragment.MyMenuId.
            Bundle bundle = new Bundle();
            bundle.putString("id", id);

            ProgramViewExercise_Fragment exerciseFragment = new ProgramViewExercise_Fragment();
            exerciseFragment.setArguments(bundle);
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, exerciseFragment);

            fragmentName = "ExerciseDetails";
        } else if (type.equals("5")) {
            GC_MyMenuFragment.MyMenuId = id;
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, new GC_MenuItemDetailsFragment());
            fragmentName = "MyMenuDetails";
        } else if (type.equals("6")) {
            return;
        } else {
            return;
        }

        // Only branches that reach this point have set transaction and fragmentName, and the name
        // labels the back-stack entry.
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    /**
     * Fetches the screen's content, fills the fragment's lists and Pref in the background, and
     * draws the result on the main thread. Started only from init, when a network is available.
     */
    class workReadyCall extends AsyncTask<String, String, String> {

        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the fragment field so that articalDataCall, started after this
            // task, can dismiss it too; the user cannot cancel it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The article list is emptied before the request, so after a failed fetch
            // onPostExecute draws no rows.
            gridItems.clear();

            // The cached "Work Ready" rows are dropped once a response has arrived, so a failed or
            // non-200 fetch keeps the offline cache. Only menu type "1" responses write rows back,
            // so after a grid response the offline view shows the no-data text.

            JSONObject jsonObj = null;
            String postReceiverUrl = "";

            // The parameter text uses unquoted keys and values; it is parsed into a JSONObject
            // whose toString, with quoted names, is appended to the endpoint.
            String daasd = "{" + "company_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_COMPANY_ID, "") + "," + "site_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_SITE_ID, "") + "," + "user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," + "apik" + ":" + Constant.Apik + "," + "apip" + ":" + Constant.Apip + "}?debug=0";

            try {
                jsonObj = new JSONObject(daasd);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // If parsing failed, jsonObj is null and the resulting NullPointerException is caught
            // here, leaving postReceiverUrl empty; new URL("") then throws MalformedURLException
            // and the task ends with no response.
            try {
                postReceiverUrl = Constant.WORK_READY_NEW + jsonObj.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Only the endpoint is logged; the full URL carries the API credentials
            Log.e("Work Ready = ", Constant.WORK_READY_NEW);

            HttpURLConnection urlConnection;

            try {
                URL url = new URL(postReceiverUrl);
                // The connection is a POST with no body written, so the parameters travel only in
                // the URL; both timeouts are 30 seconds.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(30000);
                urlConnection.setConnectTimeout(30000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                // Any status other than 200 leaves response null, so nothing below runs and the
                // cache is untouched.
                if (responseCode == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());

                }

                if (response != null) {
                    JSONObject serverResponse = new JSONObject(response);
                    surveyDb.deleteMy_Work("Work Ready");

                    // A missing menu_type yields an empty string, which matches none of the
                    // numbered cases below.
                    menuType = serverResponse.optString("menu_type");

                    JSONObject backImages = serverResponse.optJSONObject("backimages");
                    // getActivity is checked because the fragment may have been detached while the
                    // request ran, and Pref needs a Context.
                    if (backImages != null && getActivity() != null) {
                        String bkImage = backImages.optString("images");

                        // The banner URL is saved even when empty, which clears a previous one,
                        // while an empty background URL leaves the saved one in place.
                        Pref.setValue(getActivity(), Constant.PREF_WORKREADY_BANNER, backImages.optString("banner"));
                        if (!bkImage.equals("") && !bkImage.equals(null)) {
                            Pref.setValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, bkImage);
                        }
                    }

                    JSONObject feature_image_object = serverResponse.optJSONObject("feature_image");
                    // Cleared before the optional feature image is read, so a response without one
                    // removes the previous feature entry.
                    featureItems.clear();

                    if (feature_image_object != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("menu_id", feature_image_object.optString("menu_id"));
                        map.put("title", feature_image_object.optString("title"));
                        map.put("image_name", feature_image_object.optString("image_name"));
                        map.put("is_survey", feature_image_object.optString("is_survey"));
                        map.put("Home", feature_image_object.optString("Home"));
                        map.put("desc", feature_image_object.optString(""));
                        map.put("link", feature_image_object.optString("link"));
                        map.put("hydrawalk_id", feature_image_object.optString("hydrawalk_id"));
                        map.put("menu_url", feature_image_object.optString("menu_url"));

                        featureItems.add(map);
                    }

                    // Menu type "1" is the article list: every item is saved as an article
                    // (is_suevey "0") under "Work Ready", which is what init reads offline and
                    // what articalDataCall scans.
                    if (menuType.equals("1")) {
                        JSONArray jsonArray = serverResponse.optJSONArray("woekready_list");

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data_object = jsonArray.optJSONObject(i);

                                GridItems item = new GridItems();

                                // posts_id wins when it is present and non-empty; otherwise
                                // surveyarticle_id is used. For {"posts_id":"",
                                // "surveyarticle_id":"42"} the id is "42".
                                item.setSurveyarticle_id(!data_object.optString("posts_id").equals("") && !data_object.optString("posts_id").equals(null) ? data_object.optString("posts_id").toString() : data_object.optString("surveyarticle_id")
                                        .toString());

                                item.setTitle(data_object.optString("title"));
                                item.setImage_name(data_object.optString("image_name"));
                                item.setMobile_sort_description(data_object.optString("mobile_sort_description"));
                                item.setIs_suevey("0");
                                item.setFrom_Where("Work Ready");

                                gridItems.add(item);
                                surveyDb.addGridSurvey(item);
                            }
                        }
                    } else {
                        // Grid modes group surveyarticle_list items into rows; columnCount is the
                        // size of the row being filled and is also stamped on each item as its
                        // column type.
                        rowGroups.clear();
                        boolean addRowItem = false;

                        ArrayList<GridItems> childRow = new ArrayList<GridItems>();

                        int columnCount = 0;

                        // Types 2, 3 and 4 keep a fixed width of 1, 2 and 3. Types 5 to 8 switch
                        // width after each full row: 5 gives 2,1,2,1…, 6 gives 1,2,1,2…, 7 gives
                        // 3,1,3,1… and 8 gives 1,3,1,3…. Any other type keeps 0, so no row ever
                        // fills and all items end in one final group with column type "0".
                        if (menuType.equals("2")) {
                            columnCount = 1;
                        } else if (menuType.equals("3")) {
                            columnCount = 2;
                        } else if (menuType.equals("4")) {
                            columnCount = 3;
                        } else if (menuType.equals("5")) {
                            columnCount = 2;
                        } else if (menuType.equals("6")) {
                            columnCount = 1;
                        } else if (menuType.equals("7")) {
                            columnCount = 3;
                        } else if (menuType.equals("8")) {
                            columnCount = 1;
                        }

                        JSONArray jsonarray = serverResponse.optJSONArray("surveyarticle_list");

                        if (jsonarray != null) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.optJSONObject(i);

                                GridItems item = new GridItems();
                                item.setSurveyarticle_id(jsonobject.optString("menu_id").toString());
                                item.setTitle(jsonobject.optString("title"));
                                item.setImage_name(jsonobject.optString("image_name"));
                                item.setIs_suevey(jsonobject.optString("is_survey"));
                                item.setFrom_Where("Home");
                                item.setMobile_sort_description("");
                                item.setLink(jsonobject.optString("link"));
                                item.setHydrawalk_Id(jsonobject.optString("hydrawalk_id"));
                                item.setMenu_url(jsonobject.optString("menu_url"));

                                item.setColumnType("" + columnCount);

                                // ArrayList.add always returns true, so addRowItem just records
                                // that childRow holds items not yet added to rowGroups.
                                addRowItem = childRow.add(item);

                                // For type 5 with four items a, b, c and d: [a,b] closes at width
                                // 2 and [c] at width 1, while d waits in a width-2 row that is
                                // added after the loop as a short group, which addHomeRow pads
                                // with one blank cell.
                                if (childRow.size() == columnCount) {
                                    rowGroups.add(childRow);
                                    if (menuType.equals("2")) {
                                        columnCount = 1;
                                    } else if (menuType.equals("3")) {
                                        columnCount = 2;
                                    } else if (menuType.equals("4")) {
                                        columnCount = 3;
                                    } else if (menuType.equals("5")) {
                                        if (columnCount == 2) {
                                            columnCount = 1;
                                        } else {
                                            columnCount = 2;
                                        }
                                    } else if (menuType.equals("6")) {
                                        if (columnCount == 2) {
                                            columnCount = 1;
                                        } else {
                                            columnCount = 2;
                                        }
                                    } else if (menuType.equals("7")) {
                                        if (columnCount == 3) {
                                            columnCount = 1;
                                        } else {
                                            columnCount = 3;
                                        }
                                    } else if (menuType.equals("8")) {
                                        if (columnCount == 3) {
                                            columnCount = 1;
                                        } else {
                                            columnCount = 3;
                                        }
                                    }

                                    addRowItem = false;
                                    childRow = new ArrayList<GridItems>();
                                }
                            }

                            // A partly filled last row is kept; a row that filled exactly was
                            // added already, and addRowItem is false then.
                            if (addRowItem) {
                                rowGroups.add(childRow);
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

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissal failures are ignored, and the method stops if the fragment is no longer
            // attached, since every step below needs the Activity.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (getActivity() == null) {
                return;
            }

            // The images come from Pref and not from the response, so after a failed fetch the
            // last saved banner and background still appear.
            if (!Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BANNER, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BANNER, "").equals(null)) {
                Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BANNER, "").replace(" ", "%20")).into(bannerImage);
            }

            if (!Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, "").equals("") && !Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, "").equals(null)) {
                Picasso.with(getActivity()).load(Pref.getValue(getActivity(), Constant.PREF_WORKREADY_BACKIMAGES, "").replace(" ", "%20")).into(backgroundImage);
            }

            // A JSON null menu_type arrives as the text "null" and is treated as the article list.
            if (menuType.equals("null") || menuType.equals(null)) {
                menuType = "1";
            }

            try {
                // Article mode hides the feature image, starts articalDataCall to fetch the full
                // text of uncached articles, and appends one row per item without clearing
                // listLayout first.
                if (menuType.equals("1")) {
                    featureImage.setVisibility(View.GONE);
                    new articalDataCall().execute();

                    if (gridItems.size() > 0) {
                        for (int i = 0; i < gridItems.size(); i++) {
                            listLayout.addView(buildArticleRow(getActivity(), gridItems.get(i)));
                        }
                    }
                } else {
                    // Grid modes show the feature image only when an entry with a non-empty image
                    // name exists, then rebuild listLayout from rowGroups.
                    if (featureItems.size() > 0) {
                        if (!featureItems.get(0).get("image_name").equals("") && !featureItems.get(0).get("image_name").equals(null)) {
                            featureImage.setVisibility(View.VISIBLE);

                            Picasso.with(getActivity()).load(featureItems.get(0).get("image_name").replace(" ", "%20")).into(featureImage);
                        } else {
                            featureImage.setVisibility(View.GONE);
                        }
                    } else {
                        featureImage.setVisibility(View.GONE);
                    }

                    listLayout.removeAllViews();

                    for (int i = 0; i < rowGroups.size(); i++) {
                        addHomeRow(getActivity(), listLayout, rowGroups.get(i));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads and stores the full content of each cached article not yet in
     * ArticleDetailsDatabase, one request at a time. Started only from workReadyCall's
     * onPostExecute in article mode, after doInBackground wrote the new rows to the cache.
     */
    class articalDataCall extends AsyncTask<String, String, String> {

        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("Article Ids ", "" + articleDb.getArticleId());

            // This local list shadows the fragment's gridItems, so the task reads the cache
            // without touching the list the UI draws from.
            ArrayList<GridItems> gridItems = new ArrayList<GridItems>();
            gridItems = surveyDb.getAllGridSurveys("Work Ready");
            for (GridItems item : gridItems) {
                // Only article items are fetched, and an id already stored is skipped; the stored
                // ids are read again for each item.
                if (item.getIs_suevey().equals("0")) {
                    if (!articleDb.getArticleId().contains(item.getSurveyarticle_id())) {
                        JSONObject jsonObj = null;

                        Log.e("ArticleId ", item.getSurveyarticle_id());
                        // The id is put into the same loosely formatted parameter text as in
                        // workReadyCall, together with the API keys.
                        String daasd = "{" + "apik" + ":" + Constant.Apik + "," + "apip" + ":" + Constant.Apip + "," + "id" + ":" + item.getSurveyarticle_id() + "}?debug=0";

                        try {
                            jsonObj = new JSONObject(daasd);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String postReceiverUrl = Constant.POST_VIEW + jsonObj.toString();

                        // Only the endpoint is logged; the full URL carries the API credentials
                        Log.e("Article = ", Constant.POST_VIEW);

                        HttpURLConnection urlConnection;

                        try {
                            URL url = new URL(postReceiverUrl);
                            urlConnection = (HttpURLConnection) url.openConnection();
                            // No timeouts are set here, so each request uses the connection's
                            // default timeouts.
                            urlConnection.setDoOutput(true);
                            urlConnection.setDoInput(true);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.connect();
                            int responseCode = urlConnection.getResponseCode();

                            if (responseCode == 200) {
                                response = Utils.readStream(urlConnection.getInputStream());

                            }

                            if (response != null) {
                                JSONObject serverResponse = new JSONObject(response);

                                // The content sits under Message.Post; if either object is
                                // missing, nothing is stored and the article stays uncached until
                                // the next run.
                                JSONObject message = serverResponse.optJSONObject("Message");
                                JSONObject post = message != null ? message.optJSONObject("Post") : null;

                                if (post != null) {
                                    // The content is stored under the id the server returns in
                                    // Post, not under the id that was requested.
                                    articleDb.addArticle(post.optString("id"), toUtf8(post.optString("content")));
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

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismisses the shared dialog that workReadyCall created; dismiss on a dialog that is
            // no longer showing does nothing.
            progressDialog.dismiss();

        }
    }

    /**
     * Encodes to UTF-8 and decodes again, so well-formed text comes back equal to the input while
     * an unpaired surrogate comes back as '?'. Any exception, such as one from a null argument,
     * makes it return null.
     */
    String toUtf8(String s) {
        try {
            byte ptext[] = s.getBytes("UTF-8");
            String val = new String(ptext, "UTF-8");
            return val;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Wraps the URL in a minimal page. htmlEncode escapes quotes and angle brackets, so a URL such
     * as a"b.png becomes src="a&quot;b.png" and cannot end the attribute early.
     */
    String buildImageHtml(String str) {

        // The width and height of 100% stretch the image to the page size, which the WebView's
        // overview mode then fits to the view's width.
        String startHTag = "<html><head></head>";

        String bodyImg = "<body><img src=\"" + TextUtils.htmlEncode(str) + "\" width= \"100%\" height=\"100%\"/></body>";

        return startHTag + bodyImg + "</html>";
    }

    /**
     * Asks the server whether the user is registered for the gutless club, then opens either a
     * login web page for the challenge or the club screen. Its own progress dialog shadows the
     * fragment's field.
     */
    class GutLessClubData extends AsyncTask<String, String, String> {
        String response = null;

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
        protected String doInBackground(String... strings) {

            JSONObject jsonObj = null;
            String postReceiverUrl = "";

            // Only the user id and the API keys are sent, in the same loose parameter text as
            // workReadyCall.
            String daasd = "{" + "user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," + "apik" + ":" + Constant.Apik + "," + "apip" + ":" + Constant.Apip + "}?debug=0";

            try {
                jsonObj = new JSONObject(daasd);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // A parse failure is swallowed here and leaves an empty URL, so the request then fails
            // with MalformedURLException.
            try {
                postReceiverUrl = Constant.GUTLESS_CLUB + jsonObj.toString();
            } catch (Exception e1) {

            }

            // Only the endpoint is logged; the full URL carries the API credentials
            Log.e("GUTLESS_CLUB = ", Constant.GUTLESS_CLUB);

            HttpURLConnection urlConnection;

            try {
                URL url = new URL(postReceiverUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Timeouts are 60 seconds, twice those of workReadyCall.
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());

                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    JSONObject serverResponse = new JSONObject(response);

                    // The results go into static Constant fields; when the request fails, these
                    // keep the values from any earlier call.
                    Constant.Gutless_registered_user = serverResponse.optString("registered_user");
                    Constant.Gutless_challenge_name = serverResponse.optString("challenge_name");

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

            // A registered_user of "0" leads to a web login page for the named challenge; any
            // other value, including an empty one from a missing key, starts
            // GC_New_GutlessClubFragment.
            if (Constant.Gutless_registered_user.equals("0")) {
                if (!Constant.Gutless_challenge_name.equals("") && !Constant.Gutless_challenge_name.equals(null)) {
                    // The email is URI-encoded except for '@'; WebviewFragment receives the page
                    // through Constant.GUTLESS_URL.
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=challenge&page_name=" + Constant.Gutless_challenge_name;

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_container, new WebviewFragment());
                    transaction.addToBackStack("webview");
                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(), "Somethings went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment framework adds the returned view to container, so it is not attached here.
        rootView = inflater.inflate(R.layout.fragment_work_ready, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the screen under its simple class name, WorkReadyFragment.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs here so that rootView is set before any view lookup. When the fragment returns
        // from the back stack with a new view, init runs again, and so does a new fetch.
        init();
    }
}

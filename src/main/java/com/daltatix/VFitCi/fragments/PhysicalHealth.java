/*
 * Shows a grid of menu tiles for the menu named in the fragment arguments and sends a tapped tile
 * on to another screen. onCreateView reads the menu id, name and icons and looks up the views in
 * getIds. It then runs GetData, which sends the user's session values and the menu id to a service
 * and groups the returned list into rows of one or three tiles; its onPostExecute draws each row
 * with addRowView and addItemView. Tapping a tile calls openMenuTarget, which picks a target from
 * the tile's is_survey value and, for some values, its menu id. The target may be a fragment in
 * home_container, an activity, a web page, another app, or a further request in GetDisplayContent
 * or GutLessClubData. Several targets get their input through static fields on Constant and other
 * classes, so those fields are written before the transaction or intent.
 */
package com.daltatix.VFitCi.fragments;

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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.hbapp.AssessmentToolsFragment;
import com.daltatix.VFitCi.fragments.hbapp.BookingFragment;
import com.daltatix.VFitCi.fragments.hbapp.DashBoardFragment;
import com.daltatix.VFitCi.fragments.hbapp.DynamicChallengesFragment;
import com.daltatix.VFitCi.fragments.hbapp.EditProfileScreen;
import com.daltatix.VFitCi.fragments.hbapp.HomeWork_OLD_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.LiveChatFragment;
import com.daltatix.VFitCi.fragments.hbapp.MothlyThemeFragment;
import com.daltatix.VFitCi.fragments.hbapp.MyFeaturesFragment;
import com.daltatix.VFitCi.fragments.hbapp.MySurveyFragment;
import com.daltatix.VFitCi.fragments.hbapp.MyULGoalFragment;
import com.daltatix.VFitCi.fragments.hbapp.MyWorkFragment;
import com.daltatix.VFitCi.fragments.hbapp.New_Survey_Question_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.NewsAndUpdatesFragment;
import com.daltatix.VFitCi.fragments.hbapp.TrackingFragment;
import com.daltatix.VFitCi.fragments.hbapp.WebviewFragment;
import com.daltatix.VFitCi.fragments.hbapp.WorkReadyFragment;
import com.daltatix.VFitCi.fragments.hbapp.event.Event_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.fooddiary.FoodDiaryFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MyMenuFragment;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.healthmatters.HealthMatter_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.healthsummary.HealthSummaryLandingPageFragment;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.HydraWalk_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise.ProgramViewExercise_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PodcastLandingPageFragment;
import com.daltatix.VFitCi.fragments.hbapp.stressdiary.StressDiaryFragment;
import com.daltatix.VFitCi.model.MentalWellbeing_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled in a fixed order: the arguments go into the menu fields, getIds then sets the
 * views, and GetData then fills the rows. Each later step reads what an earlier one set.
 */
public class PhysicalHealth extends Fragment {
    /**
     * Gets one inflated row view for each entry of itemRows, in list order.
     */
    LinearLayout dataLayout;
    /**
     * Made visible when GetData or GetDisplayContent starts its request and hidden again when the
     * reply is handled.
     */
    LinearLayout loadingLayout;

    AppCompatTextView titleView;
    AppCompatImageView logoView;

    AppCompatImageView backImage;

    ArrayList<Integer> columnTypes = new ArrayList<>();
    /**
     * Tile rows built off the UI thread by GetData and drawn by its onPostExecute. Each inner list
     * holds tiles that share one column type, and the last list may be shorter than that count.
     */
    ArrayList<ArrayList<MentalWellbeing_Model>> itemRows = new ArrayList<>();
    ArrayList<MentalWellbeing_Model> items = new ArrayList<>();

    /**
     * Stays empty unless the reply carries backimages, and the background image is only loaded
     * when it is not empty.
     */
    String backImageUrl = "";

    /**
     * Copied from the fragment arguments. collectData sends menuId as the type field, menuName
     * becomes the title, and menuMainIcon names the logo resource.
     */
    String menuId = "", menuName = "", menuIcon = "", menuMainIcon = "";

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the framework attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_physical_health, container, false);

        // getArguments() is used without a null check, so the fragment has to be created with
        // arguments. When menu_id is absent, all four menu fields stay empty strings.
        Bundle bundle = getArguments();
        if (bundle.containsKey("menu_id")) {
            menuId = bundle.getString("menu_id");
            menuName = bundle.getString("menu_name");

            menuIcon = bundle.getString("menu_icon");
            menuMainIcon = bundle.getString("menu_main_icon");
        }

        // Views are looked up before GetData starts, because its onPreExecute shows loadingLayout
        // at once.
        getIds();

        // With no network, no request is made and the grid stays empty apart from the title and
        // logo.
        if (Utils.isNetworkAvailable(getActivity()))
            new GetData().execute();
        else
            Utils.showNoInternetDialog(getActivity());

        return rootView;
    }

    public void getIds() {
        // Any exception in this block ends the lookups early, so every view looked up after the
        // failing step stays null.
        try {
            logoView = (AppCompatImageView) rootView.findViewById(R.id.physicalhealth_logo);

            // menuMainIcon is a resource name, not a URL. getIdentifier gets no default type or
            // package here, so the name has to carry them itself, and a name that does not resolve
            // gives 0.
            if (!menuMainIcon.equals("")) {
                int resourceId = getActivity().getResources().getIdentifier(menuMainIcon, null, getActivity().getPackageName());
                Picasso.with(getActivity()).load(resourceId).into(logoView);
            }

            titleView = (AppCompatTextView) rootView.findViewById(R.id.physicalhealth_title);
            titleView.setText(menuName);

            dataLayout = (LinearLayout) rootView.findViewById(R.id.root_physicalhealth_data);
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_parent);
            backImage = (AppCompatImageView) rootView.findViewById(R.id.back_img_physicalhealth_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the tile list and background image for menuId and groups the tiles into rows in
     * doInBackground, then draws them in onPostExecute. itemRows and backImageUrl carry the
     * results from one method to the other.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, which is why loadingLayout has to be set
            // by getIds first.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            items.clear();
            // The column preference is written as "6" just before the loop reads it back, so the
            // branch for "6" sets the pattern: rows alternate between one tile and three tiles.
            Pref.setValue(getActivity(), Constant.PREF_COLUMN, "6");
            //Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            try {
                // The JSON text from collectData is appended as-is to the endpoint. A null reply
                // skips all parsing, so itemRows keeps whatever an earlier run left in it.
                String jsonStr = sh.makeServiceCall(WebFields.get_work_ready + collectData());

                if (jsonStr != null) {
                    Log.e("JSON", jsonStr);

                    //Getting a JSON Object
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Rows are rebuilt from scratch on each reply, because the same fragment
                    // object can run GetData again and its lists persist.
                    itemRows.clear();
                    ArrayList<MentalWellbeing_Model> rowItems = new ArrayList<>();
                    // Starts at 1, so when the list is not empty, the first row is a single
                    // full-width tile.
                    int column_type = 1;
                    if (jsonObj.has("surveyarticle_list")) {
                        //Getting JSON array node
                        JSONArray array = jsonObj.getJSONArray("surveyarticle_list");

                        for (int i = 0; i < array.length(); i++) {
                            MentalWellbeing_Model item = new MentalWellbeing_Model();

                            // image_name, menu_id and menu_url are read with getString, so a
                            // missing key throws and ends the parse. Rows already added are kept,
                            // the partial row is dropped, and the background image is not read.
                            // The other fields use optString and default to empty strings.
                            item.setImage_name(array.getJSONObject(i).getString("image_name"));
                            item.setMenu_id(array.getJSONObject(i).getString("menu_id"));
                            item.setMenu_url(array.getJSONObject(i).getString("menu_url"));
                            item.setIs_survey(array.getJSONObject(i).optString("is_survey"));
                            item.setTitle(array.getJSONObject(i).optString("title"));
                            item.setLink(array.getJSONObject(i).optString("link"));
                            item.setHydrawalk_Id(array.getJSONObject(i).optString("hydrawalk_id"));

                            // Each tile records its row's column count as a string, and addRowView
                            // and addItemView read it back from there.
                            item.setColumnType(column_type + "");
                            rowItems.add(item);

                            // adding row items when array size equals to current column size for every row
                            if (rowItems.size() == column_type) {
                                // A row is closed once it holds as many tiles as its column type,
                                // and the count for the next row is chosen right after.
                                itemRows.add(rowItems);

                                //Change Here For Every Three Item , Two Item , One Item
                                if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("1")) {
                                    column_type = 1;
                                } else if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("2")) {
                                    column_type = 2;
                                } else if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("3")) {
                                    column_type = 3;
                                } else if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("4")) {
                                    if (column_type == 2) {
                                        column_type = 1;
                                    } else {
                                        column_type = 2;
                                    }
                                } else if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("5")) {
                                    if (column_type == 2) {
                                        column_type = 1;
                                    } else {
                                        column_type = 2;
                                    }
                                } else if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("6")) {
                                    // With "6", a row of 1 is followed by a row of 3, and that by
                                    // a row of 1 again. Seven tiles therefore give rows of 1, 3
                                    // and 1, then a last row of 2 tiles with column type 3.
                                    if (column_type == 3) {
                                        column_type = 1;
                                    } else {
                                        column_type = 3;
                                    }
                                } else if (Pref.getValue(getActivity(), Constant.PREF_COLUMN, "").equals("7")) {
                                    if (column_type == 3) {
                                        column_type = 1;
                                    } else {
                                        column_type = 3;
                                    }
                                }

                                //renewing instance for next rowItems array
                                rowItems = new ArrayList<>();
                            }
                        }

                        // A trailing row shorter than its column count is still kept, and
                        // addRowView fills its missing cells with blanks.
                        if (rowItems.size() > 0) {
                            itemRows.add(rowItems);
                        }

                        // The background image is only read when surveyarticle_list is present,
                        // because this check sits inside that branch.
                        if (jsonObj.has("backimages")) {
                            backImageUrl = jsonObj.getJSONObject("backimages").getString("images");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The fragment may have been detached while the request ran. Without an activity there
            // is no context to inflate views or load images with.
            if (getActivity() == null) {
                return;
            }

            if (!backImageUrl.equals("")) {
                // fit() scales the downloaded image to the size of backImage.
                Picasso.with(getActivity()).load(backImageUrl).fit().into(backImage);
            }

            loadingLayout.setVisibility(View.GONE);
            // Rows are appended to dataLayout in the order they were built, so the single-tile row
            // comes first.
            for (int i = 0; i < itemRows.size(); i++) {
                addRowView(getActivity(), dataLayout, itemRows.get(i));
            }
        }
    }

    /**
     * Treats url as a package name. getPackageInfo throws NameNotFoundException when no package of
     * that name is installed, and that case returns false.
     */
    public static boolean appInstalledOrNot(Activity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Inflates one row and gives it exactly as many cells as its first tile's column type, so a
     * short last row lays out like a full one.
     */
    void addRowView(Context context, LinearLayout parentLayout, ArrayList<MentalWellbeing_Model> rowItems) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView = layoutInflater.inflate(R.layout.raw_home_dynamic_layout, parentLayout, false);

        LinearLayout childLayout = (LinearLayout) rowView.findViewById(R.id.child_layout);

        // The row's weight sum equals its column count, for example 3 for a three-tile row.
        childLayout.setWeightSum(Integer.parseInt(rowItems.get(0).getColumnType()));

        for (int i = 0; i < Integer.parseInt(rowItems.get(0).getColumnType()); i++) {
            // An index past the end of a short row throws, and the catch adds a blank cell with
            // the same column type and rowSize 0. For example, a last row of 2 tiles with column
            // type 3 gets its two tiles and one blank. Any other exception while building a real
            // tile also ends in a blank cell in its place.
            try {
                addItemView(context, childLayout, rowItems.get(i), rowItems.size());
            } catch (Exception e) {
                MentalWellbeing_Model item = new MentalWellbeing_Model();
                item.setColumnType(rowItems.get(0).getColumnType());
                addItemView(context, childLayout, item, 0);
            }
        }

        parentLayout.addView(rowView);
    }

    // below method adds a single item view to the given layout
    void addItemView(Context context, LinearLayout parentLayout, final MentalWellbeing_Model item, int rowSize) {
        // rowSize 0 marks a blank filler cell from addRowView. Any other value gives a real tile
        // with an image and a tap handler.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.raw_homescreen_list, parentLayout, false);

        ImageView view_suare, view_full_width;
        RelativeLayout main_layout;

        view_suare = (ImageView) itemView.findViewById(R.id.iv_suare);
        view_full_width = (ImageView) itemView.findViewById(R.id.iv_full_width);
        main_layout = (RelativeLayout) itemView.findViewById(R.id.main_layout);

        ImageView view_three_square = (ImageView) itemView.findViewById(R.id.iv_three_square);
        ImageView viewFixType;
        // Column type "1" shows the full-width image view, "2" the square one, and any other
        // value, such as "3", the three-across view. The view shown becomes the target for the
        // image.
        if (item.getColumnType().equals("1")) {
            view_full_width.setVisibility(View.VISIBLE);
            view_suare.setVisibility(View.GONE);
            view_three_square.setVisibility(View.GONE);
            viewFixType = view_full_width;
        } else if (item.getColumnType().equals("2")) {
            view_full_width.setVisibility(View.GONE);
            view_suare.setVisibility(View.VISIBLE);
            view_three_square.setVisibility(View.GONE);
            viewFixType = view_suare;
        } else {
            view_full_width.setVisibility(View.GONE);
            view_suare.setVisibility(View.GONE);
            view_three_square.setVisibility(View.VISIBLE);
            viewFixType = view_three_square;
        }

        // Blank filler cells stop here, so they show an empty image and have no tap handler.
        if (rowSize != 0) {

            // A tile without an image name has its layout disabled and loads no image.
            if (item.getImage_name().equals("") || item.getImage_name().equals(null)) {
                main_layout.setEnabled(false);
            } else {
                main_layout.setEnabled(true);

                // All three is_survey branches load the image the same way. Names containing
                // ".gif" go through Glide as animated GIFs and all others through Picasso, with
                // spaces first replaced by %20.
                if (item.getIs_survey().equals("1")) {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(viewFixType);
                    } else {
                        Picasso.with(context).load(item.getImage_name().replace(" ", "%20")).into(viewFixType);
                    }
                } else if (item.getIs_survey().equals("0")) {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(viewFixType);
                    } else {
                        Picasso.with(context).load(item.getImage_name().replace(" ", "%20")).into(viewFixType);
                    }
                } else {
                    if (item.getImage_name().contains(".gif")) {
                        Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().into(viewFixType);
                    } else {
                        Picasso.with(context).load(item.getImage_name().replace(" ", "%20")).into(viewFixType);
                    }
                }
            }

            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected_ID is recorded before the permission check, so it changes even when
                    // the tap only asks for permissions.
                    Constant.Selected_ID = item.getMenu_id();
                    // The target opens only when at least one of the two storage permissions is
                    // granted. When neither is, this tap asks for both and opens nothing.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 6645);
                    } else {
                        // The tile's is_survey value is passed as menu_target and decides the kind
                        // of destination.
                        openMenuTarget(item.getIs_survey(), item.getMenu_id(), item.getMenu_url(), item.getHydrawalk_Id(), item.getLink(), item.getTitle());
                    }
                }
            });
        }

        parentLayout.addView(itemView);
    }

    /**
     * Chooses a destination from menu_target: "1" opens the survey, "2" a screen chosen by
     * menu_id, "0" static content fetched by GetDisplayContent, "3" a web page or another app, "4"
     * an exercise and "5" a club menu item. "6" and any unlisted value do nothing. Fragment
     * targets replace home_container and are put on the back stack, so Back returns to this grid.
     */
    void openMenuTarget(String menu_target, String menu_id, String menu_url, String hydrawalk_id, String link, String title) {
        if (menu_target.equals("1")) {
            Constant.Survey_From_Where = "";
            //Survey
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, new New_Survey_Question_Fragment());
            transaction.addToBackStack("Survey");
            transaction.commit();
        } else if (menu_target.equals("2")) {
            //Inner
            if (menu_id.equals("1")) {
                //Summary
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new HealthSummaryLandingPageFragment());
                transaction.addToBackStack("Summary");
                transaction.commit();
            } else if (menu_id.equals("2")) {
                //Admin...Survey Listing
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MySurveyFragment());
                transaction.addToBackStack("My Survey");
                transaction.commit();
            } else if (menu_id.equals("3")) {
                //Admin...Message
                try {
                    // challenge_id is a static field on another class and is cleared before the
                    // messages screen opens; any exception here is ignored.
                    GC_New_GutlessClubFragment.challenge_id = "";
                } catch (Exception e) {
                }

                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MessageFragment());
                transaction.addToBackStack("Messages");
                transaction.commit();
            } else if (menu_id.equals("4")) {
                //Goal..Current Goal
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MyULGoalFragment());
                transaction.addToBackStack("Goals");
                transaction.commit();
            } else if (menu_id.equals("5")) {
                //Booking
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new BookingFragment());
                transaction.addToBackStack("Bookings");
                transaction.commit();
            } else if (menu_id.equals("6")) {
                //Homework
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new HomeWork_OLD_Fragment());
                transaction.addToBackStack("Homework");
                transaction.commit();
            } else if (menu_id.equals("8")) {
                //Tracking
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new TrackingFragment());
                transaction.addToBackStack("Tracking");
                transaction.commit();
            } else if (menu_id.equals("9")) {
                //MY Features
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MyFeaturesFragment());
                transaction.addToBackStack("My Feature");
                transaction.commit();
            } else if (menu_id.equals("10")) {
                //Work Ready
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new WorkReadyFragment());
                transaction.addToBackStack("Work Ready");
                transaction.commit();
            } else if (menu_id.equals("11")) {
                //mywork
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MyWorkFragment());
                transaction.addToBackStack("MyWork");
                transaction.commit();
            } else if (menu_id.equals("12")) {
                //Dashboard
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DashBoardFragment());
                transaction.addToBackStack("Dashboard");
                transaction.commit();
            } else if (menu_id.equals("13")) {
                // Health Matters
                Intent intent = new Intent(getActivity(), HealthMatter_Home_Screen.class);
                // Health Matters, like ids 22, 27 and 29, starts a separate activity instead of
                // replacing home_container.
                startActivity(intent);
            } else if (menu_id.equals("14")) {
                //Monthly Theme
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new MothlyThemeFragment());
                transaction.addToBackStack("MonthlyTheme");
                transaction.commit();
            } else if (menu_id.equals("7")) {
                //Dynamic Challenges
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";

                // DynamicChallengesFragment gets the link and title only through these static
                // fields, so they are set before the transaction. Ids 7, 15 and 16 all take this
                // same path.
                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;

                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DynamicChallengesFragment());
                transaction.addToBackStack("DynamicChallenges");
                transaction.commit();
            } else if (menu_id.equals("15")) {
                //Dynamic Challenges
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";

                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;

                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DynamicChallengesFragment());
                transaction.addToBackStack("DynamicChallenges");
                transaction.commit();
            } else if (menu_id.equals("16")) {
                //Dynamic Challenges
                Constant.DYNAMIC_CHALLENGE_LINK = "";
                Constant.DYNAMIC_CHALLENGE_NAME = "";

                Constant.DYNAMIC_CHALLENGE_LINK = link;
                Constant.DYNAMIC_CHALLENGE_NAME = title;

                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new DynamicChallengesFragment());
                transaction.addToBackStack("DynamicChallenges");
                transaction.commit();
            } else if (menu_id.equals("18")) {
                //News & Updates
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new NewsAndUpdatesFragment());
                transaction.addToBackStack("NewsAndUpdates");
                transaction.commit();
            } else if (menu_id.equals("20")) {
                //HydraWalk
                Constant.HYDROWALK_CHALLENGE_ID = hydrawalk_id;
                Constant.HYDROWALK_CHALLENGE_LINK = link;
                Constant.HYDROWALK_CHALLENGE_NAME = title;

                // The three statics are set before this check, so they hold this tile's values
                // even when the screen does not open. An id that is empty or the text "null" opens
                // nothing.
                if (Constant.HYDROWALK_CHALLENGE_ID.equals(null) || Constant.HYDROWALK_CHALLENGE_ID.equals("null") || Constant.HYDROWALK_CHALLENGE_ID.equals("")) {
                    return;
                }

                Intent intent = new Intent(getActivity(), HydraWalk_Home_Screen.class);
                startActivity(intent);
            } else if (menu_id.equals("19")) {
                //Food Diary
                Constant.Selected_ID = menu_id;
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new FoodDiaryFragment());
                transaction.addToBackStack("FoodDiary");
                transaction.commit();
            } else if (menu_id.equals("23")) {
                //Live Chat
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new LiveChatFragment());
                transaction.addToBackStack("LiveChat");
                transaction.commit();
            } else if (menu_id.equals("24")) {
                //Gutless Club APi integration
                if (Utils.isNetworkAvailable(getActivity())) {
                    // Id 24 first asks the server about the user in GutLessClubData, which then
                    // chooses between a login web page and the club screen.
                    new GutLessClubData().execute();
                } else
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
            } else if (menu_id.equals("21")) {
                //Stress Diary
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new StressDiaryFragment());
                transaction.addToBackStack("StressDiary");
                transaction.commit();
            } else if (menu_id.equals("22")) {
                // Podcast
                Intent intent = new Intent(getActivity(), PodcastLandingPageFragment.class);
                // PodcastLandingPageFragment is started through an Intent as an activity, not
                // added as a fragment.
                startActivity(intent);
            } else if (menu_id.equals("25")) {
                //Assessment Tools
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_container, new AssessmentToolsFragment());
                transaction.addToBackStack("AssessmentTools");
                transaction.commit();
            } else if (menu_id.equals("26")) {
                //Favourite Files need to do
            } else if (menu_id.equals("27")) {
                //Edit Profile
                Intent intent = new Intent(getActivity(), EditProfileScreen.class);
                startActivity(intent);
            } else if (menu_id.equals("28")) {
                //Logout
                HomeActivity.logOut(getActivity());
            } else if (menu_id.equals("29")) {
                //Event Click
                Intent intent = new Intent(getActivity(), Event_Home_Screen.class);
                startActivity(intent);
            }
        } else if (menu_target.equals("0")) {
            //Static
            new GetDisplayContent(menu_id).execute();
        } else if (menu_target.equals("3")) {
            //URL
            if (menu_url.equals("") || menu_url.equals(null)) {
                return;
            } else {
                // An http or https address opens in WebviewFragment, which gets the address
                // through Constant.GUTLESS_URL. Any other text is treated as a package name.
                if (menu_url.startsWith("http://") || menu_url.startsWith("https://")) {
                    Constant.GUTLESS_URL = menu_url;
                    android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_container, new WebviewFragment());
                    transaction.addToBackStack("webview");
                    transaction.commit();
                } else {
                    // An installed package is started through its launch intent. A package with no
                    // launchable activity gives null, and then nothing opens.
                    boolean isAppInstalled = appInstalledOrNot(getActivity(), menu_url);

                    if (isAppInstalled) {
                        //This intent will help you to launch if the package is already installed
                        Intent LaunchIntent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(menu_url);
                        if (LaunchIntent == null) {
                            return;
                        }

                        startActivity(LaunchIntent);

                    } else {
                        try {
                            try {
                                // For a package that is not installed, the store app is tried
                                // through a market: URI. If no app handles that, the store's web
                                // page opens instead, and a failure there is ignored by the outer
                                // catch.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + menu_url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + menu_url));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else if (menu_target.equals("4")) {
            //Exercise
            Bundle bundle = new Bundle();
            // The exercise screen gets the tile's menu id under the key "id".
            bundle.putString("id", menu_id);

            ProgramViewExercise_Fragment programViewExercise_fragment = new ProgramViewExercise_Fragment();
            programViewExercise_fragment.setArguments(bundle);

            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, programViewExercise_fragment);
            transaction.addToBackStack("ExerciseDetails");
            transaction.commit();
        } else if (menu_target.equals("5")) {
            //Gutless Club menu item details
            GC_MyMenuFragment.MyMenuId = menu_id;

            // GC_MenuItemDetailsFragment gets the item id only through the static MyMenuId set
            // just before.
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, new GC_MenuItemDetailsFragment());
            transaction.addToBackStack("MyMenuDetails");
            transaction.commit();
        } else if (menu_target.equals("6")) {
        }
    }

    /**
     * Builds GetData's request body as JSON text from the session's user and company ids, the api
     * key pair, and menuId as the type. If building fails, the empty string is returned and the
     * endpoint is called with nothing appended.
     */
    public String collectData() {
        String data = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WebFields.user_id, SessionManager.getUserSession(getActivity(), SessionManager.id));
            jsonObject.put(WebFields.company_id, SessionManager.getUserSession(getActivity(), SessionManager.company_id));
            jsonObject.put(WebFields.apik, SessionManager.apik);
            jsonObject.put(WebFields.apip, SessionManager.apip);
            jsonObject.put(WebFields.type, menuId);

            data = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Each time the fragment resumes, the screen is reported under the runtime class's simple
     * name.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Sending Screen Data..
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    /**
     * Fetches the static content for one menu id and shows it in a CommonWeb fragment. success
     * stays empty when the reply is null or the request fails, so onPostExecute then only hides
     * the loading view.
     */
    private class GetDisplayContent extends AsyncTask<Void, Void, Void> {
        String contentId = "", content = "", success = "", contentTitle = "";

        GetDisplayContent(String contentId) {
            this.contentId = contentId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The body from collectDisplayContentData is appended to the endpoint in the same
                // way as GetData's.
                String url = WebFields.display_post_view + collectDisplayContentData(contentId);

                HttpHandler sh = new HttpHandler();

                String jsonStr = sh.makeServiceCall(url);
                if (jsonStr != null) {
                    Log.e("JSON", jsonStr);

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    success = jsonObject.getString("success");

                    if (success.equals("true")) {
                        // success is stored before content is read. If Message.Post.content is
                        // missing, the exception leaves success as "true" and content empty, and
                        // an empty page opens. The title is optional and stays empty when absent.
                        content = jsonObject.getJSONObject("Message").getJSONObject("Post").getString("content");
                        if (jsonObject.getJSONObject("Message").getJSONObject("Post").has("title")) {
                            contentTitle = jsonObject.getJSONObject("Message").getJSONObject("Post").getString("title");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (success.equals("true")) {
                try {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("data", content);
                    bundle2.putBoolean("display", false);
                    bundle2.putString("title", contentTitle);

                    // CommonWeb is added on top of this fragment instead of replacing it, and it
                    // is also kept in HomeActivity.cur_fragment with the tag common_web. Its
                    // arguments carry the content, the title and display set to false.
                    HomeActivity.cur_fragment = new CommonWeb();
                    HomeActivity.cur_fragment.setArguments(bundle2);
                    android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.home_container, HomeActivity.cur_fragment, "common_web");
                    transaction.addToBackStack("common_web");
                    transaction.commit();

                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request body for GetDisplayContent, made of the tapped tile's menu id and the api key pair.
     * The parameter hides the menuId field, so the tile's id is sent, not this screen's.
     */
    public String collectDisplayContentData(String menuId) {
        String data = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WebFields.menu_id, menuId);
            jsonObject.put(WebFields.apik, SessionManager.apik);
            jsonObject.put(WebFields.apip, SessionManager.apip);

            data = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * AsyncTask to get GutLessClub Data
     */
    public class GutLessClubData extends AsyncTask<String, String, String> {
        String server_response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The body is assembled by hand from the stored user id and the Constant api pair,
            // then parsed into a JSONObject so that its serialized text can be appended to the
            // endpoint.
            String data = "{" + "user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," + "apik:" + Constant.Apik + "," + "apip:" + Constant.Apip + "}" + "?debug=0";
            JSONObject finalData = null;
            try {
                finalData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing failed, finalData is null and the concatenation throws; that exception is
            // ignored and urlPath stays empty. new URL("") then throws MalformedURLException,
            // which is caught below.
            String urlPath = "";
            try {
                urlPath = Constant.GUTLESS_CLUB + finalData.toString();
            } catch (Exception e) {
            }
            // the full URL carries the api credentials, so only the endpoint is logged
            Log.e("GUTLESS_CLUB = ", Constant.GUTLESS_CLUB);

            // The same 60-second limit applies to connecting and to reading.
            final int timeout = 60000; // milliseconds
            URL url = null;
            try {
                url = new URL(urlPath);
                final HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setReadTimeout(timeout);
                c.setConnectTimeout(timeout);
                c.setDoOutput(true);
                c.setDoInput(true);
                c.setRequestMethod("POST");
                c.connect();
                // Only a reply with status 200 is read. Any other status leaves server_response
                // null, so the statics are not touched.
                if (c.getResponseCode() == 200) {
                    server_response = Utils.readStream(c.getInputStream());
                }
                if (server_response != null) {
                    Log.e("server_response ", "" + server_response);
                    JSONObject childObject = new JSONObject(server_response);

                    // optString stores an empty string for a missing key. onPostExecute reads
                    // these statics, so after a failed request they keep whatever they held
                    // before.
                    Constant.Gutless_registered_user = childObject.optString("registered_user");
                    Constant.Gutless_challenge_name = childObject.optString("challenge_name");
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
            // A registered value of "0" with a challenge name opens a login page in
            // WebviewFragment; the URL carries the stored email, with "@" left unencoded, and the
            // challenge name. "0" without a name shows an error toast. Any other value, including
            // an empty one, starts GC_New_GutlessClubFragment as an activity.
            if (Constant.Gutless_registered_user.equals("0")) {
                if(!Constant.Gutless_challenge_name.equals("") && !Constant.Gutless_challenge_name.equals(null)) {
                    Constant.GUTLESS_URL = Constant.DYNAMIC_CHALLENGES_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=challenge&page_name=" + Constant.Gutless_challenge_name;

                    android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // This transaction targets my_dynamic_fragment, not home_container as the
                    // other targets do.
                    transaction.replace(R.id.my_dynamic_fragment, new WebviewFragment());
                    transaction.addToBackStack("webview");
                    transaction.commit();
                }else {
                    Toast.makeText(getActivity(), "Somethings went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent in = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                startActivity(in);
            }
        }
    }
}

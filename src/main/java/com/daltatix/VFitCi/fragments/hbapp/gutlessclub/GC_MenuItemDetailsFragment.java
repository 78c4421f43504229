/*
 * Loads one menu item's full recipe details from the server and shows them, along with a swipeable
 * pager of its video and user posts, and lets the user upload a photo post for it. onViewCreated
 * calls init, which binds the views and starts getMenuItemsDetails if the network is up. Its
 * background step fills the fragment's string fields and the ingredients, methods and postList
 * lists, and its main-thread step copies them into the views and builds SlidingImage_Adapter.
 * Image results from camera or gallery pass through the static Constant.POSTPUBLISH_BITMAP and
 * POSTPUBLISH_STRING slots to UploadPostScreen, and onResume refetches once that screen reports a
 * publish.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.ImageEditingScreen;
import com.daltatix.VFitCi.fragments.hbapp.UploadPostScreen;
import com.daltatix.VFitCi.fragments.hbapp.podcast.PC_AudioVideoFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.videoplayer.BetterVideoPlayer;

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

/**
 * The fragment is its own click listener for the three tabs, the add-comment link and the
 * bottom-bar toggle; the upload link gets its own anonymous listener in init.
 */
public class GC_MenuItemDetailsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    TextView itemNameText, itemDescText, noDataText, titleText;
    TextView energiesText, saturatedFatText, carbsText, sugarsText, proteinText, fibreText, fatsText, sodiumText;
    TextView serveCountText, serveTimeText, serveEasyText, summaryText, ingredientsTab, methodTab;
    TextView uploadText;
    TextView addCommentText;
    LinearLayout summaryLayout, ingredientsLayout, methodsLayout, ingredientsList, methodsList, bottomLayout;
    RelativeLayout animationLayout;
    /**
     * Static, so the pager reference is shared by every instance of this fragment; init reassigns
     * it each time a view is created.
     */
    private static ViewPager mPager;
    private ImageView bottomBarToggle;
    /**
     * Static flags that outside classes can read; this fragment sets fromMyMenu before each jump
     * to the editing or upload screens, and sets fromMyMenuDetails in init.
     */
    public static boolean fromMyMenu;
    public static boolean fromMyMenuDetails;

    RelativeLayout viewPagerLayout;

    ScrollView centerScroll;
    /**
     * Rebuilt on every successful showDetails, so the adapter always reflects the latest fetch.
     */
    SlidingImage_Adapter slidingAdapter = null;

    /**
     * These string fields are written on the background thread by fetchDetails and read on the
     * main thread by showDetails, which runs only after the fetch returns.
     */
    String videoUrl = "";
    String itemId = "";
    String campaignId = "";
    String itemName = "";
    String itemDescription = "";
    String calories = "";
    String protein = "";
    String fatTotal = "";
    String fatSaturated = "";
    String carbohydrates = "";
    String sugars = "";
    String sodium = "";
    String dietaryFibre = "";
    String nutrition = "";
    String created = "";
    String imageName = "";
    /**
     * Defaults shown if no response arrives; "0m" does not parse as an integer, so the time label
     * falls back to 0H 0M.
     */
    String servings = "0";
    String duration = "0m";
    String difficulty = "";
    /**
     * One map per post, keyed url, overlay_type, item_name, username and company_name; the pager
     * adapter reads exactly these keys.
     */
    ArrayList<HashMap<String, String>> postList = new ArrayList<>();

    /**
     * Distinct request codes; onActivityResult compares requestCode against each of them, and
     * against 1, to choose how to read the returned image.
     */
    int imageUriRequestCode = 7646, cameraRequestCode = 7666, galleryUriRequestCode = 9826, galleryPathRequestCode = 9846;
    Uri pickedImageUri, cameraImageUri;

    /**
     * Filled from the response's arrays and turned into rows only when the matching tab is
     * clicked.
     */
    ArrayList<String> ingredients = new ArrayList<>();
    ArrayList<String> methods = new ArrayList<>();

    /**
     * Tracks whether the bottom panel is expanded so the toggle knows which animation and arrow
     * rotation to apply.
     */
    boolean bottomBarOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gc_menu_item_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up from rootView here, so this must run after onCreateView has inflated
        // it.
        init();
    }

    private void init() {
        // Sets a static flag on the podcast fragment each time this screen opens.
        PC_AudioVideoFragment.fullscreen = true;
        // Requires an item id to have been stored in GC_MyMenuFragment.MyMenuId before this
        // fragment is shown; an empty id pops this fragment off the back stack.
        if (GC_MyMenuFragment.MyMenuId.equals("") || GC_MyMenuFragment.MyMenuId.equals(null)) {
            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        fromMyMenuDetails = true;

        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        centerScroll = (ScrollView) rootView.findViewById(R.id.layout_center);
        itemNameText = (TextView) rootView.findViewById(R.id.tv_item_name);
        itemDescText = (TextView) rootView.findViewById(R.id.tv_item_desc);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPagerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_view_pager);

        uploadText = (TextView) rootView.findViewById(R.id.tv_upload);
        energiesText = (TextView) rootView.findViewById(R.id.tv_energies);
        saturatedFatText = (TextView) rootView.findViewById(R.id.tv_saturated_fat);
        carbsText = (TextView) rootView.findViewById(R.id.tv_carbs);
        sugarsText = (TextView) rootView.findViewById(R.id.tv_sugars);
        proteinText = (TextView) rootView.findViewById(R.id.tv_protein);
        fibreText = (TextView) rootView.findViewById(R.id.tv_fibre);
        fatsText = (TextView) rootView.findViewById(R.id.tv_fats);
        sodiumText = (TextView) rootView.findViewById(R.id.tv_sodium);

        serveCountText = (TextView) rootView.findViewById(R.id.tv_serve_count);
        serveTimeText = (TextView) rootView.findViewById(R.id.tv_serve_time);
        serveEasyText = (TextView) rootView.findViewById(R.id.tv_serve_easy);
        summaryText = (TextView) rootView.findViewById(R.id.tv_summary);
        ingredientsTab = (TextView) rootView.findViewById(R.id.tv_ingredients);
        methodTab = (TextView) rootView.findViewById(R.id.tv_method);
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.layout_summary);
        ingredientsList = (LinearLayout) rootView.findViewById(R.id.list_of_ingredients);
        ingredientsLayout = (LinearLayout) rootView.findViewById(R.id.layout_ingredients);
        methodsLayout = (LinearLayout) rootView.findViewById(R.id.layout_methods);
        methodsList = (LinearLayout) rootView.findViewById(R.id.list_of_methods);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        addCommentText = (TextView) rootView.findViewById(R.id.tv_add_comment);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.layout_animation);
        bottomBarToggle = (ImageView) rootView.findViewById(R.id.iv_display_bottm_bar);

        // With no connection the scroll content and upload link are hidden and only the no-data
        // text shows; nothing is fetched.
        if (Utils.isNetworkAvailable(getActivity())) {
            centerScroll.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            uploadText.setVisibility(View.VISIBLE);
            // The String[] becomes the task's parameter array itself, which is why doInBackground
            // can cast it back to String[].
            new getMenuItemsDetails().execute(new String[0]);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            centerScroll.setVisibility(View.GONE);
            uploadText.setVisibility(View.GONE);
        }

        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromMyMenu = true;
                // Permissions are requested only when all three are not granted; in every other
                // case the editing screen opens.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            6645);
                } else {
                    // Photo capture or selection continues in ImageEditingScreen; fromMyMenu was
                    // set just above before the jump.
                    Intent intent = new Intent(getActivity(), ImageEditingScreen.class);
                    startActivity(intent);
                }
            }
        });
        // All five views route to this fragment's onClick, which tells them apart by view id.
        ingredientsTab.setOnClickListener(this);
        summaryText.setOnClickListener(this);
        methodTab.setOnClickListener(this);
        addCommentText.setOnClickListener(this);
        bottomBarToggle.setOnClickListener(this);
    }

    /*CONVERTING IMAGE URI INTO FILE PATH*/
    public String getPath(Uri uri) {
        // Asks the content resolver for the media DATA column of the given uri and returns the
        // first row's value, or null when the query returns no cursor.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; a media uri names a single item.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else return null;
    }

    /*RESULTANT METHOD OF IMAGE SELECTION FROM CAMERA AND GALLERY */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reads a bitmap from the result's "data" extra and clears the path slot,
        // so UploadPostScreen gets a bitmap rather than a path.
        if (requestCode == 1) {
            if (data != null) {
                // A null result intent skips this branch; a null bitmap means no upload screen is
                // opened.
                Constant.POSTPUBLISH_BITMAP = (Bitmap) data.getExtras().getParcelable("data");
                Constant.POSTPUBLISH_STRING = "";
                if (Constant.POSTPUBLISH_BITMAP != null) {
                    fromMyMenu = true;
                    Intent intent = new Intent(getActivity(), UploadPostScreen.class);
                    startActivity(intent);
                }
            }
        } else {
            // Decodes the full image from pickedImageUri through the content resolver; any failure
            // is swallowed and nothing opens.
            if (requestCode == imageUriRequestCode) {
                try {
                    Constant.POSTPUBLISH_BITMAP = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), pickedImageUri);
                    Constant.POSTPUBLISH_STRING = "";
                    if (Constant.POSTPUBLISH_BITMAP != null) {
                        fromMyMenu = true;
                        Intent intent = new Intent(getActivity(), UploadPostScreen.class);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                }
            } else if (requestCode == galleryUriRequestCode) {
                try {
                    // The gallery result's own uri is decoded here; an OutOfMemoryError from a
                    // large image is caught separately so the screen stays up without opening the
                    // upload step.
                    Uri selectedUri = data.getData();
                    try {
                        Constant.POSTPUBLISH_BITMAP = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedUri);
                        Constant.POSTPUBLISH_STRING = "";
                        if (Constant.POSTPUBLISH_BITMAP != null) {
                            fromMyMenu = true;
                            Intent intent = new Intent(getActivity(), UploadPostScreen.class);
                            startActivity(intent);
                        }
                    } catch (OutOfMemoryError e) {
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == galleryPathRequestCode) {
                try {
                    // This branch hands over a file path instead of a bitmap; a null path from
                    // getPath stops the upload screen from opening.
                    Constant.POSTPUBLISH_STRING = getPath(data.getData());
                    if (Constant.POSTPUBLISH_STRING != null) {
                        fromMyMenu = true;
                        Intent intent = new Intent(getActivity(), UploadPostScreen.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == cameraRequestCode) {
                // Only a successful capture continues; a cancelled camera returns without touching
                // the shared slots.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The camera's target uri is passed on as text, so the upload screen
                        // receives a string rather than a bitmap.
                        Constant.POSTPUBLISH_STRING = "" + cameraImageUri;
                        if (Constant.POSTPUBLISH_STRING != null) {
                            fromMyMenu = true;
                            Intent intent = new Intent(getActivity(), UploadPostScreen.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The three tabs act as one selector: the clicked tab's panel is shown and coloured
        // #C9D83B, the other two are hidden and coloured #E8EEB2.
        switch (view.getId()) {
            case R.id.tv_summary:
                summaryLayout.setVisibility(View.VISIBLE);
                ingredientsLayout.setVisibility(View.GONE);
                methodsLayout.setVisibility(View.GONE);
                summaryText.setBackgroundColor(Color.parseColor("#C9D83B"));
                ingredientsTab.setBackgroundColor(Color.parseColor("#E8EEB2"));
                methodTab.setBackgroundColor(Color.parseColor("#E8EEB2"));
                break;
            case R.id.tv_ingredients:
                summaryLayout.setVisibility(View.GONE);
                ingredientsLayout.setVisibility(View.VISIBLE);
                methodsLayout.setVisibility(View.GONE);
                ingredientsTab.setBackgroundColor(Color.parseColor("#C9D83B"));
                summaryText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                methodTab.setBackgroundColor(Color.parseColor("#E8EEB2"));

                // Rows are cleared before redrawing, so clicking the same tab again does not
                // duplicate them; an empty list leaves the panel blank.
                ingredientsList.removeAllViews();
                if (ingredients.size() > 0)
                    drawList(ingredientsList, ingredients);
                break;
            case R.id.tv_method:
                summaryLayout.setVisibility(View.GONE);
                ingredientsLayout.setVisibility(View.GONE);
                methodsLayout.setVisibility(View.VISIBLE);
                methodTab.setBackgroundColor(Color.parseColor("#C9D83B"));
                summaryText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                ingredientsTab.setBackgroundColor(Color.parseColor("#E8EEB2"));

                methodsList.removeAllViews();
                if (methods.size() > 0)
                    drawList(methodsList, methods);
                break;
            case R.id.tv_add_comment:
                // Opens the comment screen in the same container as this fragment, keeping this
                // one on the back stack.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Into the container that holds these details: home_container, or the club's my_dynamic_fragment.
                transaction.replace(((View) getView().getParent()).getId(), new GC_MenuItemCommentFragment());
                // The back-stack name lets Back or a named pop return here from the comment
                // screen.
                transaction.addToBackStack("MyMenuDetails");
                transaction.commit();
                break;
            case R.id.iv_display_bottm_bar:
                // Opening rotates the arrow 180 degrees and plays bottom_up; closing reverses both
                // and plays bottom_down, with the panel's visibility switched to match.
                if (!bottomBarOpen) {
                    bottomBarToggle.setRotation(180);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up));
                    bottomBarOpen = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomBarToggle.setRotation(0);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down));
                    bottomBarOpen = false;
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * Adds one inflated row per string to the given layout, in list order, after whatever it
     * already holds; callers clear it first.
     */
    public void drawList(LinearLayout linerLayout, ArrayList<String> data) {
        for (int i = 0; i < data.size(); i++) {
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row gets its layout params from the LinearLayout it
            // is added to below.
            View view = mInflater.inflate(R.layout.raw_gc_text_itemdetails, null);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            name.setText("" + data.get(i));
            // A list of three ingredients yields three rows, each with its tv_name set to one
            // string.
            linerLayout.addView(view);
        }
    }

    /* (..............................To CALL WEBSERVICE AND GET MY MENU LIST DATA..........................................)*/
    public class getMenuItemsDetails extends AsyncTask {
        /**
         * Per-task field, so a fresh task starts with no response; if the server does not answer
         * with 200 it stays null and no fields change.
         */
        String response;
        String errorMessage = "Something went to wrong. Please try again.";
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; the parameters are unused by fetchDetails and the returned
            // value is always null.
            return fetchDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after the fetch, so it can touch the views the background
            // step could not.
            showDetails((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot interact until showDetails dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        /*FETCHING MENU LIST DETAILS FROM WEBSERVICE*/
        protected String fetchDetails(String... arg) {
            // Cleared first so a refetch from onResume replaces, rather than appends to, the
            // previous item's lists.
            postList.clear();
            ingredients.clear();
            methods.clear();

            // The request body is this JSON of user id, two API keys and the item id; a
            // JSONException only logs and the request still goes out.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                jsonObject.put("item_id", GC_MyMenuFragment.MyMenuId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text is appended straight onto the endpoint URL, and nothing is written to
            // the connection body.
            String url = Constant.MENU_PLANNER_LIST_DETAILS + jsonObject.toString();
            // the request payload carries the API credentials, so only the endpoint is logged
            Log.e("MENU_DETAILS = ", Constant.MENU_PLANNER_LIST_DETAILS);

            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setReadTimeout(20 * 1000);
                urlConnection.setConnectTimeout(20 * 1000);
                // 20-second read and connect timeouts; a timeout surfaces as an IOException and is
                // only logged.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // Only a 200 response is read; any other code leaves response null and skips
                // parsing.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream responseStream = urlConnection.getInputStream();
                    response = Utils.readStream(responseStream);
                }
                // A single JSON object describes the item; each field falls back to an empty
                // string when its key is missing.
                if (response != null) {
                    JSONObject jo = new JSONObject(response);
                    {
                        // A non-empty video value later becomes the first page of the pager.
                        videoUrl = jo.optString("video");
                        itemId = jo.optString("id");
                        campaignId = jo.optString("campaign_id");
                        itemName = jo.optString("name");
                        itemDescription = jo.optString("description");
                        calories = jo.optString("calories");
                        protein = jo.optString("protein");
                        fatTotal = jo.optString("fat_total");
                        fatSaturated = jo.optString("fat_saturated");
                        carbohydrates = jo.optString("carbohydrates");
                        sugars = jo.optString("sugars");
                        sodium = jo.optString("sodium");
                        dietaryFibre = jo.optString("dietary_fibre");
                        nutrition = jo.optString("nutrition");
                        created = jo.optString("created");
                        imageName = jo.optString("image_name");
                        servings = jo.optString("servings");
                        duration = jo.optString("duration");
                        difficulty = jo.optString("difficulty");

                            /*INGREDIENTS LIST*/
                        JSONArray ingredientsArray = jo.optJSONArray("ingredients");
                        // Each array element is stored as its text form, so numbers or nested
                        // objects appear as their JSON text.
                        if (ingredientsArray != null) {
                            for (int i = 0; i < ingredientsArray.length(); i++) {
                                ingredients.add(ingredientsArray.get(i).toString());
                            }
                        }

                           /*METHODS LIST*/
                        JSONArray methodsArray = jo.optJSONArray("methods");
                        if (methodsArray != null) {
                            for (int i = 0; i < methodsArray.length(); i++) {
                                methods.add(methodsArray.get(i).toString());
                            }
                        }

                           /*POST LIST*/
                        JSONArray postArray = jo.optJSONArray("posts");
                        // Each post becomes one map; the inner catch skips a post that cannot be
                        // read without stopping the others.
                        if (postArray != null) {
                            for (int i = 0; i < postArray.length(); i++) {
                                JSONObject object = postArray.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                // optJSONObject returns null for a non-object entry, and the
                                // resulting exception is caught here, dropping that post.
                                try {
                                    map.put("url", object.optString("url"));
                                    map.put("overlay_type", object.optString("overlay_type"));
                                    map.put("item_name", object.optString("item_name"));
                                    map.put("username", object.optString("username"));
                                    map.put("company_name", object.optString("company_name"));
                                    postList.add(map);
                                } catch (Exception e) {
                                }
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


        /*SETUP UI OF MENU LIST DETAILS*/
        protected void showDetails(String arg) {
            // Also used as the AsyncTask's post-execute step, so it must dismiss the dialog
            // created in onPreExecute.
            super.onPostExecute(arg);
            // Every view update below uses whatever the fields hold, so a failed fetch still shows
            // the previous or default values.
            progressDialog.dismiss();

            titleText.setText(itemName);
            itemDescText.setText("" + itemDescription);
            energiesText.setText("Energy(kJ): " + calories);
            saturatedFatText.setText("Saturated Fats (g): " + fatSaturated);
            carbsText.setText("Carbs (g): " + carbohydrates);
            sugarsText.setText("Sugars (g): " + sugars);
            proteinText.setText("Protein (g): " + protein);
            fibreText.setText("Fibre (g): " + dietaryFibre);
            fatsText.setText("Fats(g): " + fatTotal);
            sodiumText.setText("Sodium (mg): " + sodium);
            serveCountText.setText("Serves: " + servings);
            // Duration is treated as whole minutes: "135" gives 135 / 60 = 2 hours and 135 % 60 =
            // 15 minutes, shown as "2H 15M".
            int hours = 0, minutes = 0;
            try {
                // Empty, the text "null" or non-numeric values leave both parts at zero, since the
                // parse exception is swallowed.
                if (!duration.equals("") && !duration.equals(null) && !duration.equals("null")) {
                    hours = (Integer.parseInt(duration)) / 60;
                    minutes = (Integer.parseInt(duration)) % 60;
                }
            } catch (Exception e) {
            }
            try {
                // The label is set even when parsing failed, showing "0H 0M".
                serveTimeText.setText(hours + "H " + minutes + "M");
            } catch (Exception e) {
            }
            serveEasyText.setText("" + difficulty);

            // The pager list is the item's video, if any, followed by every post, in server order.
            ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
            // The item's own video, if present, is put first so it becomes page zero.
            if (!videoUrl.equals("") && !videoUrl.equals(null)) {
                HashMap<String, String> vimeoMap = new HashMap<>();
                try {
                    vimeoMap.put("url", videoUrl);
                    vimeoMap.put("overlay_type", "");
                    // "hb_vimeo" in item_name marks this entry for the adapter as the item video
                    // rather than a user post.
                    vimeoMap.put("item_name", "hb_vimeo");
                    vimeoMap.put("username", "");
                    vimeoMap.put("company_name", "");
                } catch (Exception ex) {
                }
                imageList.add(vimeoMap);
            }
            // If there is neither a video nor any post the whole pager area is hidden.
            imageList.addAll(postList);
            if (imageList.size() > 0) {
                viewPagerLayout.setVisibility(View.VISIBLE);
                // A new adapter is created for each fetch, replacing the previous one on the
                // static pager.
                slidingAdapter = new SlidingImage_Adapter(getActivity(), imageList);
                slidingAdapter.notifyDataSetChanged();
                mPager.setAdapter(slidingAdapter);
            } else {
                viewPagerLayout.setVisibility(View.GONE);
            }

        }
    }


    /*SETUP VIEW PAGER USING CUSTOM ADAPTER*/
    public class SlidingImage_Adapter extends PagerAdapter {

        /**
         * The list of pages, shared with showDetails; each map carries the same five keys.
         */
        private ArrayList<HashMap<String, String>> IMAGES;
        private LayoutInflater inflater;
        private Activity context;
        /**
         * Holds the player from the most recently instantiated page, which is the one stopBVP
         * pauses.
         */
        BetterVideoPlayer videoPlayer = null;

        public SlidingImage_Adapter(Activity context, ArrayList<HashMap<String, String>> IMAGES) {
            this.context = context;
            this.IMAGES = IMAGES;
            try {
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {
            }
        }

        @Override
        public int getCount() {
            // One page per map, so with a video and two posts the pager shows three pages.
            return IMAGES.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison matches a page to its key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is freshly inflated; pages are not reused.
            View imageLayout = inflater.inflate(R.layout.raw_slide_image_item, container, false);

            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ImageView imageViewen = (ImageView) imageLayout.findViewById(R.id.image_frame);
            final VideoView videoView = (VideoView) imageLayout.findViewById(R.id.video_view);
            final TextView itemNametext = (TextView) imageLayout.findViewById(R.id.tv_item_name);
            final TextView userName = (TextView) imageLayout.findViewById(R.id.tv_user_name);
            final TextView companyName = (TextView) imageLayout.findViewById(R.id.tv_user_company);
            final ImageView logo = (ImageView) imageLayout.findViewById(R.id.iv_logo);

            final RelativeLayout forVideo = (RelativeLayout) imageLayout.findViewById(R.id.layout_for_video);
            final RelativeLayout forImages = (RelativeLayout) imageLayout.findViewById(R.id.layout_for_images);
            videoPlayer = (BetterVideoPlayer) imageLayout.findViewById(R.id.bvp_menu_item);

            // The marker set in showDetails picks the full player; every other entry is treated as
            // a post with image or clip.
            if (IMAGES.get(position).get("item_name").equals("hb_vimeo")) {
                forVideo.setVisibility(View.VISIBLE);
                forImages.setVisibility(View.GONE);

                // The item video starts on its own with visible controls and swipe gestures bound
                // to the activity window.
                videoPlayer.setAutoPlay(true);
                videoPlayer.showControls();
                videoPlayer.enableSwipeGestures(context.getWindow());
                videoPlayer.setSource(Uri.parse(IMAGES.get(position).get("url")));
            } else {
                forImages.setVisibility(View.VISIBLE);
                forVideo.setVisibility(View.GONE);
                itemNametext.setText(IMAGES.get(position).get("item_name"));
                userName.setText("" + IMAGES.get(position).get("username"));
                companyName.setText(IMAGES.get(position).get("company_name"));

                // A missing url, empty or the literal text "null", shows the no_img placeholder on
                // the frame view.
                if (IMAGES.get(position).get("url").equals("null") || IMAGES.get(position).get("url").equals("") || IMAGES.get(position).get("url").equals(null)) {
                    imageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imageViewen.setBackgroundResource(R.drawable.no_img);
                } else if (IMAGES.get(position).get("url").contains(".jpg") || IMAGES.get(position).get("url").contains(".jpeg") || IMAGES.get(position).get("url").contains(".png")) {
                    // A url mentioning .jpg, .jpeg or .png is treated as a picture; anything else
                    // is played as video.
                    imageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    // Spaces are escaped as %20 before Picasso loads the url, so "my pic.jpg" is
                    // requested as "my%20pic.jpg".
                    Picasso.with(getActivity()).load(IMAGES.get(position).get("url").replace(" ", "%20")).into(imageView);
                } else {
                    // Non-image posts play in a plain VideoView with a MediaController anchored to
                    // it.
                    imageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    try {
                        MediaController mediaController = new MediaController(context);
                        mediaController.setAnchorView(videoView);
                        Uri video = Uri.parse(IMAGES.get(position).get("url"));
                        videoView.setMediaController(mediaController);
                        videoView.setVideoURI(video);
                    } catch (Exception e) {
                    }
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                        }
                    });
                }
                // The overlay type picks the frame drawable: Gold, Silver or Bronze show their
                // frame and the logo; empty, "null" or any other value hides both.
                if (IMAGES.get(position).get("overlay_type").equals("null") || IMAGES.get(position).get("overlay_type").equals("") || IMAGES.get(position).get("overlay_type").equals(null)) {
                    logo.setVisibility(View.INVISIBLE);
                    imageViewen.setVisibility(View.GONE);
                } else if (IMAGES.get(position).get("overlay_type").equals("Gold")) {
                    // Only these three exact, case-sensitive values show a frame.
                    imageViewen.setVisibility(View.VISIBLE);
                    imageViewen.setBackgroundResource(R.drawable.fm_gold);
                    logo.setVisibility(View.VISIBLE);
                } else if (IMAGES.get(position).get("overlay_type").equals("Silver")) {
                    imageViewen.setVisibility(View.VISIBLE);
                    imageViewen.setBackgroundResource(R.drawable.fm_silver);
                    logo.setVisibility(View.VISIBLE);
                } else if (IMAGES.get(position).get("overlay_type").equals("Bronze")) {
                    imageViewen.setVisibility(View.VISIBLE);
                    imageViewen.setBackgroundResource(R.drawable.fm_bronze);
                    logo.setVisibility(View.VISIBLE);
                } else {
                    imageViewen.setVisibility(View.GONE);
                    logo.setVisibility(View.INVISIBLE);
                }
            }
            // Index 0 adds the page at the front of the container's children; the pager positions
            // pages itself.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed when the pager drops them out of its offscreen range and inflated
            // again when needed.
            container.removeView((View) object);
        }

        /**
         * Pauses the last instantiated page's player; a failure, such as no player on that page,
         * is ignored.
         */
        public void stopBVP() {
            try {
                videoPlayer.pause();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Restores the club screen's two bottom bars that onResume hid; if those static views
            // are not set the exception is swallowed.
            GC_New_GutlessClubFragment.bottom.setVisibility(View.VISIBLE);
            GC_New_GutlessClubFragment.bottom1.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view under this class's simple name each time the fragment resumes.
        Utils.firebaseAnalysis(getActivity(),getClass().getSimpleName());

        Log.e("Ap ", "Resume");
        try {
            GC_New_GutlessClubFragment.bottom.setVisibility(View.GONE);
            GC_New_GutlessClubFragment.bottom1.setVisibility(View.GONE);
            // The publish flag is cleared before the refetch so the item reloads only once per
            // completed upload, bringing the new post into the pager.
            if (UploadPostScreen.isPublish) {
                UploadPostScreen.isPublish = false;
                if (Utils.isNetworkAvailable(getActivity())) {
                    centerScroll.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    uploadText.setVisibility(View.VISIBLE);
                    new getMenuItemsDetails().execute(new String[0]);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    centerScroll.setVisibility(View.GONE);
                    uploadText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

}

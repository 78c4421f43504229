/*
 * Builds a health summary home screen from one network call. init binds the views and, when
 * online, runs the getHealthSummaryList task: its background step fetches a JSON reply and parses
 * it into a list of categories and a list of selected metrics, and its onPostExecute fills six
 * category slots and four metric slots with icons and names. Icon URLs containing ".svg" load
 * through a Glide SVG pipeline and all others through Picasso. Metric icons are then flattened to
 * bitmaps and tinted with each metric's color, after a short delay and again every 2000 ms until
 * onDestroyView. A tap copies the chosen entry into static fields, here or in Constant, before the
 * home container is replaced with a detail, category or editing fragment.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthsummary;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.HealthSummaryCatMerticsModel;
import com.daltatix.VFitCi.fragments.hbapp.model.HealthSummaryCategoryModel;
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

public class HealthSummaryLandingPageFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by onCreateView and read by every findViewById in init, so init must run after
     * onCreateView has returned.
     */
    View rootView;
    /**
     * Tap targets: the four metric slots and the six category slots. All of them send their clicks
     * to this fragment's onClick.
     */
    RelativeLayout matricLayout1, matricLayout2, matricLayout3, matricLayout4, categoryLayout1, categoryLayout2, categoryLayout3, categoryLayout4, categoryLayout5, categoryLayout6;
    ScrollView scrollView;
    TextView noDataText;
    /**
     * Selected metrics in reply order. Each map holds the keys id, user_id, metric_id, icon, name,
     * color and image_name, filled by optString, so a missing field is an empty string and a JSON
     * null is the text "null". Indexes 0 to 3 feed metric slots 1 to 4. Being static, the list is
     * shared by every instance and keeps its entries after this fragment's view is gone, until the
     * next load clears it.
     */
    public static ArrayList<HashMap<String, String>> arrayOfMatrics = new ArrayList<>();
    /**
     * Metrics of the category opened last. openCategory clears and refills it just before
     * switching fragments, so it holds one category's metrics at a time.
     */
    public static ArrayList<HealthSummaryCatMerticsModel> CategoryMetrics = new ArrayList<>();
    ImageView healthSummaryImage, healthSettingIcon, healthImage1, healthImage2, healthImage3, healthImage4, categoryImage1, categoryImage2, categoryImage3, categoryImage4, categoryImage5, categoryImage6;
    TextView healthText1, healthText2, healthText3, healthText4, categoryText1, categoryText2, categoryText3, categoryText4, categoryText5, categoryText6;
    /**
     * URL from the reply's app_background_images field; it is an empty string when that field is
     * missing, because optString returns one.
     */
    String backgroundImagesUrl = "";
    /**
     * Categories in reply order, cleared and refilled on the task's worker thread and read on the
     * main thread in onPostExecute and openCategory. Indexes 0 to 5 feed category slots 1 to 6.
     */
    ArrayList<HealthSummaryCategoryModel> categories = new ArrayList<>();
    /**
     * Name of the category opened last, set in the same step as CategoryMetrics.
     */
    public static String CategoryName = "";
    /**
     * Bound to the main looper and used only by the repeating recolor pass, so onDestroyView can
     * cancel that pass with one call.
     */
    Handler colorFilterHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_healthsummary_landingpage, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under the class's simple name on every resume, not only the first
        // time the fragment is shown.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending recolor run. Because each run posts the next one, removing the pending
        // run ends the 2000 ms loop that draws into the view fields.
        colorFilterHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs here rather than in onCreateView, so rootView is already set when the lookups
        // run. It also starts a fresh load each time the view is recreated, for example when Back
        // pops this fragment off the back stack.
        init();
    }

    /**
     * Schedules one recolor pass over all four metric icons 2000 ms from now. Unlike the first
     * pass in onPostExecute, it does not skip empty or "null" colors: Color.parseColor throws for
     * them, and the empty catch leaves that icon as drawn. Each call starts its own chain on
     * colorFilterHandler, so two calls give two interleaved loops.
     */
    void applyDelayedColorFilters() {

        android.os.Handler handler = colorFilterHandler;
        // The handler posts to the main looper, so the views may be touched here.
        handler.postDelayed((new Runnable() {
            @Override
            public void run() {
                // Image 4
                Bitmap mImag4 = Bitmap.createBitmap(healthImage4.getLayoutParams().width, healthImage4.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas4 = new Canvas(mImag4);
                healthImage4.layout(healthImage4.getLeft(), healthImage4.getTop(), healthImage4.getRight(), healthImage4.getBottom());
                healthImage4.draw(canvas4);
                healthImage4.setImageBitmap(mImag4);
                // color filter
                try {
                    // SRC_ATOP paints the color only over pixels the snapshot already covers and
                    // keeps their alpha, so a glyph on a clear background turns the metric's color
                    // while the background stays clear. parseColor takes forms such as #RRGGBB or
                    // #AARRGGBB. A missing list entry or unparsable text ends up in the empty
                    // catch and leaves the icon untinted.
                    int color4 = Color.parseColor(arrayOfMatrics.get(3).get("color"));
                    healthImage4.setColorFilter(new PorterDuffColorFilter(color4, PorterDuff.Mode.SRC_ATOP));
                } catch (Exception e) {

                }

                // Image 3
                Bitmap mImag3 = Bitmap.createBitmap(healthImage3.getLayoutParams().width, healthImage3.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas3 = new Canvas(mImag3);
                healthImage3.layout(healthImage3.getLeft(), healthImage3.getTop(), healthImage3.getRight(), healthImage3.getBottom());
                healthImage3.draw(canvas3);
                healthImage3.setImageBitmap(mImag3);
                // color filter
                try {
                    int color3 = Color.parseColor(arrayOfMatrics.get(2).get("color"));
                    healthImage3.setColorFilter(new PorterDuffColorFilter(color3, PorterDuff.Mode.SRC_ATOP));
                } catch (Exception e) {

                }

                // Image 2
                Bitmap mImag2 = Bitmap.createBitmap(healthImage2.getLayoutParams().width, healthImage2.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(mImag2);
                healthImage2.layout(healthImage2.getLeft(), healthImage2.getTop(), healthImage2.getRight(), healthImage2.getBottom());
                healthImage2.draw(canvas2);
                healthImage2.setImageBitmap(mImag2);
                // color filter
                try {
                    int color2 = Color.parseColor(arrayOfMatrics.get(1).get("color"));
                    healthImage2.setColorFilter(new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_ATOP));
                } catch (Exception e) {

                }

                // Image 1
                Bitmap mImag1 = Bitmap.createBitmap(healthImage1.getLayoutParams().width, healthImage1.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(mImag1);
                healthImage1.layout(healthImage1.getLeft(), healthImage1.getTop(), healthImage1.getRight(), healthImage1.getBottom());
                healthImage1.draw(canvas1);
                healthImage1.setImageBitmap(mImag1);
                // color filter
                try {
                    int color = Color.parseColor(arrayOfMatrics.get(0).get("color"));
                    healthImage1.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                } catch (Exception e) {

                }


                // Each run posts the next one, so once started this pass repeats every 2000 ms
                // until onDestroyView removes the pending run.
                applyDelayedColorFilters();

            }
        }), 2000);
    }


    /**
     * Binds every view field from rootView, then either starts the load or shows the offline
     * message. In both cases it attaches the click listeners.
     */
    private void init() {
        healthImage1 = rootView.findViewById(R.id.health_image_1);
        healthImage2 = rootView.findViewById(R.id.health_image_2);
        healthImage3 = rootView.findViewById(R.id.health_image_3);
        healthImage4 = rootView.findViewById(R.id.health_image_4);

        healthText1 = rootView.findViewById(R.id.health_text_1);
        healthText2 = rootView.findViewById(R.id.health_text_2);
        healthText3 = rootView.findViewById(R.id.health_text_3);
        healthText4 = rootView.findViewById(R.id.health_text_4);

        categoryImage1 = rootView.findViewById(R.id.category_image_1);
        categoryImage2 = rootView.findViewById(R.id.category_image_2);
        categoryImage3 = rootView.findViewById(R.id.category_image_3);
        categoryImage4 = rootView.findViewById(R.id.category_image_4);
        categoryImage5 = rootView.findViewById(R.id.category_image_5);
        categoryImage6 = rootView.findViewById(R.id.category_image_6);

        categoryText1 = rootView.findViewById(R.id.category_text_1);
        categoryText2 = rootView.findViewById(R.id.category_text_2);
        categoryText3 = rootView.findViewById(R.id.category_text_3);
        categoryText4 = rootView.findViewById(R.id.category_text_4);
        categoryText5 = rootView.findViewById(R.id.category_text_5);
        categoryText6 = rootView.findViewById(R.id.category_text_6);

        scrollView = rootView.findViewById(R.id.scrollview);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        healthSummaryImage = rootView.findViewById(R.id.health_summary_image);
        matricLayout1 = rootView.findViewById(R.id.layout_matric_1);
        matricLayout2 = rootView.findViewById(R.id.layout_matric_2);
        matricLayout3 = rootView.findViewById(R.id.layout_matric_3);
        matricLayout4 = rootView.findViewById(R.id.layout_matric_4);
        healthSettingIcon = rootView.findViewById(R.id.iv_health_setting);
        categoryLayout1 = rootView.findViewById(R.id.category_layout_1);
        categoryLayout2 = rootView.findViewById(R.id.category_layout_2);
        categoryLayout3 = rootView.findViewById(R.id.category_layout_3);
        categoryLayout4 = rootView.findViewById(R.id.category_layout_4);
        categoryLayout5 = rootView.findViewById(R.id.category_layout_5);
        categoryLayout6 = rootView.findViewById(R.id.category_layout_6);


        // When online, both the list and the message are hidden until onPostExecute decides which
        // one to show, so only the progress dialog is visible during the load.
        if (Utils.isNetworkAvailable(getActivity())) {
            scrollView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            // The user id comes from preferences with an empty default. The task receives it
            // through its constructor, and execute passes no parameters.
            new getHealthSummaryList(Pref.getValue(getActivity(), Constant.PREF_USERID, "")).execute();
        } else {
            // Offline, no request is made and nothing is cleared, so the static arrayOfMatrics
            // still holds whatever an earlier load put there.
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("No Internet Connection. Please connect to Internet.");
            scrollView.setVisibility(View.GONE);
        }

        // Listeners are attached even when offline. The tap handlers then read the shared lists in
        // whatever state they are in at that moment.
        matricLayout1.setOnClickListener(this);
        matricLayout2.setOnClickListener(this);
        matricLayout3.setOnClickListener(this);
        matricLayout4.setOnClickListener(this);
        healthSettingIcon.setOnClickListener(this);
        categoryLayout1.setOnClickListener(this);
        categoryLayout2.setOnClickListener(this);
        categoryLayout3.setOnClickListener(this);
        categoryLayout4.setOnClickListener(this);
        categoryLayout5.setOnClickListener(this);
        categoryLayout6.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        FragmentTransaction fragmentTransaction;
        String backStackName;
        // Slot ids map to fixed indexes: category layouts 1 to 6 to categories 0 to 5, and metric
        // layouts 1 to 4 to arrayOfMatrics 0 to 3. Each category tap needs an entry at that index,
        // because ArrayList.get throws otherwise; a metric tap without one is ignored.
        switch (view.getId()) {
            case R.id.category_layout_1:
                openCategory(0);
                break;
            case R.id.category_layout_2:
                openCategory(1);
                break;
            case R.id.category_layout_3:
                openCategory(2);
                break;
            case R.id.category_layout_4:
                openCategory(3);
                break;
            case R.id.category_layout_5:
                openCategory(4);
                break;
            case R.id.category_layout_6:
                openCategory(5);
                break;
            case R.id.iv_health_setting:
                // The settings icon needs no data. It opens the metric editing screen under the
                // back stack name EditMatrics, so Back returns here and rebuilds this view.
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummary_Matrics_Editing_Fragment());
                backStackName = "EditMatrics";
                fragmentTransaction.addToBackStack(backStackName);
                fragmentTransaction.commit();
                break;
            case R.id.layout_matric_1:
                if (arrayOfMatrics.size() < 1) break;
                // Hands the selection over through static fields in Constant: metric_id, name and
                // image_name of entry 0. They are set before the details fragment is created, so
                // they are in place when it starts.
                Constant.SELECT_SUMMARY_METRICID = arrayOfMatrics.get(0).get("metric_id");
                Constant.HEALTH_SUMMARY_METRIC_Text = arrayOfMatrics.get(0).get("name");
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = arrayOfMatrics.get(0).get("image_name");
                // Copies the slot's current look into a new bitmap kept in Constant, tint
                // included, because the ImageView applies its color filter while drawing. Unlike
                // the recolor pass, this bitmap does not become the view's own image.
                Constant.HEALTH_SUMMARY_METRIC_Image = Bitmap.createBitmap(healthImage1.getLayoutParams().width, healthImage1.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(Constant.HEALTH_SUMMARY_METRIC_Image);
                healthImage1.layout(healthImage1.getLeft(), healthImage1.getTop(), healthImage1.getRight(), healthImage1.getBottom());
                healthImage1.draw(canvas);
                // replace plus addToBackStack under MatricsDetails keeps this fragment on the back
                // stack instead of removing it for good.
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummary_Matric_Details_Fragment());
                backStackName = "MatricsDetails";
                fragmentTransaction.addToBackStack(backStackName);
                fragmentTransaction.commit();
                break;
            // Slots 2 to 4 repeat the slot 1 steps with entries 1 to 3 and healthImage2 to
            // healthImage4; each size check requires that slot's index to exist.
            case R.id.layout_matric_2:
                if (arrayOfMatrics.size() < 2) break;
                Constant.SELECT_SUMMARY_METRICID = arrayOfMatrics.get(1).get("metric_id");
                Constant.HEALTH_SUMMARY_METRIC_Text = arrayOfMatrics.get(1).get("name");
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = arrayOfMatrics.get(1).get("image_name");
                Constant.HEALTH_SUMMARY_METRIC_Image = Bitmap.createBitmap(healthImage2.getLayoutParams().width, healthImage2.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(Constant.HEALTH_SUMMARY_METRIC_Image);
                healthImage2.layout(healthImage2.getLeft(), healthImage2.getTop(), healthImage2.getRight(), healthImage2.getBottom());
                healthImage2.draw(canvas2);
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummary_Matric_Details_Fragment());
                backStackName = "MatricsDetails";
                fragmentTransaction.addToBackStack(backStackName);
                fragmentTransaction.commit();
                break;
            case R.id.layout_matric_3:
                if (arrayOfMatrics.size() < 3) break;
                Constant.SELECT_SUMMARY_METRICID = arrayOfMatrics.get(2).get("metric_id");
                Constant.HEALTH_SUMMARY_METRIC_Text = arrayOfMatrics.get(2).get("name");
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = arrayOfMatrics.get(2).get("image_name");
                Constant.HEALTH_SUMMARY_METRIC_Image = Bitmap.createBitmap(healthImage3.getLayoutParams().width, healthImage3.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas3 = new Canvas(Constant.HEALTH_SUMMARY_METRIC_Image);
                healthImage3.layout(healthImage3.getLeft(), healthImage3.getTop(), healthImage3.getRight(), healthImage3.getBottom());
                healthImage3.draw(canvas3);
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummary_Matric_Details_Fragment());
                backStackName = "MatricsDetails";
                fragmentTransaction.addToBackStack(backStackName);
                fragmentTransaction.commit();
                break;
            case R.id.layout_matric_4:
                if (arrayOfMatrics.size() < 4) break;
                Constant.SELECT_SUMMARY_METRICID = arrayOfMatrics.get(3).get("metric_id");
                Constant.HEALTH_SUMMARY_METRIC_Text = arrayOfMatrics.get(3).get("name");
                Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME = arrayOfMatrics.get(3).get("image_name");
                Constant.HEALTH_SUMMARY_METRIC_Image = Bitmap.createBitmap(healthImage4.getLayoutParams().width, healthImage4.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas4 = new Canvas(Constant.HEALTH_SUMMARY_METRIC_Image);
                healthImage4.layout(healthImage4.getLeft(), healthImage4.getTop(), healthImage4.getRight(), healthImage4.getBottom());
                healthImage4.draw(canvas4);
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_container, new HealthSummary_Matric_Details_Fragment());
                backStackName = "MatricsDetails";
                fragmentTransaction.addToBackStack(backStackName);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Copies the category at position into CategoryName and CategoryMetrics, then replaces the
     * container with the category metrics screen under the back stack name CategoryMatrics.
     */
    void openCategory(int position) {
        // Clearing first keeps the list to this one category; addAll alone would append to the
        // previous one. Example: open a category with 3 metrics, go back, then open one with 2,
        // and the list holds 2, not 5.
        CategoryMetrics.clear();
        CategoryName = categories.get(position).getName();
        CategoryMetrics.addAll(categories.get(position).getMetricList());
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_container, new HealthSummaryCategoryMetricsFragment());
        fragmentTransaction.addToBackStack("CategoryMatrics");
        fragmentTransaction.commit();
    }

    /**
     * One load of the health summary: a modal dialog on the main thread, the request and parsing
     * on a worker thread, then the view updates back on the main thread. The task reports through
     * the fragment's fields rather than its return value.
     */
    public class getHealthSummaryList extends AsyncTask<String, String, String> {
        /**
         * response stays null unless the server answers HTTP 200, and a null response skips all
         * parsing.
         */
        String userId = "", response;
        ProgressDialog progressDialog;

        public getHealthSummaryList(String userId) {
            super();
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it covers the screen until onPostExecute
            // dismisses it. It takes the activity as its context, so the fragment must be attached
            // when the task is executed.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... strings) {

            // Both lists are emptied before the request. A failed or non-200 request therefore
            // leaves them empty, and onPostExecute shows No Data.
            categories.clear();
            arrayOfMatrics.clear();

            JSONObject jsonObject = null;
            String Feedparams = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + userId + "}?debug=0";

            try {
                jsonObject = new JSONObject(Feedparams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parameters travel in the URL itself. The connection writes no request body.
            // Without them (no user id) the URL ends in "null" instead of failing here.
            String fullurl = Constant.HEALTH_SUMMARY_LIST + jsonObject;
            // Logs only the base URL at error level, without the appended parameters.
            Log.e("HEALTH_SUMMARY_LIST ", Constant.HEALTH_SUMMARY_LIST);
            URL url;
            try {
                url = new URL(fullurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // getResponseCode performs the exchange and blocks this worker thread until the
                // status arrives. A network failure throws an IOException, which is caught below
                // with nothing added to the lists.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = urlConnection.getInputStream();
                    response = Utils.readStream(responseStream);
                }

                // The reply must be a single JSON object. A body that is not one throws here,
                // before anything is added, so both lists stay empty.
                if (response != null) {
                    JSONObject result = new JSONObject(response);
                    backgroundImagesUrl = result.optString("app_background_images");
                    // optJSONArray returns null for a missing or non-array field, and categories
                    // then stay empty.
                    JSONArray health_category = result.optJSONArray("health_category");
                    if (health_category != null) {
                        for (int i = 0; i < health_category.length(); i++) {
                            JSONObject jobject = health_category.optJSONObject(i);
                            // Each category keeps its id, name, description and icon, with missing
                            // fields as empty strings, plus its own metric list built below. That
                            // list is empty when the metrics field is absent.
                            HealthSummaryCategoryModel categoryModel = new HealthSummaryCategoryModel();
                            categoryModel.setId(jobject.optString("id"));
                            categoryModel.setName(jobject.optString("name"));
                            categoryModel.setDescription(jobject.optString("description"));
                            categoryModel.setIcon(jobject.optString("icon"));
                            JSONArray metrics = jobject.optJSONArray("metrics");
                            ArrayList<HealthSummaryCatMerticsModel> metricsModels = new ArrayList<>();
                            if (metrics != null) {
                                for (int j = 0; j < metrics.length(); j++) {
                                    JSONObject mObject = metrics.optJSONObject(j);
                                    HealthSummaryCatMerticsModel merticsModel = new HealthSummaryCatMerticsModel();
                                    merticsModel.setId(mObject.optString("id"));
                                    merticsModel.setName(mObject.optString("name"));
                                    merticsModel.setIcon(mObject.optString("icon"));
                                    merticsModel.setImage_name(mObject.optString("image_name"));
                                    metricsModels.add(merticsModel);
                                }
                            }
                            categoryModel.setMetricList(metricsModels);
                            categories.add(categoryModel);
                        }
                    }
                    // has() and the null check together mean that a missing, null or non-array
                    // selected_metric field leaves arrayOfMatrics empty.
                    if (result.has("selected_metric")) {
                        JSONArray selected_metric = result.optJSONArray("selected_metric");

                        if (selected_metric != null) {
                            for (int j = 0; j < selected_metric.length(); j++) {
                                JSONObject object = selected_metric.optJSONObject(j);
                                // Each selected metric becomes one flat string map, and its
                                // position in the reply is its slot. The first four entries fill
                                // the four slots; any further entries are stored but not shown on
                                // this screen.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", object.optString("id"));
                                map.put("user_id", object.optString("user_id"));
                                map.put("metric_id", object.optString("metric_id"));
                                map.put("icon", object.optString("icon"));
                                map.put("name", object.optString("name"));
                                map.put("color", object.optString("color"));
                                map.put("image_name", object.optString("image_name"));

                                arrayOfMatrics.add(map);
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

            // Returns null in every case; onPostExecute reads the shared fields instead of its
            // argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the view is already gone when the load ends, only the dialog is touched. It is
            // dismissed only while the fragment is still attached to an activity.
            if (getView() == null) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                }
                return;
            }
            // Slot i shows the icon of categories.get(i - 1) and, at the end of this block, its
            // name.
            if (categories.size() > 0) {
                // The test runs on the icon after spaces become %20. For example, "heart rate.svg"
                // becomes "heart%20rate.svg" and goes to Glide, while a .png icon goes to Picasso.
                // contains matches ".svg" anywhere in the string, not only at its end.
                if (categories.get(0).getIcon().replace(" ", "%20").contains(".svg")) {
                    // Reads the Uri as a stream, decodes it with SvgDecoder into an SVG and
                    // transcodes that to a PictureDrawable. The downloaded source is kept on disk
                    // and decoded from there with the same decoder on later loads, and the result
                    // fades in.
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());

                    Uri uri = Uri.parse(categories.get(0).getIcon().replace(" ", "%20"));
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(categoryImage1);
                    // Only category slot 1 gets this filter, and only on the SVG path. SRC_IN
                    // draws green wherever the icon has pixels, so the drawn shape turns solid
                    // green.
                    categoryImage1.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                } else {
                    Picasso.with(getActivity()).load((categories.get(0).getIcon().replace(" ", "%20"))).into(categoryImage1);
                }
                // Slots 2 to 6 repeat the slot 1 choice between Glide and Picasso, without any
                // tint.
                if (categories.get(1).getIcon().replace(" ", "%20").contains(".svg")) {
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());

                    Uri uri = Uri.parse(categories.get(1).getIcon().replace(" ", "%20"));
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(categoryImage2);
                } else {
                    Picasso.with(getActivity()).load((categories.get(1).getIcon().replace(" ", "%20"))).into(categoryImage2);
                }
                if (categories.get(2).getIcon().replace(" ", "%20").contains(".svg")) {
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());

                    Uri uri = Uri.parse(categories.get(2).getIcon().replace(" ", "%20"));
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(categoryImage3);
                } else {
                    Picasso.with(getActivity()).load((categories.get(2).getIcon().replace(" ", "%20"))).into(categoryImage3);
                }
                if (categories.get(3).getIcon().replace(" ", "%20").contains(".svg")) {
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());

                    Uri uri = Uri.parse(categories.get(3).getIcon().replace(" ", "%20"));
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(categoryImage4);
                } else {
                    Picasso.with(getActivity()).load((categories.get(3).getIcon().replace(" ", "%20"))).into(categoryImage4);
                }
                if (categories.get(4).getIcon().replace(" ", "%20").contains(".svg")) {
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());

                    Uri uri = Uri.parse(categories.get(4).getIcon().replace(" ", "%20"));
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(categoryImage5);
                } else {
                    Picasso.with(getActivity()).load((categories.get(4).getIcon().replace(" ", "%20"))).into(categoryImage5);
                }
                if (categories.get(5).getIcon().replace(" ", "%20").contains(".svg")) {
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                            .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());

                    Uri uri = Uri.parse(categories.get(5).getIcon().replace(" ", "%20"));
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(uri)
                            .into(categoryImage6);
                } else {
                    Picasso.with(getActivity()).load((categories.get(5).getIcon().replace(" ", "%20"))).into(categoryImage6);
                }

                // Names are set right after the icon requests start; the images themselves arrive
                // later, whenever each loader finishes.
                categoryText1.setText(categories.get(0).getName());
                categoryText2.setText(categories.get(1).getName());
                categoryText3.setText(categories.get(2).getName());
                categoryText4.setText(categories.get(3).getName());
                categoryText5.setText(categories.get(4).getName());
                categoryText6.setText(categories.get(5).getName());
            }

            // All metric slot work runs in one try with an empty catch, so the first exception
            // ends the block. Example: with three selected metrics, get(3) throws. Slots 1 to 3
            // already have their icons and tint posts, but the recolor loop never starts, no names
            // are set and the background is not loaded.
            if (arrayOfMatrics.size() > 0) {
                try {
                    // Shows the list as soon as any metric exists. The final check below also
                    // shows it when only categories arrived.
                    scrollView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);

                    if (arrayOfMatrics.get(0).get("icon").replace(" ", "%20").contains(".svg")) {
                        GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                                .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                                .from(Uri.class)
                                .as(SVG.class)
                                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                                .sourceEncoder(new StreamEncoder())
                                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                                .decoder(new SvgDecoder())
                                .animate(android.R.anim.fade_in)
                                .listener(new SvgSoftwareLayerSetter<Uri>());

                        Uri uri = Uri.parse((arrayOfMatrics.get(0).get("icon")).replace(" ", "%20"));
                        requestBuilder
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .load(uri)
                                .into(healthImage1);
                    } else {
                        Picasso.with(getActivity()).load((arrayOfMatrics.get(0).get("icon")).replace(" ", "%20")).into(healthImage1);
                    }

                    // Skips the first tint when the color is empty, meaning a missing field, or
                    // the text "null", meaning a JSON null. The equals(null) test is false for any
                    // string, so the other two tests decide the outcome.
                    if (arrayOfMatrics.get(0).get("color").equals("") || arrayOfMatrics.get(0).get("color").equals(null) || arrayOfMatrics.get(0).get("color").equals("null")) {

                    } else {
                        try {
                            // new Handler() binds to the thread that runs onPostExecute, which is
                            // the main thread, so the runnable may touch views. It is not
                            // colorFilterHandler, so onDestroyView does not remove this post.
                            Handler handler = new Handler();
                            handler.postDelayed((new Runnable() {
                                @Override
                                public void run() {

                                    // Same snapshot-and-tint as in applyDelayedColorFilters, for
                                    // slot 1 only. If the icon has not loaded within 10 ms, the
                                    // snapshot holds the view as it was, and the 2000 ms loop
                                    // later snapshots it again with the loaded icon.
                                    Bitmap mImag = Bitmap.createBitmap(healthImage1.getLayoutParams().width, healthImage1.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(mImag);
                                    healthImage1.layout(healthImage1.getLeft(), healthImage1.getTop(), healthImage1.getRight(), healthImage1.getBottom());
                                    healthImage1.draw(canvas);
                                    healthImage1.setImageBitmap(mImag);

                                    try {
                                        int color = Color.parseColor(arrayOfMatrics.get(0).get("color"));
                                        healthImage1.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                                    } catch (Exception e) {

                                    }
                                }
                            }), 10);
                        } catch (Exception e) {

                        }
                    }

                    // Slots 2 to 4 repeat the slot 1 steps with entries 1 to 3 and healthImage2 to
                    // healthImage4.
                    if (arrayOfMatrics.get(1).get("icon").replace(" ", "%20").contains(".svg")) {
                        GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                                .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                                .from(Uri.class)
                                .as(SVG.class)
                                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                                .sourceEncoder(new StreamEncoder())
                                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                                .decoder(new SvgDecoder())
                                .animate(android.R.anim.fade_in)
                                .listener(new SvgSoftwareLayerSetter<Uri>());

                        Uri uri = Uri.parse((arrayOfMatrics.get(1).get("icon")).replace(" ", "%20"));
                        requestBuilder
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .load(uri)
                                .into(healthImage2);
                    } else {
                        Picasso.with(getActivity()).load((arrayOfMatrics.get(1).get("icon")).replace(" ", "%20")).into(healthImage2);
                    }
                    if (arrayOfMatrics.get(1).get("color").equals("") || arrayOfMatrics.get(1).get("color").equals(null) || arrayOfMatrics.get(1).get("color").equals("null")) {

                    } else {
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed((new Runnable() {
                                @Override
                                public void run() {

                                    Bitmap mImag = Bitmap.createBitmap(healthImage2.getLayoutParams().width, healthImage2.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(mImag);
                                    healthImage2.layout(healthImage2.getLeft(), healthImage2.getTop(), healthImage2.getRight(), healthImage2.getBottom());
                                    healthImage2.draw(canvas);
                                    healthImage2.setImageBitmap(mImag);

                                    try {
                                        int color2 = Color.parseColor(arrayOfMatrics.get(1).get("color"));
                                        healthImage2.setColorFilter(new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_ATOP));
                                    } catch (Exception e) {

                                    }
                                }
                            }), 10);
                        } catch (Exception e) {

                        }
                    }

                    if (arrayOfMatrics.get(2).get("icon").replace(" ", "%20").contains(".svg")) {
                        GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                                .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                                .from(Uri.class)
                                .as(SVG.class)
                                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                                .sourceEncoder(new StreamEncoder())
                                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                                .decoder(new SvgDecoder())
                                .animate(android.R.anim.fade_in)
                                .listener(new SvgSoftwareLayerSetter<Uri>());

                        Uri uri = Uri.parse((arrayOfMatrics.get(2).get("icon")).replace(" ", "%20"));
                        requestBuilder
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .load(uri)
                                .into(healthImage3);
                    } else {
                        Picasso.with(getActivity()).load((arrayOfMatrics.get(2).get("icon")).replace(" ", "%20")).into(healthImage3);
                    }

                    if (arrayOfMatrics.get(2).get("color").equals("") || arrayOfMatrics.get(2).get("color").equals(null) || arrayOfMatrics.get(2).get("color").equals("null")) {

                    } else {
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed((new Runnable() {
                                @Override
                                public void run() {

                                    Bitmap mImag = Bitmap.createBitmap(healthImage3.getLayoutParams().width, healthImage3.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(mImag);
                                    healthImage3.layout(healthImage3.getLeft(), healthImage3.getTop(), healthImage3.getRight(), healthImage3.getBottom());
                                    healthImage3.draw(canvas);
                                    healthImage3.setImageBitmap(mImag);
                                    // color filter
                                    try {
                                        int color3 = Color.parseColor(arrayOfMatrics.get(2).get("color"));
                                        healthImage3.setColorFilter(new PorterDuffColorFilter(color3, PorterDuff.Mode.SRC_ATOP));
                                    } catch (Exception e) {

                                    }
                                }
                            }), 10);
                        } catch (Exception e) {

                        }
                    }

                    if (arrayOfMatrics.get(3).get("icon").replace(" ", "%20").contains(".svg")) {
                        GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(getActivity())
                                .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                                .from(Uri.class)
                                .as(SVG.class)
                                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                                .sourceEncoder(new StreamEncoder())
                                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                                .decoder(new SvgDecoder())
                                .animate(android.R.anim.fade_in)
                                .listener(new SvgSoftwareLayerSetter<Uri>());

                        Uri uri = Uri.parse((arrayOfMatrics.get(3).get("icon")).replace(" ", "%20"));
                        requestBuilder
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .load(uri)
                                .into(healthImage4);
                    } else {
                        Picasso.with(getActivity()).load((arrayOfMatrics.get(3).get("icon")).replace(" ", "%20")).into(healthImage4);
                    }

                    if (arrayOfMatrics.get(3).get("color").equals("") || arrayOfMatrics.get(3).get("color").equals(null) || arrayOfMatrics.get(3).get("color").equals("null")) {

                    } else {
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed((new Runnable() {
                                @Override
                                public void run() {

                                    Bitmap mImag = Bitmap.createBitmap(healthImage4.getLayoutParams().width, healthImage4.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(mImag);
                                    healthImage4.layout(healthImage4.getLeft(), healthImage4.getTop(), healthImage4.getRight(), healthImage4.getBottom());
                                    healthImage4.draw(canvas);
                                    healthImage4.setImageBitmap(mImag);
                                    // color filter
                                    try {
                                        int color4 = Color.parseColor(arrayOfMatrics.get(3).get("color"));
                                        healthImage4.setColorFilter(new PorterDuffColorFilter(color4, PorterDuff.Mode.SRC_ATOP));
                                    } catch (Exception e) {

                                    }
                                }
                            }), 10);
                        } catch (Exception e) {

                        }
                    }
                    // Starts the repeating recolor pass after the one-off posts are queued; its
                    // first run is 2000 ms away.
                    applyDelayedColorFilters();
                    // Names are set only after all four icon steps succeed, so a short list leaves
                    // every metric name unset.
                    healthText1.setText(arrayOfMatrics.get(0).get("name"));
                    healthText2.setText(arrayOfMatrics.get(1).get("name"));
                    healthText3.setText(arrayOfMatrics.get(2).get("name"));
                    healthText4.setText(arrayOfMatrics.get(3).get("name"));
                    // The background image loads only when every earlier step in this block has
                    // succeeded, that is, with at least four metrics.
                    Picasso.with(getActivity()).load((backgroundImagesUrl.replace(" ", "%20"))).into(healthSummaryImage);
                } catch (Exception e) {

                }

            }

            // Dismissed after both blocks, even when the metric block's catch swallowed an error.
            progressDialog.dismiss();
            // Example: a non-200 reply leaves both lists empty, so No Data shows. Categories with
            // no selected metrics still show the list, with the metric slots left as laid out.
            if (categories.size() == 0 && arrayOfMatrics.size() == 0) {
                scrollView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Data");
            } else {
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }
}

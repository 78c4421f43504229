/*
 * Fetches the user's stress diary from a server, groups its entries by month and shows each month
 * as a scatter chart of mood faces in a swipeable pager. init starts the getMoodMapData task when
 * a network is available. Its background step fills the shared lists trackerModels, monthTitles,
 * chartData and emotions. Its UI step hands monthTitles to ComboChartAdapter and jumps to the last
 * page, and the adapter builds each page's chart from chartData at the same index. Tapping a point
 * reads its x as an index into trackerModels and fills one shared dialog, which page moves and
 * arrow clicks dismiss.
 */
package com.daltatix.VFitCi.fragments.hbapp.stressdiary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.StressTrackerModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for both arrow buttons; see onClick.
 */
public class StressMoodMapFragment extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Created once in init and reused for every tapped point, so tap, page and arrow handlers all
     * act on this one instance.
     */
    Dialog dialog = null;

    TextView noDataView;
    RelativeLayout centerLayout;
    ViewPager viewPager;
    ImageView previousButton, nextButton;

    public StressMoodMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stress_moodmap,
                container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the class's simple name through Utils.firebaseAnalysis on every resume, not just
        // the first.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView was set in onCreateView, which runs first, so init can look up its views from
        // it.
        init();
    }

    private void init() {
        dialog = new Dialog(getActivity());

        noDataView = (TextView) rootView.findViewById(R.id.tv_no_data);
        centerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_center);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_moodmap);

        previousButton = (ImageView) rootView.findViewById(R.id.iv_previous);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_next);


        // Without a network the fetch is skipped, so the lists stay empty and the pager never gets
        // an adapter.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
            new getMoodMapData().execute(new String[0]);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);

            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
        }
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Every pager event closes the detail dialog so it does not stay open over another month's
        // chart; any exception from dismiss is ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                // Arrows are refreshed only when the scroll state changes. On the last page (index
                // monthTitles.size() - 1) next is hidden, and on page 0 previous is hidden, so
                // with a single month both are hidden.
                if(viewPager.getCurrentItem() == monthTitles.size()-1){

                    nextButton.setVisibility(View.INVISIBLE);
                }
                else{
                    nextButton.setVisibility(View.VISIBLE);
                }
                if(viewPager.getCurrentItem() == 0){
                    previousButton.setVisibility(View.INVISIBLE);
                }
                else{
                    previousButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shared between the background task, which fills them, and the adapter and tap handler, which
     * read them; emotions holds mood labels in the order the server sends them.
     */
    ArrayList<String> emotions = new ArrayList<>();
    /**
     * monthTitles and chartData each gain one element per non-empty month, in the same pass, so
     * index i in one matches index i in the other.
     */
    ArrayList<String> monthTitles = new ArrayList<>();
    ArrayList<HashMap<String, ArrayList<Entry>>> chartData = new ArrayList<>();
    /**
     * Holds every parsed entry across all months; a chart point's x is its index here.
     */
    ArrayList<StressTrackerModel> trackerModels = new ArrayList<>();

    /**
     * Wraps the given entries in a single white circle data set with values and highlight lines
     * off, ready to be placed in a CombinedData.
     */
    protected ScatterData createScatterData(ArrayList<Entry> yVals1) {
        ScatterDataSet set = new ScatterDataSet(yVals1, "Scatter DataSet");
        set.setColor(Color.parseColor("#ffffff"));
        set.setScatterShapeSize(25f);
        set.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set.setDrawValues(false);
        // Draws each entry's face drawable; entries built without one show only the white circle.
        set.setDrawIcons(true);
        set.setDrawHighlightIndicators(false);

        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set); // add the datasets

        ScatterData d = new ScatterData(dataSets);

        return d;
    }

    /**
     * Fetches and parses on a background thread, then builds the pager on the UI thread; a raw
     * AsyncTask, so results come back through the fragment's fields, not a typed result.
     */
    public class getMoodMapData extends AsyncTask {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            // Not cancelable, so the screen stays blocked until showMoodMap dismisses it.
            progressDialog.show();

        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected Object doInBackground(Object[] objects) {
            // loadMoodMap always returns null; the parsed data reaches the UI thread only through
            // the shared fields.
            return loadMoodMap((String[]) objects);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected String loadMoodMap(String... params) {

            // Clearing these two first means a rerun rebuilds the month list rather than appending
            // to it.
            chartData.clear();
            monthTitles.clear();

            JSONObject obj = null;
            try {
                // The request names the stored user id, defaulting to an empty string, and the two
                // API values from Constant.
                obj = new JSONObject();
                obj.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                obj.put("apik", Constant.Apik);
                obj.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String myurl = "";
            try {
                // The JSON text is appended straight to the endpoint string, so the parameters
                // travel in the URL rather than in a body.
                myurl = Constant.STRESS_MOOD_MAP + obj.toString();
            } catch (Exception e) {
            }
            // the full URL carries the API credentials, so only the endpoint is logged
            Log.e("MoodMap = ", "" + Constant.STRESS_MOOD_MAP);

            URL url = null;
            try {
                url = new URL(myurl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(30000);
                con.setConnectTimeout(30000);
                con.setDoOutput(true);
                con.setDoInput(true);
                // POST is set but nothing is written to the output stream; the request carries
                // only the URL.
                con.setRequestMethod("POST");
                con.connect();

                int responseCode = con.getResponseCode();

                // Only a 200 response is read; any other code leaves response null, so parsing is
                // skipped and no months appear.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(con.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", response);

                    JSONObject jsonObject = new JSONObject(response);

                    // stress_track maps each year key to an array indexed by month number; a
                    // missing object is treated as empty, giving no pages.
                    JSONObject notes = jsonObject.optJSONObject("stress_track");
                    if (notes == null) {
                        notes = new JSONObject();
                    }
                    Iterator<String> iter = notes.keys();
                    ArrayList<String> years = new ArrayList<>();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        years.add(key);
                    }
                    // Reversing the order in which the keys were iterated decides the order of the
                    // pages, and the last page shown first is the last year processed.
                    Collections.reverse(years);


                    for (int i = 0; i < years.size(); i++) {
                        JSONArray jsonArray = notes.optJSONArray("" + years.get(i));
                        Log.e("jsonArray ", "" + jsonArray);

                        if (jsonArray != null) {
                            // k starts at 1 because the array index is the month number, so
                            // element 0 is never read. For k = 3 and year key Y the page title is
                            // "March Y".
                            for (int k = 1; k < jsonArray.length(); k++) {


                                JSONArray jsonArray1 = jsonArray.optJSONArray(k);
                                ArrayList<Entry> values = new ArrayList<>();

                                // A month whose entry array is missing or empty adds no page,
                                // which keeps monthTitles and chartData in step.
                                if (jsonArray1 != null && jsonArray1.length() > 0) {

                                    Log.e("jsonArray1 ", "" + jsonArray1);

                                    // Each entry's x is its index in trackerModels, so points
                                    // are spaced by entry order, not by time.
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObjectNotes = jsonArray1.optJSONObject(j);
                                        StressTrackerModel stressModel = new StressTrackerModel();

                                        stressModel.setTime(jsonObjectNotes.optString("time"));
                                        stressModel.setEvent(jsonObjectNotes.optString("event"));
                                        stressModel.setCause(jsonObjectNotes.optString("cause"));
                                        stressModel.setSymptoms(jsonObjectNotes.optString("symptoms"));
                                        stressModel.setCoping(jsonObjectNotes.optString("coping"));
                                        trackerModels.add(stressModel);

                                        // A value of "null" or "" becomes y = 0 with no icon. A
                                        // value of "4" becomes y = 4.0 drawn with the face from
                                        // getFaceDrawable. A value parseFloat rejects falls back
                                        // to y = 0 through the catch, and a number outside 1 to 12
                                        // gets a null icon.
                                        if (jsonObjectNotes.optString("value").equals("null") || jsonObjectNotes.optString("value").equals("")) {
                                            values.add(new Entry(trackerModels.size() - 1, 0));
                                        } else {
                                            try {
                                                values.add(new Entry(trackerModels.size() - 1, Float.parseFloat(jsonObjectNotes.optString("value")), getFaceDrawable(jsonObjectNotes.optString("value"))));
                                            } catch (Exception e) {
                                                values.add(new Entry(trackerModels.size() - 1, 0));
                                            }
                                        }
                                    }

                                    // The same month-year string is both the page title and the
                                    // only key of that page's map, which is how the adapter finds
                                    // the entries again.
                                    monthTitles.add(getMonthName("" + k) + " " + years.get(i));
                                    HashMap<String, ArrayList<Entry>> map = new HashMap<>();
                                    map.put(getMonthName("" + k) + " " + years.get(i), values);
                                    chartData.add(map);
                                }
                            }

                        }
                    }

                    // Read once per run after all months; the tap handler turns a point's y into a
                    // label from this list.
                    JSONArray jsonArray = jsonObject.optJSONArray("emotions");
                    if(jsonArray != null){
                        for(int i = 0; i < jsonArray.length();i++){
                            emotions.add(jsonArray.optString(i));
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

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Object o) {
            // The argument is always null here, since loadMoodMap returns null.
            showMoodMap((String) o);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void showMoodMap(String out) {
            super.onPostExecute(out);
            // Dismissed whether or not any month loaded.
            progressDialog.dismiss();
            // With no months the pager keeps no adapter; otherwise it opens on the last page, the
            // final month added.
            if (monthTitles.size() > 0) {
                ComboChartAdapter adapter = new ComboChartAdapter(getActivity(), monthTitles);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(monthTitles.size()-1);
            }
        }
    }

    /**
     * COMBO CHART ADAPTER
     */
    public class ComboChartAdapter extends PagerAdapter {

        /**
         * The same list object as monthTitles, so the page count equals the number of months
         * loaded.
         */
        ArrayList<String> months;
        private Context context;
        private LayoutInflater inflater;

        public ComboChartAdapter(Context context, ArrayList<String> months) {
            this.context = context;
            this.months = months;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, so a view matches only the object returned
            // for it.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds one page: a title and a combined chart that holds only the scatter data for
            // the month at this position, plus a tap handler that opens the entry's details.
            final View view = inflater.inflate(R.layout.raw_combo_chart, container, false);
            assert view != null;

            final CombinedChart mChart = (CombinedChart) view.findViewById(R.id.chart_combo);
            TextView monthName = (TextView) view.findViewById(R.id.tv_month_name);
            monthName.setText(months.get(position));

            // Chart setup runs only when the layout has the chart; the page view is added to the
            // container either way.
            if (mChart != null) {

                mChart.removeAllViews();


                mChart.setDrawBarShadow(false);
                mChart.setDrawValueAboveBar(true);
                mChart.getDescription().setEnabled(false);
                mChart.setHorizontalScrollBarEnabled(true);
                mChart.setPinchZoom(true);

                mChart.setDragEnabled(true);
                mChart.setPadding(5, 5, 5, 5);
                mChart.setScaleXEnabled(true);
                mChart.setDrawGridBackground(false);
                mChart.setDoubleTapToZoomEnabled(false);


                // Both value axes and the legend are hidden, so only the face points and the month
                // title are visible.
                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setEnabled(false);

                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setEnabled(false);

                // Runs a 3000 ms animation on both axes each time a page is built, including when
                // the pager rebuilds an off-screen page.
                mChart.animateXY(3000, 3000);

                Legend l = mChart.getLegend();
                l.setEnabled(false);

                mChart.setHighlightFullBarEnabled(false);

                XAxis xAxis = mChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setGranularity(0);
                xAxis.setDrawLabels(false);
                xAxis.setTextColor(Color.WHITE);
                xAxis.setTextSize(0f);
                xAxis.setDrawAxisLine(false);
                xAxis.disableGridDashedLine();
                xAxis.setGridLineWidth(0);

                YAxis yAxis = mChart.getAxisLeft();
                yAxis.removeAllLimitLines();
                yAxis.enableGridDashedLine(0f, 0f, 0f);
                yAxis.setDrawZeroLine(false);
                yAxis.setDrawLimitLinesBehindData(false);
                yAxis.setLabelCount(0, false);
                yAxis.setSpaceTop(5f);
                yAxis.setTextSize(0f);
                yAxis.setDrawLabels(false);
                // Minimum 0 keeps points with y = 0, entries with no usable value, on the chart's
                // floor.
                yAxis.setAxisMinimum(0);
                yAxis.disableGridDashedLine();

                YAxis yAxis2 = mChart.getAxisRight();
                yAxis2.setDrawGridLines(false);
                yAxis2.setLabelCount(0, false);
                yAxis2.setAxisMinimum(0);
                yAxis2.setTextSize(0f);
                yAxis2.setTextColor(Color.WHITE);
                yAxis2.disableGridDashedLine();
                yAxis2.setGridLineWidth(0);

                mChart.getAxisLeft().setDrawGridLines(false);

                // Only the scatter layer is drawn; the data holds no other chart type.
                mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                        CombinedChart.DrawOrder.SCATTER
                });

                CombinedData data = new CombinedData();

                // Looks up this page's entries by its title in the map at the same index, relying
                // on monthTitles and chartData having been filled together.
                data.setData(createScatterData(chartData.get(position).get(months.get(position))));

                mChart.setData(data);
                mChart.invalidate();


                mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        try {
                            // Taps while the dialog is already showing are ignored.
                            if (!dialog.isShowing()) {

                                // x was set to the entry's position in trackerModels when parsed,
                                // so it selects that entry's details.
                                int index = (int) e.getX();
                                try {
                                    // requestWindowFeature is allowed only before content is set,
                                    // so on the second and later taps it throws and the empty
                                    // catch lets the reused dialog go on.
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                } catch (Exception e2) {
                                }
                                // Setting the layout again on each tap replaces the previous
                                // views, so the lookups below get fresh widgets.
                                dialog.setContentView(R.layout.raw_stress_tracker);
                                try {
                                    dialog.dismiss();
                                } catch (Exception e1) {
                                }
                                TextView txtEvent = (TextView) dialog.findViewById(R.id.tv_event);
                                TextView txtCause = (TextView) dialog.findViewById(R.id.tv_cause);
                                TextView txtSymptoms = (TextView) dialog.findViewById(R.id.tv_symptoms);
                                TextView txtCoping = (TextView) dialog.findViewById(R.id.tv_coping);
                                TextView txtDateTime = (TextView) dialog.findViewById(R.id.tv_date_time);
                                ImageView imgClose = (ImageView) dialog.findViewById(R.id.iv_close);
                                TextView txtMood = (TextView) dialog.findViewById(R.id.tv_mood);
                                txtMood.setVisibility(View.VISIBLE);
                                // Mood labels are one-based: y = 3 reads emotions.get(2). A point
                                // with y = 0 asks for index -1; that exception, like any other
                                // here, lands in the outer catch and no dialog opens.
                                txtMood.setText("Mood : "+emotions.get((int)e.getY()-1));

                                // The stored time is multiplied by 1000 before formatting, so a
                                // time of 5 becomes 5000; a non-numeric time throws and, through
                                // the outer catch, no dialog opens.
                                txtDateTime.setText("Date: " + StressTrackerFragment.getDate(Long.parseLong(trackerModels.get(index).getTime()) * 1000, "yyyy/MM/dd HH:mm:ss"));
                                txtEvent.setText("" + trackerModels.get(index).getEvent());
                                txtCause.setText(trackerModels.get(index).getCause());
                                txtSymptoms.setText(trackerModels.get(index).getSymptoms());
                                txtCoping.setText(trackerModels.get(index).getCoping());


                                imgClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // Showing is the last step, so any failure above leaves the dialog
                                // closed.
                                dialog.show();
                            }
                        } catch (Exception e2) {
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
            // The view returned here is the key object that isViewFromObject and destroyItem
            // receive.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the root view built in instantiateItem for this page.
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No adapter state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Maps "1" to "12" to English month names; any other string, such as "0" or "13", returns an
     * empty string.
     */
    String getMonthName(String month) {
        String monthName = "";
        switch (month) {
            case "1":
                monthName = "January";
                break;

            case "2":
                monthName = "February";
                break;

            case "3":
                monthName = "March";
                break;

            case "4":
                monthName = "April";
                break;

            case "5":
                monthName = "May";
                break;

            case "6":
                monthName = "June";
                break;

            case "7":
                monthName = "July";
                break;

            case "8":
                monthName = "August";
                break;

            case "9":
                monthName = "September";
                break;

            case "10":
                monthName = "October";
                break;

            case "11":
                monthName = "November";
                break;

            case "12":
                monthName = "December";
                break;
        }

        return monthName;
    }

    /**
     * Maps a mood value "1" to "12" to its face drawable; any other string returns null, leaving
     * that point without an icon. Called from the background task and using getResources, so the
     * fragment must still be attached while parsing.
     */
    Drawable getFaceDrawable(String x) {
        Drawable drawable = null;

        switch (x) {
            case "1":
                // AMAZING
                drawable = getResources().getDrawable(R.drawable.amazing_face);
                break;

            case "2":
                // GREAT
                drawable = getResources().getDrawable(R.drawable.great_face);
                break;

            case "3":
                // PRETTY_GD
                drawable = getResources().getDrawable(R.drawable.pretty_gd_face);
                break;

            case "4":
                // I_M_OK
                drawable = getResources().getDrawable(R.drawable.imok_face);
                break;

            case "5":
                // BARELY_HANGING
                drawable = getResources().getDrawable(R.drawable.hanging_face);
                break;

            case "6":
                // COULD_D
                drawable = getResources().getDrawable(R.drawable.could_go_face);
                break;

            case "7":
                // TIRED
                drawable = getResources().getDrawable(R.drawable.tired_face);
                break;

            case "8":
                // WORRIED
                drawable = getResources().getDrawable(R.drawable.worried_face);
                break;

            case "9":
                // STRESSED
                drawable = getResources().getDrawable(R.drawable.stressed_face);
                break;

            case "10":
                // SAD
                drawable = getResources().getDrawable(R.drawable.sad_face);
                break;

            case "11":
                // DEPRESSED
                drawable = getResources().getDrawable(R.drawable.depressed_face);
                break;

            case "12":
                // ENGRY
                drawable = getResources().getDrawable(R.drawable.engry_face);
                break;
        }
        return drawable;
    }

    @Override
    public void onClick(View v) {

        // Both arrows close the detail dialog and then move one page; ViewPager clamps the target,
        // so next on the last page stays there.
        switch (v.getId()) {
            case R.id.iv_next:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } catch (Exception e) {
                }
                break;

            case R.id.iv_previous:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                } catch (Exception e) {
                }
                break;
        }
    }
}

/*
 * Loads a challenge's travel blog entries from a server and shows them in two linked ViewPagers,
 * one with images and a page indicator and one with HTML descriptions. init reads the challenge_id
 * argument, starts getTravelBlogData when the network is up, and links the pagers so a selection
 * in one selects the same index in the other. The task sends the request parameters as JSON
 * appended to the endpoint URL and parses the reply into Hydrawalk_TravelBlog_Model entries with
 * their coordinate lists. On the main thread it binds two SlidingImage_Adapter instances over the
 * shared travelBlogList. Tapping an image copies that entry's points into singlelatlongArray and
 * opens StreetView_Screen.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.travelblog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.Hydrawalk_TravelBlog_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelBlog_Fragment extends Fragment {
    // Points of the selected blog entry, read by StreetView_Screen
    public static ArrayList<LatLng> singlelatlongArray = new ArrayList();
    View rootView;
    ViewPager imagePager, contentPager;
    CirclePageIndicator pageIndicator;
    /**
     * Filled on the task's background thread and shared by both adapters, so both pagers have the
     * same page count and order.
     */
    ArrayList<Hydrawalk_TravelBlog_Model> travelBlogList = new ArrayList();
    /**
     * Sent to the server to pick the challenge; stays empty when no arguments were passed.
     */
    String challengeId = "";

    private void init() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            challengeId = bundle.getString("challenge_id");
        }

        imagePager = rootView.findViewById(R.id.viewpager_travel_blog);
        contentPager = rootView.findViewById(R.id.viewpager_travel_content);
        pageIndicator = rootView.findViewById(R.id.circlepageindicator);

        // Without network the task never runs, so no adapters are set and the pagers stay empty.
        if (Utils.isNetworkAvailable(getActivity()))
            new getTravelBlogData().execute(new String[0]);
        else
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the selection, so image page N always sits beside description page N.
                contentPager.setCurrentItem(imagePager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imagePager.setCurrentItem(contentPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hydrawalk_travelblog_fragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init runs here because it looks up views inside rootView, which exists only after
        // onCreateView.
        init();
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute cast their Object arguments and hand off to
     * the typed helpers below.
     */
    class getTravelBlogData extends AsyncTask {
        ProgressDialog progressDialog;
        String response;

        protected String fetchTravelBlogs(String... param) {
            // Cleared first so a repeat fetch does not append duplicate entries.
            travelBlogList.clear();
            JSONObject jsonObject = null;
            // Despite its name this is JSON-style text with unquoted values built from constants,
            // the stored user id and challengeId; a parse failure returns early and leaves the
            // list empty.
            String url = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") +
                    ",challenge_id:" + challengeId + "}?debug=0";
            try {
                jsonObject = new JSONObject(url);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // The parameters travel inside the URL as the JSON object's text after the endpoint
            // constant.
            String json = Constant.HYDRAWALK_TRAVEL_BLOG + jsonObject.toString();
            Log.e("HYDRAWALK CHALLENGE", Constant.HYDRAWALK_TRAVEL_BLOG);
            try {
                URL url_ = new URL(json);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url_.openConnection();
                httpURLConnection.setReadTimeout(60 * 1000);
                httpURLConnection.setConnectTimeout(60 * 1000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                int response_code = httpURLConnection.getResponseCode();

                // Any other status leaves response null, since each task instance starts with it
                // unset, so nothing is parsed.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    response = Utils.readStream(inputStream);
                }

                Log.e("server_response ", response + "");

                if (response != null) {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        Hydrawalk_TravelBlog_Model model = new Hydrawalk_TravelBlog_Model();
                        // optString returns "" for a missing key, so a model field is never null
                        // from here.
                        model.setTitle(object.optString("title"));
                        model.setMin_step(object.optString("min_step"));
                        model.setImage(object.optString("image"));
                        model.setDescription(object.optString("description"));

                        // A missing latlong array gives the entry an empty point list, and tapping
                        // its image then shows "No data." instead of opening Street View.
                        JSONArray array = object.optJSONArray("latlong");
                        ArrayList<LatLng> latlongArray = new ArrayList<>();
                        if (array != null) {
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject1 = array.optJSONObject(j);
                                // A point without both coordinates as numeric text is left out.
                                try {
                                    // For example a point with latitude "12.5" and longitude "x"
                                    // fails to parse and is skipped, while the other points of the
                                    // entry are kept.
                                    latlongArray.add(new LatLng(Double.parseDouble(jsonObject1.optString("latitude")), Double.parseDouble(jsonObject1.optString("longitude"))));
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                        model.setLatLngArrayList(latlongArray);
                        travelBlogList.add(model);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result lives in travelBlogList, not in the return value; showBlogs ignores its
            // argument.
            return null;
        }

        protected void showBlogs(String s) {
            super.onPostExecute(s);
            // If the fragment has been detached by the time the fetch finishes, this returns
            // before touching the dialog or the views.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // Both adapters share the same list; true builds image pages, false builds description
            // pages, and only the image pager drives the indicator.
            SlidingImage_Adapter adapter1 = new SlidingImage_Adapter(getActivity(), travelBlogList, true);
            imagePager.setAdapter(adapter1);
            pageIndicator.setViewPager(imagePager);

            SlidingImage_Adapter adapter2 = new SlidingImage_Adapter(getActivity(), travelBlogList, false);
            contentPager.setAdapter(adapter2);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread, so the network call stays off the main thread.
            return fetchTravelBlogs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, where views may be changed.
            showBlogs((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the dialog blocks the screen until showBlogs dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    public class SlidingImage_Adapter extends PagerAdapter {

        private ArrayList<Hydrawalk_TravelBlog_Model> DATA;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Chooses which half of the shared page layout each page shows.
         */
        boolean showImages = true;

        public SlidingImage_Adapter(Context context, ArrayList<Hydrawalk_TravelBlog_Model> DATA, boolean showImages) {
            this.context = context;
            this.DATA = DATA;
            this.showImages = showImages;
            try {
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            return DATA.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is keyed by its own root view, the object instantiateItem returns.
            return (view.equals(object));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Every page inflates the same layout and hides the part its mode does not use.
            View imageLayout = inflater.inflate(R.layout.hydrawalk_raw_travel_blog, container, false);
            assert imageLayout != null;
            ImageView imageDemoImage1 = imageLayout.findViewById(R.id.image_travel);
            TextView tvContent = imageLayout.findViewById(R.id.tv_content);
            ScrollView sv = imageLayout.findViewById(R.id.scrol_data);

            if (showImages) {
                imageDemoImage1.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                sv.setVisibility(View.GONE);
                // An empty image string skips loading; spaces are encoded before the request, e.g.
                // "a b.jpg" becomes "a%20b.jpg".
                if (!DATA.get(position).getImage().equals("") && !DATA.get(position).getImage().equals(null))
                    Picasso.with(context).load(DATA.get(position).getImage().replace(" ", "%20")).into(imageDemoImage1);
            } else if (!showImages) {
                imageDemoImage1.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                sv.setVisibility(View.VISIBLE);
                // Appending "" turns the parsed HTML into a plain String, so the markup tags are
                // stripped and the text loses its styling.
                tvContent.setText(Html.fromHtml(DATA.get(position).getDescription()) + "");
            }

            // Attached in both modes, but the image is GONE on description pages, so taps come
            // only from the image pager.
            imageDemoImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear then addAll replaces the shared points with those of the tapped entry,
                    // chosen by the captured position.
                    singlelatlongArray.clear();
                    singlelatlongArray.addAll(DATA.get(position).getLatLngArrayList());
                    // StreetView_Screen is started only here, and only when the entry has at least
                    // one point.
                    if (singlelatlongArray.size() > 0) {
                        Intent intent = new Intent(getActivity(), StreetView_Screen.class);
                        startActivity(intent);
                    } else
                        Toast.makeText(getActivity(), "No data.", Toast.LENGTH_SHORT).show();

                }
            });

            container.addView(imageLayout, 0);
            // The returned view is the object that isViewFromObject matches and destroyItem later
            // removes.
            return imageLayout;
        }
    }
}

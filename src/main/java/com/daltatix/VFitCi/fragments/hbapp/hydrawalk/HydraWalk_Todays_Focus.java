/*
 * Shows today's focus articles as swipeable pages with next and previous buttons. onViewCreated
 * runs init, which starts getTodaysFocus when the network is up and wires up the pager listener
 * and the buttons. The task fills three parallel lists, topContent, bottomContent and
 * headingImages, off the UI thread. showResult then builds an Article_Adapter over topContent and
 * opens on the last page. Each page reads the same position from all three lists, but only
 * topContent sets the page count.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.VerticaleScrollView;
import com.daltatix.VFitCi.utility.WrappingViewPager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HydraWalk_Todays_Focus extends Fragment implements View.OnClickListener {

    View rootView;

    VerticaleScrollView scrollView;
    WrappingViewPager viewPager;
    RelativeLayout previousButton, nextButton;

    /**
     * These lists are indexed by page position. fetchData refills them only after a 200 response,
     * and the adapter reads bottomContent and headingImages at the position of each topContent
     * entry.
     */
    ArrayList<String> topContent = new ArrayList<>();
    ArrayList<String> bottomContent = new ArrayList<>();
    ArrayList<String> headingImages = new ArrayList<>();

    private void init() {

        scrollView = (VerticaleScrollView) rootView.findViewById(R.id.layout_scroll);
        viewPager = (WrappingViewPager) rootView.findViewById(R.id.viewpager_article);
        previousButton = (RelativeLayout) rootView.findViewById(R.id.layout_previous);
        nextButton = (RelativeLayout) rootView.findViewById(R.id.layout_next);

        if (Utils.isNetworkAvailable(getActivity())) {
            new getTodaysFocus().execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stops the enclosing scroll view from taking over the touch while the pages move
                // sideways.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Posted to run later on the UI thread, so every scroll state change brings the
                // scroll view back to the top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });

                // Hides next on the last page and previous on the first. With three articles, item
                // 2 hides next and shows previous, and item 0 does the reverse. With no articles,
                // size minus one is -1, which never matches, so next is shown here.
                if (viewPager.getCurrentItem() == topContent.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (viewPager.getCurrentItem() == 0) {
                    previousButton.setVisibility(View.GONE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
            }
        });

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_next:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.layout_previous:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;


        }

    }


    /**
     * Pages over DATA, which is topContent, while bottom text and images come from the fragment's
     * other lists at the same position.
     */
    public class Article_Adapter extends PagerAdapter {
        private Context context;
        private ArrayList<String> DATA;
        private LayoutInflater inflater;

        public Article_Adapter(Context context, ArrayList<String> DATA) {

            this.context = context;
            this.DATA = DATA;
            inflater = LayoutInflater.from(context);
        }

        /**
         * The adapter keeps no state of its own across save and restore; pages are rebuilt from
         * the lists.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return DATA.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            // Inflated with attachToRoot false and added below, so the page joins the container
            // exactly once.
            View view1 = inflater.inflate(R.layout.raw_gc_home_article, view, false);
            assert view1 != null;

            ImageView image = (ImageView) view1.findViewById(R.id.iv_content_image);
            TextView mContent = (TextView) view1.findViewById(R.id.tv_content);
            TextView bottom_content = (TextView) view1.findViewById(R.id.tv_content_bootom);

            // Html.fromHtml renders the article markup, and LinkMovementMethod makes its links
            // tappable. Any error leaves the text at its layout default.
            try {
                mContent.setText(Html.fromHtml(DATA.get(position)));
                mContent.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {

            }
            // bottomContent can be shorter than topContent. get then throws, and the try leaves
            // this text at its layout default.
            try {
                bottom_content.setText(Html.fromHtml(bottomContent.get(position)));
                bottom_content.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {

            }


            if (position < headingImages.size() && !headingImages.get(position).equals(null) && !headingImages.get(position).equals("")) {
                // Spaces are encoded as %20 before loading, and an empty or missing entry leaves
                // the image view untouched.
                Picasso.with(context).load(headingImages.get(position).replace(" ", "%20")).fit().into(image);
            }

            // The page view itself is the key object that isViewFromObject compares against.
            view.addView(view1, 0);
            return view1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }


    }


    /**
     * Raw AsyncTask that fetches the articles behind a blocking dialog. Its result is always null,
     * and the data moves through the fragment's lists.
     */
    class getTodaysFocus extends AsyncTask {

        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchData((String[]) params);

        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String fetchData(String... urls) {

            String user_id = Pref.getValue(getActivity(), Constant.PREF_USERID, "");

            JSONObject jsonObject = null;
            // The parameters are written as JSON-like text and parsed. If parsing fails, the fetch
            // ends with null before any request is made.
            String user = "{user_id:" + user_id + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0";
            try {
                jsonObject = new JSONObject(user);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }


            // The URL carries the parsed object's serialization, not the raw text built above.
            String request = Constant.HYDRAWALK_TODAYS_FOCUS + jsonObject.toString();
            Log.e("TODAYS_FOCUS = ", request);

            try {
                URL url = new URL(request);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each wait up to 60 seconds. A timeout is an IOException, which
                // is caught below and leaves the lists as they were.
                urlConnection.setReadTimeout(60 * 1000);
                urlConnection.setConnectTimeout(60 * 1000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                int i = urlConnection.getResponseCode();
                // Any status other than 200 leaves response null, so the lists keep whatever they
                // held before.
                if (i == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    // Cleared only once a body has arrived. If the body is not a JSON object, the
                    // next line throws and the lists stay empty.
                    topContent.clear();
                    bottomContent.clear();
                    headingImages.clear();

                    JSONObject jsonObject1 = new JSONObject(response);

                    // Each array is optional. A missing key adds nothing, so that list ends up
                    // shorter than the others.
                    JSONArray top_content = jsonObject1.optJSONArray("top_content");
                    if (top_content!=null) {
                        for (int j = 0; j < top_content.length(); j++) {
                            String article = top_content.optString(j);
                            topContent.add(article);
                        }
                    }

                    JSONArray bottom_content = jsonObject1.optJSONArray("bottom_content");
                    if (bottom_content!=null) {
                        for (int k = 0; k < bottom_content.length(); k++) {
                            String article = bottom_content.optString(k);
                            bottomContent.add(article);
                        }
                    }

                    JSONArray heading_images = jsonObject1.optJSONArray("heading_images");
                    if (heading_images!=null) {
                        for (int m = 0; m < heading_images.length(); m++) {
                            String heading = heading_images.optString(m);
                            headingImages.add(heading);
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

        protected void showResult(String s) {
            super.onPostExecute(s);
            if (getActivity() == null) {
                return;
            }

            // Dismissed before the adapter is built; a detached fragment has already returned
            // above without reaching this line.
            progressDialog.dismiss();

            // A new adapter is made on each run, over the live topContent list.
            final Article_Adapter adapter = new Article_Adapter(getActivity(), topContent);
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
            // One past the last index is clamped by ViewPager to the last page, so with four
            // articles item 4 opens page 3. Next is hidden to match, and previous keeps its state
            // until the first scroll state change.
            viewPager.setCurrentItem(topContent.size());
            nextButton.setVisibility(View.GONE);


        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.hydrawalk_todays_focus_fragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under its simple class name on every resume.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView has set rootView, so the lookups in init find the inflated
        // views.
        init();
    }
}

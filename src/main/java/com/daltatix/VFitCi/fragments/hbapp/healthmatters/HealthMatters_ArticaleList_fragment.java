/*
 * Shows a paged list of articles for one category, fetched from a remote endpoint and drawn as
 * rows inside a ScrollView. init reads the category arguments, wires the search, scroll and back
 * handlers, and starts the first fetch. Each fetch runs in getCatArticleList, which builds the
 * request from categoryName, categoryId and page, parses the returned "Articles" array, and
 * appends it to articles on the main thread. showArticles then rebuilds every row from that whole
 * list. The shared fields page, noMoreArticles and canLoadMore coordinate paging across the scroll
 * listener and the task.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthmatters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMatters_ArticaleList_fragment extends Fragment {
    /**
     * Inflated in onCreateView and used by init for every view lookup; init runs from
     * onViewCreated, so this is already set by then.
     */
    View rootView;

    /**
     * Stays "0" only when the fragment has no arguments bundle; otherwise the "cat_id" argument
     * replaces it.
     */
    String categoryId = "0";
    /**
     * Shown as the title and also picks the request variant: "Favourite" adds favourites:1, and
     * "Search" shows the search bar and adds the typed term.
     */
    String categoryName = "";

    ImageView backButton;
    LinearLayout articleContainer, searchLayout;
    EditText searchEdit;
    TextView titleView;

    /**
     * Holds every article loaded so far across all pages; each fetch appends to it, and a new
     * search clears it.
     */
    ArrayList<HashMap<String, String>> articles = new ArrayList<>();
    /**
     * Sent to the server as the limit parameter. Starts at 1 and only advances after a fetch
     * returns a non-empty page.
     */
    int page = 1;
    /**
     * Set to 1 when the server returns an empty Articles array, which stops further
     * scroll-triggered loads; reset to 0 by any non-empty page.
     */
    int noMoreArticles = 0;

    ScrollView scrollView;
    /**
     * False from the moment init or the scroll listener starts a fetch until onPostExecute, so
     * repeated scroll events at the bottom don't start overlapping requests.
     */
    boolean canLoadMore = true;
    /** Added to the window's shared view-tree observer, so it is removed when this view goes. */
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.hm_fragment_article_list, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //FIREBASE ANALYTICS
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // Relies on init having assigned both scrollView and scrollListener during onViewCreated.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Init views etc
        init();
    }

    private void init() {
        //get fragment arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both values come from the caller's arguments; categoryName is compared against
            // "Search" and "Favourite" further down.
            categoryId = bundle.getString("cat_id");
            categoryName = bundle.getString("cat_name");
        }

        //initialize views
        articleContainer = (LinearLayout) rootView.findViewById(R.id.layout_hm_article);
        titleView = (TextView) rootView.findViewById(R.id.tv_hm_title_article);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search_article);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search_article);
        scrollView = (ScrollView) rootView.findViewById(R.id.layout_scroll_article);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        //setup
        searchLayout.setVisibility(categoryName.equals("Search") ? View.VISIBLE : View.GONE);
        titleView.setText(categoryName + "");

        //On search enter action
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A new search starts again from page 1 with an empty list. Returning false leaves
                // the editor action unconsumed.
                if (Utils.isNetworkAvailable(getActivity())) {
                    page = 1;
                    articles.clear();
                    new getCatArticleList().execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        //On scroll to end of the layout listner
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // grab the child placed in the ScrollView, we need it to determinate the bottom position.
                if (scrollView != null) {
                    // The ScrollView's single child is the full content, so its bottom edge gives
                    // the total scrollable height.
                    View view = scrollView.getChildAt(0);
                    // calculate the scroll diff
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    // if diff is zero or less, then the bottom has been reached
                    if (diff <= 0 && canLoadMore && noMoreArticles != 1) {
                        //get next article page
                        if (Utils.isNetworkAvailable(getActivity())) {
                            // Cleared before the task starts so that the next scroll event, which
                            // can arrive at once, sees a load already in progress.
                            canLoadMore = false;
                            new getCatArticleList().execute();
                        } else {
                            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        //back button click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the fragment manager.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Pops the last back-stack entry, which returns to whatever screen pushed this
                // list.
                fm.popBackStack();
            }
        });

        // The first page loads at once; the scroll listener above loads the later ones.
        if (Utils.isNetworkAvailable(getActivity())) {
            // When offline at start the list stays empty and no toast appears; a later scroll to
            // the bottom can still trigger the load.
            canLoadMore = false;
            new getCatArticleList().execute();
        }
    }

    //Get article by category id
    class getCatArticleList extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable, so the user can't interact until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog;
        /**
         * Stays null unless the server answers with HTTP 200, in which case parsing is skipped
         * entirely.
         */
        String response;
        /**
         * Holds only this task's page; it is merged into the shared articles list in onPostExecute
         * on the main thread.
         */
        ArrayList<HashMap<String, String>> articleList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Show loder
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            //clear list
            articleList.clear();

            //article list request parameters
            JSONObject jsonObject = null;
            // Built as lenient JSON text with unquoted keys and values, which org.json accepts;
            // toString later re-emits it as standard quoted JSON.
            String loginUrlString = "";

            if (categoryName.equals("Favourite")) {
                loginUrlString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",category_id:" + categoryId + ",limit:" + page + ",favourites:1}?debug=0";
            } else if (categoryName.equals("Search")) {
                // An empty search box falls back to the plain category request, with no search
                // key.
                if (searchEdit.getText().toString().length() > 0) {
                    try {
                        // URLEncoder turns a term such as "heart rate" into "heart+rate", so
                        // spaces or commas in the term can't split the lenient JSON into extra
                        // fields.
                        loginUrlString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",search:" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",category_id:" + categoryId + ",limit:" + page + "}?debug=0";
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    loginUrlString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",category_id:" + categoryId + ",limit:" + page + "}?debug=0";
                }
            } else {
                loginUrlString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",category_id:" + categoryId + ",limit:" + page + "}?debug=0";
            }

            try {
                jsonObject = new JSONObject(loginUrlString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing failed, the task still reaches onPostExecute, which dismisses the dialog,
            // re-enables loading and redraws the unchanged list.
            if (jsonObject == null) {
                return null;
            }
            // The request parameters travel inside the URL itself, appended directly to the
            // endpoint path.
            String jsonUrl = Constant.HEALTHMATTERS_CATEGORY_ARTICLE + jsonObject.toString();

            //Log the endpoint only, the parameters carry the api credentials
            Log.e("CATEGORY_ARTICLE", Constant.HEALTHMATTERS_CATEGORY_ARTICLE);

            try {
                URL url = new URL(jsonUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // The request is sent as POST, but nothing is written to the body; all parameters
                // are already in the URL.
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int code = urlConnection.getResponseCode();

                if (code == 200) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    JSONObject responseJson = new JSONObject(response);
                    // optJSONArray yields null when the key is missing or isn't an array, and that
                    // case leaves both paging fields untouched.
                    JSONArray articlesArray = responseJson.optJSONArray("Articles");

                    if (articlesArray != null) {
                        // Example: the first request sends limit:1 and gets 10 articles, so page
                        // becomes 2. The next scroll sends limit:2; if that returns an empty
                        // array, noMoreArticles becomes 1 and page stays 2.
                        if (articlesArray.length() > 0) {
                            //Increase page
                            page++;

                            //reset no more article flag
                            noMoreArticles = 0;
                        } else noMoreArticles = 1;

                        for (int i = 0; i < articlesArray.length(); i++) {
                            JSONObject jsonObj = articlesArray.optJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();
                            // optString returns an empty string for absent keys, so every map
                            // always carries all nine keys.
                            map.put("id", jsonObj.optString("id"));
                            map.put("category_id", jsonObj.optString("category_id"));
                            map.put("title", jsonObj.optString("title"));
                            map.put("content", jsonObj.optString("content"));
                            map.put("image", jsonObj.optString("image"));
                            map.put("display_type", jsonObj.optString("display_type"));
                            map.put("is_favourite", jsonObj.optString("is_favourite"));
                            map.put("created", jsonObj.optString("created"));
                            map.put("short_content", jsonObj.optString("short_content"));

                            //add list data
                            articleList.add(map);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Any failure is only logged. Articles parsed before the failure remain in
                // articleList and are still shown.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value is unused; results reach the UI through articleList and the shared
            // paging fields.
            return null;
        }

        @RequiresApi(api = 26)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //dismiss loder
            progressDialog.dismiss();

            //update flag
            canLoadMore = true;

            //add new articles to main list
            articles.addAll(articleList);

            //show articles data
            showArticles();
        }
    }

    //Show artcile
    void showArticles() {
        //remove old views
        articleContainer.removeAllViews();

        // Every call clears the container and re-inflates a row for each article, including ones
        // already shown, so work grows with the total list size.
        for (int i = 0; i < articles.size(); i++ ) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's own layout params are not applied until
            // addView places it in the container.
            View view = inflater.inflate(R.layout.hm_raw_article, null);

            TextView titleTxt = (TextView) view.findViewById(R.id.tv_article_title);
            ImageView articleImage = (ImageView) view.findViewById(R.id.iv_hm_article);
            TextView contentTxt = (TextView) view.findViewById(R.id.tv_article_desc);
            LinearLayout layoutArticale = (LinearLayout) view.findViewById(R.id.layout_articale);
            LinearLayout layoutFirstArticale = (LinearLayout) view.findViewById(R.id.layout_first_articale);

            //first article
            if (i == 0) {
                // Only the first item uses the large "first article" block. The title, image and
                // text references are switched to that block's views so the data lands in the
                // visible part.
                layoutArticale.setVisibility(View.GONE);
                layoutFirstArticale.setVisibility(View.VISIBLE);

                titleTxt = (TextView) view.findViewById(R.id.tv_first_article_title);
                articleImage = (ImageView) view.findViewById(R.id.iv_hm_first_article);
                contentTxt = (TextView) view.findViewById(R.id.tv_first_article_desc);
            } else {
                layoutArticale.setVisibility(View.VISIBLE);
                layoutFirstArticale.setVisibility(View.GONE);

                titleTxt = (TextView) view.findViewById(R.id.tv_article_title);
                articleImage = (ImageView) view.findViewById(R.id.iv_hm_article);
                contentTxt = (TextView) view.findViewById(R.id.tv_article_desc);
            }

            // Taps on the large first-article block are forwarded to layoutArticale's listener set
            // below, so both layouts share the same navigation.
            layoutFirstArticale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutArticale.performClick();
                }
            });

            //set data to views
            //image
            try {
                // Picasso loads the image asynchronously. It throws on an empty path, and the
                // catch leaves the image blank instead of aborting the rest of the row.
                Picasso.with(getActivity())
                        .load(articles.get(i).get("image"))
                        .into(articleImage);
            } catch (Exception e) {}

            titleTxt.setText(articles.get(i).get("title"));
            // short_content is treated as HTML, so its tags are rendered as formatting rather than
            // shown as text.
            contentTxt.setText(Html.fromHtml(articles.get(i).get("short_content")));

            // A final copy of the index is captured for the click listener, which runs later,
            // after the loop has moved on.
            final int pos = i;
            //item click
            layoutArticale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //hide keypad
                    View keyView = getActivity().getCurrentFocus();
                    if (keyView != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
                    }

                    //set data to bundle
                    Bundle bundle = new Bundle();
                    // Passes only these six fields as strings; category_id, display_type and
                    // short_content stay behind.
                    bundle.putString("title", articles.get(pos).get("title"));
                    bundle.putString("image", articles.get(pos).get("image"));
                    bundle.putString("content", articles.get(pos).get("content"));
                    bundle.putString("id", articles.get(pos).get("id"));
                    bundle.putString("is_favourite", articles.get(pos).get("is_favourite"));
                    bundle.putString("created", articles.get(pos).get("created"));

                    //go to artcile details screen
                    HealthMatter_Article_details fragment = new HealthMatter_Article_details();
                    fragment.setArguments(bundle);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // Replaces the content of frame_article_details and records the change on the
                    // back stack, so the back button's popBackStack returns to this list.
                    transaction.replace(R.id.frame_article_details, fragment);
                    transaction.addToBackStack("HM_Article_details");
                    transaction.commit();
                }
            });

            //add view to container
            articleContainer.addView(view);
        }
    }
}

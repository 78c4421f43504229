/*
 * Shows a list of menu entries for the user id stored in preferences, loaded page by page from a
 * server and filtered by the search box. Each load runs in a getMenuItems task: its background
 * half sends the user id, page number and search text and turns the reply into string maps, and
 * its UI half merges them into the shared menuItems list, sorts by created date and rebinds
 * ContactAdapter. Typing in the search box, or returning from the details screen, restarts at page
 * 1. Scrolling down makes CustomScrollListener append a null loading row and fetch the next page
 * five seconds later. The loadGeneration counter makes results from loads older than the newest
 * page-1 load be ignored.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.OnLoadMoreListener;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GC_MyMenuFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    TextView noDataText;
    ContactAdapter adapter;

    /**
     * Id of the last tapped row, written just before GC_MenuItemDetailsFragment replaces this
     * fragment; being static, it outlives this instance.
     */
    public static String MyMenuId = "";
    LinearLayout centerLayout;
    /**
     * Rows the adapter shows, in created-date order. Besides real entries it can briefly hold one
     * null as the loading placeholder added by CustomScrollListener. Page-1 results replace the
     * list and later pages are appended.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
    /**
     * Page to request next. Each getMenuItems copies it in its constructor, so it must be set
     * before the task is created. A new search or a reload resets it to 1, and each
     * scroll-triggered load raises it by one.
     */
    int pageNumber = 1;
    /**
     * Set when a downward scroll claims the next page, and cleared only when a current-generation
     * load reaches showMenuItems, so at most one scroll-triggered fetch is pending.
     */
    boolean isLoadingMore = false;
    /**
     * This is raised each time a page-1 load starts, so older loads can be recognised.
     */
    int loadGeneration = 0;
    /**
     * List size when the last loading row was added; a downward scroll only pages again once the
     * size differs from it.
     */
    int previousItemCount = 0;
    /**
     * Size of menuItems after the previous merge, used to scroll back to the last old row once a
     * later page is appended.
     */
    int lastItemCount = 0;
    EditText searchEdit;
    /**
     * Created dates that already have a row with a date header. It is shared across pages, so a
     * date is labelled only on its first row, and it is cleared when a page-1 fetch starts.
     */
    ArrayList<String> createdDates = new ArrayList<>();

    public GC_MyMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after the view is inflated, since it looks up views in rootView. It starts the
     * first page-1 load at once and then wires the search box and the paging scroll listener.
     */
    private void init() {
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        centerLayout = (LinearLayout) rootView.findViewById(R.id.layout_center);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search_items);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Page 1 is fetched right away, using whatever the search box already holds.
        if (Utils.isNetworkAvailable(getActivity())) {
            new GC_MyMenuFragment.getMenuItems(searchEdit.getText().toString()).execute(new String[0]);
        } else {
            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts from page 1 and starts its own task. The generation
                // counter lets only the newest page-1 load, and the pages fetched after it, reach
                // the list.
                pageNumber = 1;
                if (Utils.isNetworkAvailable(getActivity())) {
                    new GC_MyMenuFragment.getMenuItems(searchEdit.getText().toString()).execute(new String[0]);
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView.addOnScrollListener(new CustomScrollListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gc_my_menu, container, false);
        return rootView;
    }

    /**
     * Binds menuItems rows, showing a progress row for each null entry and a menu card otherwise.
     * It also has its own threshold-based load-more trigger, which calls onLoadMoreListener only
     * once one has been set.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * How close the last visible row may be to the end before the trigger fires. With 20 rows
         * and the last visible row at position 15, 20 <= 15 + 5, so it fires.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        private List<HashMap<String, String>> contacts;
        private Activity activity;

        /**
         * Reads the layout manager that must already be set on recyclerView; showMenuItems sets it
         * just before creating the adapter.
         */
        public ContactAdapter(RecyclerView recyclerView, List<HashMap<String, String>> contacts, Activity activity) {
            this.contacts = contacts;
            this.activity = activity;
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // isLoading latches after one trigger, even when no listener is set, and stays
                    // set until setLoaded clears it.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the placeholder that CustomScrollListener appends, so it gets the
            // loading layout.
            return contacts.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserViewHolder) {
                final HashMap<String, String> item = contacts.get(position);
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                try {
                    userViewHolder.tv_item_name.setText(item.get("name"));
                } catch (Exception e) {
                }
                try {
                    userViewHolder.tv_item_calories.setText(item.get("calories") + " Calories");
                } catch (Exception e) {
                }

                // duration is split into hours and minutes by dividing by 60, so a value of 135
                // shows as 2h 15 mins. An empty or "null" text keeps both at 0.
                int hrs = 0, mins = 0;
                if (!item.get("duration").equals("") && !item.get("duration").equals(null) && !item.get("duration").equals("null")) {
                    hrs = Integer.parseInt(item.get("duration")) / 60;
                    mins = Integer.parseInt(item.get("duration")) % 60;
                }

                try {
                    userViewHolder.tv_serv_time_easy.setText("serves " + item.get("servings") + "  |  " + hrs + "h " + mins + " mins  |  " + item.get("difficulty"));
                } catch (Exception e) {
                }

                try {
                    // The first row fetched with each created date has display yes, so only that
                    // row shows the date header and divider, with the date reformatted from
                    // yyyy-MM-dd to dd MMM yyyy. The no branch hides them again, because a
                    // recycled holder may still show an earlier row's header.
                    if (item.get("display").contains("yes")) {
                        userViewHolder.dateText.setVisibility(View.VISIBLE);
                        userViewHolder.displayView.setVisibility(View.VISIBLE);
                        userViewHolder.dateText.setText(Utils.ChangeDateFormate(item.get("created"), "yyyy-MM-dd", "dd MMM yyyy"));
                    } else if (item.get("display").contains("no")) {
                        userViewHolder.dateText.setVisibility(View.GONE);
                        userViewHolder.dateText.setText("");
                        userViewHolder.displayView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                try {
                    if (!item.get("image_name").equals("") && !item.get("image_name").equals("null") && !item.get("image_name").equals(null)) {
                        userViewHolder.iv_item_image.setVisibility(View.VISIBLE);
                        // Spaces in the image URL become %20 before Picasso loads it. An empty or
                        // "null" name hides the image but keeps its space, because it uses
                        // INVISIBLE rather than GONE.
                        Picasso.with(getActivity()).load(item.get("image_name").replace(" ", "%20")).into(userViewHolder.iv_item_image);
                    } else {
                        userViewHolder.iv_item_image.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

                // A tap first hides the soft keyboard, if any view has focus, so it does not stay
                // open over the details screen.
                userViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            View focusView = getActivity().getCurrentFocus();
                            if (focusView != null) {
                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                            }
                        } catch (Exception ignored) {
                        }
                        // The id must be in MyMenuId before the transaction commits, since the new
                        // fragment is built with no arguments. The back stack entry lets Back
                        // return to this list.
                        MyMenuId = item.get("id");
                        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.my_dynamic_fragment, new GC_MenuItemDetailsFragment());
                        mFragmentTransaction.addToBackStack("MyMenuDetails");
                        mFragmentTransaction.commit();
                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == VIEW_TYPE_ITEM) {
                View v1 = LayoutInflater.from(activity).inflate(R.layout.raw_gc_menu_planner, viewGroup, false);
                viewHolder = new UserViewHolder(v1);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v2 = LayoutInflater.from(activity).inflate(R.layout.raw_gc_item_loading, viewGroup, false);
                viewHolder = new LoadingViewHolder(v2);
            }
            return viewHolder;
        }

        /**
         * Clears the latch set by the load-more trigger so it can fire again. The delayed paging
         * runnable calls it after starting the next fetch.
         */
        public void setLoaded() {
            isLoading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layoutMain;
            public TextView tv_item_name, tv_serv_time_easy, tv_item_calories;
            public ImageView iv_item_image;
            TextView dateText;
            View displayView;

            public UserViewHolder(View v) {
                super(v);
                layoutMain = (LinearLayout) v.findViewById(R.id.layout_main);
                dateText = (TextView) v.findViewById(R.id.tv_date);
                tv_item_name = (TextView) v.findViewById(R.id.tv_item_name);
                tv_serv_time_easy = (TextView) v.findViewById(R.id.tv_serv_time_easy);
                tv_item_calories = (TextView) v.findViewById(R.id.tv_item_calories);
                iv_item_image = (ImageView) v.findViewById(R.id.iv_item_image);
                displayView = (View) v.findViewById(R.id.view_display);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public LoadingViewHolder(View v) {
                super(v);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            }
        }
    }

    /**
     * Fetches one page. The constructor snapshots the page and generation on the UI thread,
     * fetchMenuItems runs in the background and fills items, and showMenuItems merges them on the
     * UI thread. As with any AsyncTask, each instance can be executed only once.
     */
    public class getMenuItems extends AsyncTask {
        String response;
        String errorMessage = "Something went to wrong. Please try again.";
        String searchKey = "";
        ArrayList<HashMap<String, String>> items = new ArrayList<>();

        int page;
        int generation;

        /**
         * Creating a page-1 task raises loadGeneration, which marks every task created earlier as
         * stale. Tasks for later pages share the current generation, so their results are kept.
         */
        public getMenuItems(String searchKey) {
            this.searchKey = searchKey;
            page = pageNumber;
            if (page == 1) {
                loadGeneration++;
            }
            generation = loadGeneration;
        }

        /**
         * Builds a JSON object with the user id, API keys, page number and search text, appends
         * its text to the list URL, and POSTs with 20-second connect and read timeouts. In the
         * reply, each array-valued key holds menu entries, which become string maps in items. If
         * an exception is thrown, items keeps whatever was parsed before it. The method returns
         * null, which showMenuItems receives as its argument.
         */
        protected String fetchMenuItems(String... strings) {
            items.clear();
            // A page-1 fetch forgets all seen dates, so the first row of each date on the new
            // first page gets a header again.
            if (page == 1) {
                createdDates.clear();
            }
            JSONObject parm = new JSONObject();
            try {
                parm.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                parm.put("apik", Constant.Apik);
                parm.put("apip", Constant.Apip);
                // The server receives the page number under the key limit.
                parm.put("limit", page + "");
                try {
                    // The search text is URL-encoded as it goes into the JSON. The JSON text
                    // itself is appended to the URL with no further encoding.
                    parm.put("search_key", URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String urlString = Constant.MENU_PLANNER_LIST_NEW + parm.toString(); // URL to call
            Log.e("MENU_PLANNER_LIST = ", Constant.MENU_PLANNER_LIST_NEW);
            try {
                HttpURLConnection urlConnection = null;
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(20000 /* milliseconds */);
                urlConnection.setConnectTimeout(20000 /* milliseconds */);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // Check the connection status
                int statusCode = urlConnection.getResponseCode();
                // On any status other than 200, response stays null and no rows are parsed, so a
                // page-1 load then shows an empty list.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    JSONObject jsonResponse = new JSONObject(response);
                    Iterator<?> keys = jsonResponse.keys();
                    ArrayList<String> ary = new ArrayList<>();
                    while (keys.hasNext()) {
                        String k = (String) keys.next();
                        ary.add(k);
                    }
                    // Keys are visited in the reverse of the order keys() yields them. Values that
                    // are not arrays make optJSONArray return null and are skipped.
                    Collections.reverse(ary);
                    for (int i = 0; i < ary.size(); i++) {

                        JSONArray jArray = jsonResponse.optJSONArray(ary.get(i));
                        if (jArray != null) {
                            for (int j = 0; j < jArray.length(); j++) {
                                JSONObject obj = jArray.optJSONObject(j);
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("id", obj.optString("id"));
                                temp.put("campaign_id", obj.optString("campaign_id"));
                                temp.put("name", obj.optString("name"));
                                temp.put("description", obj.optString("description"));
                                temp.put("image_name", obj.optString("image_name"));
                                temp.put("created", obj.optString("created"));
                                temp.put("servings", obj.optString("servings"));
                                temp.put("duration", obj.optString("duration"));
                                temp.put("difficulty", obj.optString("difficulty"));
                                temp.put("calories", obj.optString("calories"));
                                // The first entry seen with a given created date gets display yes,
                                // and later ones get no. Because createdDates persists across
                                // pages, a page-2 entry that shares a date with page 1 gets no
                                // header.
                                if (!createdDates.contains(obj.optString("created"))) {
                                    createdDates.add(obj.optString("created"));
                                    temp.put("display", "yes");
                                } else {
                                    temp.put("display", "no");
                                }
                                items.add(temp);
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

        /**
         * Runs on the UI thread. A result from a task older than the newest page-1 load is dropped
         * without touching the list or isLoadingMore.
         */
        protected void showMenuItems(String result) {
            super.onPostExecute(result);
            if (generation != loadGeneration) {
                return;
            }
            isLoadingMore = false;
            // Page 1 replaces the list and any later page is appended; for example, 10 rows plus a
            // 10-row page 2 gives 20.
            if (page == 1) {
                menuItems.clear();
            }
            menuItems.addAll(items);
            // The list is sorted ascending by created date on every merge. The sort is stable, so
            // rows of one date keep their fetched order and the row marked yes stays first in its
            // date group.
            Collections.sort(menuItems, new StringDateComparator());

            // Page 1 gets a fresh layout manager and adapter over menuItems. Later pages reuse the
            // adapter and scroll to the last row present before the append, for example position 9
            // when the list grew from 10 to 20 rows.
            if (page == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new ContactAdapter(recyclerView, menuItems, getActivity());
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(lastItemCount - 1);
            }
            // Recorded after the merge so the next page can scroll back to this point.
            lastItemCount = menuItems.size();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMenuItems((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            showMenuItems((String) result);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * Reloads from page 1 when the details screen has set fromMyMenuDetails, and clears the flag
     * so this happens once per return. pageNumber is reset before the task is built because the
     * task copies it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
        Log.e("App is  ", " Resume");
        if (GC_MenuItemDetailsFragment.fromMyMenuDetails) {
            menuItems.clear();
            createdDates.clear();
            recyclerView.removeAllViews();
            GC_MenuItemDetailsFragment.fromMyMenuDetails = false;
            pageNumber = 1;
            if (Utils.isNetworkAvailable(getActivity())) {
                new GC_MyMenuFragment.getMenuItems(searchEdit.getText().toString()).execute(new String[0]);
            } else {
                Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Drives paging. It logs scroll states and directions, and on a downward scroll appends a
     * loading row and schedules the next page fetch five seconds later.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {
        public CustomScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println("The RecyclerView is not scrolling");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    System.out.println("Scrolling now");
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    System.out.println("Scroll Settling");
                    break;

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx > 0) {
                System.out.println("Scrolled Right");
            } else if (dx < 0) {
                System.out.println("Scrolled Left");
            } else {
                System.out.println("No Horizontal Scrolled");
            }

            if (dy > 0) {
                // isLoadingMore is set before the size check. If the size equals previousItemCount
                // it stays set, and further downward scrolls do nothing until some load finishes
                // and clears it.
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    System.out.println("Scrolled Downwards");
                    try {
                        // With 10 rows and previousItemCount 0, paging proceeds and records 10. If
                        // page 2 then adds no rows, the size is 10 again, so no placeholder is
                        // added and paging stops.
                        if (previousItemCount != menuItems.size()) {
                            previousItemCount = menuItems.size();
                            // getItemViewType turns this null entry into the loading row.
                            menuItems.add(null);
                            try {
                                adapter.notifyItemInserted(menuItems.size() - 1);
                                adapter.notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }

                            // The generation is captured now so the delayed step can tell whether
                            // a page-1 load started during the wait.
                            final int scheduledGeneration = loadGeneration;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The step gives up if a page-1 load began meanwhile, or
                                        // if the last entry is no longer the placeholder, for
                                        // example after the list was cleared.
                                        if (scheduledGeneration != loadGeneration || menuItems.isEmpty() || menuItems.get(menuItems.size() - 1) != null) {
                                            return;
                                        }
                                        // This removes the last entry, which is the null
                                        // placeholder appended above.
                                        menuItems.remove(menuItems.size() - 1);
                                        adapter.notifyItemRemoved(menuItems.size());
                                        // The placeholder is removed before the fetch so it is
                                        // never merged and sorted with real rows. pageNumber is
                                        // raised before the task is built, since the task copies
                                        // it.
                                        pageNumber++;
                                        if (Utils.isNetworkAvailable(getActivity())) {
                                            new GC_MyMenuFragment.getMenuItems(searchEdit.getText().toString()).execute(new String[0]);
                                        } else {
                                            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                                        }
                                        adapter.notifyDataSetChanged();
                                        // Re-arms the adapter's own load-more trigger.
                                        adapter.setLoaded();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }, 5000);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (dy < 0) {
                System.out.println("Scrolled Upwards");
            } else {
                System.out.println("No Vertical Scrolled");
            }
        }
    }

    /**
     * Orders rows by their created value parsed as yyyy-MM-dd, earliest first. A value that fails
     * to parse compares as equal to any other.
     */
    public static class StringDateComparator implements Comparator<HashMap<String, String>> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            try {
                return dateFormat.parse((String) lhs.get("created")).compareTo(dateFormat.parse((String) rhs.get("created")));
            } catch (ParseException e) {
                return 0;
            }
        }
    }
}

/*
 * Shows the signed-in user's events in a paged, searchable list. init wires up the views and
 * starts the first fetch through getMyEventList. That task builds a JSON request from the stored
 * user id, the search text and the page number, and parses the "Events" array into models on a
 * background thread. Back on the main thread it appends them to the shared events list and, on
 * page 1, builds a new EventAdapter, otherwise refreshing the existing one. CustomScrollListener
 * drives paging by showing a spinner row and then fetching the next page. The fields events, page,
 * lastListSize, previousCount and loadingMore are state shared by all three pieces.
 */
package com.daltatix.VFitCi.fragments.hbapp.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.EventList_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.OnLoadMoreListener;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEvents_Screen extends Fragment implements View.OnClickListener{
    TextView titleText;
    TextView noInternetText,noDataText;
    ImageView backButton;
    EditText searchField;
    View rootView;
    RecyclerView eventsList;
    /**
     * The one list the adapter also holds by reference, so rows added here appear once the adapter
     * is notified; a null entry stands for the loading spinner row.
     */
    ArrayList<EventList_Model>events=new ArrayList<>();
    /**
     * Set true by the scroll listener when a page load begins and cleared in showResult or when
     * the device is offline, so downward scrolls do not start overlapping loads.
     */
    boolean loadingMore=false;
    EventAdapter adapter;
    /**
     * Size of events when paging last started; if a scroll finds the same size again, no further
     * page is requested. With 10 rows, a scroll sets this to 10; if page 2 adds nothing, the size
     * stays 10 and no more loads start.
     */
    int lastListSize=0;
    /**
     * Row count after the last display, used to scroll back to the old end of the list once a
     * later page is appended.
     */
    int previousCount=0;
    String searchQuery="";
    /**
     * One-based page number, sent under the "limit" key; when it is 1, showResult builds a fresh
     * adapter instead of refreshing the old one.
     */
    int page=1;
    /**
     * Must run after rootView is inflated. It resets the paging state before the first fetch so a
     * recreated view starts at page 1 with an empty list.
     */
    private void init() {

        titleText = rootView.findViewById(R.id.tv_title);
        backButton = rootView.findViewById(R.id.iv_back);
        searchField = rootView.findViewById(R.id.edt_search_myevents);
        eventsList=rootView.findViewById(R.id.list_of_myevents);
        noInternetText=rootView.findViewById(R.id.tv_no_internet);
        noDataText=rootView.findViewById(R.id.tv_no_data);
        if (Utils.isNetworkAvailable(getActivity())) {
            noInternetText.setVisibility(View.GONE);
            events.clear();
            page=1;
            lastListSize=0;
            new getMyEventList().execute(new String[0]);
        } else {
            noInternetText.setVisibility(View.VISIBLE);
        }
        // A keyboard action in the search box restarts paging: page and lastListSize are reset and
        // the list emptied before a new fetch; returning false lets the default editor action
        // still run.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                page=1;
                lastListSize=0;
                events.clear();
                // Clears the visible rows at once; because page is 1, showResult later installs a
                // new adapter over the refilled list.
                eventsList.removeAllViews();
                if (Utils.isNetworkAvailable(getActivity())) {
                    noInternetText.setVisibility(View.GONE);
                    events.clear();
                    // The query is only updated when online, so an offline search leaves the
                    // previous query in place for later page loads.
                    searchQuery=searchField.getText().toString();
                    new getMyEventList().execute(new String[0]);
                }  else {
                    noInternetText.setVisibility(View.VISIBLE);
                }



                return false;
            }
        });
        backButton.setOnClickListener(this);
        eventsList.addOnScrollListener(new CustomScrollListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back leaves this screen by popping the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_my_events, container, false);
        init();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen's class name to analytics on every resume.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName().toString());
    }
    /**
     * Raw AsyncTask; an instance can run only once, so each fetch creates a new one.
     */
    public class getMyEventList extends AsyncTask {
        ProgressDialog progressDialog;
        String response;
       /**
        * Rows for this page only, filled on the background thread and merged into the shared list
        * on the main thread in showResult.
        */
       ArrayList<EventList_Model>fetchedEvents=new ArrayList<>();


        /**
         * Builds the request, posts it and parses the reply into fetchedEvents; the result travels
         * through that field, so this always returns null.
         */
        protected String doInBackground(String... param) {
            JSONObject jsonObject = new JSONObject();
            try {
                // An empty string is sent when no user id is stored.
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("search", searchQuery);
                jsonObject.put("limit", page);
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request JSON is concatenated onto the endpoint URL rather than written to the
            // request body.
            String address = Constant.MY_EVENTS_LIST + jsonObject.toString();
            Log.e("MY_EVENTS_LIST= ", Constant.MY_EVENTS_LIST);
            try {
                URL url = new URL(address);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Both connect and read wait up to 60 seconds before an IOException.
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                // Only a 200 reply sets response; otherwise it stays null, parsing is skipped and
                // fetchedEvents stays empty.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream inputStream = urlConnection.getInputStream();
                    response = Utils.readStream(inputStream);
                }
                if (null != response) {
                    JSONObject jResults = null;
                    jResults = new JSONObject(response);
                    // optJSONArray gives null when the key is missing or not an array, which also
                    // yields no rows.
                    JSONArray jGroupArray = jResults.optJSONArray("Events");
                    if (null != jGroupArray && jGroupArray.length() > 0) {
                        EventList_Model model;
                        for (int i = 0; i < jGroupArray.length(); i++) {
                            // optString returns an empty string for a missing key, so the model
                            // fields set below are not null.
                            JSONObject jObject = jGroupArray.optJSONObject(i);
                            model=new EventList_Model();
                            model.setId(jObject.optString("id"));
                            model.setName(jObject.optString("name"));
                            model.setDescription(jObject.optString("description"));
                            model.setImage(jObject.optString("image"));
                            model.setDate(jObject.optString("date"));
                            model.setStart_time(jObject.optString("start_time"));
                            model.setEnd_time(jObject.optString("end_time"));
                            model.setLocation(jObject.optString("location"));
                            model.setLatitude(jObject.optString("latitude"));
                            model.setLongitude(jObject.optString("longitude"));
                            model.setJoin_status(jObject.optString("join_status"));
                            fetchedEvents.add(model);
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

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the screen until showResult dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Runs on the main thread: ends the load, merges this page's rows, and switches between
         * the list and the no-data text.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            loadingMore=false;
            if (fetchedEvents.size()>0){
                events.addAll(fetchedEvents);
            }
            if (events.size()>0) {
                eventsList.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // The layout manager must be set before the adapter is built, because the
                // EventAdapter constructor reads it from the RecyclerView.
                if(page==1) {
                    eventsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    adapter = new EventAdapter(eventsList, events, getActivity());
                    eventsList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    // Keeps the view at the last row shown before this page: with 10 rows and a
                    // page adding 10 more, previousCount is 10, so it scrolls to position 9.
                    eventsList.scrollToPosition(previousCount-1);
                }
                previousCount=events.size();
            } else {
                // With no rows at all, the list is hidden and the no-data text is shown instead.
                eventsList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Loads the next page when the user scrolls down; the state callbacks and the horizontal
     * branches only print messages.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {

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
            // Only downward movement can start a page load.
            if (dy > 0) {
                if (!loadingMore) {
                    loadingMore=true;
                    System.out.println("Scrolled Downwards");

                    try {

                        if (lastListSize != events.size()) {
                            lastListSize = events.size();
                            // The null entry makes the adapter report the loading view type, so a
                            // spinner row appears at the end.
                            events.add(null);
                            adapter.notifyItemInserted(events.size() - 1);
                            adapter.notifyDataSetChanged();
                            // After a 5000 ms delay the spinner is removed and the next page
                            // requested; any exception inside is swallowed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Removes the last entry, relying on the placeholder still
                                        // being last when this runs.
                                        events.remove(events.size() - 1);
                                        // After removal the size equals the placeholder's former
                                        // index, so this notifies the right position.
                                        adapter.notifyItemRemoved(events.size());
                                        if (Utils.isNetworkAvailable(getActivity())) {
                                            // The page advances only when online; offline resets
                                            // lastListSize and loadingMore so the next downward
                                            // scroll tries the same page again.
                                            page++;
                                            noInternetText.setVisibility(View.GONE);
                                            noDataText.setVisibility(View.GONE);
                                            eventsList.setVisibility(View.VISIBLE);
                                            new getMyEventList().execute(new String[0]);
                                        }  else {
                                            loadingMore=false;
                                            lastListSize=0;
                                            noInternetText.setVisibility(View.VISIBLE);

                                        }



                                        adapter.notifyDataSetChanged();
                                        // Clears the adapter's own isLoading flag so its threshold
                                        // check can fire again.
                                        adapter.setLoaded();

                                    }
                                    catch (Exception e){}
                                }
                            }, 5000);

                        }

                    } catch (Exception e) {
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
     * Binds the shared event list, drawing a null entry as a spinner row and any other entry as an
     * event card that opens its details.
     */
    public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener onLoadMoreListener;
        private List<EventList_Model> eventList;
        private Activity activity;

        private boolean isLoading;
        /**
         * Number of rows from the end at which the adapter's scroll listener asks for more.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        /**
         * The RecyclerView must already have a LinearLayoutManager, since it is cast and kept for
         * the scroll check below.
         */
        public EventAdapter(RecyclerView recyclerView, List<EventList_Model> events, Activity activity) {
            eventList = events;
            this.activity = activity;

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // With 20 rows and row 15 the last one visible, 15 + 5 >= 20, so onLoadMore is
                    // called if a listener is set and isLoading stays true until setLoaded.
                    if (!isLoading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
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
            return eventList == null ? 0 : eventList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are the placeholders inserted by CustomScrollListener.
            return eventList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }


        /**
         * setBackground(Drawable) needs API 16, hence the annotation.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserViewHolder) {
                final EventList_Model event = eventList.get(position);
                EventAdapter.UserViewHolder userViewHolder = (UserViewHolder) holder;
                // Each text field is set in its own try block, so a failure on one still lets the
                // others bind.
                try{
                userViewHolder.nameText.setText(event.getName());
                }catch (Exception e){}
                try{
                    userViewHolder.descriptionText.setText(event.getDescription());
                }catch (Exception e){}
                try{
                    userViewHolder.dateText.setText(event.getDate());
                }catch (Exception e){}
                // An empty value or the literal text "null" hides the image while keeping its
                // space, since INVISIBLE still takes part in layout.
                if (event.getImage().equals(null)||event.getImage().equals("")||event.getImage().equals("null")){
                    userViewHolder.imageView.setVisibility(View.INVISIBLE);
                }
                else {
                    userViewHolder.imageView.setVisibility(View.VISIBLE);
                    // Spaces are encoded as %20 before loading; a failed load shows the no_img
                    // drawable.
                    Picasso.with(getActivity()).load(event.getImage().replace(" ", "%20")).error(R.drawable.no_img).into(userViewHolder.imageView);
                }
                // Join status "1" and "2" pick different backgrounds; any other value leaves
                // whatever background the recycled view already had.
                if (event.getJoin_status().equals("1")){
                    userViewHolder.layout.setBackground(getActivity().getResources().getDrawable(R.drawable.white_shadow));
                }
                else if (event.getJoin_status().equals("2")){
                    userViewHolder.layout.setBackground(getActivity().getResources().getDrawable(R.drawable.white_shadow_trans));
                }
                // Padding is set again after the background, because setting a drawable background
                // can replace the view's padding with the drawable's.
                userViewHolder.layout.setPadding((int)getActivity().getResources().getDimension(R.dimen._10sdp),
                        (int)getActivity().getResources().getDimension(R.dimen._10sdp),
                        (int)getActivity().getResources().getDimension(R.dimen._10sdp),
                        (int)getActivity().getResources().getDimension(R.dimen._10sdp));

                userViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the event's details with its id as the "event_id" argument, in
                        // frame_myevent_details, and adds the step to the back stack so back
                        // returns here.
                        Bundle bundle=new Bundle();
                        bundle.putString("event_id",event.getId()+"");
                        EventDetailsFragment editProfileFragment = new EventDetailsFragment();
                        editProfileFragment.setArguments(bundle);
                        FragmentTransaction editprofileTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        editprofileTransaction.replace(R.id.frame_myevent_details, editProfileFragment);
                        editprofileTransaction.addToBackStack("EventDetails");
                        editprofileTransaction.commit();

                    }
                });
            } else if (holder instanceof EventAdapter.LoadingViewHolder) {
                EventAdapter.LoadingViewHolder loadingViewHolder = (EventAdapter.LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types return null, so only the two declared types can be created.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.raw_event, parent, false);
                return new EventAdapter.UserViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.raw_gc_item_loading, parent, false);
                return new EventAdapter.LoadingViewHolder(view);
            }
            return null;
        }

        public void setLoaded() {
            isLoading = false;
        }

        /**
         * Holds the card views looked up once per inflated row layout.
         */
        private class UserViewHolder extends RecyclerView.ViewHolder {

            AppCompatImageView imageView;
            AppCompatTextView nameText,descriptionText,dateText;
            ConstraintLayout layout;
            public UserViewHolder(View view) {
                super(view);
                nameText=view.findViewById(R.id.tv_event_name);
                descriptionText=view.findViewById(R.id.tv_event_desc);
                dateText=view.findViewById(R.id.tv_event_date);
                imageView = view.findViewById(R.id.iv_event_img);
                layout = view.findViewById(R.id.main_layout);
            }
        }

        /**
         * Holds the spinner for a placeholder row, made indeterminate when bound.
         */
        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            }
        }
    }
}

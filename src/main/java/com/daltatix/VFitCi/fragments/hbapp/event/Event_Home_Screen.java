/*
 * Shows a paged, searchable list of events from a remote endpoint, with a bottom bar that opens a
 * map or a second events screen in a fragment container. init wires the views and starts the first
 * getEventList task. The search action resets paging and starts a new task, and
 * CustomScrollListener advances pageNo and starts further tasks. Each task sends its parameters as
 * JSON appended to the endpoint URL and parses the "Events" array in the background. It then
 * appends the results, on the main thread, to the static arrayOfEvents, which EventAdapter renders
 * and Event_MapFragment reads directly. isLoading and lastRequestedSize stop one scroll gesture
 * from requesting pages repeatedly.
 */
package com.daltatix.VFitCi.fragments.hbapp.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.LinearLayout;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event_Home_Screen extends AppCompatActivity implements View.OnClickListener{

    LinearLayout layoutHome,layoutMap,layoutCal;
    TextView tvTitle,tvNoData,tvNoInternet;
    ImageView ivBack;
    RecyclerView listOfEvents;
    EditText edtSearch;
    EventAdapter adapter;
    /**
     * Static, so it outlives this activity instance and Event_MapFragment can read it without
     * being handed a copy; null entries in it stand for the adapter's loading row.
     */
    public static ArrayList<EventList_Model> arrayOfEvents = new ArrayList<>();

    /**
     * isLoading is set by a downward scroll and cleared in onPostExecute or in the offline branch.
     * lastRequestedSize is the list size when the last scroll request was made. pageNo goes to the
     * server under "limit", and the value 1 tells onPostExecute to build a fresh adapter.
     */
    boolean isLoading = false;
    int lastRequestedSize = 0, totalItems = 0;
    String searchText = "";
    int pageNo = 1;

    private void init()
    {
        layoutHome = (LinearLayout) findViewById(R.id.layout_event_home);
        layoutMap = (LinearLayout) findViewById(R.id.layout_event_map);
        layoutCal = (LinearLayout) findViewById(R.id.layout_event_cal);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivBack = (ImageView) findViewById(R.id.iv_back);

        edtSearch = (EditText) findViewById(R.id.edt_search_events);

        listOfEvents = (RecyclerView) findViewById(R.id.list_of_events);

        tvNoInternet = (TextView) findViewById(R.id.tv_no_internet);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);

        // The static list is cleared before the first fetch because it may still hold events left
        // by an earlier instance.
        if(Utils.isNetworkAvailable(Event_Home_Screen.this)) {
            tvNoInternet.setVisibility(View.GONE);
            arrayOfEvents.clear();
            new getEventList().execute();
        } else {
            tvNoInternet.setVisibility(View.VISIBLE);
        }

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A search starts paging over: pageNo 1 makes onPostExecute rebuild the adapter,
                // and lastRequestedSize 0 lets later scrolls fetch again.
                pageNo = 1;
                lastRequestedSize = 0;
                arrayOfEvents.clear();
                listOfEvents.removeAllViews();

                if(Utils.isNetworkAvailable(Event_Home_Screen.this)) {
                    tvNoInternet.setVisibility(View.GONE);
                    arrayOfEvents.clear();
                    searchText = edtSearch.getText().toString();
                    new getEventList().execute();
                } else {
                    tvNoInternet.setVisibility(View.VISIBLE);
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        layoutHome.setOnClickListener(this);
        layoutMap.setOnClickListener(this);
        layoutCal.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // This listener drives the next-page requests; EventAdapter adds its own scroll listener
        // separately.
        listOfEvents.addOnScrollListener(new CustomScrollListener());
    }

    @Override
    public void onClick(View view)
    {
        Fragment fScreen = null;
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        int id = view.getId();

        switch (id)
        {
            case R.id.iv_back:

                onBackPressed();

                break;

            case R.id.layout_event_home:

                // Popping with a null name and the inclusive flag empties the whole back stack, so
                // any map, events or details fragment is removed and the list shows again.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                break;

            case R.id.layout_event_map:

                // The map plots only arrayOfEvents, so the tab does nothing until at least one
                // event has loaded.
                if(arrayOfEvents.size() > 0) {
                    fScreen = new Event_MapFragment();
                } else {
                    return;
                }

                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_event_details, fScreen);
                fragmentTransaction.addToBackStack("EventMap");
                fragmentTransaction.commit();

                break;

            case R.id.layout_event_cal:


                // Shares the back stack name "EventMap" with the map entry; Home clears both
                // alike.
                fScreen = new MyEvents_Screen();

                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_event_details, fScreen);
                fragmentTransaction.addToBackStack("EventMap");
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_home_screen);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this,this.getClass().getSimpleName());
    }

    /**
     * The result is handed over through the eventList field rather than the return value, which is
     * always null.
     */
    public class getEventList extends AsyncTask
    {

        private ProgressDialog progressDialog;
        String response;
        /**
         * Filled on the background thread and merged into the shared list only in onPostExecute,
         * on the main thread.
         */
        ArrayList<EventList_Model> eventList =  new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Event_Home_Screen.this);
            progressDialog.setMessage("Please Wait...");
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            JSONObject param = new JSONObject();
            try {
                // The user id falls back to an empty string when no preference is stored.
                param.put("user_id",(Pref.getValue(Event_Home_Screen.this,Constant.PREF_USERID,"")));
                param.put("search",searchText);
                // The current page number is sent under the key "limit".
                param.put("limit",pageNo);
                param.put("apik",Constant.Apik);
                param.put("apip",Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text is appended to the endpoint string as is; nothing is written to the
            // request body.
            String url = Constant.EVENTS_LIST + param.toString();

            // The request parameters carry the API credentials, so only the endpoint is logged
            Log.e("EVENTS_LIST= ",Constant.EVENTS_LIST);
            try {
                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setReadTimeout(60000);
                con.setConnectTimeout(60000);
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.connect();

                // Only a 200 status is read. Any other status leaves response null, so eventList
                // stays empty and onPostExecute just redraws what is already loaded.
                int status = con.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK)
                {
                    response = Utils.readStream(con.getInputStream());
                }

                if(response != null)
                {
                    JSONObject jsonObject = new JSONObject(response);

                    // optJSONArray yields null when "Events" is missing or is not an array, and
                    // then nothing is added.
                    JSONArray jsonArray = jsonObject.optJSONArray("Events");
                    if(jsonArray != null) {
                        if(jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // optString gives an empty string for each missing field, so every
                                // model field is non-null.
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                EventList_Model event = new EventList_Model();

                                event.setId(jsonObject1.optString("id"));
                                event.setName(jsonObject1.optString("name"));
                                event.setDescription(jsonObject1.optString("description"));
                                event.setImage(jsonObject1.optString("image"));
                                event.setDate(jsonObject1.optString("date"));
                                event.setStart_time(jsonObject1.optString("start_time"));
                                event.setEnd_time(jsonObject1.optString("end_time"));
                                event.setLocation(jsonObject1.optString("location"));
                                event.setLatitude(jsonObject1.optString("latitude"));
                                event.setLongitude(jsonObject1.optString("longitude"));

                                eventList.add(event);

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

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            // If the activity was destroyed while the request ran, the dialog and views are left
            // untouched.
            if (isDestroyed()) {
                return;
            }

            progressDialog.dismiss();

            // Cleared here so the next downward scroll can request another page.
            isLoading = false;

            if(eventList.size() > 0) {
                arrayOfEvents.addAll(eventList);
            }

            // An empty list after a fetch, for example a search with no matches, swaps the list
            // for the no-data text.
            if(arrayOfEvents.size() > 0)
            {
                listOfEvents.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);

                // The first page sets the layout manager before creating the adapter, because the
                // adapter constructor reads it. Later pages reuse the adapter and scroll to the
                // last old row. For example, with 10 rows and 10 more fetched, totalItems is still
                // 10, so position 9 is shown, then totalItems becomes 20.
                if(pageNo == 1)
                {
                    listOfEvents.setLayoutManager(new LinearLayoutManager(Event_Home_Screen.this));
                    adapter = new EventAdapter(listOfEvents,arrayOfEvents,Event_Home_Screen.this);
                    listOfEvents.setAdapter(adapter);
                }
                else
                {
                    adapter.notifyDataSetChanged();
                    listOfEvents.scrollToPosition(totalItems-1);
                }

                totalItems = arrayOfEvents.size();

            } else {
                listOfEvents.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only downward scrolling has an effect; the other branches only print to standard output.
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

            if (dy > 0)
            {

                // While isLoading is true, further downward scroll events are ignored.
                if(!isLoading)
                {
                    isLoading = true;
                    System.out.println("Scrolled Downwards");

                    try
                    {
                        // If the list has not grown since the last request, the previous page
                        // added nothing and no new page is requested. For example, page 1 gives 10
                        // events, and a scroll records 10 and asks for page 2. If page 2 returns
                        // nothing, the size is still 10, so the next scroll returns here, leaving
                        // isLoading true until a task finishes.
                        if(lastRequestedSize == arrayOfEvents.size())
                        {
                            return;
                        }

                        lastRequestedSize = arrayOfEvents.size();

                        // A null entry shows the loading row until the next page is requested
                        arrayOfEvents.add(null);
                        // The placeholder is at index size-1, which getItemViewType maps to the
                        // loading row.
                        adapter.notifyItemInserted(arrayOfEvents.size() - 1);
                        adapter.notifyDataSetChanged();

                        // The Handler posts to the main thread after 5000 ms, so the loading row
                        // stays visible for five seconds before the request starts.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Removes the last element, the placeholder added above. After
                                    // removal, size equals the placeholder's old index, which is
                                    // why notifyItemRemoved receives size.
                                    arrayOfEvents.remove(arrayOfEvents.size() - 1);

                                    adapter.notifyItemRemoved(arrayOfEvents.size());

                                    if(Utils.isNetworkAvailable(Event_Home_Screen.this)) {
                                        // The page is advanced only when a request actually
                                        // starts.
                                        pageNo = pageNo+1;
                                        tvNoInternet.setVisibility(View.GONE);
                                        tvNoData.setVisibility(View.GONE);
                                        listOfEvents.setVisibility(View.VISIBLE);
                                        new getEventList().execute();
                                    } else {

                                        // Offline, both flags are reset so a later downward scroll
                                        // can retry the same page.
                                        isLoading = false;
                                        lastRequestedSize = 0;
                                        tvNoInternet.setVisibility(View.VISIBLE);
                                    }



                                    adapter.notifyDataSetChanged();

                                    // Clears the adapter's own isLoading flag, which is separate
                                    // from the activity's.
                                    adapter.setLoaded();
                                }catch (Exception e)
                                {}

                            }
                        }, 5000);

                    }
                    catch (Exception e)
                    {}

                }

            } else if (dy < 0) {
                System.out.println("Scrolled Upwards");
            } else {
                System.out.println("No Vertical Scrolled");
            }
        }


    }

    /**
     * Renders two row types: an event row for each model and a progress row for each null
     * placeholder.
     */
    public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private OnLoadMoreListener onLoadMoreListener;

        private List<EventList_Model> eventList;
        private Activity activity;

        /**
         * The adapter's own load-more check, independent of CustomScrollListener. It fires
         * onLoadMoreListener once the last visible position is within visibleThreshold of the end.
         * For example, with 20 items and the last visible at 15, 20 <= 15+5 triggers it, and
         * isLoading then holds until setLoaded.
         */
        private boolean isLoading = false;

        private int visibleThreshold = 5;

        private int lastVisibleItem, totalItemCount;

        public EventAdapter(RecyclerView recyclerView, List<EventList_Model> list,Activity act)
        {
            eventList = list;
            activity = act;

            // Requires the RecyclerView to already have a LinearLayoutManager, as onPostExecute
            // sets before constructing the adapter.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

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
        public int getItemViewType(int position)
        {
            // A null entry is the pagination placeholder and gets the loading layout.
            return eventList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == VIEW_TYPE_ITEM)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.raw_event, parent, false);
                return new UserViewHolder(view);
            }
            else if (viewType == VIEW_TYPE_LOADING)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.raw_gc_item_loading, parent, false);

                return new LoadingViewHolder(view);
            }

            // Reached only for a view type other than the two that getItemViewType produces.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof UserViewHolder)
            {
                final EventList_Model model = eventList.get(position);

                UserViewHolder userViewHolder = (UserViewHolder) holder;

                try {
                    userViewHolder.tvName.setText(model.getName());
                } catch (Exception e){}

                try{
                    userViewHolder.tvDesc.setText(model.getDescription());
                } catch (Exception e){}

                try {
                    userViewHolder.tvDate.setText(model.getDate());
                } catch (Exception e){}

                // The image loads only when the URL is neither empty nor the literal text "null".
                // Spaces are encoded as %20, and the no_img drawable shows when the load fails.
                // INVISIBLE rather than GONE keeps the row's layout the same without an image.
                if(!model.getImage().equals(null) && !model.getImage().equals("") && !model.getImage().equals("null")) {
                    userViewHolder.ivImage.setVisibility(View.VISIBLE);

                    Picasso.with(Event_Home_Screen.this)
                            .load(model.getImage().replace(" ", "%20"))
                            .error(R.drawable.no_img)
                            .into(userViewHolder.ivImage);
                } else {
                    userViewHolder.ivImage.setVisibility(View.INVISIBLE);
                }

                userViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        Bundle bundle = new  Bundle();
                        // The id goes as a string under "event_id". The details fragment replaces
                        // the container and joins the back stack, so Back or the Home tab returns
                        // to the list.
                        bundle.putString("event_id",""+model.getId());

                        EventDetailsFragment detailsFragment = new EventDetailsFragment();
                        detailsFragment.setArguments(bundle);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_event_details, detailsFragment);
                        fragmentTransaction.addToBackStack("EventDetails");
                        fragmentTransaction.commit();
                    }
                });

            }
            else if (holder instanceof LoadingViewHolder)
            {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero rows.
            return eventList == null ? 0 : eventList.size();
        }

        /**
         * Must be called after each load so the adapter's scroll check can trigger again.
         */
        public void setLoaded()
        {
            isLoading = false;
        }

        private class UserViewHolder extends RecyclerView.ViewHolder
        {
            AppCompatImageView ivImage;
            AppCompatTextView tvName,tvDesc,tvDate;
            ConstraintLayout mainLayout;

            public UserViewHolder(View v)
            {
                super(v);

                tvName = (AppCompatTextView) v.findViewById(R.id.tv_event_name);
                tvDesc = (AppCompatTextView) v.findViewById(R.id.tv_event_desc);
                tvDate = (AppCompatTextView) v.findViewById(R.id.tv_event_date);
                ivImage = (AppCompatImageView) v.findViewById(R.id.iv_event_img);
                mainLayout = (ConstraintLayout) v.findViewById(R.id.main_layout);

            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder
        {
            public ProgressBar progressBar;

            public LoadingViewHolder(View v)
            {
                super(v);

                progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            }
        }
    }

}

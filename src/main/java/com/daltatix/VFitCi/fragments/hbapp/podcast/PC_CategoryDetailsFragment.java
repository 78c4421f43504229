/*
 * Shows a paginated list of podcast items for one category, whose "id" and "name" arrive as
 * fragment arguments, filtered by three tabs: all, video and audio. init wires the views and
 * starts a getCategory task. That task builds a JSON query, appends it to a Constant URL on a
 * background thread, and on the main thread merges the parsed items into categoryItems, which
 * ContactAdapter shows by reference. Scrolling down through CustomScrollListener adds a null
 * footer row, waits five seconds, raises pageNumber and fetches the next page; the loading flag
 * blocks a second request until that result arrives. Long-pressing an item offers favourite or
 * playlist actions, which chain the getPlayList, CreatePlayList, AddToPlayList and addToFavourite
 * tasks through the shared dialog, playListItems and selectedItemId fields.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.PodCastCategoryModel;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list state in plain fields that the inner task, adapter and listener classes read and
 * write directly. Every task's showResult runs on the main thread, so the fields bound to views
 * are changed there; only the task-local lists and playListItems are filled in the background.
 */
public class PC_CategoryDetailsFragment extends Fragment implements View.OnClickListener {

    ListView categoryList;
    TextView noListText;
    LinearLayout playListLayout, favouriteLayout, searchLayout;

    RecyclerView categoryRecyclerView;
    ContactAdapter contactAdapter;

    ImageView bannerImage;
    TextView titleText;
    ImageView backButton;

    View rootView;

    TextView noDataText, displayAllText, displayVideoText, displayAudioText;
    RelativeLayout centerLayout;

    /**
     * Playlist picker dialog built by getPlayList.showResult. DialogListAdapter and the
     * AddToPlayList and CreatePlayList constructors reach it through this field, so getPlayList
     * must have completed once before any of them runs.
     */
    Dialog dialog = null;

    /**
     * Sent as "type" in every getCategory request. Only the three tab cases in onClick change it,
     * and always to "all", "video" or "audio".
     */
    String categoryType = "all";
    /**
     * Pages accumulate here. The same instance is handed to ContactAdapter, so items merged in
     * showResult and the null footer added by CustomScrollListener appear after a notify call. A
     * null entry is drawn as a loading row.
     */
    ArrayList<PodCastCategoryModel> categoryItems = new ArrayList<PodCastCategoryModel>();
    /**
     * Set to true by CustomScrollListener before it schedules a page and back to false by
     * getCategory.showResult, so only one scroll-triggered fetch is pending at a time.
     */
    boolean loading = false;
    /**
     * previousItemCount is the list size when the last footer was added, lastItemCount is the size
     * after the last merge (used to keep the scroll position), and pageNumber is the 1-based page
     * sent to the server.
     */
    int previousItemCount = 0, lastItemCount = 0, pageNumber = 1;

    /**
     * Each map holds "id" and "name" for one playlist. getPlayList fills it, the picker adapter
     * wraps it directly, and the AddToPlayList and CreatePlayList constructors clear it.
     */
    ArrayList<HashMap<String, String>> playListItems = new ArrayList<HashMap<String, String>>();
    /**
     * selectedItemId is set on long press and later sent as track_id. bannerUrl is filled once,
     * from the first response that carries a banner. categoryId and categoryName come from the
     * arguments.
     */
    String selectedItemId = "", bannerUrl = "", categoryId = "", categoryName = "";

    /**
     * Called from onViewCreated, so rootView is already inflated. This method must run before any
     * click or scroll callback, because those read the fields it assigns.
     */
    private void init() {

        Bundle bundle = getArguments();
        // Without arguments, categoryId and categoryName stay "". The title is then blank and the
        // request is sent with an empty category_id.
        if (bundle != null) {
            categoryId = bundle.getString("id");
            categoryName = bundle.getString("name");
        }

        // * GET ALL COMPONENT FROM XML
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        centerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_center);

        displayAllText = (TextView) rootView.findViewById(R.id.tv_display_all);
        displayVideoText = (TextView) rootView.findViewById(R.id.tv_display_video);
        displayAudioText = (TextView) rootView.findViewById(R.id.tv_display_audio);

        categoryList = (ListView) rootView.findViewById(R.id.list_of_category);
        noListText = (TextView) rootView.findViewById(R.id.tv_no_list);

        playListLayout = (LinearLayout) rootView.findViewById(R.id.layout_play_list);
        favouriteLayout = (LinearLayout) rootView.findViewById(R.id.layout_favourite);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);

        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_category);

        bannerImage = (ImageView) rootView.findViewById(R.id.iv_category_banner);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        titleText.setText(categoryName);

        // When offline, no request is made and only the no-data text shows. Tapping a tab retries
        // the load. Unlike the tab cases, this path leaves pageNumber at its current value.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);

            // Cleared before the fetch so that showResult's addAll starts from an empty list
            // instead of appending to items from an earlier view.
            categoryItems.clear();
            getCategory category = new getCategory();
            category.execute();
        } else {

            centerLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }

        displayAllText.setOnClickListener(this);
        displayVideoText.setOnClickListener(this);
        displayAudioText.setOnClickListener(this);

        playListLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // * CALL FOR SCROLL RECYCLERVIEW
        categoryRecyclerView.addOnScrollListener(new CustomScrollListener());
    }

    @Override
    public void onClick(View v) {
        // The play-list and favourite buttons open other screens. The three tab texts change
        // categoryType, restart at page 1 and refetch. The back arrow pops the current back-stack
        // entry.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.layout_play_list:
                // Replaces the my_dynamic_fragment container and records the change under
                // "PodCastPlayList", so back returns to this list. The favourite case below
                // follows the same pattern with "PodCastFavourite".
                FragmentTransaction fTran = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fContact = new PC_PlayListFragment();
                fTran.replace(R.id.my_dynamic_fragment, fContact);
                fTran.addToBackStack("PodCastPlayList");
                fTran.commit();
                break;

            case R.id.layout_favourite:
                FragmentTransaction fTran1 = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fContact1 = new PC_FavouriteFragment();
                fTran1.replace(R.id.my_dynamic_fragment, fContact1);
                fTran1.addToBackStack("PodCastFavourite");
                fTran1.commit();
                break;

            case R.id.tv_display_all:
                // Each tab case highlights its own text with #C9D83B and resets the other two to
                // #E8EEB2, so exactly one tab looks selected after any tap.
                categoryType = "all";
                displayAudioText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                displayVideoText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                displayAllText.setBackgroundColor(Color.parseColor("#C9D83B"));

                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataText.setVisibility(View.GONE);
                    centerLayout.setVisibility(View.VISIBLE);

                    categoryItems.clear();
                    // Resetting to page 1 makes showResult build a new adapter and layout manager
                    // rather than notifying the old one. The list is also cleared, so earlier
                    // pages of another type do not mix in.
                    pageNumber = 1;
                    getCategory category = new getCategory();
                    category.execute();
                } else {

                    centerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_display_video:
                // Same flow as the "all" case. Only the type string and the highlighted tab
                // differ.
                categoryType = "video";
                displayAudioText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                displayVideoText.setBackgroundColor(Color.parseColor("#C9D83B"));
                displayAllText.setBackgroundColor(Color.parseColor("#E8EEB2"));

                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataText.setVisibility(View.GONE);
                    centerLayout.setVisibility(View.VISIBLE);

                    categoryItems.clear();
                    pageNumber = 1;
                    getCategory category = new getCategory();
                    category.execute();
                } else {

                    centerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_display_audio:
                // Same flow again, for the "audio" type.
                categoryType = "audio";
                displayAudioText.setBackgroundColor(Color.parseColor("#C9D83B"));
                displayVideoText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                displayAllText.setBackgroundColor(Color.parseColor("#E8EEB2"));

                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataText.setVisibility(View.GONE);
                    centerLayout.setVisibility(View.VISIBLE);

                    categoryItems.clear();
                    pageNumber = 1;
                    getCategory category = new getCategory();
                    category.execute();
                } else {

                    centerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_podcast_category_detail_list, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Clears the static fullscreen flag on PC_AudioVideoFragment each time this list
            // pauses. Any exception thrown here is swallowed.
            PC_AudioVideoFragment.fullscreen = false;
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes this class's simple name to the analytics helper on every resume, so each return
        // to the list is reported again.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // init runs here, not in onCreateView, so that rootView is already assigned when
        // findViewById is called on it.
        init();
    }

    /**
     * Loads one page for the current categoryId, categoryType and pageNumber. These fields are
     * read at request time on the background thread, not captured when execute is called.
     */
    public class getCategory extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String response;
        /**
         * Task-local list that shadows the fragment's field. Parsing fills it off the main thread,
         * and showResult then merges it into the list bound to the adapter.
         */
        ArrayList<PodCastCategoryModel> categoryItems = new ArrayList<PodCastCategoryModel>();

        protected String request(String... urls) {

            categoryItems.clear();

            // Builds query text with unquoted keys that org.json's lenient parser accepts. Values
            // are concatenated raw: for example categoryId "12", type "video" and page 2 give
            // "...,category_id:12,type:video,page:2}" before parsing.
            String string = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",category_id:" + categoryId + ",type:" + categoryType + ",page:" + pageNumber + "}?debug=0";
            JSONObject data = null;

            try {
                data = new JSONObject(string);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String url = "";

            try {
                // If parsing failed, data is null. The resulting exception is swallowed and url
                // stays "", so new URL below throws MalformedURLException, which is logged, and
                // the page ends with no items.
                url = Constant.GET_VIEMO_CATEGORY + data.toString();
            } catch (Exception e) {
            }

            Log.e("GET_VIEMO_CATEGORY = ", "" + Constant.GET_VIEMO_CATEGORY);

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                // Connect and read each wait up to 50,000 ms before an IOException ends the
                // request.
                urlConnection.setReadTimeout(50000);
                urlConnection.setConnectTimeout(50000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                // HTTP_OK is 200. For any other status the response stays null, nothing is parsed,
                // and the page yields no items.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    JSONObject obj = new JSONObject(response);

                    // The banner is taken only while bannerUrl is still "". Later pages and tab
                    // switches keep the first banner received.
                    if (bannerUrl.equals("") || bannerUrl.equals(null)) {
                        bannerUrl = obj.optString("category_banner");
                    }

                    // Items are read from the "video" array whatever the requested type. If the
                    // key is missing, the page adds nothing. optString turns any missing field
                    // into "".
                    JSONArray array = obj.optJSONArray("video");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);

                            PodCastCategoryModel model = new PodCastCategoryModel();
                            model.setCat_id(jsonObject.optString("id"));
                            model.setCat_name(jsonObject.optString("name"));
                            model.setCat_url(jsonObject.optString("url"));
                            model.setCat_desc(jsonObject.optString("description"));
                            model.setCat_vimeo_id(jsonObject.optString("vimeo_category_id"));
                            model.setCat_audio_id(jsonObject.optString("audio_id"));
                            model.setCat_autoplay_audio(jsonObject.optString("autoplay_audio"));
                            model.setCat_banner(jsonObject.optString("banner_image"));
                            model.setCat_image(jsonObject.optString("image"));
                            model.setCat_is_favourite(jsonObject.optString("is_favourite"));
                            model.setCat_type(jsonObject.optString("type"));

                            categoryItems.add(model);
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

            // Always returns null. Results travel through the task's list and the fragment's
            // bannerUrl instead of the return value.
            return null;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // If the fragment is detached, this returns before the progress dialog is dismissed
            // and before loading is reset.
            if (getActivity() == null) {
                return;
            }

            progressDialog.dismiss();

            loading = false;

            // Spaces are replaced with %20 so that Picasso receives a loadable URL for banner
            // names that contain spaces.
            if (!bannerUrl.equals("") && !bannerUrl.equals(null)) {
                Picasso.with(getActivity()).load(bannerUrl.replace(" ", "%20")).into(bannerImage);
            }

            // Appends only the new page. An empty page leaves the accumulated list as it was.
            if (categoryItems.size() > 0)
                PC_CategoryDetailsFragment.this.categoryItems.addAll(categoryItems);

            if (PC_CategoryDetailsFragment.this.categoryItems.size() > 0) {
                categoryRecyclerView.setVisibility(View.VISIBLE);
                noListText.setVisibility(View.GONE);

                // The layout manager is set before the adapter is built, because the
                // ContactAdapter constructor reads it from the RecyclerView to install its
                // threshold listener.
                if (pageNumber == 1) {
                    previousItemCount = 0;
                    categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    contactAdapter = new ContactAdapter(categoryRecyclerView, PC_CategoryDetailsFragment.this.categoryItems, getActivity());
                    categoryRecyclerView.setAdapter(contactAdapter);
                } else {
                    contactAdapter.notifyDataSetChanged();
                    // Keeps the view at the last item of the previous page. For example, with 10
                    // items after page 1 and 10 more from page 2, it scrolls to position 9 and
                    // then lastItemCount becomes 20.
                    categoryRecyclerView.scrollToPosition(lastItemCount - 1);
                }

                lastItemCount = PC_CategoryDetailsFragment.this.categoryItems.size();
            } else {
                // Runs only when the whole accumulated list is empty, such as a first page with no
                // items. A later empty page keeps showing the earlier items.
                categoryRecyclerView.setVisibility(View.GONE);
                noListText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A blocking progress dialog appears for every page, including scroll-triggered ones.
            // showResult dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }
    }

    /**
     * Binds the fragment's categoryItems list by reference. Real entries use the item layout and
     * null entries use the loading layout, and long press drives the favourite and playlist flows.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private OnLoadMoreListener onLoadMoreListener;

        private List<PodCastCategoryModel> contacts;
        private Activity activity;

        private boolean isLoading;
        private int visibleThreshold = 5, lastVisibleItem, totalItemCount;

        public ContactAdapter(RecyclerView recycler, List<PodCastCategoryModel> contacts, Activity activity) {
            this.contacts = contacts;
            this.activity = activity;

            // The cast assumes a LinearLayoutManager is already set on the recycler. showResult
            // sets one immediately before constructing this adapter.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Fires when the last visible row is within visibleThreshold of the end. For
                    // example, with 20 items and row 15 visible, 20 <= 15 + 5 triggers it.
                    // isLoading then stays true until setLoaded.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is attached, so the check runs at
                        // most once until setLoaded clears it.
                        isLoading = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty. The list passed in from showResult is never null.
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null slot is the footer that CustomScrollListener inserts. It maps to
            // VIEW_TYPE_LOADING.
            return contacts.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof UserViewHolder) {

                final PodCastCategoryModel entry = contacts.get(position);

                UserViewHolder contact = (UserViewHolder) holder;

                try {
                    contact.nameText.setText(entry.getCat_name());
                } catch (Exception e) {
                }

                try {
                    contact.descText.setText(entry.getCat_desc());
                } catch (Exception e) {
                }

                // Hides the thumbnail, keeping its space, when the image field is "" or the text
                // "null". optString yields the text "null" when the server sends a JSON null.
                if (!entry.getCat_image().equals(null) && !entry.getCat_image().equals("") && !entry.getCat_image().equals("null")) {
                    contact.thumbnail.setVisibility(View.VISIBLE);

                    // Shows R.drawable.no_img if the load fails. Spaces are escaped as with the
                    // banner.
                    Picasso.with(getActivity()).load(entry.getCat_image().replace(" ", "%20")).error(R.drawable.no_img).into(contact.thumbnail);
                } else {
                    contact.thumbnail.setVisibility(View.INVISIBLE);
                }

                contact.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Copies the whole current list into the static
                        // Constant.parseDataVideoPodcast for PC_AudioVideoFragment, and passes the
                        // tapped position as a string argument. curntPos is reset to 0 before the
                        // new fragment is created.
                        Constant.parseDataVideoPodcast.clear();
                        Constant.parseDataVideoPodcast.addAll(PC_CategoryDetailsFragment.this.categoryItems);

                        Bundle bundle = new Bundle();
                        bundle.putString("position", "" + position);
                        PC_AudioVideoFragment.curntPos = 0;

                        Fragment fragment = new PC_AudioVideoFragment();
                        fragment.setArguments(bundle);

                        FragmentTransaction fTran = getActivity().getSupportFragmentManager().beginTransaction();
                        // Uses the frame_podcast1 container, unlike the play-list and favourite
                        // buttons, which replace my_dynamic_fragment.
                        fTran.replace(R.id.frame_podcast1, fragment);
                        fTran.addToBackStack("PodCastAudioVideo");
                        fTran.commit();
                    }
                });

                contact.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Stored on the fragment before the dialog opens, because AddToPlayList
                        // reads it later as track_id, possibly after a CreatePlayList round trip.
                        selectedItemId = entry.getCat_id();

                        final Dialog dialog = new Dialog(getActivity());
                        try {
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        } catch (Exception e) {
                        }
                        dialog.setContentView(R.layout.raw_podcast_dialog);

                        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_create_new);

                        ListView listView = (ListView) dialog.findViewById(R.id.list_of_data);

                        // The two option labels double as the keys checked in onItemClick, so
                        // renaming one here requires the same change there.
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_podcast_text);

                        adapter.add("Add to Favourite");
                        adapter.add("Add to Play list");

                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                dialog.dismiss();

                                String itemValue = adapter.getItem(pos);
                                if (itemValue.equals("Add to Favourite")) {

                                    try {
                                        // Only an item whose is_favourite is "0" is sent. Any
                                        // other value, including "", shows the already-added
                                        // toast. Exceptions anywhere in this branch are swallowed.
                                        if (entry.getCat_is_favourite().equals("0")) {

                                            PodCastCategoryModel model = new PodCastCategoryModel();
                                            model.setCat_id(entry.getCat_id());
                                            model.setCat_name(entry.getCat_name());
                                            model.setCat_url(entry.getCat_url());
                                            model.setCat_desc(entry.getCat_desc());
                                            model.setCat_vimeo_id(entry.getCat_vimeo_id());
                                            model.setCat_audio_id(entry.getCat_audio_id());
                                            model.setCat_autoplay_audio(entry.getCat_autoplay_audio());
                                            model.setCat_banner(entry.getCat_banner());
                                            model.setCat_image(entry.getCat_image());
                                            model.setCat_is_favourite("1");
                                            model.setCat_type(entry.getCat_type());

                                            // categoryItems here is the fragment's list, the same
                                            // object as contacts. The entry is replaced with a
                                            // copy flagged "1" before the request, and
                                            // addToFavourite.showResult refreshes the rows.
                                            categoryItems.set(position, model);

                                            addToFavourite favourite = new addToFavourite(entry.getCat_id());
                                            favourite.execute();
                                        } else {
                                            Toast.makeText(getActivity(), "Allready added to Favourite", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // Any other choice fetches the user's playlists. getPlayList
                                    // then opens the picker, and picking or creating a playlist
                                    // adds selectedItemId to it.
                                    getPlayList list = new getPlayList();
                                    list.execute();
                                }
                            }
                        });

                        dialog.show();

                        // Consumed, so the click listener above does not also run when the finger lifts.
                        return true;
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The two view types from getItemViewType select the layout. Any other value returns
            // null.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(activity).inflate(R.layout.raw_category_audio_video, parent, false);
                return new UserViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(activity).inflate(R.layout.raw_gc_item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        /**
         * Lets the threshold listener fire again. CustomScrollListener calls it after each
         * scheduled page request.
         */
        public void setLoaded() {
            isLoading = false;
        }

        /**
         * Holds the row views. playIcon is looked up, but onBindViewHolder does not set it.
         */
        private class UserViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail, playIcon;
            TextView nameText, descText;
            RelativeLayout mainLayout;

            public UserViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.iv_category_icon);
                nameText = (TextView) itemView.findViewById(R.id.tv_category_name);
                descText = (TextView) itemView.findViewById(R.id.tv_category_desc);
                playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
            }
        }

        /**
         * Holds the footer's spinner, which onBindViewHolder makes indeterminate.
         */
        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            }
        }
    }

    /**
     * Lists playlist names in the picker. Tapping a name closes the picker and starts
     * AddToPlayList with that playlist's id.
     */
    public class DialogListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context context;
        ArrayList<HashMap<String, String>> items;

        public DialogListAdapter(Context context, ArrayList<HashMap<String, String>> items) {

            mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {

            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {

            // Out-of-range positions and a null list give null instead of throwing.
            if (items != null && position >= 0 && position < getCount()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            try {
                if (items != null && position >= 0 && position < getCount()) {
                    // The item id is parsed from the "name" value. Any non-numeric name, or any
                    // failure, gives 0.
                    return Integer.parseInt(items.get(position).get("name"));
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled. A new view is inflated only when convertView is null, and the
            // holder is cached in its tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.dialog_podcast_text, parent, false);

                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(items.get(position).get("name"));

            // The listener is set on every getView call, so a recycled row always acts on its
            // current position.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Dismisses the fragment's dialog field, that is, the picker built by
                        // getPlayList.showResult.
                        dialog.dismiss();

                        try {
                            AddToPlayList playList = new AddToPlayList(items.get(position).get("id"));
                            playList.execute();
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView nameText;
        }
    }

    /**
     * Fetches the user's playlists in the background, then builds the picker dialog with a
     * create-new row on the main thread.
     */
    public class getPlayList extends AsyncTask<String, Void, String> {
        String response;

        protected String request(String... urls) {

            // Cleared on the background thread before refilling. The picker from an earlier run
            // wraps this same list.
            playListItems.clear();

            // Only the user id is sent. The playlist list does not depend on the selected item.
            String string = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
            JSONObject data = null;

            try {
                data = new JSONObject(string);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String url = "";

            try {
                url = Constant.PODCAST_PLAY_LIST + data.toString();
            } catch (Exception e) {
            }

            Log.e("PODCAST_PLAY_LIST = ", "" + Constant.PODCAST_PLAY_LIST);

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                urlConnection.setReadTimeout(50000);
                urlConnection.setConnectTimeout(50000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    // Expects a top-level JSON array. An object or other text throws
                    // JSONException, which is logged, and the picker opens with an empty list.
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", jsonObject.optString("id"));
                        map.put("name", jsonObject.optString("name"));

                        playListItems.add(map);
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

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            // Kept in the fragment field so that DialogListAdapter and the AddToPlayList and
            // CreatePlayList constructors can reach the picker's list and dismiss it.
            dialog = new Dialog(getActivity());
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
            }
            dialog.setContentView(R.layout.raw_podcast_dialog);

            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_create_new);
            // The create-new row is shown here. The long-press options dialog uses the same layout
            // without setting this.
            layout.setVisibility(View.VISIBLE);

            ListView listView = (ListView) dialog.findViewById(R.id.list_of_data);
            // The adapter wraps playListItems itself, so clearing that list and calling
            // notifyDataSetChanged empties the picker.
            listView.setAdapter(new DialogListAdapter(getActivity(), playListItems));

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This local dialog shadows the field, so cancel and create close only the
                    // naming dialog and leave the picker open.
                    final Dialog dialog = new Dialog(getActivity());
                    try {
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception e) {
                    }
                    dialog.setContentView(R.layout.raw_create_playlist);

                    final EditText nameText = (EditText) dialog.findViewById(R.id.edt_playlist_name);

                    TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
                    TextView createText = (TextView) dialog.findViewById(R.id.tv_create);

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    createText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isNetworkAvailable(getActivity())) {

                                // Only an exactly empty name is refused. A name of spaces passes
                                // and is sent encoded.
                                if (!nameText.getText().toString().equals("")) {
                                    dialog.dismiss();

                                    // CreatePlayList later chains AddToPlayList with the new
                                    // playlist id, so the long-pressed item ends up in the new
                                    // playlist.
                                    CreatePlayList list = new CreatePlayList(nameText.getText().toString());
                                    list.execute();
                                } else {
                                    Toast.makeText(getActivity(), "Enter Name.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    dialog.show();
                }
            });

            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }
    }

    /**
     * Drives paging. The print statements only log scroll state and direction; the downward branch
     * schedules the next page.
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

            // Only downward scrolls load more, and only while no earlier page is pending.
            if (dy > 0) {
                if (!loading) {
                    loading = true;
                    System.out.println("Scrolled Downwards");

                    try {
                        // * ADD FOOTER AND CALL FOR LOAD
                        if (previousItemCount != categoryItems.size()) {
                            previousItemCount = categoryItems.size();

                            // This null entry shows as the loading row, through the shared list.
                            // The Handler below removes it again.
                            categoryItems.add(null);
                            contactAdapter.notifyItemInserted(categoryItems.size() - 1);
                            contactAdapter.notifyDataSetChanged();

                            // * RELEASE THE FOOTER LIKE PROCESS BAR, HANDLE
                            // * POST DATA DELAY USING HANDLE CLASS
                            new Handler().postDelayed(new Runnable() {
                                // Runs on the main thread 5,000 ms later. It removes the footer,
                                // raises the page, and starts the request or shows the offline
                                // text.
                                public void run() {

                                    try {
                                        // Removes the last entry on the assumption that it is
                                        // still the footer. The list is the same one the adapter
                                        // draws.
                                        categoryItems.remove(categoryItems.size() - 1);
                                        contactAdapter.notifyItemRemoved(categoryItems.size());

                                        // The page number advances even when offline, so the next
                                        // successful scroll asks for the page after the one that
                                        // was skipped.
                                        pageNumber = pageNumber + 1;

                                        if (Utils.isNetworkAvailable(getActivity())) {
                                            noDataText.setVisibility(View.GONE);
                                            centerLayout.setVisibility(View.VISIBLE);

                                            getCategory category = new getCategory();
                                            category.execute();
                                        } else {
                                            centerLayout.setVisibility(View.GONE);
                                            noDataText.setVisibility(View.VISIBLE);
                                        }

                                        contactAdapter.notifyDataSetChanged();
                                        // Resets the adapter's own isLoading flag. The fragment's
                                        // loading flag is reset separately by
                                        // getCategory.showResult.
                                        contactAdapter.setLoaded();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 5 * 1000);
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
     * Adds selectedItemId to one playlist and shows the server's success text.
     */
    public class AddToPlayList extends AsyncTask<String, Void, String> {
        String response, playlistId = "", successMessage = "";
        ProgressDialog progressDialog;

        /**
         * Built on the main thread from the picker or from CreatePlayList.showResult. It empties
         * the picker's list right away, which requires the dialog field to hold the picker.
         */
        public AddToPlayList(String id) {
            playlistId = id;
            playListItems.clear();
            ((BaseAdapter) ((ListView) dialog.findViewById(R.id.list_of_data)).getAdapter()).notifyDataSetChanged();
        }

        protected String request(String... urls) {

            // Pairs the chosen playlist_id with the long-pressed item as track_id, with
            // add_to_playlist fixed at 1.
            String string = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",playlist_id:" + playlistId + ",track_id:" + selectedItemId + ",add_to_playlist:1}?debug=0";
            JSONObject data = null;

            try {
                data = new JSONObject(string);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String url = "";

            try {
                url = Constant.PODCAST_ADD_TO_PLAYLIST + data.toString();
            } catch (Exception e) {
            }

            Log.e("ADD_TO_PLAYLIST = ", "" + Constant.PODCAST_ADD_TO_PLAYLIST);

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                urlConnection.setReadTimeout(50000);
                urlConnection.setConnectTimeout(50000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    JSONObject obj = new JSONObject(response);
                    // optString gives "" when success is absent, and showResult treats "" as no
                    // confirmation.
                    successMessage = obj.optString("success");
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

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            progressDialog.dismiss();

            // With a non-empty success text, the picker is closed and the text is toasted.
            // Otherwise only the progress dialog closes.
            if (!successMessage.equals(null) && !successMessage.equals("")) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                Toast.makeText(getActivity(), "" + successMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }
    }

    /**
     * Creates a playlist with the typed name. When the server returns a playlist_id, it starts
     * AddToPlayList for the long-pressed item.
     */
    public class CreatePlayList extends AsyncTask<String, Void, String> {
        String response, name = "", successMessage = "", playlistId = "";
        ProgressDialog progressDialog;

        public CreatePlayList(String pName) {
            name = pName;
            playListItems.clear();
            ((BaseAdapter) ((ListView) dialog.findViewById(R.id.list_of_data)).getAdapter()).notifyDataSetChanged();
        }

        protected String request(String... urls) {

            String string;
            try {
                // The name is URL-encoded, so spaces, commas, colons or braces typed by the user
                // become percent escapes and cannot end the unquoted value in the lenient JSON
                // text.
                string = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",name:" + URLEncoder.encode(name, "utf-8") + "}?debug=0";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                string = null;
            }
            JSONObject data = null;

            try {
                data = new JSONObject(string);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String url = "";

            try {
                url = Constant.PODCAST_CREATE_PLAY_LIST + data.toString();
            } catch (Exception e) {
            }

            Log.e("CREATE_PLAY_LIST = ", "" + Constant.PODCAST_CREATE_PLAY_LIST);

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                urlConnection.setReadTimeout(50000);
                urlConnection.setConnectTimeout(50000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    JSONObject obj = new JSONObject(response);
                    successMessage = obj.optString("success");
                    // A missing playlist_id leaves the field "", which stops the chained add in
                    // showResult.
                    playlistId = obj.optString("playlist_id");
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

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            progressDialog.dismiss();

            // Creating and adding are two requests in sequence. The add runs only after the create
            // has returned an id and the network is still available.
            if (!playlistId.equals(null) && !playlistId.equals("")) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    AddToPlayList playList = new AddToPlayList(playlistId);
                    playList.execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }
    }

    /**
     * Marks one item as a favourite on the server. The local list was already updated before this
     * task started.
     */
    public class addToFavourite extends AsyncTask<String, Void, String> {
        /**
         * This categoryId holds the item id and shadows the fragment's categoryId field inside
         * this task.
         */
        String response, successMessage = "", categoryId;
        ProgressDialog progressDialog;

        public addToFavourite(String catId) {
            categoryId = catId;
        }

        protected String request(String... urls) {

            // favourite:1 with the item id is the only payload besides the user. Nothing here
            // removes a favourite.
            String string = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",favourite:1,id:" + categoryId + "}?debug=0";
            JSONObject data = null;

            try {
                data = new JSONObject(string);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String url = "";

            try {
                url = Constant.PODCAST_ADD_FAVOURITE + data.toString();
            } catch (Exception e) {
            }

            Log.e("ADD_FAVOURITE = ", "" + Constant.PODCAST_ADD_FAVOURITE);

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                urlConnection.setReadTimeout(50000);
                urlConnection.setConnectTimeout(50000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);

                    JSONObject obj = new JSONObject(response);
                    successMessage = obj.optString("success");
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

        protected void showResult(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            progressDialog.dismiss();

            try {
                // Redraws the rows so the copy flagged "1" is shown. Exceptions are swallowed.
                contactAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            // A success text equal to "null", as optString gives for a JSON null, shows the
            // already-added toast. Any other text is shown as is, including "".
            if (!successMessage.equals("null") && !successMessage.equals(null)) {
                Toast.makeText(getActivity(), "" + successMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Allready added to Favourite", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Add to Favourite...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }
    }
}

/*
 * Lists the signed-in user's inbox or sent messages, which are fetched page by page from a server
 * endpoint, filtered by a search box and opened in a detail screen on tap. Setup, tab clicks and
 * search edits reset the paging state and start a MsgInboxCall. A downward scroll adds a
 * placeholder row and, five seconds later, requests the next page. MsgInboxCall posts the request
 * in the background, parses the "messages" array into MessageBox rows and writes them to
 * MessageDatabase. On the UI thread it either rebuilds the adapter for page 1 or appends later
 * pages to it. The tasks, listeners and adapter all share the fields messages, pageNumber,
 * isSendBox, TotleUnread, isLoadingMore, lastLoadedSize and previousSize.
 */
package com.daltatix.VFitCi.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.ComposeMessageScreen;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.database.MessageDatabase;
import com.daltatix.VFitCi.model.MessageBox;
import com.daltatix.VFitCi.utility.OnLoadMoreListener;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; init finds every child view through it, so init must run
     * after inflation.
     */
    View fragmentView;
    ListView listView;
    AppCompatEditText searchEdit;
    AppCompatTextView inboxTab, sentboxTab;
    TextView noDataView;
    /**
     * Running unread count, incremented for each fetched row whose "read" is "0". It is reset only
     * by setup, the inbox tab and search edits, so later pages add to it: 3 unread on page 1 and 2
     * on page 2 show "Inbox(5)".
     */
    public int TotleUnread = 0;
    /**
     * Chooses the box sent as "box", which name and profile fields fill each row, and whether rows
     * get the unread highlight and the tab label is updated.
     */
    public boolean isSendBox = false;
    MessageDatabase messageDatabase;
    /**
     * The list the RecyclerView shows; ContactAdapter keeps this same instance, so adding to it or
     * removing from it changes the screen once the adapter is notified. It can hold one trailing
     * null as a loading row.
     */
    ArrayList<MessageBox> messages = new ArrayList<MessageBox>();
    ArrayList<String> names = new ArrayList<String>();
    /**
     * Static hand-off of the tapped row, set just before MessageDetailsFragment is added.
     */
    public static MessageBox msgBoxDetails;
    RecyclerView recyclerView;
    ContactAdapter contactAdapter;
    /**
     * True while a scroll-triggered page load is pending; onPostExecute clears it, and while it is
     * set, downward scrolls start nothing.
     */
    boolean isLoadingMore = false;
    /**
     * List size when the last page load was triggered. A new load starts only if the size has
     * changed since, so a page that adds no rows ends paging. Example: 10 rows trigger page 2 and
     * set this to 10; if page 2 adds none, the size stays 10 and no page 3 is requested.
     */
    int lastLoadedSize = 0;
    /**
     * Size after the previous load, used to scroll back to the last row of the earlier page after
     * appending: 10 rows plus 10 new ones scroll to position 9, then this becomes 20.
     */
    int previousSize = 0;
    /**
     * One-based page sent to the server as "limit". Every fresh load resets it to 1, and the
     * scroll listener increments it.
     */
    int pageNumber = 1;
    ImageView composeButton;

    public MessageFragment() {

    }

    /**
     * Inflates the layout and hands off to init, which wires the views and starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_message, container, false);
        Log.e("Called", "Check");
        init();
        return fragmentView;
    }

    /**
     * Looks up the views, marks the inbox tab as active and loads inbox page 1 when online, then
     * attaches the tab, search, scroll and compose listeners.
     */
    private void init() {
        messageDatabase = new MessageDatabase(getActivity());
        names.clear();
        inboxTab = (AppCompatTextView) fragmentView.findViewById(R.id.msg_tv_inbox);
        sentboxTab = (AppCompatTextView) fragmentView.findViewById(R.id.msg_tv_sentbox);
        listView = (ListView) fragmentView.findViewById(R.id.msg_listview);
        noDataView = (TextView) fragmentView.findViewById(R.id.tv_no_data);
        searchEdit = (AppCompatEditText) fragmentView.findViewById(R.id.edt_search_items);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.msg_recycler_view);
        composeButton = (ImageView) fragmentView.findViewById(R.id.iv_compose_msg);
        // The solid colour marks the active tab; the same colour with alpha 0x90 in ARGB form
        // marks the inactive one, and onClick swaps them.
        inboxTab.setBackgroundColor(Color.parseColor("#11B5EA"));
        sentboxTab.setBackgroundColor(Color.parseColor("#9011B5EA"));

        // Offline, only a dialog is shown and no request is made; the listeners are still attached
        // below, so the user can retry from a tab.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            isSendBox = false;
            TotleUnread = 0;
            pageNumber = 1;
            MsgInboxCall msgInboxCall = new MsgInboxCall();
            msgInboxCall.execute();
        } else {
            Utils.showNoInternetDialog(getActivity());
        }
        inboxTab.setOnClickListener(this);
        sentboxTab.setOnClickListener(this);
        inboxTab.setVisibility(View.VISIBLE);
        sentboxTab.setVisibility(View.VISIBLE);
        // Every text change starts a new page-1 request with the current search text. The current
        // tab is kept, because isSendBox is left unchanged.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing here empties the screen's data at once. onPostExecute for page 1 clears
                // it again before adding the results.
                messages.clear();
                TotleUnread = 0;
                pageNumber = 1;
                if (Utils.isNetworkAvailable(getActivity())) {
                    MsgInboxCall msgSendbox = new MsgInboxCall();
                    msgSendbox.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Attached once per init. ContactAdapter adds its own scroll listener each time an adapter
        // is built.
        recyclerView.addOnScrollListener(new CustomScrollListener());
        composeButton.setOnClickListener(this);
    }

    /**
     * The tabs clear the list, switch isSendBox and the tab colours, and restart at page 1.
     * Offline they return with the list already cleared. Compose opens ComposeMessageScreen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_tv_inbox:
                messages.clear();
                isSendBox = false;
                inboxTab.setBackgroundColor(Color.parseColor("#11B5EA"));
                sentboxTab.setBackgroundColor(Color.parseColor("#9011B5EA"));
                TotleUnread = 0;
                pageNumber = 1;
                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    MsgInboxCall msgInboxCall = new MsgInboxCall();
                    msgInboxCall.execute();
                } else {
                    return;
                }
                break;
            // Unlike the inbox case, this case leaves TotleUnread as it is; the label is not
            // updated while the sent box is shown.
            case R.id.msg_tv_sentbox:
                messages.clear();
                isSendBox = true;
                pageNumber = 1;
                inboxTab.setBackgroundColor(Color.parseColor("#9011B5EA"));
                sentboxTab.setBackgroundColor(Color.parseColor("#11B5EA"));
                if (Utils.isNetworkAvailable(getActivity())) {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    MsgInboxCall msgSendbox = new MsgInboxCall();
                    msgSendbox.execute();
                } else {
                    return;
                }
                break;

            case R.id.iv_compose_msg:
                startActivity(new Intent(getActivity(), ComposeMessageScreen.class));
                break;
        }
    }


    /**
     * Performs one page request. doInBackground builds the URL, posts it and parses the rows into
     * this task's own list. onPostExecute merges that list into the fragment's list and refreshes
     * the RecyclerView. Each execution shows its own blocking progress dialog.
     */
    public class MsgInboxCall extends AsyncTask<String, Integer, String> {
        /**
         * Stays null unless the server answers HTTP 200, in which case parsing is skipped and no
         * rows are added.
         */
        String response;
        /**
         * Shadows the fragment's messages, so the background thread fills only this list.
         * onPostExecute reaches the shown list through MessageFragment.this.
         */
        ArrayList<MessageBox> messages = new ArrayList<MessageBox>();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, and it blocks the screen until
            // onPostExecute closes it. A left screen's dialog goes with its activity.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A screen turned or left before this load began has no user to ask for.
            if (getActivity() == null) {
                return null;
            }
            // messageDatabase.delete() runs before each page's rows are added through addMessaged.
            messages.clear();
            messageDatabase.delete();
            JSONObject apiRequest = null;
            String parm = "";
            String requestUrl = "";
            // With an empty search box the request has no "search" key. Otherwise the text is
            // URL-encoded as UTF-8, so "john doe" is sent as "john+doe".
            if (searchEdit.getText().toString().equals("")) {
                parm = "{user_id:" + SessionManager.getUserSession(getActivity(), SessionManager.id) + ","
                        + "apik:" + SessionManager.apik + ","
                        + "apip:" + SessionManager.apip + ","
                        + "limit:" + pageNumber + "}?debug=0";
                try {
                    apiRequest = new JSONObject(parm);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    requestUrl = WebFields.msg_sendbox + apiRequest.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Both search branches build the same parameters; the box is told apart only by
                // the "box" key put below.
                if (isSendBox) {
                    try {
                        parm = "{user_id:" + SessionManager.getUserSession(getActivity(), SessionManager.id) + ","
                                + "apik:" + SessionManager.apik + ","
                                + "apip:" + SessionManager.apip + ","
                                + "search:" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + ","
                                + "limit:" + pageNumber + "}?debug=0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        apiRequest = new JSONObject(parm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        requestUrl = WebFields.msg_sendbox + apiRequest.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        parm = "{user_id:" + SessionManager.getUserSession(getActivity(), SessionManager.id) + ","
                                + "apik:" + SessionManager.apik + ","
                                + "apip:" + SessionManager.apip + ","
                                + "search:" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + ","
                                + "limit:" + pageNumber + "}?debug=0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        apiRequest = new JSONObject(parm);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        requestUrl = WebFields.msg_sendbox + apiRequest.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The inbox and the sent box share one endpoint: "box" tells the server which one
            try {
                // JSONObject.put returns the same object, so its JSON text, now with "box", is
                // appended to the endpoint. If apiRequest is null this throws and is caught, and
                // requestUrl keeps its earlier value, which is empty if nothing was built.
                requestUrl = WebFields.msg_sendbox + apiRequest.put("box", isSendBox ? "sent" : "inbox");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request URL carries the API credentials, so only the endpoint is logged
            Log.e("InComing Messages = ", WebFields.msg_sendbox);
            try {
                // Both the connect and read timeouts are 30 seconds. The parameters travel in the
                // URL, and no request body is written. A bad URL or a network failure falls to the
                // outer catch, and no rows are added.
                URL url = new URL(requestUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("Response", response);
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray jsonArray = responseObject.optJSONArray("messages");
                    if (jsonArray != null) {
                        // An element that is not an object makes optJSONObject return null. The
                        // field read then throws, and the outer catch ends parsing, keeping the
                        // rows added so far.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            String isRead = object.optString("read");
                            // Only the exact string "0" counts as unread; a missing "read" gives
                            // "" from optString and counts as read.
                            if (isRead.equals("0")) {
                                TotleUnread = TotleUnread + 1;
                            }
                            MessageBox msgBox = new MessageBox();
                            msgBox.setMessage_id(object.optString("message_id"));
                            msgBox.setUser_id(object.optString("user_id"));
                            // In the sent box each row shows the receiver's name and picture; in
                            // the inbox it shows the sender's.
                            if (isSendBox) {
                                msgBox.setSender(object.optString("receiver_name"));
                            } else {
                                msgBox.setSender(object.optString("sender"));
                            }
                            msgBox.setFrom_user(object.optString("from_user"));
                            msgBox.setTo_user(object.optString("to_user"));
                            msgBox.setSite_name(object.optString("site_name"));
                            msgBox.setSubject(object.optString("subject"));
                            msgBox.setBody(object.optString("body"));
                            msgBox.setRead(object.optString("read"));
                            msgBox.setSending_date(object.optString("sending_date"));
                            msgBox.setMsg_type("inbox");
                            if (isSendBox) {
                                msgBox.setUser_profile(object.optString("receiver_profile"));
                            } else {
                                msgBox.setUser_profile(object.optString("user_profile"));
                            }
                            msgBox.setThread_id(object.optString("thread_id"));
                            messages.add(msgBox);
                            messageDatabase.addMessaged(msgBox);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute works from the task's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // The inbox label shows the running unread total, including earlier pages since the
            // last reset.
            if (!isSendBox) {
                inboxTab.setText("Inbox(" + TotleUnread + ")");
            }
            // Re-allows the scroll listener to trigger the next page.
            isLoadingMore = false;
            // Page 1 replaces the whole list, and paging starts again from it. Later pages are
            // appended to what is already shown.
            if (pageNumber == 1) {
                MessageFragment.this.messages.clear();
                lastLoadedSize = 0;
            }
            MessageFragment.this.messages.addAll(messages);
            // The layout manager must be set before ContactAdapter is built, because its
            // constructor casts recyclerView.getLayoutManager() to a LinearLayoutManager for its
            // scroll listener.
            if (pageNumber == 1) {
                MessageFragment.this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                MessageFragment.this.contactAdapter = new ContactAdapter(recyclerView, MessageFragment.this.messages, getActivity());
                MessageFragment.this.contactAdapter.notifyDataSetChanged();
                MessageFragment.this.recyclerView.setAdapter(MessageFragment.this.contactAdapter);
                previousSize = MessageFragment.this.messages.size();
            } else {
                MessageFragment.this.contactAdapter.notifyDataSetChanged();
                // After 200 ms the view scrolls to the last row of the previous page, and
                // previousSize then records the new size for the next append.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment.this.recyclerView.scrollToPosition(previousSize - 1);
                        previousSize = MessageFragment.this.messages.size();
                    }
                }, 200);
            }
        }
    }

    /**
     * Binds MessageBox rows as message cards and null entries as a loading spinner. Its list is
     * the fragment's messages instance, so it sees every change made there.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener onLoadMoreListener;
        private List<MessageBox> contacts;
        private Activity activity;
        private int lastVisibleItem, totalItemCount;
        /**
         * Load-more fires when the last visible item is within 5 of the end: with 20 items and
         * item 15 visible, 20 <= 15 + 5 triggers it.
         */
        private int visibleThreshold = 5;
        /**
         * Set after a trigger so that onLoadMore fires once. Only setLoaded clears it;
         * CustomScrollListener calls that after starting the next page.
         */
        private boolean isLoading;

        public ContactAdapter(RecyclerView recyclerView,
                              List<MessageBox> trackListingModelList, Activity homeScreenMain) {
            contacts = trackListingModelList;
            this.activity = homeScreenMain;
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();

                    if (!isLoading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // onLoadMore is called only when a listener is set; isLoading is set
                        // either way.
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

            // A null list gives zero rows rather than throwing.
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public int getItemViewType(int position) {

            // A null entry is the placeholder that CustomScrollListener appends while the next
            // page is pending.
            return contacts.get(position) == null ? VIEW_TYPE_LOADING
                    : VIEW_TYPE_ITEM;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof UserViewHolder) {
                final MessageBox message = contacts.get(position);
                final UserViewHolder contactViewHolder = (UserViewHolder) holder;
                // The colour is set on every bind because holders are reused; otherwise a recycled
                // unread row would stay highlighted. Unread highlighting applies only in the
                // inbox.
                int bgClr = Color.WHITE;
                if (!isSendBox) {
                    if (message.getRead().equals("0")) {
                        bgClr = (Color.parseColor("#9011B5EA"));
                    }
                }
                contactViewHolder.mainLayout.setBackgroundColor(bgClr);
                contactViewHolder.msg_tv_sendername.setText(message.getSender());
                contactViewHolder.dateView.setText(Utils.ChangeDateFormate(message.getSending_date()));
                contactViewHolder.subjectView.setText(message.getSubject());
                contactViewHolder.bodyView.setText(Html.fromHtml(message.getBody()));
                // The picture is loaded only when the profile is neither empty nor the literal
                // text "null". Spaces are replaced with %20 so the URL can be loaded.
                if (!message.getUser_profile().equals(null) && !message.getUser_profile().equals("") && !message.getUser_profile().equals("null")) {
                    Picasso.with(getActivity())
                            .load(message.getUser_profile().replace(" ", "%20"))
                            .into(contactViewHolder.userIcon);
                }
                contactViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The detail fragment is added over this list, not put in its place, and
                        // is put on the back stack, so Back returns here. It reads the tapped row
                        // from msgBoxDetails.
                        MessageFragment.msgBoxDetails = message;
                        HomeActivity.cur_fragment = new MessageDetailsFragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.home_container, HomeActivity.cur_fragment, "message_details");
                        fragmentTransaction.addToBackStack("message_details");
                        fragmentTransaction.commit();
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }


        }

        /**
         * There are just two view types, so one of the two branches always builds the holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            {
                RecyclerView.ViewHolder viewHolders = null;

                if (viewType == VIEW_TYPE_ITEM) {
                    View profileView = LayoutInflater.from(activity).inflate(
                            R.layout.raw_msg_new_box, parent, false);
                    viewHolders = new UserViewHolder(profileView);
                } else if (viewType == VIEW_TYPE_LOADING) {
                    View loadingView = LayoutInflater.from(activity).inflate(
                            R.layout.raw_gc_item_loading, parent, false);
                    viewHolders = new LoadingViewHolder(loadingView);
                }
                return viewHolders;
            }

        }

        /**
         * Caches the card's child views once per holder, so binding does not search the layout
         * again.
         */
        private class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView msg_tv_sendername;
            TextView dateView, subjectView, bodyView;
            RelativeLayout mainLayout;
            ImageView userIcon;

            public UserViewHolder(View view) {
                super(view);

                msg_tv_sendername = (TextView) view.findViewById(R.id.msg_tv_sendername);
                dateView = (TextView) view.findViewById(R.id.msg_tv_sending_date);
                subjectView = (TextView) view.findViewById(R.id.msg_tv_subject);
                bodyView = (TextView) view.findViewById(R.id.msg_tv_body);
                mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
                userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {

            public ProgressBar progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            }
        }

        /**
         * Re-arms the adapter's own threshold trigger.
         */
        public void setLoaded() {
            isLoading = false;
        }

    }

    /**
     * Logs scroll state and direction. A downward scroll, when no load is pending and the list has
     * grown since the last trigger, starts the next page.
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
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {

            if (dx > 0) {
                System.out.println("Scrolled Right");
            } else if (dx < 0) {
                System.out.println("Scrolled Left");
            } else {
                System.out.println("No Horizontal Scrolled");
            }

            if (dy > 0) {
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    try {
                        // An equal size means the last page added nothing, so nothing is
                        // scheduled. isLoadingMore then stays true until the next onPostExecute.
                        if (lastLoadedSize != messages.size()) {
                            lastLoadedSize = messages.size();
                            // The null makes getItemViewType return the loading type, showing a
                            // spinner at the end.
                            messages.add(null);
                            try {
                                contactAdapter.notifyItemInserted(messages.size() - 1);
                                contactAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // After 5 seconds the placeholder is removed; once it is gone, the
                            // list size equals its old index. With 10 rows plus the placeholder at
                            // 10, index 10 is removed and reported.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        messages.remove(messages.size() - 1);
                                        contactAdapter.notifyItemRemoved(messages.size());
                                        // Incremented before the task starts, because
                                        // doInBackground reads pageNumber when it builds the
                                        // request.
                                        pageNumber = pageNumber + 1;
                                        if (Utils.isNetworkAvailable(getActivity())) {
                                            MsgInboxCall msgSendbox = new MsgInboxCall();
                                            msgSendbox.execute();
                                        } else {
                                            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                                        }
                                        contactAdapter.notifyDataSetChanged();
                                        contactAdapter.setLoaded();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 5000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (dy < 0) {
                System.out.println("Scrolled Upwards");
            } else {
                System.out.println("No Vertical Scrolled");
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen by its simple class name to the analytics helper in Utils on each
        // resume.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }
}

/*
 * Shows a paged list of comments for one menu item and lets the user post a new comment. init
 * wires the views, starts the first page load when a network is available, and hooks up the send
 * button. getMenuItemsDetails fetches one page selected by the fragment's ofset counter, appends
 * it to the shared commentList, rebuilds the adapter and attaches a scroll listener that raises
 * ofset and starts the next fetch. GetMenuItemsPostComment sends the typed text as form data and,
 * once a reply body has been read after HTTP 200, appends a locally built entry to the same list
 * and scrolls to it. Both tasks take the item id from GC_MyMenuFragment.MyMenuId and the user id
 * from Pref.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.adapter.CommentAdapter;
import com.daltatix.VFitCi.fragments.hbapp.model.CommentModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.EndlessRecyclerViewScrollListener;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GC_MenuItemCommentFragment extends Fragment {
    /**
     * Set in onCreateView; init dereferences it, which works because onViewCreated, the caller of
     * init, runs after onCreateView has returned.
     */
    View rootView;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private EditText edt_comment;
    private ImageView iv_btnsend;
    private EndlessRecyclerViewScrollListener scrollListener;
    private ProgressBar progressBar1;
    /**
     * Layout state saved by onLoadMore and restored after each page replaces the layout manager,
     * so the list resumes from the position saved when the next page was requested.
     */
    private Parcelable recyclerViewState;
    /**
     * Page number sent as climit, starting at 1 and raised only by onLoadMore. The value 1 also
     * marks the first load, the only one that shows the blocking ProgressDialog.
     */
    public int ofset = 1;
    /**
     * Static, so these are shared by every instance of the fragment; after each page they hold the
     * values of the last comment parsed.
     */
    public static String id, item_id, name, image;

    /**
     * Grows with each loaded page and each posted comment, and is only changed in onPostExecute on
     * the main thread; each rebuilt adapter wraps this same list.
     */
    ArrayList<CommentModel> commentList = new ArrayList<>();


    public void init() {

        edt_comment = (EditText) rootView.findViewById(R.id.edt_comment);
        iv_btnsend = (ImageView) rootView.findViewById(R.id.iv_btnsend);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);


        // Without a network no page is requested here and the list stays empty.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getMenuItemsDetails(ofset).execute();
        }


        iv_btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an empty field is rejected; text made only of spaces has length above 0
                    // and is posted.
                    if (edt_comment.getText().length() == 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Please Enter Comment.").setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        final AlertDialog alert11 = builder.create();
                        alert11.setTitle("Error!");
                        alert11.show();
                    } else {
                        // A fresh task is created on every tap because an AsyncTask instance can
                        // execute only once.
                        new GetMenuItemsPostComment().execute();
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    public class getMenuItemsDetails extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        private String errorMessage = "Something went to wrong. Please try again.";
        private String responseBody;
        JSONArray menuItemComments;
        /**
         * Per-task buffer filled on the background thread and merged into commentList only in
         * onPostExecute.
         */
        ArrayList<CommentModel> loadedComments = new ArrayList<>();

        /**
         * Used by onLoadMore; it behaves the same as the int constructor, since both take the page
         * from ofset.
         */
        public getMenuItemsDetails() {
        }

        // The offset is read from the fragment's field, not from this argument.
        public getMenuItemsDetails(int offset) {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject param = new JSONObject();
            try {
                param.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                param.put("apik", Constant.Apik);
                param.put("apip", Constant.Apip);
                param.put("item_id", GC_MyMenuFragment.MyMenuId);
                // The page number travels as climit; after two load-more calls ofset is 3 and
                // climit is "3".
                param.put("climit", "" + ofset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is appended directly after the base URL, so the parameters travel in
            // the URL and no request body is written, although the method is POST.
            String url = Constant.MENU_PLANNER_LIST_DETAILS + param.toString();

            Log.e("MENU_DETAILS = ", Constant.MENU_PLANNER_LIST_DETAILS);

            HttpURLConnection myUrlConnection = null;
            try {
                URL getFeedbackUrl = new URL(url);
                myUrlConnection = (HttpURLConnection) getFeedbackUrl.openConnection();
                myUrlConnection.setReadTimeout(20000);
                myUrlConnection.setConnectTimeout(20000);
                myUrlConnection.setDoOutput(true);
                myUrlConnection.setDoInput(true);
                myUrlConnection.setRequestMethod("POST");
                myUrlConnection.connect();

                int responseCode = myUrlConnection.getResponseCode();
                // Any other status leaves responseBody null, so nothing is parsed and
                // menuItemComments stays null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseBody = Utils.readStream(myUrlConnection.getInputStream());
                }

                if (responseBody != null) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // optJSONArray gives null when the key is absent or does not hold an array,
                    // and the loop is then skipped.
                    menuItemComments = jsonObject.optJSONArray("menu_item_comments");
                    if (menuItemComments != null && menuItemComments.length() > 0) {
                        for (int i = 0; i < menuItemComments.length(); i++) {
                            // A non-object element yields null here; the optString calls below
                            // then throw inside the inner try and only that element is skipped.
                            JSONObject jObject = menuItemComments.optJSONObject(i);

                            CommentModel commentModel = new CommentModel();
                            HashMap<String, String> hashMap = new HashMap<>();
                            try {
                                id = jObject.optString("id");
                                item_id = jObject.optString("item_id");
                                name = jObject.optString("name");
                                image = jObject.optString("image");

                                commentModel.setId(jObject.optString("id"));
                                commentModel.setComments(jObject.optString("comments"));
                                commentModel.setItem_id(jObject.optString("item_id"));
                                commentModel.setName(jObject.optString("name"));
                                commentModel.setCreated(jObject.optString("created"));
                                commentModel.setImage(jObject.optString("image"));

                                // This runs on the background thread, so the page is collected
                                // here and added to commentList in onPostExecute on the main thread.
                                loadedComments.add(commentModel);
                                CommentModel.setCommentModel(commentModel);
                            } catch (Exception ex) {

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

            // The result is always null; onPostExecute works from the task's fields instead.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Later pages show no dialog; progressBar1 is the indicator while they load.
            if (ofset == 1) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }


        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // ofset is still 1 when the first task finishes, because onLoadMore, the only code
            // that raises it, is attached later in this method, so this dismiss pairs with the
            // show in onPreExecute.
            if (ofset == 1) {
                progressDialog.dismiss();
            }
            commentList.addAll(loadedComments);
            if (commentList != null) {
                try {

                    // The adapter and layout manager are replaced on every page; restoring
                    // recyclerViewState below keeps the scroll position across the swap.
                    commentAdapter = new CommentAdapter(commentList, getActivity());
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setAdapter(commentAdapter);
                    commentAdapter.notifyDataSetChanged();
                    scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
                        @Override
                        public void onLoadMore(int page) {
                            // Raised before the task starts so that its doInBackground reads the
                            // new page; going from 1 to 2 sends climit "2".
                            ofset = ofset + 1;
                            new getMenuItemsDetails().execute();
                            // The position saved here is restored by the next page's onPostExecute
                            // after it installs a new layout manager.
                            recyclerView.scrollToPosition(commentList.size() - 1);
                            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                        }

                    };

                    // An empty array means the server returned no comments for this climit, so
                    // this branch attaches no new listener and turns off nested scrolling.
                    if (menuItemComments.length() == 0) {
                        progressBar1.setVisibility(View.GONE);
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                        recyclerView.setNestedScrollingEnabled(false);

                    } else {
                        progressBar1.setVisibility(View.GONE);
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                        // One listener at a time: each page's own listener would load one more page.
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(scrollListener);
                    }
                } catch (Exception ex) {

                }
            }
        }
    }

    public class GetMenuItemsPostComment extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        private String errorMessage = "Something went to wrong. Please try again.";

        private String response;
        /**
         * Captured when the task is constructed on the main thread and read again in onPreExecute,
         * so it holds the text present when the task starts.
         */
        String comment = edt_comment.getText().toString();


        @Override
        protected String doInBackground(String... params) {
            // Only the two api values go in the URL; the comment, item id and user id are sent in
            // the body.
            JSONObject param = new JSONObject();
            try {
                param.put("apik", Constant.Apik);
                param.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constant.MENU_PLANNER_LIST_POSTCOMMENT + param.toString();

            Log.e("MENU_DETAILS = ", Constant.MENU_PLANNER_LIST_POSTCOMMENT);

            HttpURLConnection myUrlConnection = null;
            try {
                URL getLoginUrl = new URL(url);
                myUrlConnection = (HttpURLConnection) getLoginUrl.openConnection();
                myUrlConnection.setReadTimeout(20000);
                myUrlConnection.setConnectTimeout(20000);
                myUrlConnection.setDoOutput(true);
                myUrlConnection.setDoInput(true);
                myUrlConnection.setRequestMethod("POST");

                // Opening the output stream connects the request, so the later connect() call is
                // ignored by HttpURLConnection.
                DataOutputStream dStream = new DataOutputStream(myUrlConnection.getOutputStream());


                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("comments", comment));
                nameValuePair.add(new BasicNameValuePair("item_id", GC_MyMenuFragment.MyMenuId));
                nameValuePair.add(new BasicNameValuePair("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, "")));

                // Utils.getQuery turns the three pairs into the form body written before the
                // response is read.
                dStream.writeBytes(Utils.getQuery(nameValuePair));
                Log.e("JSON Input", nameValuePair.toString());

                dStream.flush();
                dStream.close();

                myUrlConnection.connect();

                int responseCode = myUrlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(myUrlConnection.getInputStream());
                }

                // The body is parsed only as a check; a JSONException is printed but response is
                // already set, so a non-JSON 200 reply still adds the entry in onPostExecute.
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);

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
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            comment = edt_comment.getText().toString();
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // The entry below is added only when the server answered the post with HTTP 200. It is
            // built from stored profile values, not from the server reply.
            progressDialog.dismiss();
            // response is null after a non-200 status or an exception before the read; getActivity
            // is null once the fragment is detached, and both cases skip the list update.
            if (response == null || getActivity() == null) {
                return;
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            CommentModel commentModel = new CommentModel();
            commentModel.setId(Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
            // Reads the field itself rather than comment; this works because the field is cleared
            // only at the end of this method.
            commentModel.setComments(edt_comment.getText().toString());
            // Fixed values rather than anything taken from the reply.
            commentModel.setItem_id("0");
            commentModel.setName(Pref.getValue(getActivity(), Constant.PREF_FIRST_NAME, "") + " " + Pref.getValue(getActivity(), Constant.PREF_LAST_NAME, ""));
            commentModel.setCreated("now");
            commentModel.setImage(Pref.getValue(getActivity(), Constant.PREF_USER_PROFILE_IMAGE_URL, ""));
            commentList.add(commentModel);
            CommentModel.setCommentModel(commentModel);

            commentAdapter = new CommentAdapter(commentList, getActivity());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            // Stacking from the end fills the list from the bottom, so the newly added comment
            // stays visible.
            mLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
            try {
                // The list holds at least the entry just added, so the index is 0 or higher.
                recyclerView.smoothScrollToPosition(commentList.size() - 1);
            } catch (Exception e) {

            }
            // Cleared last because the entry built above reads its text from this field.
            edt_comment.setText("");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs here because init looks up views on rootView, which onCreateView has already
        // inflated.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_gc_menu_item_comment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this class's simple name on every resume, not only on the first display.
        Utils.firebaseAnalysis(getActivity(), GC_MenuItemCommentFragment.this.getClass().getSimpleName());
    }


}

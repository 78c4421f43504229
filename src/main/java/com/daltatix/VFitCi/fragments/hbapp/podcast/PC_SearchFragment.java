/*
 * Runs a podcast search when the keyboard's search action fires and lists the results. After a
 * network check, the editor listener starts the searchPodcast task. That task builds the request
 * and parses the answer off the main thread. Its onPostExecute refills the results list that
 * ResultAdapter is backed by and toggles the empty message. A row tap calls play, which copies the
 * results into Constant.parseDataVideoPodcast and opens the player over this screen.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.PodCastCategoryModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The podcast search tab: the typed words are sent (on the keyboard's search action) to
 * GET_VIEMO_CATEGORY with category_id 0, type "all" and "search", and the items found are listed
 * like a category's; a tap plays the list from that item in PC_AudioVideoFragment.
 */
public class PC_SearchFragment extends Fragment {

    View rootView;
    EditText searchInput;
    ListView resultList;
    TextView noListText;
    /**
     * This is the adapter's backing store, because ResultAdapter is constructed over this same
     * list object. It must be refilled in place and never reassigned, or the list view keeps
     * showing the old list.
     */
    ArrayList<PodCastCategoryModel> results = new ArrayList<>();

    public PC_SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_search, container, false);
        return rootView;
    }

    /**
     * Views are looked up through rootView, the same view onCreateView returned, so this depends
     * on onCreateView having run first, as the fragment lifecycle ensures.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        searchInput = (EditText) rootView.findViewById(R.id.edt_podcast_search);
        resultList = (ListView) rootView.findViewById(R.id.list_of_search);
        noListText = (TextView) rootView.findViewById(R.id.tv_no_list);
        rootView.findViewById(R.id.tv_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the search by popping the last back stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-blank text is handled, for example "  yoga " is
                // sent as "yoga". A blank field or any other action returns false so the editor's
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !v.getText().toString().trim().equals("")) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new searchPodcast().execute(v.getText().toString().trim());
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }
                    // Returning true marks the action as consumed, whether or not a request was
                    // started.
                    return true;
                }
                return false;
            }
        });
        // The adapter is set once, and later searches change only the content of the list behind
        // it.
        resultList.setAdapter(new ResultAdapter(getActivity()));
    }

    /**
     * Plays the found items from the tapped one, over this list in frame_search.
     */
    void play(int position) {
        // Replaces the shared player list with the current results, then passes the tapped index
        // as text. For example, tapping the third row sends "2" as "position". The static curntPos
        // on the player class is reset to 0 before each new player is created.
        Constant.parseDataVideoPodcast.clear();
        Constant.parseDataVideoPodcast.addAll(results);
        Bundle bundle = new Bundle();
        bundle.putString("position", "" + position);
        PC_AudioVideoFragment.curntPos = 0;
        Fragment fragment = new PC_AudioVideoFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Puts the player into frame_search and records the step under "PodCastAudioVideo", so
        // Back returns to these results.
        transaction.replace(R.id.frame_search, fragment);
        transaction.addToBackStack("PodCastAudioVideo");
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view under the class's simple name every time the fragment resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Sends {apik, apip, user_id, category_id:"0", type:"all", page:"1", search (URL-encoded)}
     * and reads video[] items with the keys the category list reads.
     */
    class searchPodcast extends AsyncTask<String, Void, ArrayList<PodCastCategoryModel>> {

        /**
         * The result list starts empty. A null response, a missing video array or any exception
         * (malformed JSON, encoding) therefore returns whatever items were parsed before that
         * point, possibly none. The exception is only printed.
         */
        @Override
        protected ArrayList<PodCastCategoryModel> doInBackground(String... params) {
            ArrayList<PodCastCategoryModel> found = new ArrayList<>();
            try {
                JSONObject data = new JSONObject();
                data.put("apik", Constant.Apik);
                data.put("apip", Constant.Apip);
                // The user id comes from preferences with "" as the default, so when no id is
                // saved an empty user_id is sent.
                data.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                data.put("category_id", "0");
                data.put("type", "all");
                data.put("page", "1");
                // The text is URL-encoded because the JSON is appended to the URL. For example,
                // "core work" becomes "core+work" and non-ASCII letters become %-escapes of their
                // UTF-8 bytes.
                data.put("search", URLEncoder.encode(params[0], "UTF-8"));
                Log.e("GET_VIEMO_CATEGORY = ", "" + Constant.GET_VIEMO_CATEGORY);
                // The request URL is the endpoint followed directly by the JSON text.
                String response = new HttpHandler().makeServiceCall(Constant.GET_VIEMO_CATEGORY + data.toString());
                if (response != null) {
                    JSONArray array = new JSONObject(response).optJSONArray("video");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        PodCastCategoryModel model = new PodCastCategoryModel();
                        // optString returns "" for a missing key, so every model field is
                        // non-null. A JSON null arrives as the text "null", which the adapter
                        // tests for images.
                        model.setCat_id(item.optString("id"));
                        model.setCat_name(item.optString("name"));
                        model.setCat_url(item.optString("url"));
                        model.setCat_desc(item.optString("description"));
                        model.setCat_vimeo_id(item.optString("vimeo_category_id"));
                        model.setCat_audio_id(item.optString("audio_id"));
                        model.setCat_autoplay_audio(item.optString("autoplay_audio"));
                        model.setCat_banner(item.optString("banner_image"));
                        model.setCat_image(item.optString("image"));
                        model.setCat_is_favourite(item.optString("is_favourite"));
                        model.setCat_type(item.optString("type"));
                        found.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<PodCastCategoryModel> found) {
            // If the user left the screen while the request ran, the fragment is no longer added,
            // and its views and activity are not touched.
            if (!isAdded()) {
                return;
            }
            // Clearing and refilling the same list the adapter holds, then notifying, redraws the
            // rows. An empty result shows the "no list" text instead of rows.
            results.clear();
            results.addAll(found);
            ((ResultAdapter) resultList.getAdapter()).notifyDataSetChanged();
            noListText.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rows in raw_category_audio_video, as the other podcast lists show them.
     */
    class ResultAdapter extends ArrayAdapter<PodCastCategoryModel> {

        ResultAdapter(Context context) {
            // Passes 0 as the layout resource because getView inflates its own row layout. The
            // ArrayAdapter reads items straight from results.
            super(context, 0, results);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row is reused when one is given, so every field below must be set again
            // on each bind.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.raw_category_audio_video, parent, false);
            }
            PodCastCategoryModel item = getItem(position);
            ((TextView) view.findViewById(R.id.tv_category_name)).setText(item.getCat_name());
            ((TextView) view.findViewById(R.id.tv_category_desc)).setText(item.getCat_desc());
            ImageView icon = (ImageView) view.findViewById(R.id.iv_category_icon);
            // The image shows only when the value is neither "" nor "null". Spaces in the URL
            // become %20 before Picasso loads it, and a failed load shows no_img. Otherwise the
            // icon is INVISIBLE, which keeps its space so rows stay aligned.
            if (!item.getCat_image().equals("") && !item.getCat_image().equals("null")) {
                icon.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(item.getCat_image().replace(" ", "%20")).error(R.drawable.no_img).into(icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on every bind, so a recycled row plays its current
            // position, not the one it was first built for.
            view.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(position);
                }
            });
            return view;
        }
    }
}

/*
 * Shows the signed-in user's favourite podcasts from the server and lets the user open one in
 * PC_AudioVideoFragment or remove it with a long press. init checks the network and starts
 * getFavouriteList. That task fills the shared favourites list on a worker thread, and showList
 * binds it to a CategoryListAdapter. Tapping a row copies favourites into
 * Constant.parseDataVideoPodcast and opens the player at that row's index. A long press runs
 * addToFavourite with the row's id and removes the row from the same list the adapter holds.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.PodCastCategoryModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PC_FavouriteFragment extends Fragment implements View.OnClickListener {
    View rootView;
    TextView noDataText, noListText;
    RelativeLayout centerLayout;
    ImageView favoriteIcon, backButton;
    /**
     * Filled by getFavouriteList off the main thread, displayed by the adapter and shortened by
     * long-press removal. The adapter receives this same ArrayList reference, so a removal here
     * appears after notifyDataSetChanged.
     */
    ArrayList<PodCastCategoryModel> favourites = new ArrayList<>();
    ListView favouriteList;
    CategoryListAdapter categoryAdapter;
    LinearLayout playListLayout, searchLayout;

    private void init() {
        noDataText = rootView.findViewById(R.id.tv_no_data);
        centerLayout = rootView.findViewById(R.id.layout_center);
        favouriteList = rootView.findViewById(R.id.list_of_favourite);
        noListText = rootView.findViewById(R.id.tv_no_list);
        playListLayout = rootView.findViewById(R.id.layout_play_list);
        searchLayout = rootView.findViewById(R.id.layout_search);
        favoriteIcon = rootView.findViewById(R.id.iv_favorite);
        backButton = rootView.findViewById(R.id.iv_back);

        try {
            // A tint failure is swallowed and leaves the icon untinted.
            favoriteIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#184471"), PorterDuff.Mode.SRC_ATOP));
        } catch (Exception e) {
        }
        // Without a network the fetch never starts, and only the no-data text is shown.
        if (Utils.isNetworkAvailable(getActivity())) {
            centerLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // A String[] passed to raw varargs becomes the params array itself, which is why the
            // (String[]) cast in doInBackground succeeds.
            new getFavouriteList().execute(new String[0]);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
        }

        playListLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pops this screen first and then replaces the container with the playlist, so going
            // back from the playlist skips the favourites screen.
            case R.id.layout_play_list:
                getActivity().getSupportFragmentManager().popBackStack();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new PC_PlayListFragment());
                transaction.addToBackStack("PodCastPlayList");
                transaction.commit();
                break;

            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_favourite, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Raw AsyncTask: onPreExecute shows a progress dialog, loadFavourites runs on a worker thread,
     * and showList runs on the main thread with the result.
     */
    public class getFavouriteList extends AsyncTask {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadFavourites((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showList((String) o);
        }

        /**
         * Builds a JSON object from Constant.Apik, Constant.Apip and the stored user id, appends
         * its text to PODCAST_FAVOURITE_LIST and POSTs that URL. A JSON array response is parsed
         * into models. It returns null on every path, because results travel through the
         * favourites field.
         */
        protected String loadFavourites(String... strings) {
            // The list is cleared on the worker thread before the request, so a failed fetch
            // leaves it empty.
            favourites.clear();
            JSONObject jsonObject = null;
            String str = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";

            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = "";
            try {
                // If the JSON failed to parse, toString throws here and url stays empty; new
                // URL("") then throws MalformedURLException, which is caught below.
                url = Constant.PODCAST_FAVOURITE_LIST + jsonObject.toString();
            } catch (Exception e) {
            }

            Log.e("PODCAST_FAVOURITE = ", url);
            URL url1 = null;
            try {
                url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Any status other than 200 leaves response null, so nothing is parsed and the
                // list stays empty.
                if (responseCode == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.optJSONObject(i);
                        PodCastCategoryModel categoryModel = new PodCastCategoryModel();

                        // optString yields "" for a missing key, so these model fields are not
                        // null because of absent keys.
                        categoryModel.setCat_id(data.optString("id"));
                        categoryModel.setCat_name(data.optString("name"));
                        categoryModel.setCat_url(data.optString("url"));
                        categoryModel.setCat_desc(data.optString("description"));
                        categoryModel.setCat_vimeo_id(data.optString("vimeo_category_id"));
                        categoryModel.setCat_audio_id(data.optString("audio_id"));
                        categoryModel.setCat_autoplay_audio(data.optString("autoplay_audio"));
                        categoryModel.setCat_banner(data.optString("banner_image"));
                        categoryModel.setCat_image(data.optString("image"));
                        categoryModel.setCat_is_favourite(data.optString("is_favourite"));
                        categoryModel.setCat_type(data.optString("type"));

                        favourites.add(categoryModel);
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
         * Returns early when the fragment is no longer attached, because the views and the dialog
         * belong to that activity. Otherwise it dismisses the dialog and shows either the list or
         * the empty-list text.
         */
        protected void showList(String s) {
            super.onPostExecute(s);
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();

            if (favourites.size() > 0) {
                favouriteList.setVisibility(View.VISIBLE);
                noListText.setVisibility(View.GONE);
                categoryAdapter = new CategoryListAdapter(getActivity(), favourites);
                favouriteList.setAdapter(categoryAdapter);
            } else {
                favouriteList.setVisibility(View.GONE);
                noListText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds favourite rows from a list reference that it does not copy. Each row gets a click that
     * opens the player and a long-press removal dialog.
     */
    public class CategoryListAdapter extends BaseAdapter {

        public class ViewHolder {
            ImageView icon, playButton;
            TextView nameText, descriptionText;
            RelativeLayout mainLayout;
        }

        private LayoutInflater mInflater;
        Context context;
        ArrayList<PodCastCategoryModel> items;

        public CategoryListAdapter(Context context, ArrayList<PodCastCategoryModel> items) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if ((items != null) && i >= 0 && i < getCount()) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            try {
                if ((items != null) && i >= 0 && i < getCount()) {
                    // Row ids come from cat_id; a non-numeric or missing id makes this return 0.
                    return Integer.parseInt(items.get(i).getCat_id());
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; the looked-up children
            // are cached in the tag so reused rows skip findViewById.
            if (view == null) {
                view = mInflater.inflate(R.layout.raw_category_audio_video, viewGroup, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.iv_category_icon);
                holder.nameText = view.findViewById(R.id.tv_category_name);
                holder.descriptionText = view.findViewById(R.id.tv_category_desc);
                holder.playButton = view.findViewById(R.id.iv_play);
                holder.mainLayout = view.findViewById(R.id.layout_main);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                holder.nameText.setText(items.get(position).getCat_name());
            } catch (Exception e) {
            }
            try {
                holder.descriptionText.setText(items.get(position).getCat_desc());
            } catch (Exception e) {
            }

            // The icon is loaded only when the URL is non-empty and not the text "null", which
            // optString produces for a JSON null. INVISIBLE rather than GONE keeps the row's
            // layout the same width.
            if (!items.get(position).getCat_image().equals(null) && !items.get(position).getCat_image().equals("") && !items.get(position).getCat_image().equals("null")) {
                holder.icon.setVisibility(View.VISIBLE);
                Picasso.with(getActivity())
                        .load(items.get(position).getCat_image().replace(" ", "%20"))
                        .error(R.drawable.no_img)
                        .into(holder.icon);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared list is replaced with the favourites in the same order, so the
                    // position passed in the bundle indexes the same entry in the player.
                    Constant.parseDataVideoPodcast.clear();
                    Constant.parseDataVideoPodcast.addAll(favourites);

                    Bundle bundle = new Bundle();
                    // Passed as a string because the player reads it with getString and parseInt.
                    bundle.putString("position", position + "");
                    PC_AudioVideoFragment.curntPos = 0;
                    PC_AudioVideoFragment fragment = new PC_AudioVideoFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_favList, fragment);
                    transaction.addToBackStack("PodCastAudioVideo");
                    transaction.commit();
                }
            });

            // A long press opens a one-item dialog and returns true, which consumes the press so
            // the normal click does not also fire.
            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.dialog_podcast_text);
                    arrayAdapter.add("Remove from Favourite");
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the removal request and drops the row locally at once, then
                            // redraws the list so positions stay current.
                            new addToFavourite(items.get(position).getCat_id()).execute(new String[0]);
                            favourites.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    builder.show();
                    return true;
                }
            });
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Posts favourite:0 with the given podcast id to PODCAST_ADD_FAVOURITE, then shows a progress
     * dialog and a toast around the request.
     */
    public class addToFavourite extends AsyncTask {
        String response;
        ProgressDialog progressDialog;
        String podcastId, successMessage = "";

        public addToFavourite(String id) {
            podcastId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Add to Favourite...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendFavouriteRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String sendFavouriteRequest(String... strings) {
            JSONObject jsonObject = null;
            // The id is placed into the JSON text as a bare value, exactly as received from the
            // row.
            String str = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + ",favourite:0,id:" + podcastId + "}?debug=0";

            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = "";
            try {
                url = Constant.PODCAST_ADD_FAVOURITE + jsonObject.toString();
            } catch (Exception e) {
            }

            Log.e("ADD_FAVOURITE = ", url);
            URL url1 = null;
            try {
                url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    Log.e("server_response ", "" + response);
                    JSONObject jsonObject1 = new JSONObject(response);
                    // Stored in a field because sendFavouriteRequest returns null; optString gives
                    // "" when "success" is absent.
                    successMessage = jsonObject1.optString("success");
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
         * Returns early when detached. Otherwise it dismisses the dialog, refreshes the list and
         * picks the toast text by whether "success" held the literal text "null".
         */
        protected void showResult(String s) {
            super.onPostExecute(s);
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // categoryAdapter is set by then, because a long press can only come from a row that
            // showList's adapter created.
            categoryAdapter.notifyDataSetChanged();
            if (!successMessage.equals("null") && !successMessage.equals(null)) {
                Toast.makeText(getActivity(), "Successfully removed from favourite", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Remove successfully", Toast.LENGTH_LONG).show();
            }
        }

    }

}

/*
 * Shows the tracks of one podcast playlist, chosen by the "id" and "name" fragment arguments, as a
 * list. When the network is up, init starts getTrackofPlayList, which fills the shared tracks list
 * from the server off the main thread and then binds a TrackListAdapter to that same list object.
 * Tapping a row copies the tracks into Constant.parseDataVideoPodcast and opens
 * PC_AudioVideoFragment at that row. Long-pressing a row offers Delete, which starts
 * RemoeFromPlayList and drops the row locally. init reads rootView, so it depends on onCreateView
 * having run first.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class PC_TrackListFragment extends Fragment{

    View rootView;
    ListView trackList;
    TextView noDataText,emptyText;
    TextView titleText;
    TrackListAdapter adapter = null;
    ImageView backButton;
    /**
     * The one list the fetch task fills, the adapter displays and the row handlers copy or shrink;
     * the adapter holds this same object, so a change here shows in the list after
     * notifyDataSetChanged.
     */
    ArrayList<PodCastCategoryModel> tracks = new ArrayList<>();
    /**
     * Both start empty and keep that value when the fragment has no arguments; playlistId is put
     * into every request this fragment sends.
     */
    String playlistId = "";
    String playlistName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_tracklist, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, passing this class's simple name as the screen
        // name.
        Utils.firebaseAnalysis(getActivity(), PC_TrackListFragment.this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup is deferred to here because it finds views through rootView, which onCreateView
        // has set by now.
        init();
    }

    private void init(){

        Bundle bundle = getArguments();
        // Without arguments the fetch still runs, but with an empty playlist id.
        if(bundle != null){
            playlistId = bundle.getString("id");
            playlistName = bundle.getString("name");
        }

        trackList = (ListView)rootView.findViewById(R.id.list_of_track);
        noDataText = (TextView)rootView.findViewById(R.id.tv_no_data);
        emptyText = (TextView)rootView.findViewById(R.id.tv_list_data);
        backButton = (ImageView)rootView.findViewById(R.id.iv_back);

        titleText = (TextView)rootView.findViewById(R.id.tv_title);
        titleText.setText(playlistName);

        // Two different empty views are used: noDataText means offline and no request is made,
        // while emptyText (set later by the task) means the server returned no tracks.
        if(Utils.isNetworkAvailable(getActivity())){
            noDataText.setVisibility(View.GONE);
            trackList.setVisibility(View.VISIBLE);
            new getTrackofPlayList().execute();
        }else{
            trackList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to whatever screen was under this one on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }




    /**
     * Loads the playlist's tracks; onPreExecute and onPostExecute run on the main thread around
     * the blocking network work in doInBackground, and the progress dialog spans the whole call.
     */
    public class getTrackofPlayList extends AsyncTask{

        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Cleared first so a repeated fetch replaces the earlier tracks instead of appending
            // to them.
            tracks.clear();

            // The parameters are built as loosely quoted JSON text with a query suffix, then
            // parsed and re-serialized below; nothing is written to the request body, so all
            // parameters travel in the URL.
            String dataToSend = "{apik:"+ Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(),Constant.PREF_USERID,"") + ",playlist_id:" + playlistId + "}?debug=0";

            JSONObject JO = null;

            try {
                JO = new JSONObject(dataToSend);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String link = "";
            try {
               
                // If parsing failed, JO is null and the exception is swallowed, leaving link
                // empty; new URL("") then throws MalformedURLException, which the next try
                // catches, so tracks stays empty.
                link = Constant.PODCAST_PLAYLIST_TRACK + JO.toString();
            } catch (Exception e) {
            }

            // The full link carries the API credentials, so only the endpoint is logged
            Log.e("PLAYLIST_TRACK = ",Constant.PODCAST_PLAYLIST_TRACK);

            try {

                HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(link).openConnection();
                // Both limits are 50000 ms, that is 50 seconds each for connecting and for
                // reading.
                httpUrlConnection.setReadTimeout(50000 /* milliseconds */);
                httpUrlConnection.setConnectTimeout(50000 /* milliseconds */);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.connect();
                // Any status other than 200 leaves response null, so no parsing happens and the
                // empty-list view is shown.
                if (httpUrlConnection.getResponseCode() == 200) {
                    response = Utils.readStream(httpUrlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ",""+response);

                    // The body is expected to be a JSON array of track objects; optString yields
                    // "" for a missing key, so absent fields become empty strings rather than
                    // errors.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        PodCastCategoryModel item = new PodCastCategoryModel();
                        item.setCat_id(jsonObject.optString("id"));
                        item.setCat_name(jsonObject.optString("name"));
                        item.setCat_url(jsonObject.optString("url"));
                        item.setCat_desc(jsonObject.optString("description"));
                        item.setCat_vimeo_id(jsonObject.optString("vimeo_category_id"));
                        item.setCat_audio_id(jsonObject.optString("audio_id"));
                        item.setCat_autoplay_audio(jsonObject.optString("autoplay_audio"));
                        item.setCat_banner(jsonObject.optString("banner_image"));
                        item.setCat_image(jsonObject.optString("image"));
                        item.setCat_is_favourite(jsonObject.optString("is_favourite"));
                        item.setCat_type(jsonObject.optString("type"));

                        tracks.add(item);
                    }

                }
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // If the fragment was detached while the request ran, all UI work is skipped, since
            // there is no activity to build an adapter with.
            if(getActivity() == null){
                return;
            }
            progressDialog.dismiss();
            // Example: a response array of 3 objects gives tracks.size() of 3, so the list is
            // shown; a non-200 reply or "[]" leaves 0 and shows emptyText instead.
            if(tracks.size() > 0){
                emptyText.setVisibility(View.GONE);
                trackList.setVisibility(View.VISIBLE);
                adapter = new TrackListAdapter(getActivity(),tracks);
                trackList.setAdapter(adapter);
            }else{
                trackList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Removes one track from the playlist on the server by calling the add-to-playlist endpoint
     * with add_to_playlist set to 0; the track id comes in through the constructor.
     */
    public class RemoeFromPlayList extends AsyncTask{

        ProgressDialog progressDialog;
        String response;
        String trackId = "";
        String successMessage = "";

        public RemoeFromPlayList(String trackId) {
            this.trackId = trackId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Same URL-encoding scheme as the fetch task, with the track id and the 0 flag added.
            String dataToSend = "{apik:"+ Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(),Constant.PREF_USERID,"") + ",playlist_id:" + playlistId + ",track_id:" + trackId + ",add_to_playlist:" + 0 + "}?debug=0";

            JSONObject JO = null;

            try {
                JO = new JSONObject(dataToSend);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String link = "";
            try {

                link = Constant.PODCAST_ADD_TO_PLAYLIST + JO.toString();
            } catch (Exception e) {
            }

            // The full link carries the API credentials, so only the endpoint is logged
            Log.e("ADD_TO_PLAYLIST = ",Constant.PODCAST_ADD_TO_PLAYLIST);

            try {

                HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(link).openConnection();
                httpUrlConnection.setReadTimeout(50000 /* milliseconds */);
                httpUrlConnection.setConnectTimeout(50000 /* milliseconds */);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.connect();
                if (httpUrlConnection.getResponseCode() == 200) {
                    response = Utils.readStream(httpUrlConnection.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ",""+response);

                    JSONObject jsonObject = new JSONObject(response);
                    // Only the "success" field is read; a reply without it leaves successMessage
                    // as "".
                    successMessage = jsonObject.optString("success");

                }
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(getActivity() == null){
                return;
            }
            progressDialog.dismiss();
            // The toast only appears when the server sent a non-empty "success" text; no reply, a
            // non-200 status or a missing field shows nothing, since successMessage starts as "".
            if (!successMessage.equals(null) && !successMessage.equals("")){

                Toast.makeText(getActivity(),""+successMessage,Toast.LENGTH_LONG).show();
                try {
                    // Any exception here is swallowed, so a refresh that fails does not stop the
                    // task.
                    adapter.notifyDataSetChanged();
                }catch (Exception e){

                }
            }

        }
    }

    /**
     * Binds each PodCastCategoryModel to a row layout and wires the tap (play) and long-press
     * (delete) actions for that row.
     */
    public class TrackListAdapter extends BaseAdapter{

        Context context;
        private LayoutInflater mInflater;
        ArrayList<PodCastCategoryModel> items = new ArrayList<>();

        public TrackListAdapter(Context context, ArrayList<PodCastCategoryModel> items){
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            // Stores the caller's list reference, not a copy; here that is the fragment's tracks
            // list, so removing from tracks also removes from items.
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
            if (items != null && i >= 0 && i < getCount()) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {

            long itemId = 0;
            try {
                if (items != null && i >= 0 && i < getCount()) {
                    // The row id is the track id parsed as an int: "42" gives 42, while a
                    // non-numeric id such as "abc" throws, is caught, and gives 0.
                    itemId = Integer.parseInt(items.get(i).getCat_id());
                }
            }catch (Exception e){
            }
            return itemId;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a new view is inflated and its children looked up once, then the
            // ViewHolder stored in the tag is reused for later positions.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.raw_category_audio_video, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_category_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_category_name);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_category_desc);
                holder.play = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.layout_main);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            try {
                holder.name.setText(items.get(position).getCat_name());
            }catch (Exception e){
            }

            try {
                holder.desc.setText(items.get(position).getCat_desc());
            }catch (Exception e){
            }

            // An image load is only started when the URL is neither empty nor the literal text
            // "null".
            if(!items.get(position).getCat_image().equals(null) && !items.get(position).getCat_image().equals("") && !items.get(position).getCat_image().equals("null")){
                holder.icon.setVisibility(View.VISIBLE);
                // Spaces are escaped before loading, for example "my pic.jpg" becomes
                // "my%20pic.jpg"; on a failed load Picasso shows the no_img drawable.
                Picasso.with(getActivity())
                        .load(items.get(position).getCat_image().replace(" ", "%20")).error(R.drawable.no_img)
                        .into(holder.icon);
            }else{
                holder.icon.setVisibility(View.VISIBLE);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The player reads the tracks from this shared static list, so it is refilled
                    // from tracks on each tap.
                    Constant.parseDataVideoPodcast.clear();
                    Constant.parseDataVideoPodcast.addAll(tracks);
                    Bundle bundle = new Bundle();
                    // The tapped index goes over as a string, for example row 2 is sent as "2";
                    // the static curntPos is reset to 0 before the player starts.
                    bundle.putString("position",""+position);
                    PC_AudioVideoFragment.curntPos = 0;
                    PC_AudioVideoFragment nextFrag= new PC_AudioVideoFragment();
                    nextFrag.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_trackList, nextFrag);
                    // Added to the back stack so the back button's popBackStack in the player's
                    // screen returns to this list.
                    transaction.addToBackStack("PodCastAudioVideo");
                    transaction.commit();

                }
            });

            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.dialog_podcast_text);
                    // The dialog has a single "Delete" entry, so the click handler ignores which
                    // entry was chosen.
                    arrayAdapter.add("Delete");
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface arg0, int which) {

                            // position is read before the local removal below, so the request
                            // carries the id of the row that was pressed.
                            new RemoeFromPlayList(items.get(position).getCat_id()).execute();
                            // The row is removed locally at once, whatever the server later
                            // answers, and the list view is refreshed straight away.
                            tracks.remove(position);
                            TrackListAdapter.this.notifyDataSetChanged();
                        }
                    });

                    builder.show();
                    // Returning true consumes the long press so the row's tap handler does not
                    // also fire.
                    return true;
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Only delegates to BaseAdapter, which makes the ListView rebuild its visible rows
            // from items.
            super.notifyDataSetChanged();
        }


        /**
         * Caches one row's child views so getView does not repeat findViewById on recycled rows.
         */
        public class ViewHolder {
            ImageView icon;
            TextView name,desc;
            ImageView play;
            RelativeLayout mainLayout;
        }
    }

}

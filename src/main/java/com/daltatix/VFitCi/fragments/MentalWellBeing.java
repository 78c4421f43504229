/*
 * Fetches a list of mental well-being entries from a web service and lays them out as image tiles;
 * tapping a tile fetches that entry's post and opens it in a CommonWeb fragment on top. Control
 * runs from onCreateView through getIds to the GetData task, whose background step builds its
 * request with collectData and fills mentalWellbeingItems; its onPostExecute then calls
 * createDynamicView to build the tiles. Each tile's click listener starts a GetDisplayContent
 * task, which builds its request with collectDisplayContentData and adds CommonWeb on success.
 * Both tasks show and hide the same loading overlay, so getIds must have run before either is
 * started.
 */
package com.daltatix.VFitCi.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.model.MentalWellbeing_Model;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MentalWellBeing extends Fragment {
    View rootView;
    LinearLayout dataContainer;
    LinearLayout loadingParent;
    AppCompatImageView backImage;
    /**
     * Positions in mentalWellbeingItems that are drawn as full-width banners; click listeners
     * resolve their item through this list when tapped, so it must stay aligned with
     * mentalWellbeingItems.
     */
    ArrayList<Integer> bannerIndices = new ArrayList<>();
    /**
     * Filled on the GetData background thread and read on the UI thread from onPostExecute onward,
     * including later by click listeners.
     */
    ArrayList<MentalWellbeing_Model> mentalWellbeingItems = new ArrayList<>();

    /**
     * Stays empty unless the response carries a background image, and onPostExecute only loads it
     * when non-empty.
     */
    String backImageUrl = "";

    /**
     * Builds the JSON query for the list request from the stored session user and company ids, the
     * fixed key pair and the mental well-being type; it is appended directly to the request URL,
     * and if building throws the result is "" so only the base URL is requested.
     */
    public String collectData() {
        String data = "";
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WebFields.user_id, SessionManager.getUserSession(getActivity(), SessionManager.id));
            jsonObject.put(WebFields.company_id, SessionManager.getUserSession(getActivity(), SessionManager.company_id));
            jsonObject.put(WebFields.apik, SessionManager.apik);
            jsonObject.put(WebFields.apip, SessionManager.apip);
            jsonObject.put(WebFields.type, WebFields.mental_wellbeing_type);

            data = jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Same pattern for a single post, keyed only by the tapped item's menu id plus the fixed key
     * pair.
     */
    public String collectDisplayContentData(String menu_id){
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WebFields.menu_id, menu_id);
            jsonObject.put(WebFields.apik, SessionManager.apik);
            jsonObject.put(WebFields.apip, SessionManager.apip);

            data = jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Lays items out in groups of four: item b becomes a 150sdp banner and items b+1 to b+3 fill a
     * 90sdp row beneath it. For size 10 the banners are items 0, 4 and 8; rows hold 1-3, 5-7 and 9
     * plus two empty placeholders. Any exception stops the build, leaving the views added so far.
     */
    public void createDynamicView(int size){
        try {
            // Every fourth item is shown as a full-width banner, followed by a row of up to three items
            for (int i = 0; i < size; i += 4) {
                bannerIndices.add(i);
            }
            Log.e("BannerIds", String.valueOf(bannerIndices));
            // One frame and one banner image per group, indexed the same as bannerIndices.
            FrameLayout[] frameLayouts = new FrameLayout[bannerIndices.size()];
            AppCompatImageView[] bannerImages = new AppCompatImageView[bannerIndices.size()];
            for (int i = 0; i < bannerIndices.size(); i++) {
                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen._150sdp)
                );
                frameLayoutParams.setMargins(0, 0, 0,
                        (int) getResources().getDimension(R.dimen._10sdp));
                FrameLayout.LayoutParams bannerImagesLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                FrameLayout.LayoutParams captionLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                captionLayoutParams.gravity = Gravity.BOTTOM;
                frameLayouts[i] = new FrameLayout(getActivity());
                // These match-parent params are replaced by frameLayoutParams before the frame is
                // added, so the banner gets the fixed 150sdp height.
                frameLayouts[i].setLayoutParams(bannerImagesLayoutParams);
                bannerImages[i] = new AppCompatImageView(getActivity());
                bannerImages[i].setLayoutParams(bannerImagesLayoutParams);
                // An empty image name leaves the banner blank, though it still responds to taps.
                if (!mentalWellbeingItems.get(bannerIndices.get(i)).getImage_name().equals("")){
                    Picasso.with(getActivity())
                            .load(mentalWellbeingItems.get(bannerIndices.get(i)).getImage_name())
                            .fit()
                            .into(bannerImages[i]);
                }

                // The listener needs a final copy of the loop index and looks the menu id up only
                // when tapped.
                final int finalI = i;
                bannerImages[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetDisplayContent getDisplayContent = new GetDisplayContent(mentalWellbeingItems.get(bannerIndices.get(finalI)).getMenu_id());
                        getDisplayContent.execute();
                    }
                });
                frameLayouts[i].setLayoutParams(frameLayoutParams);
                frameLayouts[i].addView(bannerImages[i]);
                dataContainer.addView(frameLayouts[i]);

                // Only slot i of this array is used in each pass.
                LinearLayout[] linearLayouts = new LinearLayout[bannerIndices.size()];
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen._90sdp)
                );
                linearLayoutParams.setMargins(0, 0, 0,
                        (int) getResources().getDimension(R.dimen._10sdp));
                linearLayouts[i] = new LinearLayout(getActivity());
                linearLayouts[i].setLayoutParams(linearLayoutParams);
                linearLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                // Slots are indexed by offset from the banner item, so count runs 1 to 3 and slot
                // 0 is never used.
                AppCompatImageView[] itemBanners = new AppCompatImageView[4];
                int count = 1;
                // Walks the rest of the list but count stops adding after three, so the row holds
                // at most items b+1 to b+3.
                for (int j = bannerIndices.get(i) + 1; j < size; j++) {
                    if (count < 4) {
                        LinearLayout.LayoutParams itemBannerLayoutParams = new LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1f
                        );
                        // The third tile gets no right margin so the row ends flush with the
                        // banner above.
                        if (count != 3) {
                            itemBannerLayoutParams.setMargins(0, 0,
                                    (int) getResources().getDimension(R.dimen._10sdp), 0);
                        }
                        itemBanners[count] = new AppCompatImageView(getActivity());
                        itemBanners[count].setLayoutParams(itemBannerLayoutParams);
                        if (!mentalWellbeingItems.get(bannerIndices.get(i) + count).getImage_name().equals("")){
                            Picasso.with(getActivity())
                                    .load(mentalWellbeingItems.get(bannerIndices.get(i) + count).getImage_name())
                                    .fit()
                                    .into(itemBanners[count]);
                        }
                        final int finalI1 = i;
                        final int finalCount = count;
                        itemBanners[count].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GetDisplayContent getDisplayContent = new GetDisplayContent(mentalWellbeingItems.get(bannerIndices.get(finalI1) + finalCount).getMenu_id());
                                getDisplayContent.execute();
                            }
                        });
                        linearLayouts[i].addView(itemBanners[count]);
                        count++;
                    }
                }
                // Fill an incomplete last row with empty placeholders
                if ((size - (bannerIndices.get(i) + 1)) < 3) {
                    int diff = size - bannerIndices.get(i);
                    while (diff > 0) {
                        if (count < 4) {
                            LinearLayout.LayoutParams itemBannerLayoutParams = new LinearLayout.LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    1f
                            );
                            itemBannerLayoutParams.setMargins(0, 0,
                                    (int) getResources().getDimension(R.dimen._10sdp), 0);
                            itemBanners[count] = new AppCompatImageView(getActivity());
                            itemBanners[count].setLayoutParams(itemBannerLayoutParams);
                            linearLayouts[i].addView(itemBanners[count]);
                            count++;
                        }
                        diff--;
                    }
                }
                dataContainer.addView(linearLayouts[i]);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds the views used by both tasks; loadingParent must be set before either task runs its
     * onPreExecute.
     */
    public void getIds(){
        try {
            dataContainer = rootView.findViewById(R.id.root_mentalwellbeing_data);
            loadingParent = rootView.findViewById(R.id.loading_parent);
            backImage = rootView.findViewById(R.id.back_img_mentalwellbeing_data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public MentalWellBeing() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mental_well_being, container, false);
        getIds();

        // Without a network connection nothing is fetched and the container stays empty behind the
        // dialog.
        if (Utils.isNetworkAvailable(getActivity())) {
            GetData getData = new GetData();
            getData.execute();
        }else {
            Utils.showNoInternetDialog(getActivity());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics under its class name each time it becomes visible.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Loads the item list and background image off the UI thread, then builds the tiles once back
     * on it.
     */
    private class GetData extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url = WebFields.get_work_ready + collectData();
                HttpHandler httpHandler = new HttpHandler();
                String response_json = httpHandler.makeServiceCall(url);
                if (response_json != null) {
                    Log.e("JSON", response_json);
                    JSONObject jsonObject = new JSONObject(response_json);
                    // Each entry must carry image_name, menu_id and menu_url; getString throws on
                    // a missing key, which is caught below, keeping the entries parsed before it
                    // and skipping the background image.
                    if (jsonObject.has("surveyarticle_list")) {
                        JSONArray dataArray = jsonObject.getJSONArray("surveyarticle_list");
                        for (int i = 0; i < dataArray.length(); i++) {
                            MentalWellbeing_Model mentalWellbeingModel = new MentalWellbeing_Model();
                            mentalWellbeingModel.setImage_name(dataArray.getJSONObject(i).getString("image_name"));
                            mentalWellbeingModel.setMenu_id(dataArray.getJSONObject(i).getString("menu_id"));
                            mentalWellbeingModel.setMenu_url(dataArray.getJSONObject(i).getString("menu_url"));
                            mentalWellbeingItems.add(mentalWellbeingModel);
                        }
                        // Read only when the list key is present.
                        if (jsonObject.has("backimages"))
                            backImageUrl = jsonObject.getJSONObject("backimages").getString("images");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been detached while the request ran; returning early also
            // leaves the loading overlay untouched.
            if (getActivity() == null) {
                return;
            }
            if (!backImageUrl.equals(""))
                Picasso.with(getActivity())
                        .load(backImageUrl)
                        .fit()
                        .into(backImage);
            // Runs even when parsing failed; an empty list gives no banner indices and adds no
            // views.
            createDynamicView(mentalWellbeingItems.size());
            loadingParent.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one post's content and title for a tapped tile, then opens them in CommonWeb.
     */
    private class GetDisplayContent extends AsyncTask<Void,Void,Void>{
        /**
         * Defaults of "" mean a failed or unparsable request leaves success unequal to "true", so
         * no fragment opens.
         */
        String menu_id = "", content = "", success = "", title = "";
        GetDisplayContent (String menu_id){
            this.menu_id = menu_id;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url = WebFields.display_post_view + collectDisplayContentData(menu_id);
                HttpHandler httpHandler = new HttpHandler();
                String response_json = httpHandler.makeServiceCall(url);
                if (response_json != null) {
                    Log.e("JSON", response_json);
                    JSONObject jsonObject = new JSONObject(response_json);
                    success = jsonObject.getString("success");
                    // The flag is compared as the string "true", read with getString.
                    if (success.equals("true")){
                        content = jsonObject.getJSONObject("Message").getJSONObject("Post").getString("content");
                        // Title is optional and stays "" when absent.
                        if (jsonObject.getJSONObject("Message").getJSONObject("Post").has("title"))
                            title = jsonObject.getJSONObject("Message").getJSONObject("Post").getString("title");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity() == null) {
                return;
            }
            if(success.equals("true")){
                Bundle bundle = new Bundle();
                bundle.putString("data", content);
                bundle.putBoolean("display", false);
                bundle.putString("title", title);
                // The new fragment is also stored in HomeActivity's static cur_fragment field.
                HomeActivity.cur_fragment = new CommonWeb();
                HomeActivity.cur_fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Added rather than replaced, so this fragment stays underneath; the back stack
                // entry lets the back button return to it.
                fragmentTransaction.add(R.id.home_container,HomeActivity.cur_fragment,"common_web");
                fragmentTransaction.addToBackStack("common_web");
                // The content is shown even when it arrives after the app went to the background.
                fragmentTransaction.commitAllowingStateLoss();
            }
            // Hidden whether or not the request succeeded, so a failed tap just clears the
            // overlay.
            loadingParent.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingParent.setVisibility(View.VISIBLE);
        }
    }
}

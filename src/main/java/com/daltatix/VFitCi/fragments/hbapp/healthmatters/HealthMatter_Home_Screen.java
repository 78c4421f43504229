/*
 * Shows a health-topics home screen that fetches a category list from a server, lays it out as an
 * image grid and a slide-up text menu, and opens an article-list fragment for whichever category
 * is picked. onCreate sets the layout and calls init, which binds views, wires click handling and
 * starts the background task getCategoryList when a network is available. That task fills the
 * shared categories list on a worker thread, then on the main thread builds the menu and hands the
 * same list to CategoryAdapter. The menuOpen flag is kept in step with the visibility of the
 * dimmed overlay and the menu scroll view by every open and close path.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthmatters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMatter_Home_Screen extends AppCompatActivity implements View.OnClickListener {
    GridView categoryGrid;
    /**
     * Shared by the background task and the UI. loadCategories clears and refills it on a worker
     * thread, then populateCategoryMenu and CategoryAdapter read it. The adapter keeps this same
     * list reference rather than its own copy.
     */
    ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();

    LinearLayout homeLayout;
    LinearLayout favoriteLayout;
    LinearLayout searchLayout;
    LinearLayout menuLayout;
    LinearLayout categoriesMenuLayout;
    ScrollView menuScroll;

    RelativeLayout bottomMenu;
    ImageView backButton;

    /**
     * True only while the slide-up menu is showing. Every path that hides menuScroll resets it to
     * false, so the next tap on the menu button opens the menu rather than closing it.
     */
    boolean menuOpen = false;

    private void init() {

        categoryGrid = (GridView) findViewById(R.id.gridview_hm_Cat);
        homeLayout = (LinearLayout) findViewById(R.id.layout_hm_home);
        favoriteLayout = (LinearLayout) findViewById(R.id.layout_hm_favorite);
        searchLayout = (LinearLayout) findViewById(R.id.layout_hm_search);
        menuLayout = (LinearLayout) findViewById(R.id.layout_hm_menu);

        categoriesMenuLayout = (LinearLayout) findViewById(R.id.layout_categories_menu);
        menuScroll = (ScrollView) findViewById(R.id.scroll_menu);

        bottomMenu = (RelativeLayout) findViewById(R.id.layout_bottom_menu);
        backButton = (ImageView) findViewById(R.id.iv_back);

        // Without a network the task never runs, so the grid stays empty and the menu gets no rows
        // at all, not even Exit, because only the task's completion calls populateCategoryMenu.
        if (Utils.isNetworkAvailable(this)) {
            // The task is a raw AsyncTask, so this String[] itself is passed as the varargs array,
            // which is why the (String[]) cast in doInBackground holds.
            new getCategoryList().execute(new String[0]);
        } else {
            Toast.makeText(this, "No Internet.", Toast.LENGTH_SHORT).show();
        }

        homeLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        bottomMenu.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Touching the dimmed area outside the menu closes it
        bottomMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                bottomMenu.setVisibility(View.GONE);
                menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                menuScroll.setVisibility(View.GONE);
                menuOpen = false;
                return false;
            }
        });
    }


    /**
     * Meant to run once per instance. onPreExecute shows a blocking dialog, doInBackground calls
     * loadCategories off the main thread, and onPostExecute routes to onCategoriesFetched to
     * dismiss the dialog and build the UI.
     */
    class getCategoryList extends AsyncTask {
        String responseBody;
        ProgressDialog progressDialog;

        protected String loadCategories(String... souceUrl) {
            // Clearing first means a later fetch replaces the list instead of appending to it.
            categories.clear();
            // Request parameters are sent as a JSON object appended to the URL
            String jsonCategoryString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(HealthMatter_Home_Screen.this, Constant.PREF_USERID, "") + "}?debug=0";
            JSONObject jsonCategory = null;
            try {
                jsonCategory = new JSONObject(jsonCategoryString);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // The request is the category endpoint followed by the JSON object's own string form.
            String urlString = Constant.HEALTHMATTERS_CATEGORY + jsonCategory.toString();
            Log.e("HEALTHMATTERS_CATEGORY", Constant.HEALTHMATTERS_CATEGORY);
            HttpURLConnection urlConnection = null;
            URL url = null;
            try {
                url = new URL(urlString);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                // Both timeouts are 60000 ms, so a stalled server can hold the dialog open for up
                // to 60 seconds per phase.
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();
                int statusCode = urlConnection.getResponseCode();
                // Only a 200 response body is read. Any other status leaves responseBody null, so
                // no categories are added.
                if (statusCode == 200) {
                    InputStream responseIs = urlConnection.getInputStream();
                    responseBody = Utils.readStream(responseIs);
                }

                if (responseBody != null) {
                    JSONObject responseobj = new JSONObject(responseBody);
                    JSONArray categoriesArray = responseobj.optJSONArray("Categories");
                    // optJSONArray yields null when "Categories" is missing or is not an array,
                    // leaving the list empty. optString returns "" for absent fields, so every map
                    // gets all five keys.
                    if (categoriesArray != null) {
                        for (int i = 0; i < categoriesArray.length(); i++) {
                            JSONObject categoryObj = categoriesArray.optJSONObject(i);
                            HashMap<String, String> category = new HashMap<>();

                            category.put("id", categoryObj.optString("id"));
                            category.put("name", categoryObj.optString("name"));
                            category.put("description", categoryObj.optString("description"));
                            category.put("image", categoryObj.optString("image"));
                            category.put("app_image", categoryObj.optString("app_image"));

                            categories.add(category);
                        }
                    }
                }

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HealthMatter_Home_Screen.this);
            // Non-cancelable so the user cannot dismiss it mid-load. It stays up until
            // onCategoriesFetched dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadCategories((String[]) objects);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        protected void onCategoriesFetched(String result) {
            super.onPostExecute(result);
            // The activity may have been closed while the request ran. This check stops the code
            // from touching views that belong to a destroyed activity.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            // The menu and the grid are built from the same list, so they always list the same
            // categories in the same order.
            populateCategoryMenu();

            CategoryAdapter adapter = new CategoryAdapter(HealthMatter_Home_Screen.this, categories);
            categoryGrid.setAdapter(adapter);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected void onPostExecute(Object o) {
            onCategoriesFetched((String) o);
        }
    }


    void populateCategoryMenu() {
        // Removing old rows keeps a rebuild from stacking duplicates. The result is
        // categories.size() + 1 rows, for example 5 categories give 6 rows with Exit last.
        categoriesMenuLayout.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(R.layout.hm_menu_text, null);
            TextView name= (TextView) view.findViewById(R.id.tv_name);
            name.setText(categories.get(i).get("name"));

            // Captured as final so each row's listener remembers its own category rather than the
            // loop variable.
            final int index = i;
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu before navigating, and resets menuOpen to match.
                    bottomMenu.setVisibility(View.GONE);
                    menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                    menuScroll.setVisibility(View.GONE);
                    menuOpen = false;
                    // The chosen category's id and name are passed as arguments to a fresh
                    // article-list fragment.
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", categories.get(index).get("id"));
                    bundle.putString("cat_name", categories.get(index).get("name"));
                    HealthMatters_ArticaleList_fragment articleFragment = new HealthMatters_ArticaleList_fragment();
                    articleFragment.setArguments(bundle);
                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.my_dynamic_fragment, articleFragment);
                    // Putting the transaction on the back stack lets Back return to the grid. The
                    // home button pops all of these entries at once.
                    transaction.addToBackStack("HM_Article");
                    transaction.commit();
                }
            });
            categoriesMenuLayout.addView(view);
        }
        addExitMenuItem();
    }

    void addExitMenuItem(){
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.hm_menu_text, null);
        TextView name= (TextView) view.findViewById(R.id.tv_name);
        name.setText("Exit");
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole activity, not just the fragment that is showing.
                HealthMatter_Home_Screen.this.finish();

            }
        });
        categoriesMenuLayout.addView(view);
    }

    /**
     * Renders each category map as a grid cell with its name and app_image. Taps on a cell open
     * the article list the same way the menu rows do.
     */
    class CategoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public class ViewHolder {
            TextView title;
            ImageView image;
            RelativeLayout layout;
        }

        Context context;
        ArrayList<HashMap<String, String>> items;

        public CategoryAdapter(Context context,
                               ArrayList<HashMap<String, String>> items) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (null != items)
                return items.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Any position outside 0 to getCount() - 1, or a null list, yields null instead of
            // throwing.
            if (null != items && position >= 0 && position < getCount()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            try {
                if (null != items && position >= 0 && position < getCount()) {
                    // Reads the map's "subject" entry. A missing, null or non-numeric value makes
                    // parseInt throw, which is caught, so the id falls back to 0, as it does for
                    // an out-of-range position.
                    return Integer.parseInt(items.get(position).get("subject"));
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Cells are recycled. Only a new cell is inflated and tagged with its holder, and
            // reused cells fetch that holder back from the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.hm_raw_category, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_hm_cat);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_hm_cat);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_pm_cat);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, since a recycled cell still shows the text and image of its
            // previous position.
            holder.title.setText(items.get(position).get("name"));
            try {
                // Spaces are escaped for the URL, for example "heart care.png" becomes
                // "heart%20care.png". Any exception while starting the load is swallowed, so one
                // bad entry does not stop the cell from rendering.
                Picasso.with(context).load(items.get(position).get("app_image").replace(" ", "%20")).into((ImageView) holder.image);
            } catch (Exception e) {

            }

            // A new listener is attached on each bind, so a recycled cell opens the category at
            // its current position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                    menuScroll.setVisibility(View.GONE);
                    menuOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", items.get(position).get("id"));
                    bundle.putString("cat_name", items.get(position).get("name"));
                    HealthMatters_ArticaleList_fragment articleFragment = new HealthMatters_ArticaleList_fragment();
                    articleFragment.setArguments(bundle);
                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.my_dynamic_fragment, articleFragment);
                    transaction.addToBackStack("HM_Article");
                    transaction.commit();
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {

        // Dispatches on the id of the tapped view. Each id here matches a view that init
        // registered with this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.layout_hm_home:
                bottomMenu.setVisibility(View.GONE);
                menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                menuScroll.setVisibility(View.GONE);
                menuOpen = false;
                // Popping with a null name and the inclusive flag clears the whole back stack,
                // which returns to the category grid.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.layout_hm_favorite: {
                bottomMenu.setVisibility(View.GONE);
                menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                menuScroll.setVisibility(View.GONE);
                menuOpen = false;
                Bundle bundle = new Bundle();
                // Favourites and search reuse the article-list fragment with cat_id "0", told
                // apart only by cat_name and their back-stack names.
                bundle.putString("cat_id", "0");
                bundle.putString("cat_name", "Favourite");
                HealthMatters_ArticaleList_fragment articleFragment = new HealthMatters_ArticaleList_fragment();
                articleFragment.setArguments(bundle);
                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, articleFragment);
                transaction.addToBackStack("HM_Article_favourite");
                transaction.commit();
            }
            break;
            case R.id.layout_hm_search: {
                bottomMenu.setVisibility(View.GONE);
                menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                menuScroll.setVisibility(View.GONE);
                menuOpen = false;
                Bundle bundle = new Bundle();
                bundle.putString("cat_id", "0");
                bundle.putString("cat_name", "Search");
                HealthMatters_ArticaleList_fragment articleFragment = new HealthMatters_ArticaleList_fragment();
                articleFragment.setArguments(bundle);
                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, articleFragment);
                transaction.addToBackStack("HM_Article_search");
                transaction.commit();
            }
            break;
            case R.id.layout_hm_menu: {
                // Toggles the menu. Opening shows the dimmed overlay and slides the menu up, and
                // closing reverses both steps.
                if (!menuOpen) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_up));
                    menuScroll.setVisibility(View.VISIBLE);
                    menuOpen = true;
                } else {
                    menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                    menuScroll.setVisibility(View.GONE);
                    menuOpen = false;
                    bottomMenu.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.layout_bottom_menu:
                bottomMenu.setVisibility(View.GONE);
                menuScroll.startAnimation(AnimationUtils.loadAnimation(HealthMatter_Home_Screen.this, R.anim.bottom_down));
                menuScroll.setVisibility(View.GONE);
                menuOpen = false;

                break;
            default:
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks its views up by id.
        setContentView(R.layout.activity_healthmatter_home);
        init();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's simple class name to Utils.firebaseAnalysis each time the activity
        // comes to the foreground.
        Utils.firebaseAnalysis(this, this.getClass().getSimpleName());
    }
}

/*
 * Lets the user pick one meal item for the meal-planner option chosen in GC_MealPlannerFragment. A
 * background task fetches matching items from a remote endpoint. It stores them in the local
 * MealPlannerDatabase and draws them as rows. Filter rows built on screen turn into an SQL
 * condition that queries that local copy. The network fetch must finish before filtering shows
 * anything, because each fetch clears and refills the database. Tapping a row adds a
 * MyAddMenuModel to the shared Constant.newAddedDataforMealPlanner list and pops the back stack.
 * "More" opens the item's detail fragment instead.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.MealPlannerDatabase;
import com.daltatix.VFitCi.fragments.hbapp.model.GutlessMealPlannerItems;
import com.daltatix.VFitCi.fragments.hbapp.model.MealFilterModel;
import com.daltatix.VFitCi.fragments.hbapp.model.MyAddMenuModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GC_AddMealFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read by init, which runs from onViewCreated, so every findViewById
     * call has an inflated layout to search.
     */
    View rootView;
    TextView noDataText;
    TextView titleText;
    LinearLayout centerLayout;
    TextView viewAllText;
    TextView recentText;
    TextView searchText;
    LinearLayout dynamicFilterLayout;
    LinearLayout menuItemsLayout;
    LinearLayout searchLayout;
    LinearLayout filterLayout;
    EditText searchEdit;
    /**
     * Number of filter rows drawn by buildFilterRows. The add, remove and clear paths keep it
     * equal to 1 + appliedFilters.size(), since row r (r >= 1) reads appliedFilters at r - 1.
     */
    int filterRowCount = 1;
    /**
     * Index 0 of all three option lists is the "Select" placeholder; the spinner checks against
     * selected id 0 treat that position as "nothing chosen".
     */
    ArrayList<String> difficultyOptions = new ArrayList<>();
    ArrayList<String> filterFieldOptions = new ArrayList<>();
    ArrayList<String> operatorOptions = new ArrayList<>();
    /**
     * Rules committed with the plus button, in row order: the rule for row r is stored at index r
     * - 1.
     */
    ArrayList<MealFilterModel> appliedFilters = new ArrayList<>();
    /**
     * Holds exactly one rule, the editable first row, after init; every path that changes it
     * clears and re-adds or sets index 0.
     */
    ArrayList<MealFilterModel> currentFilters = new ArrayList<>();
    MealPlannerDatabase mealPlannerDb;
    /**
     * Sent to the server as "section"; set to "view" or "recent" just before each fetch is
     * launched.
     */
    String section = "";
    /**
     * Items currently drawn. They are replaced as a whole by each fetch and by each applyFilters
     * call, then redrawn by showMealItems.
     */
    ArrayList<GutlessMealPlannerItems> mealItems = new ArrayList<>();
    TextView applyFilterText;
    TextView clearFilterText;
    LinearLayout filterButtonLayout;

    public GC_AddMealFragment() {
    }

    /**
     * Order matters here: the option lists and the first-row placeholder must be filled before
     * buildFilterRows binds them to spinners. The fetch started earlier only touches the UI in
     * onPostExecute, after init has returned.
     */
    private void init() {
        mealPlannerDb = new MealPlannerDatabase(getActivity());
        // Emptied before the fetch refills it, so filtering before the fetch completes finds no
        // rows rather than items from an earlier screen.
        mealPlannerDb.delete();//Clear database

        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        centerLayout = (LinearLayout) rootView.findViewById(R.id.layout_center);
        viewAllText = (TextView) rootView.findViewById(R.id.tv_view_all);
        recentText = (TextView) rootView.findViewById(R.id.tv_recent);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        dynamicFilterLayout = (LinearLayout) rootView.findViewById(R.id.layout_dynamic_filter);
        menuItemsLayout = (LinearLayout) rootView.findViewById(R.id.list_of_menuItems);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.layout_filter);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search_items);
        applyFilterText = (TextView) rootView.findViewById(R.id.tv_apply_filter);
        clearFilterText = (TextView) rootView.findViewById(R.id.tv_clear_filter);
        filterButtonLayout = (LinearLayout) rootView.findViewById(R.id.layout_filtr_butn);

        // String concatenation turns a null option name into the text "null" instead of throwing.
        titleText.setText("" + GC_MealPlannerFragment.optionItemName);

        // Without a connection the list area is hidden and the no-data text shown; no task is
        // started.
        if (Utils.isNetworkAvailable(getActivity())) {
            centerLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            section = "view";
            // A new task instance is created per fetch because an AsyncTask can be executed only
            // once.
            new getDietPlan().execute();
        } else {
            noDataText.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
        }

        // Cleared before filling so that a second init on the same fragment instance does not
        // duplicate the spinner entries.
        difficultyOptions.clear();
        difficultyOptions.add("Select");
        difficultyOptions.add("Easy");
        difficultyOptions.add("Normal");
        difficultyOptions.add("Hard");

        filterFieldOptions.clear();
        filterFieldOptions.add("Select");
        filterFieldOptions.add("Calories");
        filterFieldOptions.add("Protein");
        filterFieldOptions.add("Fat Total");
        filterFieldOptions.add("Fat Saturated");
        filterFieldOptions.add("Carbohydrates");
        filterFieldOptions.add("Sugars");
        filterFieldOptions.add("Sodium");
        filterFieldOptions.add("Dietary Fibre");
        filterFieldOptions.add("Difficulty");
        filterFieldOptions.add("Duration");

        operatorOptions.clear();
        operatorOptions.add("Select");
        operatorOptions.add(">");
        operatorOptions.add("=");
        operatorOptions.add("<");

        // Seeds the first row with placeholders; applyFilters skips a first row whose field or
        // second choice is still "Select".
        currentFilters.clear();
        MealFilterModel filter = new MealFilterModel();
        filter.setEnterNumber("");
        filter.setCalories("Select");
        filter.setFitlerby("Select");
        currentFilters.add(filter);

        // Draws one row, because filterRowCount starts at 1 and appliedFilters is empty.
        buildFilterRows();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke launches a separate fetch with the current search text and section
            // "view", each showing its own progress dialog.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    centerLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    section = "view";
                    new getDietPlan().execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // All five buttons route to onClick(View), which dispatches on the view id.
        viewAllText.setOnClickListener(this);
        recentText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        applyFilterText.setOnClickListener(this);
        clearFilterText.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_gc_add_meal, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under the class's simple name each time the fragment resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    /**
     * Rebuilds the whole list from mealItems. Removing the old views first keeps repeated calls
     * from stacking duplicates.
     */
    void showMealItems() {
        menuItemsLayout.removeAllViews();

        for (int i = 0; i < mealItems.size(); i++) {
            // Copied into a local so the click listeners below can capture the position of their
            // own row.
            int itemIndex = i;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.raw_gc_meal_item_list, null);
            RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
            ImageView categoryImage = (ImageView) itemView.findViewById(R.id.iv_category_icon);
            TextView itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            TextView itemCalories = (TextView) itemView.findViewById(R.id.tv_item_calories);
            TextView servedDetails = (TextView) itemView.findViewById(R.id.tv_serv_time_easy);
            TextView moreText = (TextView) itemView.findViewById(R.id.tv_more);

            // Each field is set inside its own try block, so a failing getter only leaves that one
            // text view unset.
            try {
                itemName.setText("" + mealItems.get(i).getName());
            } catch (Exception e) {
            }
            try {
                itemCalories.setText(mealItems.get(i).getCalories() + " Calories");
            } catch (Exception e) {
            }

            // Duration is read as whole minutes and split into hours and minutes, e.g. "135" gives
            // 135 / 60 = 2 and 135 % 60 = 15, shown as "2h 15 mins". An empty value or the text
            // "null" leaves both at 0.
            int duration_h = 0, duration_m = 0;
            if (!mealItems.get(i).getDuration().equals("") && !mealItems.get(i).getDuration().equals(null) && !mealItems.get(i).getDuration().equals("null")) {
                duration_h = Integer.parseInt(mealItems.get(i).getDuration()) / 60;
                duration_m = Integer.parseInt(mealItems.get(i).getDuration()) % 60;
            }

            try {
                servedDetails.setText("serves " + mealItems.get(i).getServings() + "  |  " + duration_h + "h " + duration_m + " mins  |  " + mealItems.get(i).getDifficulty() + "");
            } catch (Exception e) {
            }

            try {
                // An image is loaded only when a name is present. Spaces are escaped for the URL,
                // e.g. "green salad.jpg" becomes "green%20salad.jpg".
                if (!mealItems.get(i).getImage_name().equals("") &&
                        !mealItems.get(i).getImage_name().equals("null") &&
                        !mealItems.get(i).getImage_name().equals(null)) {

                    categoryImage.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(mealItems.get(i).getImage_name().replace(" ", "%20")).into(categoryImage);
                } else {
                    categoryImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            // Selecting a row records it with count "1" and meal id "0" in the shared static list,
            // then returns to the previous screen by popping the back stack.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAddMenuModel menuItem = new MyAddMenuModel();
                    menuItem.setItemOption(GC_MealPlannerFragment.optionItemName);
                    menuItem.setItemCalories(mealItems.get(itemIndex).getCalories());
                    menuItem.setItemName(mealItems.get(itemIndex).getName());
                    menuItem.setItemCount("1");
                    menuItem.setItemMealId("0");
                    menuItem.setItemId(mealItems.get(itemIndex).getId());
                    menuItem.setItemOptionId(GC_MealPlannerFragment.optionItemId);

                    Constant.newAddedDataforMealPlanner.add(menuItem);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // Hides the soft keyboard first if a view has focus, then opens the detail screen for
            // this item.
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                    }

                    // The item id is stored in this static field before the transaction, so it is
                    // already set when the detail fragment is created.
                    GC_MyMenuFragment.MyMenuId = mealItems.get(itemIndex).getId();
                    FragmentTransaction pageTransaction;
                    Fragment fragment;
                    String fragmentName;

                    fragment = new GC_MenuItemDetailsFragment();
                    fragmentName = "MyMenuDetails";
                    pageTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    pageTransaction.replace(R.id.my_dynamic_fragment, fragment);
                    // Added to the back stack so Back returns to this list.
                    pageTransaction.addToBackStack(fragmentName);
                    pageTransaction.commit();
                }
            });

            menuItemsLayout.addView(itemView);
        }
    }

    /**
     * Maps a filter label to the column expression used in the SQL condition, e.g. "Fat Total"
     * gives "itemFat_total". Any label not listed, including "Select", yields an empty string.
     */
    String getColumnName(String filterFieldOption) {
        String columnName = "";

        switch (filterFieldOption) {
            case "Calories":
                columnName = "itemCalories";
                break;
            case "Protein":
                columnName = "itemProtein";
                break;
            case "Fat Total":
                columnName = "itemFat_total";
                break;
            case "Fat Saturated":
                columnName = "itemFat_saturated";
                break;
            case "Carbohydrates":
                columnName = "itemCarbohydrates";
                break;
            case "Sugars":
                columnName = "itemSugars";
                break;
            case "Sodium":
                columnName = "itemSodium";
                break;
            case "Dietary Fibre":
                columnName = "itemDietary_fibre";
                break;
            case "Difficulty":
                columnName = "difficulty";
                break;
            case "Duration":
                // the column is TEXT: compared as a number, so 5 minutes is under 20
                columnName = "CAST(duration AS INTEGER)";
                break;
        }

        return columnName;
    }

    /**
     * The three tab buttons mark the chosen tab with the darker color and the other two with the
     * lighter one. View all and Recent show the filter area and hide the search box; Search does
     * the reverse. Only Recent sends section "recent".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_all:
                searchLayout.setVisibility(View.GONE);
                filterButtonLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                viewAllText.setBackgroundColor(Color.parseColor("#C9D83B"));
                searchText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                recentText.setBackgroundColor(Color.parseColor("#E8EEB2"));

                if (Utils.isNetworkAvailable(getActivity())) {
                    centerLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    section = "view";
                    new getDietPlan().execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.tv_recent:
                searchLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);
                filterButtonLayout.setVisibility(View.VISIBLE);
                recentText.setBackgroundColor(Color.parseColor("#C9D83B"));
                viewAllText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                searchText.setBackgroundColor(Color.parseColor("#E8EEB2"));

                if (Utils.isNetworkAvailable(getActivity())) {
                    centerLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    section = "recent";
                    new getDietPlan().execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.tv_search:
                searchLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.GONE);
                filterButtonLayout.setVisibility(View.GONE);
                searchText.setBackgroundColor(Color.parseColor("#C9D83B"));
                recentText.setBackgroundColor(Color.parseColor("#E8EEB2"));
                viewAllText.setBackgroundColor(Color.parseColor("#E8EEB2"));

                if (Utils.isNetworkAvailable(getActivity())) {
                    centerLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    section = "view";
                    new getDietPlan().execute();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.tv_apply_filter:
                applyFilters();
                break;
            // Resets to a single placeholder row with no committed rules. It then applies
            // immediately, which with no rules loads every cached item.
            case R.id.tv_clear_filter:
                filterRowCount = 1;
                currentFilters.clear();
                appliedFilters.clear();

                MealFilterModel filter = new MealFilterModel();
                filter.setEnterNumber("");
                filter.setCalories("Select");
                filter.setFitlerby("Select");
                currentFilters.add(filter);

                buildFilterRows();
                applyFilters();
                break;
        }
    }

    /**
     * Redraws every filter row. Row 0 edits currentFilters and shows the plus icon. Rows 1 and up
     * show the committed rule appliedFilters[row - 1] with a minus icon. It is called again after
     * each add or remove so the drawn rows match the lists.
     */
    void buildFilterRows() {
        dynamicFilterLayout.removeAllViews();
        for (int i = 0; i < filterRowCount; i++) {
            final int rowPos = i; //dynamic filter row position

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.raw_gc_dynamic_meal_filter, null);
            final Spinner filterFirstSpn = (Spinner) rowView.findViewById(R.id.spn_filter_first);
            final Spinner filterSecondSpn = (Spinner) rowView.findViewById(R.id.spn_filter_second);
            final EditText enterDataEdt = (EditText) rowView.findViewById(R.id.edt_enter_data);
            RelativeLayout addAnotherLayout = (RelativeLayout) rowView.findViewById(R.id.layout_add_another);
            final ImageView plusImage = (ImageView) rowView.findViewById(R.id.iv_plus);
            ImageView minusImage = (ImageView) rowView.findViewById(R.id.iv_minus);
            ImageView dropImage = (ImageView) rowView.findViewById(R.id.iv_drop);

            try {
                // Both spinners start with the field and operator lists; the first spinner's
                // listener swaps the second to the difficulty list when "Difficulty" is chosen.
                filterFirstSpn.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.gc_mealplanner_centertext, filterFieldOptions));
            } catch (Exception e) {
            }
            try {
                filterSecondSpn.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.gc_mealplanner_centertext, operatorOptions));

            } catch (Exception e) {
            }

            if (i == 0) {
                plusImage.setVisibility(View.VISIBLE);
                minusImage.setVisibility(View.GONE);

                // Restores the first spinner by matching the stored label against each option; a
                // label not in the list leaves the selection at "Select".
                for (int f = 0; f < filterFieldOptions.size(); f++) {
                    try {
                        if (currentFilters.get(0).getCalories().equals(filterFieldOptions.get(f))) {
                            filterFirstSpn.setSelection(f);
                        }
                    } catch (Exception e) {
                    }
                }

                // The second spinner is matched against the list that fits the stored field,
                // though its adapter holds operators until the first spinner's listener runs.
                if (filterFirstSpn.getSelectedItem().equals("Difficulty")) {
                    for (int f = 0; f < difficultyOptions.size(); f++) {
                        try {
                            if (currentFilters.get(0).getFitlerby().equals(difficultyOptions.get(f))) {
                                filterSecondSpn.setSelection(f);
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    for (int f = 0; f < operatorOptions.size(); f++) {
                        try {
                            if (currentFilters.get(0).getFitlerby().equals(operatorOptions.get(f))) {
                                filterSecondSpn.setSelection(f);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                enterDataEdt.setText(currentFilters.get(0).getEnterNumber());
            } else {
                plusImage.setVisibility(View.GONE);
                minusImage.setVisibility(View.VISIBLE);

                // Committed rows are filled only when rules exist, so appliedFilters.get(rowPos -
                // 1) has an entry to read.
                if (appliedFilters.size() > 0) {
                    for (int f = 0; f < filterFieldOptions.size(); f++) {
                        try {
                            if (appliedFilters.get(rowPos - 1).getCalories().equals(filterFieldOptions.get(f))) {
                                filterFirstSpn.setSelection(f);
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (filterFirstSpn.getSelectedItem().equals("Difficulty")) {
                        for (int f = 0; f < difficultyOptions.size(); f++) {
                            try {
                                if (appliedFilters.get(rowPos - 1).getFitlerby().equals(difficultyOptions.get(f))) {
                                    filterSecondSpn.setSelection(f);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        for (int f = 0; f < operatorOptions.size(); f++) {
                            try {
                                if (appliedFilters.get(rowPos - 1).getFitlerby().equals(operatorOptions.get(f))) {
                                    filterSecondSpn.setSelection(f);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }

                    enterDataEdt.setText(appliedFilters.get(rowPos - 1).getEnterNumber());
                }
            }

            // The same layout acts as add on row 0 (plus shown) and as remove on other rows (minus
            // shown); plusImage.isShown() tells them apart.
            addAnotherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (plusImage.isShown()) {

                        boolean isFilterRule = false;

                        // A Difficulty rule needs both spinners set; any other field also needs a
                        // value, e.g. Calories, "<" and an empty value gives the toast and changes
                        // nothing.
                        if (filterFirstSpn.getSelectedItem().equals("Difficulty")) {
                            if (filterFirstSpn.getSelectedItemId() != 0 &&
                                    filterSecondSpn.getSelectedItemId() != 0) {
                                isFilterRule = true;
                            }
                        } else {
                            if (filterFirstSpn.getSelectedItemId() != 0 &&
                                    filterSecondSpn.getSelectedItemId() != 0 &&
                                    !enterDataEdt.getText().toString().equals("")) {
                                isFilterRule = true;
                            }
                        }

                        if (isFilterRule) {
                            // Commits the first row: its values are appended to appliedFilters,
                            // the first row is reset to placeholders, and one more row is counted.
                            // After the rebuild the new rule appears as the last row.
                            MealFilterModel filters = new MealFilterModel();
                            filters.setEnterNumber(enterDataEdt.getText().toString());
                            filters.setCalories("" + filterFirstSpn.getSelectedItem());
                            filters.setFitlerby("" + filterSecondSpn.getSelectedItem());
                            appliedFilters.add(filters);

                            filters = new MealFilterModel();
                            filters.setEnterNumber("");
                            filters.setCalories("Select");
                            filters.setFitlerby("Select");

                            currentFilters.clear();
                            currentFilters.add(filters);

                            filterRowCount = filterRowCount + 1;
                        } else {
                            Toast.makeText(getActivity(), "Please enter all data.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // Removes this row's rule; later rules move up one index and are redrawn
                        // one row higher.
                        filterRowCount = filterRowCount - 1;
                        appliedFilters.remove((rowPos - 1));
                    }

                    // Changes only redraw the rows; the list is re-queried only when Apply or
                    // Clear is pressed.
                    buildFilterRows();
                }
            });

            final int filterIndex = i;//dynamic filter row position

            // Also fires for programmatic setSelection calls and the first layout, not only user
            // picks. Setting a new adapter on the second spinner resets its selection, so the
            // saved choice is restored afterwards. INVISIBLE hides the value box for Difficulty
            // while keeping its space in the row.
            filterFirstSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (filterFirstSpn.getSelectedItem().equals("Difficulty")) {
                        ArrayAdapter<String> secondAdapter = null;
                        try {
                            secondAdapter = new ArrayAdapter<>(getActivity(), R.layout.gc_mealplanner_centertext, difficultyOptions);
                            filterSecondSpn.setAdapter(secondAdapter);
                        } catch (Exception e) {
                        }

                        enterDataEdt.setVisibility(View.INVISIBLE);
                    } else {
                        ArrayAdapter<String> secondAdapter = null;
                        try {
                            secondAdapter = new ArrayAdapter<>(getActivity(), R.layout.gc_mealplanner_centertext, operatorOptions);
                            filterSecondSpn.setAdapter(secondAdapter);
                        } catch (Exception e) {
                        }

                        enterDataEdt.setVisibility(View.VISIBLE);
                    }

                    // For committed rows the stored second choice is looked up again in the newly
                    // bound list.
                    if (filterIndex != 0) {//added filter rows
                        if (filterFirstSpn.getSelectedItem().equals("Difficulty")) {
                            for (int f = 0; f < difficultyOptions.size(); f++) {
                                try {
                                    if (appliedFilters.get(rowPos - 1).getFitlerby().equals(difficultyOptions.get(f))) {
                                        filterSecondSpn.setSelection(f);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            for (int f = 0; f < operatorOptions.size(); f++) {
                                try {
                                    if (appliedFilters.get(rowPos - 1).getFitlerby().equals(operatorOptions.get(f))) {
                                        filterSecondSpn.setSelection(f);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        // Choosing "Select" on a committed row puts the stored field back and
                        // keeps the stored rule, so a committed row cannot be left blank.
                        if (filterFirstSpn.getSelectedItemId() == 0) {
                            for (int f = 0; f < filterFieldOptions.size(); f++) {
                                if (appliedFilters.size() > 0) {
                                    if (appliedFilters.get(rowPos - 1).getCalories().equals(filterFieldOptions.get(f))) {
                                        filterFirstSpn.setSelection(f);
                                    }
                                }
                            }

                            return;
                        }

                        // Otherwise the rule at rowPos - 1 is replaced with the row's current
                        // values.
                        MealFilterModel filter = new MealFilterModel();
                        filter.setEnterNumber(enterDataEdt.getText().toString());
                        filter.setCalories("" + filterFirstSpn.getSelectedItem());
                        filter.setFitlerby("" + filterSecondSpn.getSelectedItem());

                        if (appliedFilters.size() > 0) {
                            appliedFilters.set((rowPos - 1), filter);
                        }
                    } else {//first filter row
                        // The saved second choice is looked up in the list now bound; a result of
                        // 0 or below means placeholder or not found, so the reset selection is
                        // kept.
                        ArrayList<String> secondOptions = filterFirstSpn.getSelectedItem().equals("Difficulty") ? difficultyOptions : operatorOptions;
                        int savedPos = secondOptions.indexOf(currentFilters.get(0).getFitlerby());
                        if (savedPos > 0) {
                            filterSecondSpn.setSelection(savedPos);
                        }
                        MealFilterModel filter = new MealFilterModel();
                        filter.setEnterNumber(enterDataEdt.getText().toString());
                        filter.setCalories("" + filterFirstSpn.getSelectedItem());
                        filter.setFitlerby("" + filterSecondSpn.getSelectedItem());

                        currentFilters.set(0, filter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            final int operatorIndex = i;//dynamic filter row position

            // Mirrors the first spinner's listener. On a committed row a real choice updates its
            // rule, while "Select" restores the stored choice by searching the operator list.
            filterSecondSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (operatorIndex != 0) {//added filter rows
                        if (filterSecondSpn.getSelectedItemId() != 0) {
                            MealFilterModel filter = new MealFilterModel();
                            filter.setEnterNumber(enterDataEdt.getText().toString());
                            filter.setCalories("" + filterFirstSpn.getSelectedItem());
                            filter.setFitlerby("" + filterSecondSpn.getSelectedItem());

                            if (appliedFilters.size() > 0) {
                                appliedFilters.set((rowPos - 1), filter);
                            }
                        } else {
                            for (int f = 0; f < operatorOptions.size(); f++) {
                                if (appliedFilters.size() > 0) {
                                    if (appliedFilters.get(rowPos - 1).getFitlerby().equals(operatorOptions.get(f))) {
                                        filterSecondSpn.setSelection(f);
                                    }
                                }
                            }
                        }
                    } else {//first filter row
                        MealFilterModel filter = new MealFilterModel();
                        filter.setEnterNumber(enterDataEdt.getText().toString());
                        filter.setCalories("" + filterFirstSpn.getSelectedItem());
                        filter.setFitlerby("" + filterSecondSpn.getSelectedItem());

                        currentFilters.set(0, filter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            final int enterDataIndex = i;//dynamic filter row position

            // On committed rows an emptied value is stored as "0", e.g. Calories "<" with the box
            // cleared becomes the condition itemCalories < '0'. The first row keeps the raw text.
            enterDataEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (enterDataIndex != 0) {//added filter rows
                        MealFilterModel filter = new MealFilterModel();
                        filter.setEnterNumber(enterDataEdt.getText().toString().equals("") ? "0" : enterDataEdt.getText().toString());
                        filter.setCalories("" + filterFirstSpn.getSelectedItem());
                        filter.setFitlerby("" + filterSecondSpn.getSelectedItem());

                        appliedFilters.set((rowPos - 1), filter);
                    } else {//first filter row
                        MealFilterModel filter = new MealFilterModel();
                        filter.setEnterNumber(enterDataEdt.getText().toString());
                        filter.setCalories("" + filterFirstSpn.getSelectedItem());
                        filter.setFitlerby("" + filterSecondSpn.getSelectedItem());

                        currentFilters.set(0, filter);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The arrow icon opens the first spinner's dropdown.
            dropImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterFirstSpn.performClick();
                }
            });

            dynamicFilterLayout.addView(rowView);
        }
    }

    /**
     * Combines the first row, when both its field and second choice are set, with every committed
     * rule, in that order, and queries the local cache. With no rules it loads every cached item.
     * Either way the list is redrawn.
     */
    void applyFilters() {
        ArrayList<MealFilterModel> allFilters = new ArrayList<>();
        if (currentFilters.size() > 0 && !currentFilters.get(0).getCalories().equals("Select") &&
                !currentFilters.get(0).getFitlerby().equals("Select") &&
                !currentFilters.get(0).getFitlerby().equals("")) {

            allFilters.addAll(currentFilters);
        }

        if (appliedFilters.size() > 0) {
            allFilters.addAll(appliedFilters);
        }

        if (allFilters.size() > 0) {
            ArrayList<String> conditions = new ArrayList<>();
            for (int i = 0; i < allFilters.size(); i++) {
                // quotes in values are doubled so they stay inside the SQL string literal
                if (allFilters.get(i).getCalories().equals("Difficulty")) {
                    conditions.add(getColumnName(allFilters.get(i).getCalories()) + " =  '" + allFilters.get(i).getFitlerby().replace("'", "''") + "'");
                } else {
                    conditions.add(getColumnName(allFilters.get(i).getCalories()) + " " + allFilters.get(i).getFitlerby() + " '" + allFilters.get(i).getEnterNumber().replace("'", "''") + "'");
                }
            }

            // Conditions are joined with " and ", so an item must match every rule. For example,
            // Calories < 500 plus Difficulty Easy gives "itemCalories < '500' and difficulty =
            // 'Easy'".
            String finalCondition = TextUtils.join(" and ", conditions);
            ArrayList<GutlessMealPlannerItems> filterList = new ArrayList<>();
            // The query runs synchronously on the calling thread, here the UI thread.
            filterList = mealPlannerDb.getFilterList(finalCondition);
            mealItems.clear();
            mealItems.addAll(filterList);
        } else {
            mealItems.clear();
            mealItems.addAll(mealPlannerDb.getAllData());
        }

        showMealItems();
    }

    /**
     * Fetches items for the current option, section and search text. onPreExecute shows a dialog,
     * doInBackground requests and parses the items into fetchedItems, and onPostExecute, back on
     * the UI thread, replaces both mealItems and the database contents. Any failure is only
     * printed, leaving fetchedItems empty, so the list and cache end up empty.
     */
    public class getDietPlan extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * response stays null unless the server answers with HTTP 200.
         */
        String response, errorMessage = "Something went to wrong. Please try again.", searchKey = "";
        ArrayList<GutlessMealPlannerItems> fetchedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Load Data...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Read when the background work starts, so the request uses the text at that moment.
            searchKey = searchEdit.getText().toString();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                jsonObject.put("option_id", GC_MealPlannerFragment.optionItemId);
                jsonObject.put("section", section);
                try {
                    // The search text is URL-encoded before it goes into the JSON, e.g. "egg
                    // salad" becomes "egg+salad".
                    jsonObject.put("search_key", URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON is appended to the endpoint URL as is; nothing is written to the request
            // body.
            String url = Constant.GUTLESS_GET_MEAL_ITEMS + jsonObject.toString();
            // only the endpoint is logged; the query carries the API credentials
            Log.e("GET_MEAL_ITEMS = ", Constant.GUTLESS_GET_MEAL_ITEMS);

            try {
                URL urls = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
                // Connect and read each give up after 20 seconds, ending in the IOException
                // branch.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Any other status leaves response null, so nothing is parsed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(conn.getInputStream());
                }

                if (response != null) {
                    JSONObject mealObject = new JSONObject(response);
                    // A response without an "items" array yields no items. optString gives an
                    // empty string for missing keys, which showMealItems treats like "null".
                    JSONArray mealArray = mealObject.optJSONArray("items");
                    if (mealArray != null) {
                        for (int i = 0; i < mealArray.length(); i++) {
                            JSONObject dataObject = mealArray.optJSONObject(i);

                            GutlessMealPlannerItems itemData = new GutlessMealPlannerItems();
                            itemData.setId(dataObject.optString("id"));
                            itemData.setName(dataObject.optString("name"));
                            itemData.setCreated(dataObject.optString("created"));
                            itemData.setDescription(dataObject.optString("description"));
                            itemData.setServings(dataObject.optString("servings"));
                            itemData.setDuration(dataObject.optString("duration"));
                            itemData.setDifficulty(dataObject.optString("difficulty"));
                            itemData.setNutrition(dataObject.optString("nutrition"));
                            itemData.setCalories(dataObject.optString("calories"));
                            itemData.setProtein(dataObject.optString("protein"));
                            itemData.setFat_total(dataObject.optString("fat_total"));
                            itemData.setFat_saturated(dataObject.optString("fat_saturated"));
                            itemData.setCarbohydrates(dataObject.optString("carbohydrates"));
                            itemData.setSodium(dataObject.optString("sodium"));
                            itemData.setSugars(dataObject.optString("sugars"));
                            itemData.setDietary_fibre(dataObject.optString("dietary_fibre"));
                            itemData.setImage_name(dataObject.optString("image_name"));

                            // Each item later goes both to the visible list and to the database
                            // used by applyFilters.
                            fetchedItems.add(itemData);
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
            // The result is unused; onPostExecute reads fetchedItems instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before rendering so the dialog never stays up over the new list.
            progressDialog.dismiss();
            mealItems.clear();
            // The cache is emptied and refilled so it holds exactly this fetch's items. Filter
            // rows are not reapplied here; the next Apply queries the refreshed cache.
            mealPlannerDb.delete();//Clear database
            for (GutlessMealPlannerItems itemData : fetchedItems) {
                mealItems.add(itemData);
                mealPlannerDb.addMealPlans(itemData);
            }
            showMealItems();
        }
    }
}

/*
 * Shows the signed-in user's shopping list for a chosen date range, fetched from a server, and
 * lets the user email that list or print it as a PDF. init wires the views and starts a first
 * fetch with an empty range. Picking a "to" date in the calendar copies both date fields into
 * startDate and endDate and fetches again, and getShoppingList replaces shoppingItems on the main
 * thread when it finishes. Print copies shoppingItems into printItems, and the print adapter's
 * onLayout must run before onWrite because onLayout sets the page size in pixels, the print
 * context and the attributes that onWrite reads. The sendMail task posts the same range with an
 * email address.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.TrackingFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list and date state that the two network tasks, both adapters and the print adapter
 * all read, so every inner class works on the same fields of one fragment instance.
 */
public class GC_ShoppingListFragment extends Fragment implements View.OnClickListener {

    /**
     * Today's date as yyyy-MM-dd, set once in init and used only in the printed header while no
     * "to" date has been chosen.
     */
    String currentDate = "";

    /**
     * The print framework gives media size and margins in thousandths of an inch, so multiplying
     * by dots per inch and dividing by this gives pixels.
     */
    private static final int MILS_IN_INCH = 1000;

    View rootView;
    TextView fromDateView, toDateView, noDataView, closeView, sendMailView, printButton;
    RelativeLayout centerLayout, calendarLayout;
    ListView shoppingListView, printListView;
    MaterialCalendarView calendarView;

    /**
     * Rows shown on screen, each a map with the keys name, quantity and measure; it is emptied and
     * refilled only in getShoppingList.onPostExecute.
     */
    ArrayList<HashMap<String, String>> shoppingItems = new ArrayList<>();
    /**
     * Separate list filled from shoppingItems when Print is tapped, so a later fetch that clears
     * shoppingItems leaves the rows being printed unchanged.
     */
    ArrayList<HashMap<String, String>> printItems = new ArrayList<>();

    /**
     * Tells the calendar listener which field the next picked day fills; onClick sets it to true
     * for the "from" field and false for the "to" field.
     */
    boolean selectingFromDate = false;

    /**
     * Both stay empty until a "to" date is picked, so the first fetch and an early email send
     * empty start_date and end_date; an empty endDate also switches the printed header to
     * currentDate.
     */
    String startDate = "";
    String endDate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment manager, not here.
        rootView = inflater.inflate(R.layout.fragment_gc_shopping_list, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init looks up children of rootView, so it can only run once onCreateView has returned
        // the inflated layout.
        init();
    }

    private void init() {
        fromDateView = rootView.findViewById(R.id.tv_from_date);
        toDateView = rootView.findViewById(R.id.tv_to_date);

        noDataView = rootView.findViewById(R.id.tv_no_data);

        centerLayout = rootView.findViewById(R.id.layout_center);
        calendarLayout = rootView.findViewById(R.id.calender_layout);

        closeView = rootView.findViewById(R.id.close);
        calendarView = rootView.findViewById(R.id.calendarView);

        shoppingListView = rootView.findViewById(R.id.list_shopping);
        printListView = rootView.findViewById(R.id.list_shopping_print);

        sendMailView = rootView.findViewById(R.id.tv_send_mail);
        printButton = rootView.findViewById(R.id.tv_print);

        // Uses the default locale, and ChangeDateFormate parses the result back with the same
        // pattern before writing it as yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");

        Date date = new Date();
        String dateString = sdf.format(date);
        dateString = TrackingFragment.ChangeDateFormate(dateString, "EEEE dd MMMM yyyy", "yyyy-MM-dd");
        currentDate = dateString;

        // Marks today as selected so the calendar opens on the current day.
        calendarView.setDateSelected(date, true);

        // Only picking the "to" date starts a fetch, so the user is expected to choose "from"
        // first; picking only "from" changes the field text but not startDate.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The day is written in the default locale as "EEE MMM dd yyyy", the pattern
                // the next line parses.
                String newDate = new SimpleDateFormat("EEE MMM dd yyyy").format(date.getDate());

                String dateString = Utils.ChangeDateFormate(newDate, "EEE MMM dd yyyy", "yyyy-MM-dd");

                // When selectingFromDate is true, only the "from" field changes and nothing is
                // fetched.
                if (selectingFromDate) {
                    fromDateView.setText(dateString);
                } else {
                    toDateView.setText(dateString);

                    // The range is read back from the field text, so startDate is whatever the
                    // "from" field currently shows, including its initial layout text if no "from"
                    // date was picked.
                    startDate = fromDateView.getText().toString();
                    endDate = toDateView.getText().toString();

                    if (Utils.isNetworkAvailable(getActivity()))
                        new getShoppingList().execute();
                    else
                        Toast.makeText(getActivity(), "No internet.", Toast.LENGTH_LONG).show();
                }

                // The calendar closes after either pick, whether or not a fetch was started.
                calendarLayout.setVisibility(View.GONE);
            }
        });

        // Without a network the list area is hidden and the no-data view shown; nothing in this
        // file shows the list area again if the network returns later.
        if (Utils.isNetworkAvailable(getActivity())) {
            centerLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            new getShoppingList().execute();
        } else {
            centerLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

        // All five views share the fragment's onClick, which dispatches on the view id.
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        sendMailView.setOnClickListener(this);
        printButton.setOnClickListener(this);
    }

    /**
     * KitKat is the lowest level with PrintManager, which print uses.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                calendarLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_from_date:
                // The active field gets the darker colour and the other the lighter one, so the
                // user can see which date the open calendar will set.
                selectingFromDate = true;
                calendarLayout.setVisibility(View.VISIBLE);
                fromDateView.setBackgroundColor(Color.parseColor("#cad83a"));
                toDateView.setBackgroundColor(Color.parseColor("#dfe58f"));
                break;
            case R.id.tv_to_date:

                fromDateView.setBackgroundColor(Color.parseColor("#dfe58f"));
                toDateView.setBackgroundColor(Color.parseColor("#cad83a"));

                selectingFromDate = false;
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_print:
                // The copy is made before the size check, so printItems always matches the list on
                // screen at the moment Print was tapped.
                printItems.clear();
                printItems.addAll(shoppingItems);
                // Printing only starts with at least one row, so the layout pass always has
                // something to measure.
                if (shoppingItems.size() > 0) {
                    print();
                } else {
                    Toast.makeText(getActivity(), "No Data.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_send_mail:
                final Dialog dialog = new Dialog(getActivity());
                try {
                    // The title bar has to be removed before setContentView; any exception here is
                    // ignored and the dialog is shown with its default window.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                }

                dialog.setContentView(R.layout.raw_enter_email);

                final EditText emailET = (EditText) dialog.findViewById(R.id.edt_playlist_name);
                TextView cancelTV = (TextView) dialog.findViewById(R.id.tv_cancel);
                TextView createTV = (TextView) dialog.findViewById(R.id.tv_create);

                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Checks run in order: network, then a non-empty field, then email format; the
                // dialog closes and sendMail starts only when all three pass, otherwise a toast
                // explains the first failure.
                createTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(getActivity())) {

                            if (!emailET.getText().toString().equals("")) {
                                if (Utils.isValidEmail(emailET.getText().toString())) {
                                    dialog.dismiss();
                                    new sendMail(emailET.getText().toString()).execute();
                                } else {
                                    Toast.makeText(getActivity(), "Enter valid Email.", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), "Enter Email.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                        }

                    }
                });


                dialog.show();
                break;
        }
    }


    /**
     * Fetches items for startDate to endDate into fetchedItems on the background thread.
     * shoppingItems is refilled from it and shown in onPostExecute.
     */
    class getShoppingList extends AsyncTask<String, String, String> {

        /**
         * Non-cancelable progress dialog shown for the whole request and dismissed in
         * onPostExecute.
         */
        ProgressDialog progressDialog;
        String response;
        /**
         * Rows are parsed into this task-owned list off the main thread, so the adapter's list is
         * not changed until onPostExecute copies them over.
         */
        ArrayList<HashMap<String, String>> fetchedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Clearing here makes the task start from an empty list each time doInBackground runs.
            fetchedItems.clear();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // User id comes from preferences with "" as the default when none is stored.
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));

                jsonObject.put("start_date", startDate);
                jsonObject.put("end_date", endDate);

                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // All parameters travel as the JSON text appended to the endpoint; nothing is written
            // to the request body even though the method is POST.
            String url = Constant.GUTLESS_GET_SHOPPING_LIST + jsonObject.toString();

            // The full URL carries the API credentials, so only the endpoint is logged.
            Log.e("SHOPPING_LIST ", Constant.GUTLESS_GET_SHOPPING_LIST);
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                // Forty seconds for both connecting and reading.
                urlConnection.setReadTimeout(40000);
                urlConnection.setConnectTimeout(40000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // The body is read only on HTTP 200; any other status leaves response null, so no
                // rows are parsed and the list ends up empty.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    // The body must be a JSON array of objects; optString puts "" in the map for
                    // any missing key.
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", jsonObj.optString("name"));
                        map.put("quantity", jsonObj.optString("quantity"));
                        map.put("measure", jsonObj.optString("measure"));

                        fetchedItems.add(map);
                    }

                }

            } catch (IOException | JSONException e) {
            }
            // The result is unused; onPostExecute reads the task's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Runs on the main thread, so the list the adapter shows is changed only here.
            shoppingItems.clear();
            shoppingItems.addAll(fetchedItems);
            // A new adapter is created over shoppingItems on every fetch and replaces the previous
            // one on the list view.
            ShoppingListAdapter adapter = new ShoppingListAdapter(getActivity(), shoppingItems);
            adapter.notifyDataSetChanged();
            shoppingListView.setAdapter(adapter);
        }
    }


    /**
     * Adapter for the on-screen list, inflating one raw_gc_shopping row per item and caching its
     * three text views in a ViewHolder kept in the row's tag.
     */
    public class ShoppingListAdapter extends BaseAdapter {

        Context context;

        public class ViewHolder {

            TextView nameView, quantityView, measureView;
        }

        ShoppingListAdapter.ViewHolder holder;
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> items;

        public ShoppingListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {

            // A null list is treated as empty, so the list shows no rows instead of failing.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {

            // Out-of-range positions give null instead of throwing.
            if (items != null && position >= 0 && position < getCount()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            try {
                if (items != null && position >= 0 && position < getCount()) {
                    return Integer.parseInt(items.get(position).get("name"));
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            final ViewGroup parent) {

            // normal list
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.raw_gc_shopping,
                        parent, false);
                holder = new ShoppingListAdapter.ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.quantityView = (TextView) convertView.findViewById(R.id.tv_item_quantity);
                holder.measureView = (TextView) convertView.findViewById(R.id.tv_item_measure);
                convertView.setTag(holder);
            } else {
                holder = (ShoppingListAdapter.ViewHolder) convertView.getTag();
            }

            // Each bind sets all three fields, so a recycled row never keeps text from the item it
            // showed before.
            holder.nameView.setText(items.get(position).get("name"));
            holder.quantityView.setText(items.get(position).get("quantity"));
            holder.measureView.setText(items.get(position).get("measure"));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

    }


    /**
     * Adapter used only for printing: same rows as ShoppingListAdapter but from raw_gc_shopping1,
     * which adds a header with a date line that only the first row shows.
     */
    public class ShoppingListAdapter1 extends BaseAdapter {

        Context context;

        public class ViewHolder {

            TextView nameView, quantityView, measureView, dateView;
            LinearLayout headerLayout;
        }

        ShoppingListAdapter1.ViewHolder holder;
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> items;

        public ShoppingListAdapter1(Context context, ArrayList<HashMap<String, String>> items) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {

            // A null list counts as zero rows, which would leave the print loops with nothing to
            // draw.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {

            if (items != null && position >= 0 && position < getCount()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            try {
                if (items != null && position >= 0 && position < getCount()) {
                    return Integer.parseInt(items.get(position).get("name"));
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            final ViewGroup parent) {

            // normal list
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.raw_gc_shopping1,
                        parent, false);
                holder = new ShoppingListAdapter1.ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.quantityView = (TextView) convertView.findViewById(R.id.tv_item_quantity);
                holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.layout_header);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.measureView = (TextView) convertView.findViewById(R.id.tv_item_measure);
                convertView.setTag(holder);
            } else {
                holder = (ShoppingListAdapter1.ViewHolder) convertView.getTag();
            }

            // Only position 0 shows the header; the else branch hides it again, which matters
            // because the print loops reuse the row view that drew position 0 for the later rows.
            if (position == 0) {
                holder.headerLayout.setVisibility(View.VISIBLE);

                // With no range chosen the header shows today's date; otherwise it shows "Shopping
                // List for <start> to <end>" from the fragment's fields.
                if (endDate.equals("")) {
                    holder.dateView.setText("Shopping List for " + currentDate);
                } else {
                    holder.dateView.setText("Shopping List for " + startDate + " to " + endDate);
                }
            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }

            holder.nameView.setText(items.get(position).get("name"));
            holder.quantityView.setText(items.get(position).get("quantity"));
            holder.measureView.setText(items.get(position).get("measure"));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

    }


    /**
     * Asks the server to email the current range's list to the given address and shows the
     * server's reply text in a toast.
     */
    class sendMail extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String response;
        String email;
        /**
         * Starts as "", so any failure, a non-200 status or a reply without "message" ends in an
         * empty toast.
         */
        String message = "";

        public sendMail(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // Sends the same user id and date range as getShoppingList plus the address, so
                // the email covers the range last fetched from the date fields.
                jsonObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));

                jsonObject.put("start_date", startDate);
                jsonObject.put("end_date", endDate);
                jsonObject.put("apik", Constant.Apik);
                jsonObject.put("apip", Constant.Apip);
                jsonObject.put("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As with the list request, all parameters are appended to the endpoint URL as JSON
            // text.
            String url = Constant.GUTLESS_GET_SHOPPING_EMAIL + jsonObject.toString();

            // The full URL carries the API credentials, so only the endpoint is logged.
            Log.e("Shopping_Email ", Constant.GUTLESS_GET_SHOPPING_EMAIL);
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setReadTimeout(40000);
                urlConnection.setConnectTimeout(40000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                // The reply is read only on HTTP 200; otherwise response stays null and message
                // stays "".
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null) {
                    // The reply must be a JSON object; only its "message" field is used.
                    JSONObject jsonObject1 = new JSONObject(response);

                    message = jsonObject1.optString("message");

                }

            } catch (IOException | JSONException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Concatenating with "" turns a null message into the text "null" rather than
            // throwing.
            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Hands the print framework a PrintDocumentAdapter that paginates printItems by measured row
     * height in onLayout, then draws the requested pages into a PDF in onWrite; both run their
     * work on AsyncTask's thread pool.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void print() {

        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // Name the print system shows for the job.
        String jobName = "SamplePrintJob";

        printManager.print(jobName, new PrintDocumentAdapter() {
            // Printable area in printer pixels, set in onLayout and read by measureView and by
            // onWrite when scaling and splitting pages.
            private int mRenderPageWidth;
            private int mRenderPageHeight;
            // Context whose density matches the printer's dpi, so row layouts inflated through it
            // size their dp values in printer pixels.
            private Context mPrintContext;
            private PrintAttributes mPrintAttributes;
            // Last layout result, given back unchanged when a new layout request leaves the page
            // size as it was.
            private PrintDocumentInfo mDocumentInfo;

            @Override
            public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes,
                                 final CancellationSignal cancellationSignal, final LayoutResultCallback callback, final Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // Counts how many of width and height changed; zero means the pagination already
                // computed is still valid.
                int dirty = 0;
                // The larger of horizontal and vertical dpi is used both as the scale and as the
                // print context's density.
                final int densityDpi = Math.max(newAttributes.getResolution().getHorizontalDpi(),
                        newAttributes.getResolution().getVerticalDpi());
                final float scale = densityDpi;
                // Pixels are dpi times mils over 1000: at 300 dpi a 250-mil margin is 75 px, and
                // an 8500-mil page width is 2550 px, leaving 2550 - 75 - 75 = 2400 px.
                final int marginLeft = (int) ((scale * newAttributes.getMinMargins().getLeftMils()) / MILS_IN_INCH);
                final int marginRight = (int) ((scale * newAttributes.getMinMargins().getRightMils()) / MILS_IN_INCH);
                final int renderPageWidth = (int) ((scale * newAttributes.getMediaSize().getWidthMils()) / MILS_IN_INCH)
                        - marginLeft - marginRight;
                if (mRenderPageWidth != renderPageWidth) {
                    mRenderPageWidth = renderPageWidth;
                    dirty++;
                }
                final int marginTop = (int) ((scale * newAttributes.getMinMargins().getTopMils()) / MILS_IN_INCH);
                final int marginBottom = (int) ((scale * newAttributes.getMinMargins().getBottomMils()) / MILS_IN_INCH);
                final int renderPageHeight = (int) ((scale * newAttributes.getMediaSize().getHeightMils()) / MILS_IN_INCH)
                        - marginTop - marginBottom;
                if (mRenderPageHeight != renderPageHeight) {
                    mRenderPageHeight = renderPageHeight;
                    dirty++;
                }
                // A new context is made only on the first layout or when the printer's density
                // differs, so a repeated layout with the same dpi reuses it.
                if (mPrintContext == null
                        || mPrintContext.getResources().getConfiguration().densityDpi != densityDpi) {
                    final Configuration configuration = new Configuration();
                    configuration.densityDpi = densityDpi;
                    mPrintContext = getActivity().createConfigurationContext(configuration);
                    mPrintContext.setTheme(android.R.style.Theme_Holo_Light);
                }
                // Reports changed as false so the framework can keep the pages already written.
                if (dirty == 0) {
                    callback.onLayoutFinished(mDocumentInfo, false);
                    return;
                }
                AsyncTask<Void, Void, PrintDocumentInfo> task = new AsyncTask<Void, Void, PrintDocumentInfo>() {

                    @Override
                    protected void onPreExecute() {
                        // First register for cancellation requests.
                        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                cancel(true);
                            }
                        });
                        // Saved so onWrite can build its PrintedPdfDocument with the same media
                        // size and margins that this layout used.
                        mPrintAttributes = newAttributes;
                    }

                    @Override
                    protected PrintDocumentInfo doInBackground(Void... params) {
                        try {
                            ShoppingListAdapter1 adapter = new ShoppingListAdapter1(mPrintContext, printItems);
                            try {
                                // The list view is given the print adapter too; an exception from
                                // this call is ignored so pagination still runs.
                                printListView.setAdapter(adapter);

                            } catch (Exception e) {
                            }
                            LinearLayout linearLayout = new LinearLayout(mPrintContext);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // A page break happens when the running height passes the page height;
                            // the row that overflowed starts the new page. With 1000 px pages and
                            // 300 px rows, the fourth row (1200 px) starts page 1, so seven rows
                            // give three pages.
                            int itemCount = adapter.getCount();
                            int heightSoFar = 0;
                            int pageNumber = 0;
                            int currentViewType = -1;
                            View view = null;
                            for (int i = 0; i < itemCount; i++) {
                                if (isCancelled()) {
                                    return null;
                                }
                                // BaseAdapter reports view type 0 for every row, so after the
                                // first row the same view is passed back as convertView and
                                // rebound, then measured again.
                                int viewType = adapter.getItemViewType(i);
                                if (currentViewType == viewType) {
                                    view = adapter.getView(i, view, linearLayout);
                                } else {
                                    view = adapter.getView(i, null, linearLayout);
                                    currentViewType = viewType;
                                }
                                // Measuring against the render size gives each row's height in
                                // printer pixels, which must match onWrite's loop so both split
                                // pages at the same rows.
                                measureView(view);
                                heightSoFar += view.getMeasuredHeight();
                                if (heightSoFar > mRenderPageHeight) {
                                    heightSoFar = view.getMeasuredHeight();
                                    pageNumber++;
                                }
                            }
                            // pageNumber is zero-based, so the count is one more; the file name is
                            // what the print system offers when saving to PDF.
                            PrintDocumentInfo info = new PrintDocumentInfo.Builder("ShoppingList.pdf")
                                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pageNumber + 1)
                                    .build();

                            // Reported as changed so the framework asks onWrite for fresh pages.
                            callback.onLayoutFinished(info, true);

                            return info;

                        } catch (Exception re) {
                            // Failure is reported to the framework before the exception is
                            // rethrown from the task.
                            callback.onLayoutFailed(null);
                            throw new RuntimeException(re);
                        }
                    }

                    @Override
                    protected void onPostExecute(PrintDocumentInfo result) {
                        // Kept so a later layout with no size change can return this info without
                        // re-measuring.
                        mDocumentInfo = result;
                    }

                    @Override
                    protected void onCancelled(PrintDocumentInfo result) {
                        // A cancelled task reports the layout as cancelled instead of finished.
                        callback.onLayoutCancelled();
                    }
                };
                // Start the task.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }

            @Override
            public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination,
                                final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
                // A request already cancelled is answered without creating a PDF.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    // The document is created in onPreExecute, filled in doInBackground and closed
                    // either after writing or in onCancelled.
                    private PrintedPdfDocument mPdfDocument;
                    // Keys 0, 1, 2… in write order mapped to the page numbers actually started,
                    // which become the ranges reported back to the framework.
                    private final SparseIntArray mWrittenPages = new SparseIntArray();

                    @Override
                    protected void onPreExecute() {
                        // First register for cancellation requests.
                        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                cancel(true);
                            }
                        });
                        // Create a new PDF document with the requested page
                        // attributes.
                        mPdfDocument = new PrintedPdfDocument(getActivity(), mPrintAttributes);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        ShoppingListAdapter1 adapter = new ShoppingListAdapter1(mPrintContext, printItems);
                        try {
                            printListView.setAdapter(adapter);

                        } catch (Exception e) {
                        }
                        LinearLayout linearLayout = new LinearLayout(mPrintContext);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        PdfDocument.Page page = null;
                        // Compute the scale.
                        final int pageContentWidth = mPdfDocument.getPageContentRect().width();
                        final int pageContentHeight = mPdfDocument.getPageContentRect().height();
                        final float scale = Math.min((float) pageContentWidth / mRenderPageWidth,
                                (float) pageContentHeight / mRenderPageHeight);
                        int itemCount = adapter.getCount();
                        int heightSoFar = 0;
                        // Starting at -1 makes the first row always open page 0 through the
                        // pageNumber < 0 test.
                        int pageNumber = -1;
                        int currentViewType = -1;
                        View view = null;
                        for (int i = 0; i < itemCount; i++) {
                            if (isCancelled()) {
                                return null;
                            }
                            int viewType = adapter.getItemViewType(i);
                            if (currentViewType == viewType) {
                                view = adapter.getView(i, view, linearLayout);
                            } else {
                                view = adapter.getView(i, null, linearLayout);
                                currentViewType = viewType;
                            }
                            measureView(view);
                            heightSoFar += view.getMeasuredHeight();
                            // Same page-break rule as onLayout, so the row that overflows starts
                            // the next page with its own height as the running total.
                            if (pageNumber < 0 || heightSoFar > mRenderPageHeight) {
                                heightSoFar = view.getMeasuredHeight();
                                pageNumber++;
                                // The previous page has to be finished before another is started
                                // on the document.
                                if (page != null) {
                                    mPdfDocument.finishPage(page);
                                }
                                // Pages outside the requested ranges are still walked to keep the
                                // numbering right, but no PDF page is created and their rows are
                                // not drawn.
                                if (containsPage(pages, pageNumber)) {
                                    page = mPdfDocument.startPage(pageNumber);
                                    page.getCanvas().scale(scale, scale);
                                    // Appending at key size() keeps the written pages in the order
                                    // they were started.
                                    mWrittenPages.append(mWrittenPages.size(), pageNumber);
                                } else {
                                    page = null;
                                }
                            }
                            if (page != null) {
                                // The row is laid out at its measured size before drawing, then
                                // the canvas moves down by its height so the next row draws
                                // directly below it on the same page.
                                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                view.draw(page.getCanvas());
                                page.getCanvas().translate(0, view.getHeight());
                            }
                        }
                        // The last page is still open after the loop and is finished here so it is
                        // included in the file.
                        if (page != null) {
                            mPdfDocument.finishPage(page);
                        }
                        try {
                            // The whole document is written to the framework's file descriptor,
                            // and only after that are the written ranges reported.
                            mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                            PageRange[] writtenPages = computeWrittenPageRanges(mWrittenPages);
                            callback.onWriteFinished(writtenPages);
                        } catch (IOException ioe) {
                            callback.onWriteFailed(null);
                        } finally {
                            // The document is closed whether writing succeeded or failed.
                            mPdfDocument.close();
                        }
                        return null;
                    }

                    // Turns the page numbers in the written-pages map into PageRange entries that
                    // the framework receives in onWriteFinished.
                    private PageRange[] computeWrittenPageRanges(SparseIntArray mWrittenPages) {
                        // Add successive pages into the same range.
                        List<PageRange> pageRanges = new ArrayList<PageRange>();
                        final int writePageCount = mWrittenPages.size();
                        for (int i = 0; i < writePageCount; i++) {
                            int startPageIndex = mWrittenPages.valueAt(i);
                            int oldEndPageIndex = startPageIndex;
                            int endPageIndex = startPageIndex;
                            while (i < writePageCount && endPageIndex - oldEndPageIndex <= 1) {
                                oldEndPageIndex = endPageIndex;
                                endPageIndex = mWrittenPages.valueAt(i);
                                i++;
                            }
                            pageRanges.add(new PageRange(startPageIndex, endPageIndex));
                        }
                        PageRange[] pageRangesArray = new PageRange[pageRanges.size()];
                        pageRanges.toArray(pageRangesArray);
                        return pageRangesArray;
                    }

                    @Override
                    protected void onCancelled(Void result) {
                        // On cancel the framework is told, and the document created in
                        // onPreExecute is closed.
                        callback.onWriteCancelled();
                        mPdfDocument.close();
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }

            // Ranges are inclusive at both ends, so a page equal to a range's start or end counts
            // as contained.
            private boolean containsPage(final PageRange[] pageRanges, final int page) {
                final int pageRangeCount = pageRanges.length;
                for (int i = 0; i < pageRangeCount; i++) {
                    if (pageRanges[i].getStart() <= page && pageRanges[i].getEnd() >= page) {
                        return true;
                    }
                }
                return false;
            }

            // The page's render width and height act as an exact parent size, and the row's own
            // layout params turn them into child specs; a wrap_content height, for example,
            // becomes at most the page height, so one row is never measured taller than a page.
            private void measureView(final View view) {
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(mRenderPageWidth,
                        View.MeasureSpec.EXACTLY);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(mRenderPageHeight,
                        View.MeasureSpec.EXACTLY);
                final int widthChildSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0,
                        view.getLayoutParams().width);
                final int heightChildSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0,
                        view.getLayoutParams().height);
                view.measure(widthChildSpec, heightChildSpec);
            }

        }, null);
    }

}
